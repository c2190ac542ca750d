package com.torrovia.videolib.components.downloaded.filter

/**
 * 时长区间
 */
enum class DurationEnum {
    /**
     * Not in length order, and the Plus entries overlap the bounded ones.
     */
    Time0To3,//0-3分钟
    Time3Plus,//3分钟+
    Time10Plus,//10分钟+
    Time30Plus,//30分钟+
    Time60Plus,//60分钟+
    Time3To10,//3-10分钟
    Time10To30,//10-30分钟
    Time30To60,//30-60分钟
}
