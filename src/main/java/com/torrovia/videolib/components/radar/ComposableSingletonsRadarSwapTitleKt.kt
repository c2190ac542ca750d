/*
 * Keeps three Compose lambda instances in a singleton object, each built once when the object
 * initializes and exposed only through its getter. Two of them take a RowScope receiver, and one
 * takes none.
 */
package com.torrovia.videolib.components.radar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the composable lambdas so they are created once and reused across recompositions.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RadarSwapTitleKt` {
    /**
     * The cast to Function3 matches the RowScope receiver shape, and the Suppress annotation on
     * the object silences the unchecked-cast warning it produces.
     */
    private var lambda1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1220239063, false, `ComposableSingletons$RadarSwapTitleKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    private var lambda2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-214222982, false, `ComposableSingletons$RadarSwapTitleKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This lambda has no RowScope receiver, so it is typed as Function2, taking only the Composer
     * and an Int.
     */
    private var lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(1386577813, false, `ComposableSingletons$RadarSwapTitleKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Each getter returns the stored field itself, so repeated calls give back the same instance.
     */
    fun `getLambda_1$app_release`(): Function3<RowScope, Composer, Int, Unit> = lambda1

    fun `getLambda_2$app_release`(): Function3<RowScope, Composer, Int, Unit> = lambda2

    fun `getLambda_3$app_release`(): Function2<Composer, Int, Unit> = lambda3
}
