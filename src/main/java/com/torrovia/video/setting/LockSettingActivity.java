/*
 * Builds a Jetpack Compose screen where the user picks a lock method and whether the app verifies
 * on start. onCreate writes the orientation into shared AppState scale fields, installs content
 * built from x_2, and logs an analytics event. LockSettingScreen then emits a box holding a column
 * with a title, three option rows and a verification row. Each option row's marked state comes
 * from AppState.passwordMethod, and its actions come from u_2 objects bound to this activity.
 */
package com.torrovia.video.setting;

import D.Q;
import D.W_2;
import D.Y_2;
import D.Z_2;
import D.r_2;
import D.v_2;

import ui.LockSettingViewModel;
import ui.u_2;
import ui.x_2;

import F0.H_2;

import H0.h;

import T.S1_2;
import T.j0_2;
import T.l0_2;
import T.p3_2;

import W.L0_2;
import W.d0_2;
import W.d_2;
import W.g0_2;
import W.q_2;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.c_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.AppState;

import e0.a_2;

import g5.A_2;

import i0.b_2;
import i0.n_2;

import j.i_2;

import l8.j_2;
import l8.w_2;

import p0.K_2;

import u4.o_2;

public final class LockSettingActivity extends i_2 {

    /**
     * Read only through getViewModel, which casts getValue() to LockSettingViewModel.
     */
    public final o_2 viewModelLazy;

    public LockSettingActivity() {
        // The o_2 gets the view model class from w_2.a and three u_2 objects tied to this
        // activity, tagged 8, 7 and 9 in that order; tag 7 sits third under the name
        // factoryProducer.
        u_2 factoryProducer = new u_2(this, 7);
        this.viewModelLazy = new o_2(w_2.a(LockSettingViewModel.class), new u_2(this, 8), factoryProducer, new u_2(this, 9));
    }

    public static final LockSettingViewModel getViewModel(LockSettingActivity activity) {
        return (LockSettingViewModel) activity.viewModelLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean initialized = AppState.initialized;
        Configuration configuration = getResources().getConfiguration();
        // Landscape uses a larger scale than portrait
        if (configuration.orientation == 2) {
            AppState.isLandscape = true;
            AppState.uiScale = 1.5F;
        } else {
            AppState.uiScale = 0.85F;
            AppState.isLandscape = false;
        }
        // The scale fields are assigned before content is installed, so anything that reads them
        // during the first composition sees the current orientation.
        x_2 content = new x_2(this, 3);
        e.a_2.a(this, new a_2(1295258589, content, true));
        // Logs demo_open_activity with activity_name LockSetting each time onCreate runs; the
        // notify and privacy screens log the same event name with their own activity_name.
        FirebaseAnalytics analytics = V5.a_2.a();
        Bundle params = new Bundle();
        params.putString("activity_name", "LockSetting");
        analytics.logEvent("demo_open_activity", params);
    }

    /**
     * No dirty check runs here, unlike NotifyScreen and PrivacyWebViewScreen, so the whole tree is
     * emitted on every call and changed is only passed on to the restart object. paddingValues is
     * applied after fill and background, so the colour covers the full area while content sits
     * inside the padding.
     */
    public final void LockSettingScreen(Q paddingValues, q_2 composer, int changed) {
        composer.S(1591414513);
        n_2 modifier = n_2.G;
        FillElement fillMaxSize = c_2.c;
        L0_2 localColorScheme = l0_2.a;
        // Colour field p paints the whole screen, while field c backs the title and each of the
        // four rows; both are read again from composer.k(localColorScheme) at each use.
        long backgroundColor = ((j0_2) composer.k(localColorScheme)).p;
        A_2 shape = K_2.a_3;
        i0.q_2 boxModifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.a_2.a(fillMaxSize, backgroundColor, shape),
                paddingValues);
        H_2 boxPolicy = r_2.e(b_2.G, false);
        // Each layout node below repeats one sequence: take composer.P as hash and composer.m() as
        // locals, build the final modifier with i0.a_2.d, call U(), then l(nodeFactory) when
        // composer.O is set or d0() otherwise, and finally apply measure policy, locals, hash and
        // modifier through d_2.S in that order.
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
        // The hash is written only when composer.O is set or the value from composer.G() differs
        // from it per j_2.a, so an unchanged node keeps its stored hash.
        if (composer.O || !j_2.a(composer.G(), boxHash)) {
            o.d_2.o(boxHash, composer, boxHash, setCompositeHash);
        }
        h setModifier = H0.j_2.d;
        d_2.S(composer, boxMaterialized, setModifier);
        // The column's modifier starts from the bare n_2.G, so it carries no background or padding
        // of its own.
        i0.q_2 columnModifier = x4.x_2.c(modifier, x4.x_2.a(composer));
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
        float spacerHeight = 4;
        D.c_2.a(composer, c_2.c(modifier, spacerHeight));
        String title = AppState.getString(com.torrovia.video.R.string.choice_password_method);
        FillElement fillMaxWidth = c_2.a;
        i0.q_2 titleModifier = androidx.compose.foundation.a_2.a(fillMaxWidth, ((j0_2) composer.k(localColorScheme)).c, shape);
        float padding = 8;
        p3_2.b(title, androidx.compose.foundation.layout.a_2.j(titleModifier, padding), 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                false, 0, 0, null, null, composer, 0, 0, 131068);
        // "No password" option
        i0.q_2 noPasswordModifier = androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier,
                ((j0_2) composer.k(localColorScheme)).c, shape), padding).f(fillMaxWidth), false, null, new u_2(this, 0), 7);
        // The row modifier above chains background c, padding 8 and fill width, then passes u_2
        // tag 0 to foundation a_2.d; the custom and system rows repeat this with tags 2 and 4, and
        // all four rows share this alignment and arrangement.
        i0.h rowAlignment = b_2.Q;
        D.b_2 rowArrangement = D.k.a;
        Y_2 noPasswordPolicy = W_2.a(rowArrangement, rowAlignment, composer, 48);
        int noPasswordHash = composer.P;
        g0_2 noPasswordLocals = composer.m();
        i0.q_2 noPasswordMaterialized = i0.a_2.d(composer, noPasswordModifier);
        composer.U();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.d0();
        }
        d_2.S(composer, noPasswordPolicy, setMeasurePolicy);
        d_2.S(composer, noPasswordLocals, setLocals);
        if (composer.O || !j_2.a(composer.G(), noPasswordHash)) {
            o.d_2.o(noPasswordHash, composer, noPasswordHash, setCompositeHash);
        }
        d_2.S(composer, noPasswordMaterialized, setModifier);
        // passwordMethod is read once, then each S1_2 call gets j_2.a applied to its getValue()
        // and the row's key "no", "custom" or "system"; the selectors use u_2 tags 1, 3 and 5.
        d0_2 passwordMethod = AppState.passwordMethod;
        S1_2.a(j_2.a(passwordMethod.getValue(), "no"), new u_2(this, 1), null, false, null, null, composer, 0);
        p3_2.b(AppState.getString(com.torrovia.video.R.string.no_password),
                androidx.compose.foundation.layout.a_2.m(modifier, padding, 0.0F, 0.0F, 0.0F, 14), 0L, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068);
        // Closes this row to match its U() call, so each option row is complete before the next
        // one opens.
        composer.p(true);
        // "Custom password" option
        i0.q_2 customModifier = androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier,
                ((j0_2) composer.k(localColorScheme)).c, shape), padding).f(fillMaxWidth), false, null, new u_2(this, 2), 7);
        Y_2 customPolicy = W_2.a(rowArrangement, rowAlignment, composer, 48);
        int customHash = composer.P;
        g0_2 customLocals = composer.m();
        i0.q_2 customMaterialized = i0.a_2.d(composer, customModifier);
        composer.U();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.d0();
        }
        d_2.S(composer, customPolicy, setMeasurePolicy);
        d_2.S(composer, customLocals, setLocals);
        if (composer.O || !j_2.a(composer.G(), customHash)) {
            o.d_2.o(customHash, composer, customHash, setCompositeHash);
        }
        d_2.S(composer, customMaterialized, setModifier);
        S1_2.a(j_2.a(passwordMethod.getValue(), "custom"), new u_2(this, 3), null, false, null, null, composer, 0);
        p3_2.b(AppState.getString(com.torrovia.video.R.string.password_custom),
                androidx.compose.foundation.layout.a_2.m(modifier, padding, 0.0F, 0.0F, 0.0F, 14), 0L, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068);
        composer.p(true);
        // "System password" option
        i0.q_2 systemModifier = androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier,
                ((j0_2) composer.k(localColorScheme)).c, shape), padding).f(fillMaxWidth), false, null, new u_2(this, 4), 7);
        Y_2 systemPolicy = W_2.a(rowArrangement, rowAlignment, composer, 48);
        int systemHash = composer.P;
        g0_2 systemLocals = composer.m();
        i0.q_2 systemMaterialized = i0.a_2.d(composer, systemModifier);
        composer.U();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.d0();
        }
        d_2.S(composer, systemPolicy, setMeasurePolicy);
        d_2.S(composer, systemLocals, setLocals);
        if (composer.O || !j_2.a(composer.G(), systemHash)) {
            o.d_2.o(systemHash, composer, systemHash, setCompositeHash);
        }
        d_2.S(composer, systemMaterialized, setModifier);
        S1_2.a(j_2.a(passwordMethod.getValue(), "system"), new u_2(this, 5), null, false, null, null, composer, 0);
        p3_2.b(AppState.getString(com.torrovia.video.R.string.password_sys),
                androidx.compose.foundation.layout.a_2.m(modifier, padding, 0.0F, 0.0F, 0.0F, 14), 0L, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068);
        composer.p(true);
        D.c_2.a(composer, c_2.c(modifier, spacerHeight));
        // "Verify on app start" switch row
        i0.q_2 verifyModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(modifier, ((j0_2) composer.k(localColorScheme)).c,
                shape), padding);
        // Unlike the option rows, this row has no fill-width step and no u_2 action, only
        // background c and padding 8.
        Y_2 verifyPolicy = W_2.a(rowArrangement, rowAlignment, composer, 48);
        int verifyHash = composer.P;
        g0_2 verifyLocals = composer.m();
        i0.q_2 verifyMaterialized = i0.a_2.d(composer, verifyModifier);
        composer.U();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.d0();
        }
        d_2.S(composer, verifyPolicy, setMeasurePolicy);
        d_2.S(composer, verifyLocals, setLocals);
        if (composer.O || !j_2.a(composer.G(), verifyHash)) {
            o.d_2.o(verifyHash, composer, verifyHash, setCompositeHash);
        }
        d_2.S(composer, verifyMaterialized, setModifier);
        p3_2.b(AppState.getString(com.torrovia.video.R.string.start_app_need_verify), Z_2.a(modifier, 1.0F), 0L, 0L, null, null, null,
                0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131068);
        androidx.compose.material3.a_2.a((Boolean) AppState.startAppNeedVerify.getValue(), ui.v_2.I, null, null, false, null, null, composer, 48);
        // These three closes pair in reverse with the verify row, the column and the box.
        composer.p(true);
        composer.p(true);
        composer.p(true);
        // A non-null scope from composer.r() gets, in field d, a ui.w_2 built from this activity,
        // the same paddingValues and changed, and tag 0; a null scope stores nothing.
        W.l0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new ui.w_2(this, paddingValues, changed, 0);
        }
    }
}
