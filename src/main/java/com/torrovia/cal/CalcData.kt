/*
 * Holds the calculator-lock state as Compose snapshot state and drives a calculator that also
 * works as a four-digit lock. Key presses go to onClick, which edits calValue. On '=' it either
 * matches the stored password in Lock mode and sets isVerify before calling LifeCalc.onCalcVerify,
 * or it evaluates the text with EvalEx. onClickForSetPassword collects the code twice and saves it
 * to OptionsPref, and onEnableCalc switches the launcher alias and the enable flag. onAppResume
 * uses isVerify, leaveTimeSec and pauseTime to choose between showing CalcLockActivity and handing
 * over to LifeCalc.
 */
package com.torrovia.cal

import android.app.Activity
import com.ezylang.evalex.Expression
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.video.activity.CalcLockActivity
import com.torrovia.video.activity.MyBaseActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.math.RoundingMode
import kotlinx.coroutines.flow.MutableStateFlow

object CalcData {

    var text1Value by mutableStateOf("")
    var calValue by mutableStateOf("")
    var isFormatErr by mutableStateOf(false)
    var isVerify by mutableStateOf(false) //校验是否通过?

    /**
     * Seconds the app may stay away before it locks again. It is read from OptionsPref on first
     * access and defaults to 0, and -1 turns off the timeout check in onAppResume.
     */
    var leaveTimeSec by mutableIntStateOf(OptionsPref.getInt("calc_leave_time",0))

    /**
     * Writes both the live value and the preference, so the next start reads the same threshold.
     */
    fun setLeaveTime(time:Int){
        leaveTimeSec = time
        OptionsPref.setInt("calc_leave_time",time)
    }

    /**
     * Premium always passes. Otherwise it passes if no first-enable time was recorded (0), or if
     * less than 86,400,000 ms (24 hours) have passed since then. A negative difference, for
     * example after the clock is set back, fails because the range starts at 0.
     */
    fun hasPermissionsSetPassword():Boolean{
        val firstTime = OptionsPref.getLong("first_enable_calc_time",0)
        if(BillingState.isPremium.value)
            return true
        val diff = System.currentTimeMillis() - firstTime
        return (firstTime == 0L) || (diff in 0 until 24*60*60*1000L)
    }


    /**
     * An empty string means no password, which onAppResume treats the same as protection being
     * off.
     */
    var password:MutableStateFlow<String> = MutableStateFlow(OptionsPref.getString("calc_password",""))
    var errInfo by mutableStateOf("")
    /**
     * The first entry of the new code. While it is empty, the next valid '=' stores the first
     * entry instead of confirming.
     */
    var setPwd1 by mutableStateOf("")
    var confirmPwd by mutableStateOf(false) //设置密码
    /**
     * Keys that would break the expression are dropped silently. For example, with calValue '3+'
     * pressing '×' changes nothing, and on empty input '÷' is ignored while '-' is appended.
     */
    fun onClick(num: String, calcUiMode: CalcUiMode){

        SysKit.vibrate(MyApp.applicationContext());
        isFormatErr = false
        text1Value = "" //每次输入都将原表达式置空。

        val last = if(calValue.isEmpty()) "" else calValue.last().toString() //最后一个字符
        val number = convertNumber(num)   //将乘除号转成* /
        val lastNumber = convertNumber(last)


        if(number == "C"){//清空
            calValue = ""
        }else if(number == "DEL"){
            if(calValue.isNotEmpty())
                calValue = calValue.substring(0,calValue.length-1)
        }else if(number == ".") {
            if(isNumber(lastNumber)){ //只有当last是个数字时，前面才能有个小数点
                calValue += num
            }
        }else if(isOperational(number)){
            if(isOperational(lastNumber) //符号前面不能是符号字符
                    || lastNumber == "."  //符号前面不能是小数点
                    || (lastNumber.isEmpty() && (number == "*" || number == "/"))){   //字符串开头不能是 * /
                //error
            }else
                calValue += num
        }else if(number == "="){
            // In Lock mode, a four-character entry equal to the stored code unlocks instead of
            // being evaluated. isVerify must be set first, because onCalcVerify resumes listeners
            // only when it is true. For example, typing 1234 with password '1234' clears the
            // display and shows no result.
            if(calValue.length == 4 //4个字符
                && calValue == password.value
                && calcUiMode == CalcUiMode.Lock
            ){
                isVerify = true
                LifeCalc.onCalcVerify()
                calValue = ""
                return
            }
            //计算结果
            try {
                //将乘除号转成* /
                val calString = calValue.replace("×","*").replace("÷","/")
                // The raw expression moves to the upper line before calValue is replaced by the
                // result.
                text1Value = calValue
                val expression = Expression(calString)
                val result = expression.evaluate()
                //保留十位小数
                val result2 = result.getNumberValue().setScale(10, RoundingMode.HALF_UP).stripTrailingZeros()
                calValue = result2.toPlainString()//toPlainString() 不会使用科学计数法

            } catch (e: Exception){
                e.printStackTrace()
                isFormatErr = true

            }
        }else if(isNumber(number)){
            //只有当前面一个字符不是 ')'时，才能输入数字
            if(lastNumber != ")")
                calValue += num
        }else if(num == ")"){
            if(lastNumber == "("
            || isOperational(lastNumber)){
                //error
            }else if(lastNumber.isNotEmpty()){
                if(lastNumber == "."){
                    //error
                }else{
                    calValue += num
                }
            }
        }else if(number == "("){
            if(lastNumber == "."
                || isNumber(lastNumber)){
                //error
            }else{
                calValue += num
            }
        }else{
            calValue += num
        }
    }
    //for set pwd
    fun onClickForSetPassword(numStr: String){
        // The check is a substring test, so each digit, '=', 'DEL' and 'C' pass. Keys such as '+'
        // or '(' set the error and return before any vibration.
        if(!"0123456789=DELC".contains(numStr)) {
            errInfo = LangState.getString(R.string.password_must_be_numeric)
            return
        }

        SysKit.vibrate(MyApp.applicationContext())
        if(numStr == "="){
            if(calValue.length != 4){ //4个字符，
                errInfo = LangState.getString(R.string.password_length_must_be_4_digits)
            }else{
                if(setPwd1.isEmpty()){
                    setPwd1 = calValue
                    calValue = ""
                    errInfo = ""
                    text1Value = LangState.getString(R.string.re_enter_password)
                }else if(setPwd1 == calValue){
                    if(!hasPermissionsSetPassword()){ //试用期已过，需要会员
                        // setPwd1 and calValue stay untouched here, so after the billing alert,
                        // pressing '=' again retries the save.
                        BillingState.showBillingAlert = true
                        return
                    }
                    confirmPwd = true
                    // The flow and the preference are both written, so the lock check in
                    // onAppResume sees the new code at once.
                    password.value = calValue
                    OptionsPref.setString("calc_password", calValue)
                    calValue = ""
                    setPwd1 = ""
                    text1Value = LangState.getString(R.string.calculator_password_set_success)
                }else{
                    errInfo = LangState.getString(R.string.password_mismatch)
                }
            }
        }else if("DEL" == numStr){
            if(calValue.isNotEmpty()) calValue = calValue.substring(0,calValue.length-1)
            errInfo = ""
        }else if("C" == numStr){
            calValue = ""
            errInfo = ""
        }else{
            // Entry stops at four characters, and a fifth digit only shows the length message.
            if(calValue.length >= 4){
                errInfo = LangState.getString(R.string.password_length_must_be_4_digits)
            }else{
                errInfo = ""
                calValue += numStr
            }
        }
    }

    //开启密码保护
    fun onEnableCalc(enable:Boolean){
        val alias = if(enable) "AliasPro" else "AliasDefault"
        IconPro.switchAlias(MyApp.applicationContext(),alias)

        OptionsGet.enableCalc.value = enable
        OptionsPref.setBoolean("is_enable_calc", enable)
        if(!enable) {
            password.value = ""
            OptionsPref.setString("calc_password", "")
        }else{
            //首次开启计算器的时间。
            val lastVal = OptionsPref.getLong("first_enable_calc_time",0)
            if(lastVal == 0L){
                OptionsPref.setLong("first_enable_calc_time",System.currentTimeMillis())
            }
        }
    }

    /**
     * Wall-clock milliseconds of the last pause, compared with the current time in onAppResume;
     * nothing in CalcData writes it.
     */
    var pauseTime = 0L
    /**
     * True from the launch of CalcLockActivity until the next protected resume reads it and clears
     * it.
     */
    var isPauseActivity = false
    var isAppResume = false

    /**
     * Only MyBaseActivity instances are handled. Example with leaveTimeSec 30: a verified user who
     * returns after 45 s is locked again and sent to CalcLockActivity. One who returns after 20 s
     * reaches LifeCalc.onResumeFromMainActivity, which resumes the listeners because isVerify is
     * still true.
     */
    fun onAppResume(activity: Activity){

        RR.i("CalcData onAppResume")
        if(activity is MyBaseActivity){
            //计算器密码保护未开启，则去显示APP
            RR.i("CalcData activity is MyBaseActivity..")
            if(!OptionsGet.enableCalc.value
            || password.value.isEmpty()){//未开启密码
                RR.i("CalcData onAppResume..4")
                LifeCalc.onResumeFromMainActivity()
            }else{//需要校验
                RR.i("CalcData onAppResume,leaveTimeSec:${leaveTimeSec},pauseTime:${pauseTime}")
                // When not verified or the timeout is off, this falls through to LifeCalc, which
                // resumes only if already verified.
                // The pause under CalcLockActivity is no leave of the app.
                val pausedByLock = isPauseActivity
                isPauseActivity = false
                if(leaveTimeSec != -1
                    && isVerify  //已校验通过
                    && !pausedByLock)
                {
                    // Whole seconds with truncation, so 1,999 ms counts as 1.
                    val timePass = (System.currentTimeMillis() - pauseTime) / 1000
                    RR.i("timePass:${timePass}秒，阈值:${leaveTimeSec},是否不需要验证:${timePass <= leaveTimeSec}")
                    // Strictly longer, as the log above says: a threshold of 0 relocks after a leave of a second or more,
                    // not on a switch between the app's own pages (pause and resume in the same second).
                    if(timePass > leaveTimeSec){             //离开APP时间超过了阈值，需要验证
                        RR.i("CalcData onAppResume..3")
                        // Clearing isVerify before starting the lock screen stops LifeCalc from
                        // resuming listeners until the code is entered again.
                        isVerify = false    //再次显示计算器界面时，需要输入密码
                        isPauseActivity = true
                        CalcLockActivity.start(activity)
                        return
                    }
                }

                RR.i("CalcData onAppResume..4")
                LifeCalc.onResumeFromMainActivity()
            }

        }
    }


    /**
     * Expects the converted '*' and '/'; the on-screen '×' and '÷' only match after convertNumber.
     */
    fun isOperational(number:String) = number == "+" || number == "-" || number == "*" || number == "/"
    /**
     * Matches exactly one digit, so 'DEL' and the empty string are not numbers.
     */
    fun isNumber(number:String) = "[0-9]".toRegex().matches(number)

    private fun convertNumber(str:String):String{
        if(str == "×")
            return "*"
        if(str == "÷")
            return "/"
        return str
    }

}
