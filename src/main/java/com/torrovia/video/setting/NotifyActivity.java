/*
 * Shows a Compose notification settings screen whose content depends on whether the system allows
 * this app's notifications. onResume re-reads that permission into AppState.notificationsEnabled,
 * and NotifyScreen reads the same state. When it is false, the screen shows a prompt row with a
 * button bound to F_2; otherwise it shows a row for the showDownloadDetail setting. onCreate
 * installs G_2 as content and logs the same open event as the other setting screens.
 */
package com.torrovia.video.setting;

import D.Q;
import D.W_2;
import D.Y_2;
import D.Z_2;
import D.v_2;

import ui.F_2;
import ui.G_2;
import ui.e_2;
import ui.w_2;

import F0.H_2;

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

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.c_2;

import app.AppContext;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrovia.video.MyApp;

import common.AppState;

import e0.a_2;

import g5.A_2;

import i0.b_2;
import i0.n_2;

import j.i_2;

import l8.j_2;

import p0.K_2;
import p0.u_2;

import r1.r_2;

import x4.x_2;

import y.D0_2;

public final class NotifyActivity extends i_2 {

    public static final int INITIAL_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        G_2 content = new G_2(this, 3);
        e.a_2.a(this, new a_2(-1684316345, content, true));
        FirebaseAnalytics analytics = V5.a_2.a();
        Bundle params = new Bundle();
        params.putString("activity_name", "Notify");
        analytics.logEvent("demo_open_activity", params);
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean initialized = AppState.initialized;
        MyApp instance = MyApp.instance;
        // Refresh the notification permission state when the screen comes back
        MyApp application = AppContext.getApp();
        // Queries through the application from AppContext.getApp(), not this activity, and
        // overwrites the stored value, so a permission changed in system settings is picked up the
        // next time this screen resumes.
        boolean enabled = new r_2(application).a.areNotificationsEnabled();
        AppState.notificationsEnabled.setValue(Boolean.valueOf(enabled));
    }

    public final void NotifyScreen(Q paddingValues, q_2 composer, int changed) {
        int dirty;
        composer.S(-31890597);
        // Bits 14 of changed stand for paddingValues: when they are zero, composer.f is asked and
        // adds 4 for a change or 2 otherwise. Bits 112 do the same for this activity, adding 32 or
        // 16.
        if ((changed & 14) == 0) {
            dirty = (composer.f(paddingValues) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 112) == 0) {
            dirty |= composer.f(this) ? 32 : 16;
        }
        // Skip when nothing changed since the last composition
        if ((dirty & 91) == 18 && composer.x()) {
            composer.L();
        } else {
            // Computed on each composition and passed to x_2.c for the column, whose padding call
            // sets only its second value, 4.
            D0_2 scrollState = x_2.a(composer);
            n_2 modifier = n_2.G;
            FillElement fillMaxSize = c_2.c;
            A_2 shape = K_2.a_3;
            i0.q_2 boxModifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.a_2.a(fillMaxSize, ((j0_2) composer.k(l0_2.a)).p, shape), paddingValues);
            H_2 boxPolicy = D.r_2.e(b_2.G, false);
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
            h setMeasurePolicy = H0.j_2.f;
            d_2.S(composer, boxPolicy, setMeasurePolicy);
            h setLocals = H0.j_2.e;
            d_2.S(composer, boxLocals, setLocals);
            h setCompositeHash = H0.j_2.g;
            if (composer.O || !j_2.a(composer.G(), boxHash)) {
                o.d_2.o(boxHash, composer, boxHash, setCompositeHash);
            }
            h setModifier = H0.j_2.d;
            d_2.S(composer, boxMaterialized, setModifier);
            i0.q_2 columnModifier = androidx.compose.foundation.layout.a_2.m(x_2.c(modifier, scrollState), 0.0F, 4, 0.0F, 0.0F, 13);
            D.x_2 columnPolicy = v_2.a(D.k.c, b_2.S, composer, 0);
            int columnHash = composer.P;
            g0_2 columnLocals = composer.m();
            i0.q_2 columnMaterialized = i0.a_2.d(composer, columnModifier);
            composer.U();
            if (composer.O) {
                composer.l(nodeFactory);
            } else {
                composer.d0();
            }
            d_2.S(composer, columnPolicy, setMeasurePolicy);
            d_2.S(composer, columnLocals, setLocals);
            if (composer.O || !j_2.a(composer.G(), columnHash)) {
                o.d_2.o(columnHash, composer, columnHash, setCompositeHash);
            }
            d_2.S(composer, columnMaterialized, setModifier);
            boolean notificationsEnabled = (Boolean) AppState.notificationsEnabled.getValue();
            i0.h rowAlignment = b_2.Q;
            // Each branch opens its own group with a distinct key through composer.R and closes it
            // with p(false) after its row's p(true), so the two layouts stay in separate groups
            // when notificationsEnabled flips.
            if (!notificationsEnabled) {
                composer.R(-1089994425);
                i0.q_2 rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier, ((j0_2) composer.k(l0_2.a)).c, shape), 8);
                Y_2 rowPolicy = W_2.a(D.k.a, rowAlignment, composer, 48);
                int rowHash = composer.P;
                g0_2 rowLocals = composer.m();
                i0.q_2 rowMaterialized = i0.a_2.d(composer, rowModifier);
                composer.U();
                if (composer.O) {
                    composer.l(nodeFactory);
                } else {
                    composer.d0();
                }
                d_2.S(composer, rowPolicy, setMeasurePolicy);
                d_2.S(composer, rowLocals, setLocals);
                if (composer.O || !j_2.a(composer.G(), rowHash)) {
                    o.d_2.o(rowHash, composer, rowHash, setCompositeHash);
                }
                d_2.S(composer, rowMaterialized, setModifier);
                p3_2.b(AppState.getString(com.torrovia.video.R.string.open_notify_text), Z_2.a(modifier, 1.0F), u_2.e, l.K(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131056);
                boolean changedThis = composer.f(this);
                Object onClick = composer.G();
                // The click object comes from composer.G() and is rebuilt only when
                // composer.f(this) reports a change or the slot holds W.l.a. A new F_2 is then
                // stored with a0, so later compositions with the same activity reuse that one
                // instance.
                if (changedThis || onClick == W.l.a) {
                    onClick = new F_2(this, 0);
                    composer.a0(onClick);
                }
                P0_2.b((k8.a_2) onClick, c_2.p(modifier, 0.0F, 120, 1), false, null, null, null, null, null, null, e_2.a, composer, 805306416, 508);
                composer.p(true);
                composer.p(false);
            } else {
                composer.R(-1089993704);
                i0.q_2 rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier, ((j0_2) composer.k(l0_2.a)).c, shape), 8);
                Y_2 rowPolicy = W_2.a(D.k.a, rowAlignment, composer, 48);
                int rowHash = composer.P;
                g0_2 rowLocals = composer.m();
                i0.q_2 rowMaterialized = i0.a_2.d(composer, rowModifier);
                composer.U();
                if (composer.O) {
                    composer.l(nodeFactory);
                } else {
                    composer.d0();
                }
                d_2.S(composer, rowPolicy, setMeasurePolicy);
                d_2.S(composer, rowLocals, setLocals);
                if (composer.O || !j_2.a(composer.G(), rowHash)) {
                    o.d_2.o(rowHash, composer, rowHash, setCompositeHash);
                }
                d_2.S(composer, rowMaterialized, setModifier);
                p3_2.b(AppState.getString(com.torrovia.video.R.string.show_download_detail), Z_2.a(modifier, 1.0F), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131068);
                // Passes the current showDownloadDetail value with ui.v_2.L and flag 48, mirroring
                // the verification row on the lock screen.
                androidx.compose.material3.a_2.a((Boolean) AppState.showDownloadDetail.getValue(), ui.v_2.L, null, null, false, null, null, composer, 48);
                composer.p(true);
                composer.p(false);
            }
            // Close the column and then the box, pairing in reverse with their U() calls.
            composer.p(true);
            composer.p(true);
        }
        // Runs whether or not the body was skipped; a non-null scope gets a w_2 with this
        // activity, paddingValues, changed and tag 3.
        W.l0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new w_2(this, paddingValues, changed, 3);
        }
    }
}
