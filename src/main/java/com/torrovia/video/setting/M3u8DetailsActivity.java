/*
 * Opens a Compose details screen for the url extra, and finishes at once when that extra is
 * absent. master_url is passed on even when null, and a missing name becomes "Details". A list
 * made by t8.i_2.q0 from a_2.L goes into an A_2 with tag 1.
 */
package com.torrovia.video.setting;

import ui.A_2;

import V4.a_2;

import android.os.Bundle;

import j.i_2;

import java.util.List;

public final class M3u8DetailsActivity extends i_2 {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("url");
        if (stringExtra == null) {
            finish();
            return;
        }
        String stringExtra2 = getIntent().getStringExtra("master_url");
        String stringExtra3 = getIntent().getStringExtra("name");
        if (stringExtra3 == null) {
            stringExtra3 = "Details";
        }
        List entries = t8.i_2.q0(a_2.L);
        A_2 content = new A_2(this, stringExtra2, stringExtra, entries, stringExtra3, 1);
        e.a_2.a(this, new e0.a_2(2144182365, content, true));
    }
}
