package com.torrovia.cal

//外部调用时：表示在设置密码界面
//外部调用时：在Lock界面
//外部调用时：在Calc界面
enum class CalcUiMode{
    /**
     * Only Lock lets "=" unlock with the stored password.
     */
    SET_PASSWORD,Lock,Cal
}
