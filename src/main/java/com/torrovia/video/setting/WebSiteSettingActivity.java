/*
 * Reads the "website" intent extra, passes it through u_2.c and keeps the result in domain,
 * closing the screen when the extra is missing, empty or mapped to null. renderContent reads
 * domain, so onCreate must set it before the content is attached. It lays out, in order, an
 * optional icon for the domain, the domain text, two controls, a clear_all_tips hint and a third
 * control.
 */
package com.torrovia.video.setting;

import D.Q;
import D.k;
import D.v_2;

import D7.Y_2;
import D7.Z_2;
import D7.w_2;

import H0.h;

import L8.l;

import T.P0_2;
import T.j0_2;
import T.l0_2;
import T.p3_2;

import W.d_2;
import W.g0_2;
import W.q_2;

import android.os.Bundle;

import androidx.compose.foundation.layout.c_2;

import e0.a_2;

import i0.b_2;
import i0.g_2;
import i0.n_2;

import j.i_2;

import java.util.LinkedHashMap;

import l8.j_2;

import p0.K_2;

import u7.AppSettings;

import v2.u_2;

import x4.x_2;

import y.D0_2;

public final class WebSiteSettingActivity extends i_2 {
    public String domain;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("website");
        j_2.e("收到网址:" + stringExtra, "obj");
        // Null and empty extras both reach finish() below, so domain is only assigned for a
        // non-empty extra that u_2.c maps to a non-null value.
        if (stringExtra != null && stringExtra.length() != 0) {
            String url = u_2.c(stringExtra);
            if (url == null) {
                finish();
                return;
            }
            domain = url;
            Z_2 content = new Z_2(this, 3);
            e.a_2.a(this, new a_2(-1623667025, content, true));
            return;
        }
        finish();
    }

    public final void renderContent(Q paddingValues, q_2 composer, int changed) {
        j_2.e(paddingValues, "paddingValues");
        composer.S(980691651);
        D0_2 scrollState = x_2.a(composer);
        n_2 modifier = n_2.G;
        // Applies paddingValues first, then c_2.c, then the p value read through
        // composer.k(l0_2.a) with K_2.a_3, and scrollState last.
        i0.q_2 columnModifier = x_2.c(androidx.compose.foundation.a_2.a(androidx.compose.foundation.layout.a_2.i(modifier, paddingValues)
                .f(c_2.c), ((j0_2) composer.k(l0_2.a)).p, K_2.a_3), scrollState);
        g_2 horizontalAlignment = b_2.T;
        D.x_2 measurePolicy = v_2.a(k.c, horizontalAlignment, composer, 48);
        int compositeKeyHash = composer.P;
        g0_2 localMap = composer.m();
        i0.q_2 materializedModifier = i0.a_2.d(composer, columnModifier);
        H0.k.g.getClass();
        H0.i_2 factory = H0.j_2.b;
        // Emit the column layout node
        composer.U();
        if (composer.O) {
            composer.l(factory);
        } else {
            composer.d0();
        }
        d_2.S(composer, measurePolicy, H0.j_2.f);
        d_2.S(composer, localMap, H0.j_2.e);
        h setCompositeKeyHash = H0.j_2.g;
        // The hash goes to o.d_2.o only when composer.O is true or the hash differs from
        // composer.G().
        if (composer.O || !j_2.a(composer.G(), compositeKeyHash)) {
            o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
        }
        d_2.S(composer, materializedModifier, H0.j_2.d);
        LinkedHashMap iconCache = w7.b_2.a;
        String domain = this.domain;
        // If domain is still null, j_2.i gets the field name, and throw null raises
        // NullPointerException should that call return.
        if (domain == null) {
            j_2.i("domain");
            throw null;
        }
        // When w7.b_2.c finds no icon for the domain, both the first gap and the size-48 icon call
        // are skipped.
        p0.g_2 icon = w7.b_2.c(domain);
        composer.R(830057451);
        if (icon != null) {
            D.c_2.a(composer, c_2.c(modifier, 5));
            x4.b_2.c(icon, "icon", c_2.k(modifier, 48), null, composer, 440, 248);
        }
        composer.p(false);
        float spacing = 5;
        D.c_2.a(composer, c_2.c(modifier, spacing));
        String domainText = this.domain;
        if (domainText == null) {
            j_2.i("domain");
            throw null;
        }
        p3_2.b(domainText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        D.c_2.a(composer, c_2.c(modifier, spacing));
        // Y_2 is reused with selectors 0, 1 and 2, one per control, each paired with its own D7.h
        // label.
        P0_2.b(new Y_2(this, 0), null, false, null, null, null, null, null, null, D7.h.a, composer, 805306368, 510);
        D.c_2.a(composer, c_2.c(modifier, spacing));
        P0_2.b(new Y_2(this, 1), null, false, null, null, null, null, null, null, D7.h.b, composer, 805306368, 510);
        // Hint sits between the second and third controls, with padding 16 and 4.
        p3_2.b(AppSettings.b(com.torrovia.video.R.string.clear_all_tips),
                androidx.compose.foundation.layout.a_2.k(modifier, 16, 4), 0L, l.K(14), null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, composer, 3120, 0, 131060);
        P0_2.i(new Y_2(this, 2), null, false, null, null, null, null, null, null, D7.h.c, composer, 805306368);
        composer.p(true);
        // The w_2 stored in d keeps this activity, paddingValues and changed, so renderContent can
        // run again with the same arguments.
        W.l0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new w_2(this, paddingValues, changed, 6);
        }
    }
}
