/*
 * Reuses the barcode scanner library's CaptureActivity unchanged, adding no members.
 */
package com.torrovia.video.setting;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class MyCaptureActivity extends CaptureActivity {}
