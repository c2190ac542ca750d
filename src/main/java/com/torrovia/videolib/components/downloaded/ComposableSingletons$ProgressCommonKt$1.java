/*
 * Provides the content of a button row as a reusable singleton lambda that shows one text label
 * with the localized close string. The untyped invoke unboxes its arguments and passes them to the
 * typed invoke. The typed invoke skips its work when the composer allows it. Otherwise it emits
 * the text, and it brackets the text with trace events only while tracing is on.
 */
package com.torrovia.videolib.components.downloaded;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.torrovia.videolib.core.LangState;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

// Button content showing the localized "close" label.
final class ComposableSingletons$ProgressCommonKt$1 implements Function3 {
    /**
     * This is the sole instance. The ProgressCommon holder object wraps it under key 1384640663,
     * which is the same number passed to traceEventStart below.
     */
    public static final ComposableSingletons$ProgressCommonKt$1 INSTANCE = new ComposableSingletons$ProgressCommonKt$1();

    @Override
    public Object invoke(Object rowScope, Object composer, Object changed) {
        // These casts throw ClassCastException if a caller passes other types.
        invoke((RowScope) rowScope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope rowScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(rowScope, "$this$Button");
        ComposerKt.sourceInformation(composer, "C24@905L41:ProgressCommon.kt#yx6epl");
        // Skip recomposition when nothing changed
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            // With changed = 16 the mask test passes, whereas with 17 it fails (17 & 0x11 is 17)
            // and the text is emitted.
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1384640663, changed, -1,
                    "com.torrovia.videolib.components.downloaded.ComposableSingletons$ProgressCommonKt.lambda-1.<anonymous> (ProgressCommon.kt:24)");
        }
        TextKt.Text__4IGK_g(LangState.INSTANCE.getString(com.torrovia.video.R.string.close), null, 0L, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        // This ends the trace event opened above and uses the same tracing check, so start and end
        // stay paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
