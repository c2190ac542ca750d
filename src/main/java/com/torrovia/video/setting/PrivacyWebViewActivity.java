/*
 * Shows a privacy policy page in a Compose box by passing a fixed address string to an Android
 * view interop call. onCreate installs H_2 as content and logs the same open event as the other
 * screens. PrivacyWebViewScreen emits a padded, full-size box holding that view and skips when
 * paddingValues is reported unchanged.
 */
package com.torrovia.video.setting;

import B0.m_2;

import D.Q;
import D.r_2;

import ui.H_2;
import ui.w_2;

import H0.h;

import W.d_2;
import W.g0_2;
import W.l0_2;
import W.q_2;

import android.os.Bundle;

import androidx.compose.foundation.layout.c_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import e0.a_2;

import i0.n_2;

import j.i_2;

import l8.j_2;
import l8.v_2;

public final class PrivacyWebViewActivity extends i_2 {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        H_2 content = new H_2(this, 2);
        e.a_2.a(this, new a_2(1432141815, content, true));
        FirebaseAnalytics analytics = V5.a_2.a();
        Bundle params = new Bundle();
        params.putString("activity_name", "PrivacyWebView");
        analytics.logEvent("demo_open_activity", params);
    }

    public final void PrivacyWebViewScreen(Q paddingValues, q_2 composer, int changed) {
        int dirty;
        composer.S(-258466805);
        // Only paddingValues is tracked: bits 14 get 4 or 2 from composer.f. Mask 11 keeps bits 1,
        // 2 and 8, so a dirty of 2 may skip, while 4 masks to 0 and recomposes.
        if ((changed & 14) == 0) {
            dirty = (composer.f(paddingValues) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Skip when nothing changed since the last composition
        if ((dirty & 11) == 2 && composer.x()) {
            composer.L();
        } else {
            // The string sits in field G of a v_2 holder that m_2 with tag 3 wraps, and a new
            // holder is made each time this branch runs.
            v_2 urlRef = new v_2();
            urlRef.G = "https://doc-hosting.flycricket.io/video-downloader-privacy-policy/YOUR_DOCUMENT_ID/privacy";
            // Padding comes before fillMaxSize here, the reverse of the box order on the other
            // screens.
            i0.q_2 boxModifier = androidx.compose.foundation.layout.a_2.i(n_2.G, paddingValues).f(c_2.c);
            F0.H_2 boxPolicy = r_2.e(i0.b_2.G, false);
            int boxHash = composer.P;
            g0_2 boxLocals = composer.m();
            i0.q_2 boxMaterialized = i0.a_2.d(composer, boxModifier);
            H0.i_2 nodeFactory = H0.j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(nodeFactory);
            } else {
                composer.d0();
            }
            d_2.S(composer, boxPolicy, H0.j_2.f);
            d_2.S(composer, boxLocals, H0.j_2.e);
            h setCompositeHash = H0.j_2.g;
            if (composer.O || !j_2.a(composer.G(), boxHash)) {
                o.d_2.o(boxHash, composer, boxHash, setCompositeHash);
            }
            d_2.S(composer, boxMaterialized, H0.j_2.d);
            androidx.compose.ui.viewinterop.a_2.a(new m_2(urlRef, 3), null, ui.v_2.M, composer, 384, 2);
            composer.p(true);
        }
        // A non-null scope from composer.r() stores a w_2 with this activity, paddingValues,
        // changed and tag 4, even after a skip.
        l0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new w_2(this, paddingValues, changed, 4);
        }
    }
}
