/*
 * Filters an Int flow so that only zero values are passed on to the collector.
 */
package com.torrovia.videolib.core.webview.hidewebview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RadarItemWaitUntilFilter(
    private val flow: Flow<Int>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { value ->
            if (value == 0) {
                collector.emit(value)
            }
        }
    }
}
