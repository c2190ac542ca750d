/*
 * Builds a settings screen out of Jetpack Compose layout calls, backed by a SettingViewModel.
 * onCreate copies the stored language code and three boolean preferences into the view model.
 * settingsContent then lays out a box holding a column of rows whose switch states and language
 * label are read back from that view model. It also embeds confirmDialog, clearCookiesItem and
 * clearCacheItem. A chosen language goes through applyLanguage, which writes the code to a named
 * SharedPreferences file, mirrors it into the view model and then calls AppSettings.applyLocale.
 * Each composable method opens with an S(...) call and ends by storing an object built from its
 * own arguments in the d field of whatever r() returns.
 */
package com.torrovia.video.setting;

import A7.B_2;
import A7.x_2;

import D.Y_2;
import D.Z_2;
import D.k;
import D.r_2;
import D.v_2;

import D7.E_2;
import D7.K_2;
import D7.L_2;
import D7.M_2;
import D7.N_2;
import D7.S_2;
import D7.T_2;
import D7.U_2;
import D7.V_2;
import D7.g_2;

import F0.H_2;

import T.F0_2;
import T.P0_2;
import T.S1_2;
import T.j0_2;
import T.l0_2;
import T.p3_2;

import W.Q;
import W.W_2;
import W.d0_2;
import W.d_2;
import W.g0_2;
import W.l;
import W.q_2;

import analytics.Analytics;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.compose.foundation.layout.c_2;

import app.AppContext;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrovia.video.MyApp;

import g5.A_2;

import i0.h;
import i0.n_2;

import j.i_2;

import l8.j_2;
import l8.w_2;

import p0.u_2;

import prefs.Prefs;

import settings.LanguageOption;
import settings.Languages;
import settings.SettingViewModel;

import state.AppState;

import u4.o_2;

import util.AppSettings;

import v0.F_2;
import v0.e_2;

public final class SettingActivity extends i_2 {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Resolved lazily through getViewModel. The o_2 receives the SettingViewModel class, via
     * w_2.a, plus three U_2 producers built from this activity with indices 4, 5 and 6.
     */
    public final o_2 viewModel;

    public SettingActivity() {
        // The U_2 indices used here (4, 5, 6) are distinct from the 0, 1 and 2 passed to U_2 in
        // settingsContent, so a new U_2 use must not reuse any of them.
        U_2 factoryProducer = new U_2(this, 4);
        viewModel = new o_2(w_2.a(SettingViewModel.class), new U_2(this, 5), factoryProducer, new U_2(this, 6));
    }

    /**
     * Static, taking the activity explicitly, so callers without a SettingActivity receiver can
     * still reach its view model. The same option.code is written first to disk and then to the
     * view model, so the stored value and the displayed value match.
     */
    public static final void applyLanguage(SettingActivity activity, LanguageOption option) {
        d0_2 currentState = AppState.current;
        String code = option.code;
        MyApp app = MyApp.instance;
        // Mode 0 is Context.MODE_PRIVATE. This is the same file and key "lang" that onCreate
        // reads, so a value written here is what the next onCreate restores.
        SharedPreferences sharedPreferences = AppContext.get().getSharedPreferences("pref_private_video_downloader", 0);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read later in the same process already sees the new code.
        sharedPreferences.edit().putString("lang", code).apply();
        SettingViewModel model = activity.getViewModel();
        String selected = option.code;
        // Updating language here is what moves the radio selection in languageOption and the label
        // under the language row in settingsContent, since both read this value.
        model.language.setValue(selected);
        // Runs only after both the preference write and the view-model update.
        AppSettings.applyLocale();
    }

    /**
     * Every read of view-model state in this class goes through this cast of o_2.getValue().
     */
    public final SettingViewModel getViewModel() {
        return (SettingViewModel) viewModel.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // super.onCreate must run first, as Android requires for activities, before any content or
        // state is set up.
        super.onCreate(bundle);
        // The screen content is handed over before the view-model fields below are filled in. The
        // composables read those fields from the view model rather than receiving them as
        // arguments.
        V_2 content = new V_2(this, 3);
        e.a_2.a(this, new e0.a_2(-1315484995, content, true));

        // init current language
        SettingViewModel model = getViewModel();
        d0_2 currentState = AppState.current;
        MyApp app = MyApp.instance;
        SharedPreferences sharedPreferences = AppContext.get().getSharedPreferences("pref_private_video_downloader", 0);
        // "system" is the default when the key is missing. settingsContent shows the follow_sys
        // label for that value.
        String string = sharedPreferences.getString("lang", "system");
        // Guards against a null from getString, so language is never set to null here.
        // languageOption relies on a non-null value when it calls langData.code.equals(value).
        String lang = string != null ? string : "system";
        model.language.setValue(lang);

        // All three switches default to true. On a fresh install, with no stored keys, every
        // switch row in settingsContent starts switched on.
        getViewModel().justWifiDownload.setValue(Prefs.get().getBoolean("just_wifi_download", true));
        getViewModel().autoConvertMp4.setValue(Prefs.get().getBoolean("auto_convert_mp4", true));
        getViewModel().allowOpenOtherApp.setValue(Prefs.get().getBoolean("allow_open_other_app", true));

        //统计页面访问
        FirebaseAnalytics mFirebaseAnalytics = Analytics.get();
        // The bundle carries one parameter, activity_name = "Setting", sent with the event name
        // app_open_activity through FirebaseAnalytics.logEvent.
        Bundle bundle1 = new Bundle();
        bundle1.putString("activity_name", "Setting");
        mFirebaseAnalytics.logEvent("app_open_activity", bundle1);
    }

    /**
     * Draws the clear-cache row and, while its flag is true, a dialog. The flag is kept across
     * passes: G() is read, and only when it returns l.a is a new d_2.K(Boolean.FALSE, Q.L) built
     * and stored with a0.
     */
    public final void clearCacheItem(int $changed, q_2 $composer) {
        $composer.S(1763817251);
        Object remembered = $composer.G();
        Q empty = l.a;
        // On the first pass G() returns l.a, so the flag starts at FALSE and the dialog is hidden.
        // On later passes the stored W_2 is reused, which keeps the dialog open across redraws.
        if (remembered == empty) {
            remembered = d_2.K(Boolean.FALSE, Q.L);
            $composer.a0(remembered);
        }
        W_2 showDialog$delegate = (W_2) remembered;
        // The R(-706442674) group is closed by p(false) just after the if block. That keeps the
        // R/p pairing intact whether or not the dialog is drawn.
        $composer.R(-706442674);
        if ((Boolean) showDialog$delegate.getValue()) {
            boolean changed2 = $composer.f(showDialog$delegate);
            Object it = $composer.G();
            // The B_2 is rebuilt only when f() reports the flag object changed or nothing is
            // stored yet. Otherwise the stored lambda is reused.
            if (changed2 || it == empty) {
                it = new B_2(showDialog$delegate, 4);
                $composer.a0(it);
            }
            // The dialog receives B_2 index 4, a K_2 holding both the flag and this activity
            // (index 0), an E_2 on the flag (index 1), and g_2.c and g_2.d. clearCookiesItem
            // passes the same shapes with its own indices.
            P0_2.a((k8.a_2) it, e0.b_2.b(-805369418, $composer, new K_2(showDialog$delegate, this, 0)), null,
                    e0.b_2.b(-1235027724, $composer, new E_2(showDialog$delegate, 1)), null, g_2.c, g_2.d, null, 0L, 0L, 0L, 0L, 0.0f, null, $composer, 1772592, 0, 16276);
        }
        $composer.p(false);
        n_2 clickBuilder = n_2.G;

        // The row background colour is read from the j0_2 value provided under l0_2.a. Its height
        // is fixed at 56.
        i0.q_2 rowBackground = c_2.c(androidx.compose.foundation.a_2.a(clickBuilder, ((j0_2) $composer.k(l0_2.a)).c, p0.K_2.a_3), 56);
        boolean changed = $composer.f(showDialog$delegate);
        Object item$iv = $composer.G();
        // Same caching rule as the dialog lambda, but with B_2 index 6. It gives the whole row a
        // click handler tied to the same flag the dialog reads.
        if (changed || item$iv == empty) {
            item$iv = new B_2(showDialog$delegate, 6);
            $composer.a0(item$iv);
        }
        i0.q_2 clickableRow = androidx.compose.foundation.a_2.d(rowBackground, false, null, (k8.a_2) item$iv, 7);
        float padding = 8;
        i0.q_2 row$iv = androidx.compose.foundation.layout.a_2.j(clickableRow, padding);
        h centerVertically = i0.b_2.Q;
        // This row node is opened by U() below and closed by the p(true) after the trailing icon.
        // Anything added to the row must sit between those two calls.
        Y_2 rowPolicy = D.W_2.a(k.a, centerVertically, $composer, 48);

        int keyHash = $composer.P;

        g0_2 localMap = $composer.m();
        i0.q_2 rowModifier = i0.a_2.d($composer, row$iv);

        H0.i_2 nodeFactory = H0.j_2.b;

        $composer.U();
        // When O is true a node is created with nodeFactory, otherwise d0() is called. Every row,
        // box and column in this class repeats this branch followed by the same four S calls.
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }

        d_2.S($composer, rowPolicy, H0.j_2.f);
        d_2.S($composer, localMap, H0.j_2.e);
        H0.h setKeyHash = H0.j_2.g;

        // The key hash is pushed through o.d_2.o only when O is true or the value from G() differs
        // from keyHash per j_2.a.
        if ($composer.O || !j_2.a($composer.G(), keyHash)) {
            o.d_2.o(keyHash, $composer, keyHash, setKeyHash);
        }

        d_2.S($composer, rowModifier, H0.j_2.d);

        // The icon is 24 square. A spacer of padding width (8) separates it from the label.
        i0.q_2 iconSize = c_2.k(clickBuilder, 24);
        F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.storage, $composer), "cookie setting", iconSize, 0L, $composer, 432,
                8);

        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        // Z_2.a with 1.0f is applied to the label. The trailing icon drawn next comes from b_2.y()
        // and has an empty description.
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.clear_cache), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0,
                131068);

        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L, $composer, 48, 12);
        // Closes the row opened by U(). Only the r() call remains after it.
        $composer.p(true);
        W.l0_2 end$iv = $composer.r();
        if (end$iv != null) {
            // Index 0 marks the clear-cache variant of L_2. clearCookiesItem passes 1 with the
            // same this and $changed.
            end$iv.d = new L_2(this, $changed, 0);
        }
    }

    /**
     * Same structure as clearCacheItem, differing only in group keys, resources and the indices
     * passed to B_2 (7, 9), K_2 (1), E_2 (2) and L_2 (1). A layout change to one row is usually
     * mirrored in the other.
     */
    public final void clearCookiesItem(int $changed, q_2 $composer) {
        $composer.S(-441672159);
        Object remembered = $composer.G();
        Q empty = l.a;
        if (remembered == empty) {
            remembered = d_2.K(Boolean.FALSE, Q.L);
            $composer.a0(remembered);
        }
        W_2 showDialog$delegate = (W_2) remembered;
        $composer.R(354441776);
        // The flag is remembered with the same G()/l.a check as in clearCacheItem, so this
        // dialog's open state is independent of the cache dialog's state.
        if ((Boolean) showDialog$delegate.getValue()) {
            boolean changed2 = $composer.f(showDialog$delegate);
            Object it = $composer.G();
            if (changed2 || it == empty) {
                it = new B_2(showDialog$delegate, 7);
                $composer.a0(it);
            }
            // g_2.g and g_2.h fill the positions that take g_2.c and g_2.d in clearCacheItem.
            P0_2.a((k8.a_2) it, e0.b_2.b(1517919726, $composer, new K_2(showDialog$delegate, this, 1)), null,
                    e0.b_2.b(1083414128, $composer, new E_2(showDialog$delegate, 2)), null, g_2.g, g_2.h, null, 0L, 0L, 0L, 0L, 0.0f, null, $composer, 1772592, 0, 16276);
        }
        $composer.p(false);
        n_2 clickBuilder = n_2.G;

        i0.q_2 rowBackground = c_2.c(androidx.compose.foundation.a_2.a(clickBuilder, ((j0_2) $composer.k(l0_2.a)).c, p0.K_2.a_3), 56);
        boolean changed = $composer.f(showDialog$delegate);
        Object item$iv = $composer.G();
        if (changed || item$iv == empty) {
            // B_2 index 9 is the row click handler. Index 7, above, went to the dialog.
            item$iv = new B_2(showDialog$delegate, 9);
            $composer.a0(item$iv);
        }
        i0.q_2 clickableRow = androidx.compose.foundation.a_2.d(rowBackground, false, null, (k8.a_2) item$iv, 7);
        float padding = 8;
        i0.q_2 row$iv = androidx.compose.foundation.layout.a_2.j(clickableRow, padding);
        h centerVertically = i0.b_2.Q;
        Y_2 rowPolicy = D.W_2.a(k.a, centerVertically, $composer, 48);

        int keyHash = $composer.P;

        g0_2 localMap = $composer.m();
        i0.q_2 rowModifier = i0.a_2.d($composer, row$iv);

        H0.i_2 nodeFactory = H0.j_2.b;

        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }

        d_2.S($composer, rowPolicy, H0.j_2.f);
        d_2.S($composer, localMap, H0.j_2.e);
        H0.h setKeyHash = H0.j_2.g;

        if ($composer.O || !j_2.a($composer.G(), keyHash)) {
            o.d_2.o(keyHash, $composer, keyHash, setKeyHash);
        }

        d_2.S($composer, rowModifier, H0.j_2.d);

        i0.q_2 iconSize = c_2.k(clickBuilder, 24);
        // Uses the clear_cookie drawable with the same 24 size and 8 spacer as the cache row.
        F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.clear_cookie, $composer), "cookie setting", iconSize, 0L, $composer, 432,
                8);

        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.clear_all_cookies), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0,
                131068);
        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L, $composer, 48, 12);
        $composer.p(true);
        W.l0_2 end$iv = $composer.r();
        if (end$iv != null) {
            // Stores the cookie variant of L_2 with index 1.
            end$iv.d = new L_2(this, $changed, 1);
        }
    }

    /**
     * Draws a dialog only while the given flag is true. The flag is owned by the caller:
     * settingsContent passes the same object that the language row's click handler receives.
     */
    public final void confirmDialog(d0_2 showDialog$delegate, q_2 $composer, int $changed) {
        $composer.S(-2047367456);
        // With the flag false nothing is drawn, but the r() call below still runs.
        if ((Boolean) showDialog$delegate.getValue()) {
            boolean changed = $composer.f(showDialog$delegate);
            Object it = $composer.G();
            // N_2 index 0 is built once and stored with a0. It is rebuilt only when f() reports a
            // different flag object.
            if (changed || it == l.a) {
                it = new N_2(showDialog$delegate, 0);
                $composer.a0(it);
            }
            // g_2.i and an S_2 holding this, the flag and $changed (index 0) fill the dialog
            // slots. The S_2 index 1 below is a separate instance used at r().
            P0_2.a((k8.a_2) it, g_2.i, null, null, null, null, e0.b_2.b(2136335730, $composer, new S_2(
                    this, showDialog$delegate, $changed, 0)), null, 0L, 0L, 0L, 0L, 0.0f, null, $composer, 1572912, 0, 16316);
        }
        // This method opens no U() node, so no p(true) precedes r().
        W.l0_2 end$iv = $composer.r();
        if (end$iv != null) {
            end$iv.d = new S_2(this, showDialog$delegate, $changed, 1);
        }
    }

    /**
     * Draws one selectable row for langData. Both the row click (M_2 index 0) and the radio click
     * (M_2 index 1) receive the same option and dialog flag.
     */
    public final void languageOption(d0_2 showDialog$delegate, LanguageOption langData, q_2 $composer, int $changed2) {
        $composer.S(-2088327069);
        n_2 clickBuilder = n_2.G;
        // The click target is built on c_2.a rather than the shared clickBuilder, and this row has
        // no fixed height or background.
        i0.q_2 modifier = androidx.compose.foundation.a_2.d(c_2.a, false, null, new M_2(this, langData, showDialog$delegate, 0), 7);
        h centerVertically = i0.b_2.Q;
        Y_2 rowPolicy = D.W_2.a(k.a, centerVertically, $composer, 48);

        int keyHash = $composer.P;

        g0_2 localMap = $composer.m();
        i0.q_2 rowModifier = i0.a_2.d($composer, modifier);

        H0.i_2 nodeFactory = H0.j_2.b;

        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, rowPolicy, H0.j_2.f);
        d_2.S($composer, localMap, H0.j_2.e);
        H0.h setKeyHash = H0.j_2.g;
        if ($composer.O || !j_2.a($composer.G(), keyHash)) {
            o.d_2.o(keyHash, $composer, keyHash, setKeyHash);
        }

        d_2.S($composer, rowModifier, H0.j_2.d);

        String value = (String) getViewModel().language.getValue();
        // The radio button is selected only when the option's code equals the view model's
        // language. With the stored default "system", no option is selected unless some
        // LanguageOption has the code "system".
        S1_2.a(langData.code.equals(value), new M_2(this, langData, showDialog$delegate, 1), null, false, null, null, $composer, 0);

        D.c_2.a($composer, c_2.o(clickBuilder, 4));

        // The label shows displayName, not the code, after a spacer of 4 from the radio button.
        p3_2.b(langData.displayName, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0,
                131070);
        // Closes the row node opened by U(). It must stay before r().
        $composer.p(true);

        W.l0_2 end$iv = $composer.r();
        if (end$iv != null) {
            // x_2 index 5 holds the flag, the option and $changed2 alongside this.
            end$iv.d = new x_2(this, showDialog$delegate, langData, $changed2, 5);
        }
    }

    /**
     * Lays out the whole screen: a box containing one column, which holds three switch rows, three
     * navigation rows, the language row and the two clear rows. U() is called for the box, the
     * column and each row. Each call is closed by a later p(true), innermost first, and the last
     * two p(true) calls close the column and then the box.
     */
    public final void settingsContent(D.Q paddingValues, q_2 $composer, int $changed) {
        $composer.S(1822726609);
        n_2 clickBuilder = n_2.G;
        // paddingValues comes from the caller and is applied before c_2.c. The box background
        // colour is field p of P0_2.l($composer).
        i0.q_2 paddedModifier = androidx.compose.foundation.layout.a_2.i(clickBuilder, paddingValues).f(c_2.c);
        long background = P0_2.l($composer).p;
        A_2 shape = p0.K_2.a_3;
        i0.q_2 wrapBgContentSize = androidx.compose.foundation.a_2.a(paddedModifier, background, shape);
        // The box node is set up with the same measure-policy, local-map, key-hash and modifier
        // steps as every row. setMeasurePolicy, setLocalMap, setKeyHash and setModifier are kept
        // in locals and reused for all later nodes.
        H_2 boxPolicy = r_2.e(i0.b_2.G, false);
        int boxKeyHash = $composer.P;
        g0_2 boxLocalMap = $composer.m();
        i0.q_2 boxModifier = i0.a_2.d($composer, wrapBgContentSize);
        H0.i_2 nodeFactory = H0.j_2.b;
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        H0.h setMeasurePolicy = H0.j_2.f;
        d_2.S($composer, boxPolicy, setMeasurePolicy);
        H0.h setLocalMap = H0.j_2.e;
        d_2.S($composer, boxLocalMap, setLocalMap);
        H0.h setKeyHash = H0.j_2.g;
        if ($composer.O || !j_2.a($composer.G(), boxKeyHash)) {
            o.d_2.o(boxKeyHash, $composer, boxKeyHash, setKeyHash);
        }
        H0.h setModifier = H0.j_2.d;
        d_2.S($composer, boxModifier, setModifier);

        // scrollable column inside the box
        i0.q_2 container = x4.x_2.c(clickBuilder, x4.x_2.a($composer));
        float padding = 8;
        // padding (8) is passed as the second value with mask 13. The other values are 0.
        i0.q_2 columnPadding = androidx.compose.foundation.layout.a_2.m(container, 0.0f, padding, 0.0f, 0.0f, 13);
        D.x_2 columnPolicy = v_2.a(k.c, i0.b_2.S, $composer, 0);
        int columnKeyHash = $composer.P;
        g0_2 columnLocalMap = $composer.m();
        i0.q_2 columnModifier = i0.a_2.d($composer, columnPadding);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, columnPolicy, setMeasurePolicy);
        d_2.S($composer, columnLocalMap, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), columnKeyHash)) {
            o.d_2.o(columnKeyHash, $composer, columnKeyHash, setKeyHash);
        }
        d_2.S($composer, columnModifier, setModifier);

        // just wifi download item
        i0.q_2 modifier$iv = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(clickBuilder,
                P0_2.l($composer).c, shape), padding);
        // spacedBy$iv and centerVertically are shared by every row in this column, so all rows use
        // the same horizontal arrangement and vertical alignment.
        h centerVertically = i0.b_2.Q;
        D.b_2 spacedBy$iv = k.a;
        Y_2 wifiPolicy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int wifiKeyHash = $composer.P;
        g0_2 wifiLocalMap = $composer.m();
        i0.q_2 wifiModifier = i0.a_2.d($composer, modifier$iv);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, wifiPolicy, setMeasurePolicy);
        d_2.S($composer, wifiLocalMap, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), wifiKeyHash)) {
            o.d_2.o(wifiKeyHash, $composer, wifiKeyHash, setKeyHash);
        }
        d_2.S($composer, wifiModifier, setModifier);
        // Switch rows have a background and padding but no fixed height or click handler of their
        // own. Only the switch itself reacts to input.
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.just_wifi_download), Z_2.a(clickBuilder, 1.0f), 0L,
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0,
                131068);
        // The switch shows justWifiDownload from the view model and is given T_2 index 0. The next
        // two switch rows use indices 1 and 2, so moving a row means keeping its index with its
        // value.
        androidx.compose.material3.a_2.a((Boolean) getViewModel().justWifiDownload.getValue(), new T_2(this, 0), null, null, false, null,
                null, $composer, 0);
        $composer.p(true);
        // Rows within a group are 2 apart. The gap after the third switch and before the clear
        // rows is 10 (sectionGap).
        float itemGap = 2;
        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));

        // add mp4 convert setting item
        i0.q_2 conv_mp4 = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(clickBuilder,
                P0_2.l($composer).c, shape), padding);
        Y_2 conv_spacedBy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int convKeyHash = $composer.P;
        g0_2 conv_m = $composer.m();
        i0.q_2 conv_qd = i0.a_2.d($composer, conv_mp4);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, conv_spacedBy, setMeasurePolicy);
        d_2.S($composer, conv_m, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), convKeyHash)) {
            o.d_2.o(convKeyHash, $composer, convKeyHash, setKeyHash);
        }
        d_2.S($composer, conv_qd, setModifier);
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.m3u8_auto_convert_to_mp4), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, $composer, 0, 0, 131068);
        // T_2 index 1 goes with autoConvertMp4. It mirrors the wifi row except for the label and
        // the value.
        androidx.compose.material3.a_2.a((Boolean) getViewModel().autoConvertMp4.getValue(), new T_2(this, 1), null, null,
                false, null, null, $composer, 0);
        $composer.p(true);
        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));

        //allow open other app item
        i0.q_2 allowOpen_layout = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(clickBuilder,
                P0_2.l($composer).c, shape), padding);
        Y_2 open_spacedBy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int openKeyHash = $composer.P;
        g0_2 open_m = $composer.m();
        i0.q_2 open_qd = i0.a_2.d($composer, allowOpen_layout);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, open_spacedBy, setMeasurePolicy);
        d_2.S($composer, open_m, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), openKeyHash)) {
            o.d_2.o(openKeyHash, $composer, openKeyHash, setKeyHash);
        }
        d_2.S($composer, open_qd, setModifier);
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.allow_open_other_apps), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, $composer, 0, 0, 131068);
        // T_2 index 2 goes with allowOpenOtherApp. This row's p(true) closes the last switch row.
        androidx.compose.material3.a_2.a((Boolean) getViewModel().allowOpenOtherApp.getValue(), new T_2(this, 2), null, null,
                false, null, null, $composer, 0);
        $composer.p(true);
        // sectionGap (10) separates the switch group from the navigation rows that follow.
        float sectionGap = 10;
        D.c_2.a($composer, c_2.c(clickBuilder, sectionGap));

        // password setting item
        i0.q_2 passwordBackground = androidx.compose.foundation.a_2.a(clickBuilder, P0_2.l($composer).c, shape);
        // Navigation rows are fixed at 56 high. Their modifier order is background, then height,
        // then click, then padding.
        float f_height = 56;
        // U_2 index 0 is the click handler for the password row. The notify and privacy rows use
        // indices 1 and 2.
        i0.q_2 pp = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.d(c_2.c(passwordBackground, f_height), false,
                null, new U_2(this, 0), 7), padding);
        Y_2 mp_spacedBy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int passwordKeyHash = $composer.P;
        g0_2 mp_m = $composer.m();
        i0.q_2 mp_qd = i0.a_2.d($composer, pp);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, mp_spacedBy, setMeasurePolicy);
        d_2.S($composer, mp_m, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), passwordKeyHash)) {
            o.d_2.o(passwordKeyHash, $composer, passwordKeyHash, setKeyHash);
        }
        d_2.S($composer, mp_qd, setModifier);
        e_2 passwordIcon = z0.c_2.Y(com.torrovia.video.R.drawable.password_setting, $composer);
        float iconSize = 24;
        // Drawn at 24 with a spacer of 8 before the label, followed by the b_2.y() trailing icon,
        // the same pattern as the other navigation rows.
        F0_2.a(passwordIcon, "lock", c_2.k(clickBuilder, iconSize), 0L, $composer, 432, 8);
        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.password_method), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, $composer, 0, 0, 131068);
        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L, $composer, 48, 12);
        $composer.p(true);
        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));

        //notify setting
        i0.q_2 modifier$iv1 = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.d(c_2.c(androidx.compose.foundation.a_2.a(clickBuilder,
                P0_2.l($composer).c, shape), f_height), false, null, new U_2(this, 1), 7), padding);
        Y_2 notify_spacedBy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int notifyKeyHash = $composer.P;
        g0_2 m2 = $composer.m();
        i0.q_2 notifyModifier = i0.a_2.d($composer, modifier$iv1);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, notify_spacedBy, setMeasurePolicy);
        d_2.S($composer, m2, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), notifyKeyHash)) {
            o.d_2.o(notifyKeyHash, $composer, notifyKeyHash, setKeyHash);
        }
        d_2.S($composer, notifyModifier, setModifier);
        // build and cache the notifications icon on first use
        e_2 nIcon = n8.a_2.e;
        if (nIcon == null) {
            // The vector is 24 by 24 with the name "Filled.Notifications". Its path is filled with
            // a p0.Q over u_2.b.
            v0.d_2 iconBuilder = new v0.d_2("Filled.Notifications", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int defaultFillType = F_2.a;
            p0.Q fill = new p0.Q(u_2.b);
            D8.n_2 path = new D8.n_2(2);
            path.l(12.0F, 22.0F);
            path.g(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
            path.i(-4.0F);
            path.g(0.0F, 1.1F, 0.89F, 2.0F, 2.0F, 2.0F);
            path.e();
            path.l(18.0F, 16.0F);
            path.q(-5.0F);
            path.g(0.0F, -3.07F, -1.64F, -5.64F, -4.5F, -6.32F);
            path.j(13.5F, 4.0F);
            path.g(0.0F, -0.83F, -0.67F, -1.5F, -1.5F, -1.5F);
            path.n(-1.5F, 0.67F, -1.5F, 1.5F);
            path.q(0.68F);
            path.f(7.63F, 5.36F, 6.0F, 7.92F, 6.0F, 11.0F);
            path.q(5.0F);
            path.k(-2.0F, 2.0F);
            path.q(1.0F);
            path.i(16.0F);
            path.q(-1.0F);
            path.k(-2.0F, -2.0F);
            path.e();
            v0.d_2.a(iconBuilder, path.H, fill);
            nIcon = iconBuilder.b();
            // Stored in the static n8.a_2.e, so any later pass in the process takes the cached
            // icon and skips the path building above.
            n8.a_2.e = nIcon;
        }
        // The cached icon is drawn without an explicit size modifier, unlike the drawable-resource
        // icons, which get c_2.k(…, 24).
        F0_2.a(nIcon, "lock", null, 0L, $composer, 48, 12);
        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.notify_manage), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, $composer, 0, 0, 131068);
        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L, $composer, 48, 12);
        $composer.p(true);
        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));

        // privacy policy
        i0.q_2 modifier$iv2 = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.d(c_2.c(androidx.compose.foundation.a_2.a(clickBuilder,
                P0_2.l($composer).c, shape), f_height), false, null, new U_2(this, 2), 7), padding);
        Y_2 privacy_spacedBy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int privacyKeyHash = $composer.P;
        g0_2 mm1 = $composer.m();
        i0.q_2 privacyModifier = i0.a_2.d($composer, modifier$iv2);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, privacy_spacedBy, setMeasurePolicy);
        d_2.S($composer, mm1, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), privacyKeyHash)) {
            o.d_2.o(privacyKeyHash, $composer, privacyKeyHash, setKeyHash);
        }
        d_2.S($composer, privacyModifier, setModifier);
        // build and cache the person icon on first use
        e_2 eIcon = z0.c_2.b;
        if (eIcon == null) {
            // Built like the notification icon but named "Filled.Person" and cached in z0.c_2.b
            // instead.
            v0.d_2 iconBuilder = new v0.d_2("Filled.Person", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int defaultFillType = F_2.a;
            p0.Q fill = new p0.Q(u_2.b);
            D8.n_2 path = new D8.n_2(2);
            path.l(12.0F, 12.0F);
            path.g(2.21F, 0.0F, 4.0F, -1.79F, 4.0F, -4.0F);
            path.n(-1.79F, -4.0F, -4.0F, -4.0F);
            path.n(-4.0F, 1.79F, -4.0F, 4.0F);
            path.n(1.79F, 4.0F, 4.0F, 4.0F);
            path.e();
            path.l(12.0F, 14.0F);
            path.g(-2.67F, 0.0F, -8.0F, 1.34F, -8.0F, 4.0F);
            path.q(2.0F);
            path.i(16.0F);
            path.q(-2.0F);
            path.g(0.0F, -2.66F, -5.33F, -4.0F, -8.0F, -4.0F);
            path.e();
            v0.d_2.a(iconBuilder, path.H, fill);
            eIcon = iconBuilder.b();
            z0.c_2.b = eIcon;
        }
        // Same drawing call and trailing arrow pattern as the notification row, with the click
        // going to U_2 index 2.
        F0_2.a(eIcon, "lock", null, 0L, $composer, 48, 12);
        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.privacy_policy), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131068);
        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L, $composer, 48, 12);
        $composer.p(true);

        //language
        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));

        // default show dialog boolean State
        d0_2 showDialog$delegate = d_2.K(Boolean.FALSE, Q.L);

        // The flag passed here is the one the language row's N_2 receives below. The dialog and
        // the row therefore share one open state.
        confirmDialog(showDialog$delegate, $composer, 64);

        i0.q_2 language_layout = c_2.c(androidx.compose.foundation.a_2.a(
                clickBuilder, P0_2.l($composer).c, shape), f_height);
        // N_2 index 1 is the language row's click handler. It is cached the same way as the
        // dialog's N_2 index 0 and rebuilt only when f() reports a new flag object.
        boolean changed = $composer.f(showDialog$delegate);
        Object item$iv = $composer.G();
        if (changed || item$iv == l.a) {
            item$iv = new N_2(showDialog$delegate, 1);
            $composer.a0(item$iv);
        }
        i0.q_2 modifier$iv12 = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.d(
                language_layout, false, null,
                (k8.a_2) item$iv, 7), padding);
        Y_2 languagePolicy = D.W_2.a(spacedBy$iv, centerVertically, $composer, 48);
        int languageKeyHash = $composer.P;
        g0_2 languageLocalMap = $composer.m();
        i0.q_2 languageModifier = i0.a_2.d($composer, modifier$iv12);
        $composer.U();
        if ($composer.O) {
            $composer.l(nodeFactory);
        } else {
            $composer.d0();
        }
        d_2.S($composer, languagePolicy, setMeasurePolicy);
        d_2.S($composer, languageLocalMap, setLocalMap);
        if ($composer.O || !j_2.a($composer.G(), languageKeyHash)) {
            o.d_2.o(languageKeyHash, $composer, languageKeyHash, setKeyHash);
        }
        d_2.S($composer, languageModifier, setModifier);
        // The language drawable reuses iconSize (24), set earlier for the password icon.
        F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.language, $composer), "lock", c_2.k(clickBuilder, iconSize), 0L, $composer, 432, 8);
        D.c_2.a($composer, c_2.o(clickBuilder, padding));
        p3_2.b(AppSettings.getString(com.torrovia.video.R.string.language), Z_2.a(clickBuilder,
                1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, $composer, 0, 0,
                131068);
        // R(1084396387) opens a group that each path through the labelled block closes with
        // exactly one p(false). Any new exit from the block must also call p(false).
        $composer.R(1084396387);
        String result;

        // name of the selected language, or "follow system"
        l1:
        {
            // When j_2.a reports no match against "system", the loop searches Languages.list for
            // the current code. Otherwise the loop is skipped and follow_sys is used.
            if (!j_2.a((String) getViewModel().language.getValue(), "system")) {
                for (LanguageOption current : Languages.list) {
                    // Codes are compared with String.equals on each pass, so the first option
                    // whose code matches wins. For a stored code that matches no option, the loop
                    // ends without a match and falls through to follow_sys.
                    if (current.code.equals((String) getViewModel().language.getValue())) {
                        // The group is closed before break so the p(false) after the loop is not
                        // reached twice.
                        $composer.p(false);

                        result = current.displayName;
                        break l1;
                    }
                }
            }
            // Reached for "system" or for any unmatched code. Either way the label shows the
            // follow_sys string rather than the raw code.
            result = AppSettings.getString(com.torrovia.video.R.string.follow_sys);
            $composer.p(false);
        }

        // The chosen label fills the space after the language label, which takes the 1.0f Z_2.a
        // slot. The trailing icon follows it.
        p3_2.b(result, null, 0L, 0L, null, null,
                null, 0L, null, null, 0L, 0,
                false, 0, 0, null, null, $composer, 0, 0, 131070);

        F0_2.a(android.support.v4.media.session.b_2.y(), "", null, 0L,
                $composer, 48, 12);

        // Closes the language row. The clear rows that follow are separate nodes drawn by their
        // own methods inside the column.
        $composer.p(true);

        // A 10 gap marks the start of the clear group. The two clear rows are 2 apart.
        D.c_2.a($composer, c_2.c(clickBuilder, sectionGap));
        // Both clear items are given 8 as $changed. Each keeps its own dialog flag, so opening one
        // does not affect the other.
        clearCookiesItem(8, $composer);

        D.c_2.a($composer, c_2.c(clickBuilder, itemGap));
        clearCacheItem(8, $composer);

        // Closes the column opened after the box.
        $composer.p(true);

        // Closes the box. It must be the last p(true) before r().
        $composer.p(true);

        // D7.w_2 index 5 receives this, paddingValues and $changed, the same arguments this method
        // was called with.
        W.l0_2 end$iv = $composer.r();
        if (end$iv != null) {
            end$iv.d = new D7.w_2(this, paddingValues, $changed, 5);
        }
    }
}
