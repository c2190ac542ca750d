package com.torrovia.videolib.activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * 继承了CaptureActivity的自定义扫码activity
 */
class MyCaptureActivity : CaptureActivity()
