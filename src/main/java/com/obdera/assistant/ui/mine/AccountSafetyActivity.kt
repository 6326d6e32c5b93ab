/*
 * Account-security menu screen that loads no data and offers two entries, one opening the
 * phone-number change screen and the other the password change screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.activity_account_safety.*
import org.jetbrains.anko.startActivity

class AccountSafetyActivity:TransparentStatusBarActivity(){
    override fun setContentView() = R.layout.activity_account_safety

    override fun initView() {
        setTitle("账号安全")
    }

    override fun initClick() {
        tv_modify_phone.setOnClickListener {
            startActivity<ModifyPhoneActivity>()
        }
        tv_modify_pwd.setOnClickListener {
            startActivity<ModifyPwdActivity>()
        }
    }

}
