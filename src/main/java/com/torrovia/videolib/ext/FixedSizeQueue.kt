/*
 * Keeps only the newest maxSize items: an add at capacity first drops the oldest, and toList
 * returns a copy.
 */
package com.torrovia.videolib.ext

class FixedSizeQueue<T>(private val maxSize: Int) {
    private val list = ArrayDeque<T>()

    fun add(item: T) {
        if (list.size >= maxSize) {
            list.removeFirst()  // 删除队首元素
        }
        list.addLast(item)  // 在队尾添加元素
    }

    fun clear(){
        list.clear()
    }

    fun toList():List<T>{
        return list.toList()
    }
}
