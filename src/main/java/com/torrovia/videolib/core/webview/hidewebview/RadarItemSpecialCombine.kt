/*
 * Emits the radar item's ready link count plus the latest value of the first source flow, and
 * recomputes whenever any source emits.
 */
package com.torrovia.videolib.core.webview.hidewebview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class RadarItemSpecialCombine(
    private val flows: Array<Flow<Int>>,
    private val radarItem: RadarItem
) : Flow<Int> {
    /**
     * For example, 2 ready links and a first value of 3 emit 5.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Ready link count plus the first combined value
        combine(*flows) { numbers ->
            radarItem.readyLinks.size + numbers[0]
        }.collect(collector)
    }
}
