/*
 * Reads the "cc" extra, closes the screen when it is absent, and otherwise hands the list built
 * from it to v_2.
 */
package com.torrovia.video.ui;

import E7.v_2;

import Z7.l;

import android.os.Bundle;

import e0.a_2;

import j.i_2;

import java.util.List;

public final class SubsShowActivity extends i_2 {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("cc");
        if (stringExtra == null) {
            finish();
            return;
        }
        // An empty string is not rejected and still goes through t8.i_2.q0.
        List subs = l.E0((Iterable) t8.i_2.q0(stringExtra));
        v_2 content = new v_2(this, subs, 1);
        e.a_2.a(this, new a_2(-557731857, content, true));
    }
}
