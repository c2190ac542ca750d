/*
 * Builds and shows a guide screen: onCreate installs the content and logs an open-activity event,
 * and the other methods lay out nested parts of that screen through a shared composer object.
 * showGuideScreen stacks showDemoSection and an overlay holding showDownloadGuide; showDemoSection
 * nests showHomeLink, which holds showWebPage and showMoreFooter. showLoadState is a separate
 * button row that picks its buttons from the pager state. Most methods pack one three-bit slot per
 * argument into an int and use it to decide whether to skip their body. They shift slots down to
 * the methods they call, then store an object built from their own arguments in the d field of
 * whatever composer.r() returns, when that is non-null.
 */
package com.torrovia.video.setting;

import A.L_2;

import A6.c_2;

import A7.x_2;

import D.W_2;
import D.Y_2;
import D.Z_2;
import D.r_2;
import D.v_2;

import D7.o_2;
import D7.p_2;

import F0.H_2;

import H0.h;
import H0.j_2;
import H0.k;

import I0.t0_2;

import K.e_2;

import L8.l;

import T.F0_2;
import T.P0_2;
import T.h0_2;
import T.j0_2;
import T.l0_2;
import T.p3_2;

import W.d_2;
import W.g0_2;
import W.q_2;

import android.os.Bundle;

import androidx.compose.foundation.layout.FillElement;

import com.google.firebase.analytics.FirebaseAnalytics;

import e0.a_2;

import g5.A_2;

import i0.b_2;
import i0.n_2;

import j.i_2;

import p0.K_2;
import p0.u_2;

public final class GuideActivity extends i_2 {
    /**
     * Computed once per instance from a fixed packed value by K_2.d; despite its name, its only
     * use is as the fourth argument of the three click_finger image calls in showDownloadGuide,
     * showHomeLink and showDemoSection.
     */
    public final long backgroundColor = K_2.d(4293901637L);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built from this window and its decor view before the content, so that L_2 receives it
        // together with this activity.
        c_2 insetsController = new c_2(getWindow(), getWindow().getDecorView());
        L_2 content = new L_2(this, 1, insetsController);
        // The content object is wrapped with a fixed key and the flag true, then passed with this
        // activity to e.a_2.a.
        e.a_2.a(this, new a_2(-1844942531, content, true));

        // Runs after the content is installed and fires on every onCreate, including each
        // re-creation of the activity, with the activity name as the only event parameter.
        FirebaseAnalytics analytics = V5.a_2.a();
        Bundle params = new Bundle();
        params.putString("activity_name", "Guide");
        analytics.logEvent("jdoe_open_activity", params);
    }

    /**
     * Draws a square badge showing "1", followed by a "More" image; the badge node is closed
     * before the image is added, so the two are siblings.
     */
    public final void showMoreFooter(final int changed, q_2 composer) {
        composer.S(-454177855);
        // Only bit 0 of changed matters here. showHomeLink passes dirty >> 6 & 0xe, which always
        // has bit 0 clear, so from that caller the skip depends on composer.x() alone.
        if ((changed & 1) == 0 && composer.x()) {
            composer.L();
        } else {
            i0.i_2 badgeAlignment = b_2.K;
            n_2 modifier = n_2.G;
            float horizontalPadding = 8;
            float verticalPadding = 4;
            // Padding of 8 and 4 is applied before w3.c_2.b, and horizontalPadding is also the
            // e_2.a argument, so editing the padding changes that shape argument too.
            i0.q_2 badgeModifier = w3.c_2.b(androidx.compose.foundation.layout.a_2.k(modifier, horizontalPadding,
                    verticalPadding), 2, ((j0_2) composer.k(l0_2.a)).s, e_2.a(horizontalPadding));
            float badgeSize = 22;
            // Both calls take badgeSize, so the badge stays 22 by 22.
            i0.q_2 sizedModifier = androidx.compose.foundation.layout.c_2.c(
                    androidx.compose.foundation.layout.c_2.o(badgeModifier, badgeSize), badgeSize);

            // Node setup used throughout this class: read key P, map m() and the materialized
            // modifier, choose l(constructor) or d0() by O, then write the policy, map, key and
            // modifier in that order.
            H_2 measurePolicy = r_2.e(badgeAlignment, false);
            int compositeKeyHash = composer.P;
            g0_2 localMap = composer.m();
            i0.q_2 materialized = i0.a_2.d(composer, sizedModifier);

            // Calling getClass on k.g throws a NullPointerException if the field is null; the
            // result itself is discarded.
            k.g.getClass();
            H0.i_2 constructor = j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, measurePolicy, j_2.f);
            d_2.S(composer, localMap, j_2.e);
            h setCompositeKeyHash = j_2.g;
            // The key is written only when O is set or l8.j_2.a does not match it against the
            // value read by G(), so a key that is already stored is not rewritten.
            if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
                o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, materialized, j_2.d);
            // The fixed text "1" at size l.K(14) is the badge content; the p(true) below closes
            // the badge node.
            p3_2.b("1", null, 0L, l.K(14), null, V0.k.K, null, 0L, null, new b1.i_2(3), 0L, 0, false, 0, 0, null,
                    null, composer, 199686, 0, 130518);
            composer.p(true);
            // Padded 6 horizontally and reuses the 4 vertical padding of the badge.
            F0_2.a(android.support.v4.media.session.b_2.z(), "More",
                    androidx.compose.foundation.layout.a_2.k(modifier, 6, verticalPadding), 0L, composer, 432, 8);
        }
        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Stores variant 0 of D7.i_2 with the caller's original changed value;
            // showDownloadGuide and showGuideScreen use variants 1 and 2.
            recomposeScope.d = new D7.i_2(this, changed, 0);
        }
    }

    /**
     * Draws a padded outer box holding a 56-size download icon box and a larger finger image
     * anchored at the same alignment.
     */
    public final void showDownloadGuide(final int changed, q_2 composer) {
        composer.S(-1711007638);
        // Slot 0 stands for this activity: if changed has no bits in 0xe, f(this) adds 4 or 2. For
        // example, changed 0 with f false gives 2, and 2 & 0xb is 2, so the body is skipped when
        // x() is true; f true gives 4 and the body runs.
        if ((((changed & 0xe) == 0 ? (composer.f(this) ? 4 : 2) | changed : changed) & 0xb) == 2 && composer.x()) {
            composer.L();
        } else {
            n_2 modifier = n_2.G;
            FillElement fillModifier = androidx.compose.foundation.layout.c_2.a;
            float verticalPadding = 30;
            // 20 horizontal and 30 vertical padding on the fill element; the same 30 is reused as
            // the finger's vertical offset below.
            i0.q_2 paddedModifier = androidx.compose.foundation.layout.a_2.k(fillModifier, 20, verticalPadding);
            i0.i_2 topStart = b_2.G;

            H_2 measurePolicy = r_2.e(topStart, false);
            int compositeKeyHash = composer.P;
            g0_2 localMap = composer.m();
            i0.q_2 materialized = i0.a_2.d(composer, paddedModifier);

            k.g.getClass();
            H0.i_2 constructor = j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            h setMeasurePolicy = j_2.f;
            d_2.S(composer, measurePolicy, setMeasurePolicy);
            h setLocalMap = j_2.e;
            d_2.S(composer, localMap, setLocalMap);
            h setCompositeKeyHash = j_2.g;
            if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
                o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            h setModifier = j_2.d;
            d_2.S(composer, materialized, setModifier);

            androidx.compose.foundation.layout.b_2 boxScope = androidx.compose.foundation.layout.b_2.a;
            i0.q_2 iconSizeModifier = androidx.compose.foundation.layout.c_2.k(modifier, 56);
            K.d_2 iconShape = e_2.a;
            // iconShape is applied by l.m to the sized modifier and also passed to the background
            // call, so both calls use the same shape.
            i0.q_2 iconBackground = androidx.compose.foundation.a_2.a(l.m(iconSizeModifier, iconShape), u_2.d,
                    iconShape);
            i0.i_2 iconAlignment = b_2.L;
            // Aligned inside the outer box by iconAlignment; the finger uses the same alignment,
            // so its offset is measured from the icon's anchor.
            i0.q_2 iconModifier = boxScope.a(iconBackground, iconAlignment);

            // The inner box reuses topStart, the constructor and the setters of the outer box;
            // only its key, map and modifier are read fresh.
            H_2 iconMeasurePolicy = r_2.e(topStart, false);
            int iconKeyHash = composer.P;
            g0_2 iconLocalMap = composer.m();
            i0.q_2 iconMaterialized = i0.a_2.d(composer, iconModifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, iconMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, iconLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), iconKeyHash)) {
                o.d_2.o(iconKeyHash, composer, iconKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, iconMaterialized, setModifier);
            x4.b_2.b(z0.c_2.Y(com.torrovia.video.R.drawable.download_48dp, composer), "", null, composer, 48, 124);
            // Closes the icon box, so the finger below is added to the outer box rather than
            // inside the 56-size icon.
            composer.p(true);

            // Mirror the finger offset for right-to-left layouts
            int fingerOffset = composer.k(t0_2.l) == c1.k.Ltr ? 15 : -15;
            // The finger gets c_2.k with 88, against 56 for the icon, and is then offset by
            // fingerOffset and 30: in Ltr it moves 15 one way, otherwise 15 the other way.
            F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.click_finger, composer), "click",
                    androidx.compose.foundation.layout.a_2.g(boxScope.a(androidx.compose.foundation.layout.c_2.k(modifier,
                    88), iconAlignment), fingerOffset, verticalPadding), backgroundColor, composer, 48, 0);
            // Closes the outer box opened at the start of the body.
            composer.p(true);
        }
        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 1 of D7.i_2, again with the original changed value.
            recomposeScope.d = new D7.i_2(this, changed, 1);
        }
    }

    /**
     * Has no skip test, so the row and its buttons are laid out on every call; changed is only
     * forwarded to the object stored at the end.
     */
    public final void showLoadState(final z8.e_2 coroutineScope, final H.d_2 pagerState, q_2 composer, int changed) {
        composer.S(-776912127);
        n_2 modifier = n_2.G;
        FillElement fillModifier = androidx.compose.foundation.layout.c_2.a;
        float spacing = 10;
        // spacing 10 is used here and again as the c_2.o argument of the spacer placed between two
        // buttons.
        i0.q_2 paddedModifier = androidx.compose.foundation.layout.a_2.l(fillModifier, spacing, 0.0F, 2);

        Y_2 rowMeasurePolicy = W_2.a(D.k.a, b_2.P, composer, 0);
        int compositeKeyHash = composer.P;
        g0_2 localMap = composer.m();
        i0.q_2 materialized = i0.a_2.d(composer, paddedModifier);

        k.g.getClass();
        H0.i_2 constructor = j_2.b;
        composer.U();
        if (composer.O) {
            composer.l(constructor);
        } else {
            composer.d0();
        }
        d_2.S(composer, rowMeasurePolicy, j_2.f);
        d_2.S(composer, localMap, j_2.e);
        h setCompositeKeyHash = j_2.g;
        if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
            o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
        }
        d_2.S(composer, materialized, j_2.d);

        // Buttons depend on the current page: first, middle or last
        if (pagerState.j() == 0) {
            // Each branch opens with R and its own key and ends with p(false); keep that pair
            // together when editing a branch.
            composer.R(1815200292);
            // A single button gets the whole fill modifier; D7.k variant 0 carries the scope and
            // pager state into its action.
            P0_2.b(new D7.k(coroutineScope, pagerState, 0), fillModifier, false, null, null, null, null, null, null,
                    D7.c_2.b, composer, 805306416, 508);
            composer.p(false);
        } else if (pagerState.j() == 1) {
            composer.R(1815200642);
            // Variant 1 gets no modifier, then comes a spacer, then variant 2 with Z_2.a(modifier,
            // 1.0F).
            P0_2.e(new D7.k(coroutineScope, pagerState, 1), null, false, null, null, null, null, null, null,
                    D7.c_2.c, composer, 805306368, 510);
            D.c_2.a(composer, androidx.compose.foundation.layout.c_2.o(modifier, spacing));
            P0_2.b(new D7.k(coroutineScope, pagerState, 2), Z_2.a(modifier, 1.0F), false, null, null, null, null,
                    null, null, D7.c_2.d, composer, 805306368, 508);
            composer.p(false);
        } else {
            composer.R(1815201282);
            P0_2.e(new D7.k(coroutineScope, pagerState, 3), null, false, null, null, null, null, null, null,
                    D7.c_2.e, composer, 805306368, 510);
            D.c_2.a(composer, androidx.compose.foundation.layout.c_2.o(modifier, spacing));
            // The o_2 action is kept between calls: a new one is built and stored by a0 only when
            // f(this) reports true or G() returns W.l.a. Otherwise the object read from G() is
            // reused, so the cast below relies on that stored value being a k8.a_2.
            boolean activityChanged = composer.f(this);
            Object onClick = composer.G();
            if (activityChanged || onClick == W.l.a) {
                onClick = new o_2(this, 0);
                composer.a0(onClick);
            }
            P0_2.b((k8.a_2) onClick, Z_2.a(modifier, 1.0F), false, null, null, null, null, null, null, D7.c_2.f,
                    composer, 805306368, 508);
            composer.p(false);
        }
        // Closes the row node opened before the branch.
        composer.p(true);
        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 3 of x_2 captures the scope, the pager state and changed; showWebPage uses
            // variant 4.
            recomposeScope.d = new x_2(this, coroutineScope, pagerState, changed, 3);
        }
    }

    /**
     * Draws a box holding a row with a home image, showWebPage and showMoreFooter, and then an
     * optional finger; defaults bit 0 set means showFinger falls back to true.
     */
    public final void showHomeLink(boolean showFinger, String url, q_2 composer, final int changed, final int defaults) {
        l8.j_2.e(url, "url");
        composer.S(-357951174);

        // Slots: 0xe for showFinger, 0x70 for url and 0x380 for this. With defaults bit 0 set,
        // slot 0 is forced to 6, so showFinger is not tested.
        int defaultFinger = defaults & 1;
        int dirty;
        if (defaultFinger != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.g(showFinger) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.f(url) ? 32 : 16;
        }
        if ((changed & 0x380) == 0) {
            dirty |= composer.f(this) ? 256 : 128;
        }

        // 0x2db keeps bits 0, 1 and 3 of each slot, and 146 is 2 + 16 + 128, so the body is
        // skipped only when every slot reads 2 and x() is true. For example, changed 0 with all
        // three tests false gives exactly 146; a forced slot 0 of 6 never matches, so a defaulted
        // call always runs.
        if ((dirty & 0x2db) == 146 && composer.x()) {
            composer.L();
        } else {
            if (defaultFinger != 0) {
                // Set before the stored object is built at the end, so a defaulted call that runs
                // its body records true.
                showFinger = true;
            }
            n_2 modifier = n_2.G;
            long boxColor = u_2.b;
            A_2 rectangleShape = K_2.a_3;
            i0.q_2 boxModifier = androidx.compose.foundation.a_2.a(modifier, boxColor, rectangleShape);

            H_2 measurePolicy = r_2.e(b_2.G, false);
            int compositeKeyHash = composer.P;
            g0_2 localMap = composer.m();
            i0.q_2 materialized = i0.a_2.d(composer, boxModifier);

            k.g.getClass();
            H0.i_2 constructor = j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            h setMeasurePolicy = j_2.f;
            d_2.S(composer, measurePolicy, setMeasurePolicy);
            h setLocalMap = j_2.e;
            d_2.S(composer, localMap, setLocalMap);
            h setCompositeKeyHash = j_2.g;
            if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
                o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            h setModifier = j_2.d;
            d_2.S(composer, materialized, setModifier);

            androidx.compose.foundation.layout.b_2 boxScope = androidx.compose.foundation.layout.b_2.a;
            i0.q_2 rowModifier = androidx.compose.foundation.a_2.a(modifier, u_2.d, rectangleShape);
            i0.h verticalAlignment = b_2.Q;
            Y_2 rowMeasurePolicy = W_2.a(D.k.a, verticalAlignment, composer, 48);
            int rowKeyHash = composer.P;
            g0_2 rowLocalMap = composer.m();
            i0.q_2 rowMaterialized = i0.a_2.d(composer, rowModifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, rowMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, rowLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), rowKeyHash)) {
                o.d_2.o(rowKeyHash, composer, rowKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, rowMaterialized, setModifier);

            F0_2.a(S5.b_2.v(), "home",
                    androidx.compose.foundation.layout.c_2.k(androidx.compose.foundation.layout.a_2.k(modifier, 6, 4), 24),
                    0L, composer, 432, 8);

            // dirty & 0x3f0 keeps the url slot at 0x70, where showWebPage also reads url, and
            // leaves slot 0 empty so that showWebPage tests its modifier.
            showWebPage(dirty & 0x3f0, composer, Z_2.a(modifier, 1.0F), url);
            // Moves the this slot from bits 7 to 9 down to bits 1 to 3, with bit 0 always clear;
            // for example, 128 >> 6 & 0xe is 2.
            showMoreFooter(dirty >> 6 & 0xe, composer);

            // Closes the row before the finger, so the finger sits in the outer box, aligned there
            // by b_2.K.
            composer.p(true);

            composer.R(-1066715897);
            // The R and p(false) pair around this test exists whether or not the finger is drawn.
            if (showFinger) {
                // Offset through a_2.h with 0, 15 and flag 1, with no layout-direction mirroring,
                // unlike the finger in the other methods.
                F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.click_finger, composer), "click",
                        androidx.compose.foundation.layout.a_2.h(boxScope.a(androidx.compose.foundation.layout.c_2.k(
                        modifier, 88), b_2.K), 0.0F, 15, 1), backgroundColor, composer, 48, 0);
            }
            composer.p(false);

            // Closes the outer box.
            composer.p(true);
        }

        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 0 of p_2 records the showFinger value as it stands now, possibly defaulted,
            // with url and the original changed and defaults.
            recomposeScope.d = new p_2(this, showFinger, url, changed, defaults, 0);
        }
    }

    /**
     * Stacks showHomeLink above a demo image box with a play image and an optional finger;
     * defaults bit 0 set means showFinger falls back to true.
     */
    public final void showDemoSection(boolean showFinger, String url, q_2 composer, int changed, int defaults) {
        composer.S(442584379);

        int defaultFinger = defaults & 1;
        int changedFlags;
        if (defaultFinger != 0) {
            changedFlags = changed | 6;
        } else if ((changed & 0xe) == 0) {
            changedFlags = (composer.g(showFinger) ? 4 : 2) | changed;
        } else {
            changedFlags = changed;
        }
        // The url slot is forced to 0x30, so url is never tested; under the 0x2db mask it reads as
        // 16, the same value as an unchanged slot.
        int dirty = changedFlags | 0x30;
        if ((changed & 0x380) == 0) {
            dirty |= composer.f(this) ? 256 : 128;
        }

        String currentUrl;
        // Same test as in showHomeLink. For example, showGuideScreen passes 134 (128 | 6), which
        // leaves slot 0 at 6, so from there the body always runs.
        if ((dirty & 0x2db) == 146 && composer.x()) {
            composer.L();
            // On a skip, the url argument is kept for the stored object; the body path below
            // records a literal instead.
            currentUrl = url;
        } else {
            if (defaultFinger != 0) {
                showFinger = true;
            }
            n_2 modifier = n_2.G;
            long surfaceColor = u_2.d;
            i0.q_2 boxModifier = androidx.compose.foundation.a_2.a(modifier, surfaceColor, K_2.a_3);
            i0.i_2 topStart = b_2.G;

            H_2 measurePolicy = r_2.e(topStart, false);
            int compositeKeyHash = composer.P;
            g0_2 localMap = composer.m();
            i0.q_2 materialized = i0.a_2.d(composer, boxModifier);

            k.g.getClass();
            H0.i_2 constructor = j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            h setMeasurePolicy = j_2.f;
            d_2.S(composer, measurePolicy, setMeasurePolicy);
            h setLocalMap = j_2.e;
            d_2.S(composer, localMap, setLocalMap);
            h setCompositeKeyHash = j_2.g;
            if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
                o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            h setModifier = j_2.d;
            d_2.S(composer, materialized, setModifier);

            D.x_2 columnMeasurePolicy = v_2.a(D.k.c, b_2.S, composer, 0);
            int columnKeyHash = composer.P;
            g0_2 columnLocalMap = composer.m();
            i0.q_2 columnMaterialized = i0.a_2.d(composer, modifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, columnMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, columnLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), columnKeyHash)) {
                o.d_2.o(columnKeyHash, composer, columnKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, columnMaterialized, setModifier);

            // The body never reads url: it gives the literal to showHomeLink and records the same
            // literal for the stored object.
            currentUrl = "example.com";
            // 0x30 keeps showHomeLink's url slot nonzero and 6 fills its slot 0, so only its this
            // slot is tested; defaults 0 keeps its finger false.
            showHomeLink(false, "example.com", composer, dirty & 0x70 | 6 | dirty & 0x380, 0);

            H_2 demoMeasurePolicy = r_2.e(topStart, false);
            int demoKeyHash = composer.P;
            g0_2 demoLocalMap = composer.m();
            i0.q_2 demoMaterialized = i0.a_2.d(composer, modifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, demoMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, demoLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), demoKeyHash)) {
                o.d_2.o(demoKeyHash, composer, demoKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, demoMaterialized, setModifier);

            androidx.compose.foundation.layout.b_2 boxScope = androidx.compose.foundation.layout.b_2.a;
            i0.q_2 imageModifier = l.n(androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.a,
                    150));
            x4.b_2.c(n8.a_2.A(com.torrovia.video.R.drawable.demo, composer), "demo", imageModifier, F0.i_2.a,
                    composer, 25016, 232);
            i0.q_2 playSizeModifier = androidx.compose.foundation.layout.c_2.k(modifier, 48);
            i0.i_2 centerAlignment = b_2.K;
            i0.q_2 playModifier = boxScope.a(playSizeModifier, centerAlignment);
            // Placed with centerAlignment and given surfaceColor, the same value passed to the
            // outer box background.
            F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.play_circle_24dp_ffffff, composer), "play", playModifier,
                    surfaceColor, composer, 3120, 0);

            // The R and p(false) pair surrounds the finger test, whichever way it goes.
            composer.R(1475980984);
            if (showFinger) {
                // Mirror the finger offset for right-to-left layouts
                int fingerOffset = composer.k(t0_2.l) == c1.k.Ltr ? 15 : -15;
                // Shares centerAlignment with the play image, then offsets by fingerOffset and 30.
                F0_2.a(z0.c_2.Y(com.torrovia.video.R.drawable.click_finger, composer), "click",
                        androidx.compose.foundation.layout.a_2.g(boxScope.a(androidx.compose.foundation.layout.c_2.k(
                        modifier, 88), centerAlignment), fingerOffset, 30), backgroundColor, composer, 48, 0);
            }
            composer.p(false);

            // Three closes match the demo box, the column and the outer box, innermost first.
            composer.p(true);
            composer.p(true);
            composer.p(true);
        }

        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 1 of p_2; currentUrl is the argument on a skip and the literal otherwise.
            recomposeScope.d = new p_2(this, showFinger, currentUrl, changed, defaults, 1);
        }
    }

    /**
     * Outer box with a column holding showDemoSection, then an overlay box holding
     * showDownloadGuide.
     */
    public final void showGuideScreen(final int changed, q_2 composer) {
        composer.S(-1067115663);
        int dirty;
        // Slot 0 tests this activity, using the same 2/4 values as showDownloadGuide.
        if ((changed & 0xe) == 0) {
            dirty = (composer.f(this) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }

        // Skipped only when slot 0 reads 2 with bits 0 and 3 clear and x() is true.
        if ((dirty & 0xb) == 2 && composer.x()) {
            composer.L();
        } else {
            n_2 modifier = n_2.G;
            i0.i_2 topStart = b_2.G;

            H_2 measurePolicy = r_2.e(topStart, false);
            int compositeKeyHash = composer.P;
            g0_2 localMap = composer.m();
            i0.q_2 materialized = i0.a_2.d(composer, modifier);

            k.g.getClass();
            H0.i_2 constructor = j_2.b;
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            h setMeasurePolicy = j_2.f;
            d_2.S(composer, measurePolicy, setMeasurePolicy);
            h setLocalMap = j_2.e;
            d_2.S(composer, localMap, setLocalMap);
            h setCompositeKeyHash = j_2.g;
            if (composer.O || !l8.j_2.a(composer.G(), compositeKeyHash)) {
                o.d_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            h setModifier = j_2.d;
            d_2.S(composer, materialized, setModifier);

            D.x_2 columnMeasurePolicy = v_2.a(D.k.c, b_2.S, composer, 0);
            int columnKeyHash = composer.P;
            g0_2 columnLocalMap = composer.m();
            i0.q_2 columnMaterialized = i0.a_2.d(composer, modifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, columnMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, columnLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), columnKeyHash)) {
                o.d_2.o(columnKeyHash, composer, columnKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, columnMaterialized, setModifier);
            // dirty << 6 & 0x380 moves this slot into showDemoSection's this slot and 6 fills its
            // slot 0; defaults 2 has bit 0 clear, so showFinger stays false. For example, dirty 4
            // gives 256 | 6 = 262.
            showDemoSection(false, null, composer, dirty << 6 & 0x380 | 6, 2);

            // Overlay covering the screen with the download hint
            i0.q_2 overlayModifier = androidx.compose.foundation.a_2.a(androidx.compose.foundation.layout.c_2.a,
                    K_2.d(4293848814L),
                    K_2.a_3);

            // The overlay is opened inside the column after the demo section, so it comes after
            // that section in the column.
            H_2 overlayMeasurePolicy = r_2.e(topStart, false);
            int overlayKeyHash = composer.P;
            g0_2 overlayLocalMap = composer.m();
            i0.q_2 overlayMaterialized = i0.a_2.d(composer, overlayModifier);
            composer.U();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.d0();
            }
            d_2.S(composer, overlayMeasurePolicy, setMeasurePolicy);
            d_2.S(composer, overlayLocalMap, setLocalMap);
            if (composer.O || !l8.j_2.a(composer.G(), overlayKeyHash)) {
                o.d_2.o(overlayKeyHash, composer, overlayKeyHash, setCompositeKeyHash);
            }
            d_2.S(composer, overlayMaterialized, setModifier);

            // Only slot 0 is passed, which matches the single this slot of showDownloadGuide.
            showDownloadGuide(dirty & 0xe, composer);
            // Closes the overlay, the column and the outer box, innermost first.
            composer.p(true);
            composer.p(true);
            composer.p(true);
        }

        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 2 of D7.i_2 with the original changed value.
            recomposeScope.d = new D7.i_2(this, changed, 2);
        }
    }

    /**
     * Places h0_2.a with the given modifier and a content lambda built over dirty and url; slot 0
     * is modifier and slot 1 is url.
     */
    public final void showWebPage(final int changed, q_2 composer, i0.q_2 modifier, final String url) {
        l8.j_2.e(url, "url");
        composer.S(1890556309);
        int dirty;
        if ((changed & 0xe) == 0) {
            dirty = changed | (composer.f(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.f(url) ? 32 : 16;
        }
        // 0x5b keeps bits 0, 1, 3, 4 and 6, and 18 is 2 + 16. For example, from showHomeLink with
        // url slot 16 and a false modifier test, dirty is 18 plus bits 7 to 9, which the mask
        // ignores, so the body is skipped when x() is true.
        if ((dirty & 0x5b) == 18 && composer.x()) {
            composer.L();
        } else {
            h0_2.a(D7.q_2.I,
                    e0.b_2.b(1127131704, composer, new D7.r_2(dirty, 0, url)),
                    modifier,
                    false,
                    D7.c_2.g,
                    D7.c_2.h,
                    null,
                    null,
                    null,
                    null,
                    null,
                    composer,
                    dirty << 6 & 0x380 | 0x36c36,
                    0,
                    1984);
        }

        W.l0_2 recomposeScope = composer.r();
        if (recomposeScope != null) {
            // Variant 4 of x_2 records modifier, url and the original changed.
            recomposeScope.d = new x_2(this, modifier, url, changed, 4);
        }
    }
}
