package com.obdera.assistant.account

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.*
import com.obdera.assistant.dialog.RuleDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.ui.H5Activity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.SplashActivity
import com.obdera.assistant.ui.accout.ForgetActivity
import com.obdera.assistant.ui.accout.HospitalActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.accout.ResetDeviceActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    @Before
    fun fresh() = freshInstall()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.enter(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /** Login screen as the splash opens it, with the seed hospital picked through HospitalActivity. */
    private fun loginScreen(): LoginActivity {
        useServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tv_hospital)
        val intent = shadowOf(login).nextStartedActivityForResult.intent
        shadowOf(login).nextStartedActivity
        val hospitals = Robolectric.buildActivity(HospitalActivity::class.java, intent).setup().get()
        idleUntil { hospitals.datas.size == 2 }
        hospitals.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_hospital).mRecyclerView.clickRow(1)
        hospitals.click(R.id.tv_ok)
        shadowOf(login).receiveResult(intent, shadowOf(hospitals).resultCode, shadowOf(hospitals).resultIntent)
        return login
    }

    private fun LoginActivity.logIn(username: String, password: String = PASSWORD) {
        enter(R.id.et_account, username)
        enter(R.id.et_pwd, password)
        click(R.id.tv_action)
    }

    @Test
    fun j1_agreementLinkOfTheConsentDialogOpensTheAgreementPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val msg = (splash.dialog("rule") as RuleDialog).requireView().findViewById<TextView>(R.id.tv_msg)
        val links = (msg.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertTrue((msg.text as Spanned).let { it.subSequence(it.getSpanStart(links[1]), it.getSpanEnd(links[1])).toString() }.endsWith("用户协议》"))
        links[1].onClick(msg)

        val page = splash.opened(H5Activity::class.java)
        assertEquals("用户协议", page.title)
        assertTrue(shadowOf(page.window.decorView.findViewWithWebView()).lastLoadedUrl.endsWith("/account/getUserAgreement"))
    }

    private fun android.view.View.findViewWithWebView(): WebView =
        if (this is WebView) this else (this as android.view.ViewGroup).let { g ->
            (0 until g.childCount).mapNotNull { runCatching { g.getChildAt(it).findViewWithWebView() }.getOrNull() }.first()
        }

    @Test
    fun j1_decliningTheConsentClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (splash.dialog("rule") as RuleDialog).requireView().findViewById<TextView>(R.id.tv_cancel).performClick()
        settle(2000)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(SPUtils.instance().getBoolean("isAccept"))
    }

    @Test
    fun j2_hospitalsAreListedByPinyinAndTheChosenOneSetsTheServer() {
        useServer()
        HuachuangApp.baseUrl = "http://m.appserver.example:54002/" // the splash's default before a hospital is chosen
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tv_hospital)
        val intent = shadowOf(login).nextStartedActivityForResult.intent
        val hospitals = Robolectric.buildActivity(HospitalActivity::class.java, intent).setup().get()
        idleUntil { hospitals.datas.size == 2 }
        assertEquals(listOf("北方培训医院", "示例人民医院"), hospitals.datas.map { it.name })
        assertEquals(listOf("B", "S"), hospitals.datas.map { it.initial })
        // the search box keeps the hospitals whose name holds what is typed
        hospitals.findViewById<EditText>(R.id.et_search).setText("示例")
        idleUntil { hospitals.datas.size == 1 }
        assertEquals("示例人民医院", hospitals.datas[0].name)
        hospitals.findViewById<EditText>(R.id.et_search).setText("")
        idleUntil { hospitals.datas.size == 2 }

        hospitals.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_hospital).mRecyclerView.clickRow(1)
        hospitals.click(R.id.tv_ok)
        assertEquals(Activity.RESULT_OK, shadowOf(hospitals).resultCode)
        assertEquals(TestServer.server.baseUrl(), HuachuangApp.baseUrl)
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(hospitals).resultIntent)
        assertEquals("示例人民医院", login.text(R.id.tv_hospital))
    }

    @Test
    fun j2_okWithoutAHospitalAsksForOne() {
        useServer()
        val hospitals = Robolectric.buildActivity(HospitalActivity::class.java).setup().get()
        hospitals.click(R.id.tv_ok)
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast())
        assertFalse(hospitals.isFinishing)
    }

    @Test
    fun j3_logInBindsTheDeviceAndRemembersThePassword() {
        account("student1").remove("deviceId")
        val login = loginScreen()
        // first run: the login guide is shown once
        (login.dialog("guide")).requireView().findViewById<TextView>(R.id.tv_next).performClick()
        settle()
        assertTrue(SPUtils.instance().getBoolean("login"))
        login.findViewById<CheckBox>(R.id.cb_remember).isChecked = true
        login.logIn("student1")
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        assertEquals(1, login.started(MainActivity::class.java).getIntExtra("loginFlag", 0))
        assertEquals("StudentType_gps", SPUtils.instance().getString("role"))
        assertNotNull(TestServer.server.store().sessions[SPUtils.instance().getString("userId")])
        assertEquals(cn.jpush.android.api.JPushInterface.getRegistrationID(login), account("student1").get("deviceId").asString)
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("student1", again.text(R.id.et_account))
        assertEquals(PASSWORD, again.text(R.id.et_pwd))
        assertEquals("示例人民医院", again.text(R.id.tv_hospital))
    }

    @Test
    fun j3_loginChecksItsInputAndShowsTheServersRefusal() {
        val login = loginScreen()
        login.logIn("")
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast())
        login.logIn("student1", "")
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        login.logIn("student1", "wrong")
        awaitToast("用户名或密码错误")
        assertTrue(SPUtils.instance().getString("userId").isEmpty())

        val noHospital = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        noHospital.logIn("student1")
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast())
        noHospital.click(R.id.tv_forget)
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j4_forgottenPasswordIsResetBySmsCode() {
        val login = loginScreen()
        login.click(R.id.tv_forget)
        val forget = login.opened(ForgetActivity::class.java)
        try {
            forget.enter(R.id.et_phone, "13800000002")
            forget.click(R.id.tv_get_code)
            idleUntil { TestServer.server.store().lastSmsCode("13800000002") != null }
            forget.enter(R.id.et_code, TestServer.server.store().lastSmsCode("13800000002"))
            forget.enter(R.id.et_pwd, "Xyz98765")
            forget.click(R.id.tv_action)
            idleUntil { forget.isFinishing }
            assertEquals("Xyz98765", account("student2").get("password").asString)
        } finally {
            account("student2").addProperty("password", PASSWORD)
        }
    }

    @Test
    fun j4_resetRefusesAShortCodeAndAWrongOne() {
        useServer()
        val forget = Robolectric.buildActivity(ForgetActivity::class.java, android.content.Intent().putExtra("id", "h1")).setup().get()
        forget.enter(R.id.et_phone, "13800000002")
        forget.enter(R.id.et_code, "12")
        forget.enter(R.id.et_pwd, "Xyz98765")
        forget.click(R.id.tv_action)
        assertEquals("请输入4位数验证码", ShadowToast.getTextOfLatestToast())
        forget.enter(R.id.et_code, "0000".takeIf { it != TestServer.server.store().lastSmsCode("13800000002") } ?: "9999")
        forget.click(R.id.tv_action)
        awaitToast("验证码错误")
        assertEquals(PASSWORD, account("student2").get("password").asString)
    }

    @Test
    fun j5_loginOnANewDeviceOffersResetAndTheSmsCodeRebindsIt() {
        account("student2").addProperty("deviceId", "other-phone")
        val login = loginScreen()
        login.logIn("student2")
        idleUntil { login.supportFragmentManager.findFragmentByTag("commit") != null }
        val tip = login.dialog("commit") as TipDialog
        assertEquals("该账号已绑定其他设备，请更换设备后登录", tip.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        tip.requireView().findViewById<TextView>(R.id.tv_ok).performClick()

        val reset = login.opened(ResetDeviceActivity::class.java)
        reset.enter(R.id.et_phone, "13800000002")
        reset.click(R.id.tv_get_code)
        idleUntil { TestServer.server.store().lastSmsCode("13800000002") != null }
        reset.enter(R.id.et_code, TestServer.server.store().lastSmsCode("13800000002"))
        reset.click(R.id.tv_action)
        idleUntil { reset.isFinishing }
        assertFalse(account("student2").has("deviceId"))

        login.logIn("student2")
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        login.started(MainActivity::class.java)
        account("student2").remove("deviceId")
    }
}
