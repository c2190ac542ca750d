package com.torrovia.videolib.components.radar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the composable lambdas so they are created once and reused across recompositions.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RadarSwapTitleKt` {
    /**
     * The first number is this lambda's group key and must stay distinct. false marks it
     * untracked, since the singleton INSTANCE captures no state.
     */
    private var lambda1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1220239063, false, @Composable { _: RowScope -> Text(LangState.getString(R.string.confirm)) }) as Function3<RowScope, Composer, Int, Unit>

    private var lambda2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-214222982, false, @Composable { _: RowScope -> Text(LangState.getString(R.string.cancel)) }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Unlike the two above, this one takes no RowScope receiver.
     */
    private var lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(1386577813, false, @Composable { Icon(Icons.Filled.SwapHoriz, LangState.getString(R.string.title)) }) as Function2<Composer, Int, Unit>

    /**
     * Returning the same instance every time keeps parameters equal across recompositions.
     */
    fun `getLambda_1$app_release`(): Function3<RowScope, Composer, Int, Unit> = lambda1

    fun `getLambda_2$app_release`(): Function3<RowScope, Composer, Int, Unit> = lambda2

    fun `getLambda_3$app_release`(): Function2<Composer, Int, Unit> = lambda3
}
