/*
 * Splits a list into contiguous near-equal chunks or round-robin columns, or samples n spread-out
 * elements.
 */
package com.torrovia.videolib.ext

/**
 * 将数组分成n组，如果List元素个数不足n，自动忽略
 */
fun <T> List<T>.splitIntoN(n: Int): List<MutableList<T>> {
    require(n > 0) { "n must be greater than 0" }
    if (isEmpty()) return emptyList()

    val size = this.size
    val baseSize = size / n
    val remainder = size % n

    val chunks = mutableListOf<MutableList<T>>()
    var start = 0
    for (i in 0 until n) {
        // The first size % n chunks take one extra item, so 7 items with n=3 give sizes 3, 2, 2.
        val end = start + baseSize + if (i < remainder) 1 else 0
        val chunk = subList(start, end).toMutableList()
        chunks.add(chunk)
        start = end
    }
    return chunks.filter { it.isNotEmpty() }.toMutableList()
}

/**
 * 按列分组，每列一组列表
 */
fun <T> List<T>.splitIntoNByColumn(n: Int): List<MutableList<T>> {
    require(n > 0) { "n must be greater than 0" }
    if (isEmpty()) return emptyList()

    val colCount = minOf(n, size)
    val columns = MutableList(colCount) { mutableListOf<T>() }

    for ((index, item) in this.withIndex()) {
        // Round-robin by index: 5 items in 2 columns give [0,2,4] and [1,3].
        columns[index % colCount].add(item)
    }

    return columns
}

fun <T> List<T>.getAvgElements(n:Int):List<T> {
    if(size<=n){
        return this
    }
    val step = size / n
    val elements = mutableListOf<T>()
    for(i in 0 until  n){
        // Picks a random index inside each step-wide window except the last, which takes its
        // window start; size 10 with n 3 picks from 0..2, then 3..5, then index 6.
        val index = if(i == n-1){ i* step } else { i* step+(0..step-1).random() }.coerceAtMost(size-1)
        elements.add(this[index])
    }
    return elements
}
