/*
 * Passes app pause and resume on to registered AppLifeListener objects and mirrors them in the
 * isPause and isResume Compose state. A pause always reaches the listeners. A resume reaches them
 * only if calculator protection is off or CalcData.isVerify is true, so with protection on they
 * stay paused until onCalcVerify runs after the right code.
 */
package com.torrovia.cal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.pref.OptionsGet

object LifeCalc{
    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    val listener = mutableStateListOf<AppLifeListener>()
    var isPause by mutableStateOf(false)
    var isResume by mutableStateOf(false)

    //在 resume时调用
    fun onResumeFromMainActivity(){

        //计算器保护未开启，则尝试去显示APP
        if(OptionsGet.enableCalc.value){//已开启密码
            if(CalcData.isVerify)   //已校验通过
                resumeAll()
        }else{
            resumeAll()
        }
    }

    //已验证通过
    fun onCalcVerify(){
        if(CalcData.isVerify)   //已校验通过
            resumeAll()
    }
    private fun resumeAll(){
        isResume = true
        isPause = false
        for(item in listener)
            item.onResume()
    }

    //在 pause时调用
    fun onPauseFromMainActivity(){
        isPause = true
        isResume = false
        for(item in listener)
            item.onPause()
    }

    fun addListener(listener:AppLifeListener){
        LifeCalc.listener.add(listener)
    }

    fun removeListener(listener:AppLifeListener){
        LifeCalc.listener.remove(listener)
    }

    interface AppLifeListener{
        fun onPause()//APP回到后台时
        fun onResume()//APP回到前台，显示出计算器界面时
    }
}
