/*
 * Robolectric tests of the account flows reached from the mine tab: role switching, settings,
 * account safety, profile avatar, logout, language, cache and version checks. Each flow is driven
 * screen by screen. A click starts an activity, openedForResult returns the request intent
 * together with the new activity, and takeResult hands that activity's result back to its caller.
 * Results therefore travel back in the reverse order the screens were opened. Assertions read
 * SPUtils preferences, static state on HuachuangApp and records in TestServer's store. Tests that
 * change a seeded account or the seeded version put the old values back in finally blocks.
 */
package com.obdera.assistant.account

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.*
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineTest : AppTest() {

    @Before
    fun fresh() = freshInstall()

    /**
     * Replaces the text of the EditText with the given id.
     */
    private fun Activity.enter(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    /**
     * Presses tv_ok inside the dialog's view. requireView throws if the dialog has no view yet.
     */
    private fun androidx.fragment.app.DialogFragment.ok() = requireView().findViewById<TextView>(R.id.tv_ok).performClick()

    /** My tab → iv_setting, as the user opens the settings (request 404). */
    private fun settingsOf(main: MainActivity): Pair<Intent, SettingActivity> {
        main.tab(3)
        main.findViewById<android.view.View>(R.id.iv_setting).performClick()
        return main.openedForResult(SettingActivity::class.java)
    }

    @Test
    fun j6_afterLoginTheRolePickerSwitchesTheRoleAndRestartsMain() {
        // With loginFlag 1, main shows the role picker tagged role after login.
        val main = mainAs("teacher1", loginFlag = 1)
        idleUntil { main.supportFragmentManager.findFragmentByTag("role") != null }
        val picker = main.dialog("role")
        // Row 1 picks the second role. After ok, main finishes so that it can start again under
        // that role.
        picker.requireView().findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).mRecyclerView.clickRow(1)
        picker.ok()
        idleUntil { main.isFinishing }

        assertEquals("tutor", SPUtils.instance().getString("role"))
        assertEquals("导师", SPUtils.instance().getString("roleName"))
        // The server session stored for the saved userId holds r3 at index 1, the id of the chosen
        // role.
        assertEquals("r3", TestServer.server.store().sessions[SPUtils.instance().getString("userId")]!![1])
        main.started(MainActivity::class.java)
    }

    @Test
    fun j6_settingsChangeRoleReturns101AndMainRestartsWithTheNewRole() {
        val main = mainAs("director1")
        val (request, settings) = settingsOf(main)
        settings.click(R.id.tv_change)
        val (roleRequest, roles) = settings.openedForResult(ChangeRoleActivity::class.java)
        val list = roles.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_identity).mRecyclerView
        // director1 has two roles, so row 1 is the other one, which the later asserts show to be
        // teacher.
        idleUntil { list.adapter!!.itemCount == 2 }
        list.clickRow(1)
        roles.click(R.id.tv_action)
        (roles.dialog("Change")).ok()
        awaitToast("身份切换成功")
        assertEquals(101, shadowOf(roles).resultCode)
        assertEquals("teacher", SPUtils.instance().getString("role"))

        // The result goes back innermost first: from roles to settings, then from settings to
        // main. Only after that does main see the new role and restart itself.
        settings.takeResult(roleRequest, roles)
        main.takeResult(request, settings)
        assertEquals("teacher", HuachuangApp.role)
        main.started(MainActivity::class.java)
        assertTrue(main.isFinishing)
    }

    @Test
    fun j7_passwordAndPhoneAreChangedFromAccountSafety() {
        // The request intent is ignored because this flow hands no result back to main.
        val (_, settings) = settingsOf(mainAs("student1"))
        settings.click(R.id.tv_safety)
        val safety = settings.opened(AccountSafetyActivity::class.java)
        try {
            safety.click(R.id.tv_modify_pwd)
            val pwd = safety.opened(ModifyPwdActivity::class.java)
            // The old password has to match the seeded PASSWORD for the change to be accepted. The
            // server account then holds the new one.
            pwd.enter(R.id.et_pwd, PASSWORD)
            pwd.enter(R.id.et_pwd_new, "New12345")
            pwd.enter(R.id.et_pwd_confirm, "New12345")
            pwd.click(R.id.tv_action)
            awaitToast("密码修改成功！")
            assertEquals("New12345", account("student1").get("password").asString)

            safety.click(R.id.tv_modify_phone)
            val phone = safety.opened(ModifyPhoneActivity::class.java)
            phone.enter(R.id.et_phone, "13900000011")
            // The code is read back from the store. lastSmsCode stays null until the request has
            // reached the server.
            phone.click(R.id.tv_get_code)
            idleUntil { TestServer.server.store().lastSmsCode("13900000011") != null }
            phone.enter(R.id.et_code, TestServer.server.store().lastSmsCode("13900000011"))
            phone.click(R.id.tv_action)
            idleUntil { phone.isFinishing }
            assertEquals("13900000011", account("student1").get("mobile").asString)
        } finally {
            // Puts back the seeded password and mobile, so later tests can still log in with the
            // originals.
            account("student1").addProperty("password", PASSWORD)
            account("student1").addProperty("mobile", "13800000001")
        }
    }

    @Test
    fun j7_passwordChangeChecksConfirmationAndTheOldPassword() {
        loginAs("student1")
        // The activity is built directly, because this check needs only a logged-in user.
        val pwd = org.robolectric.Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        pwd.enter(R.id.et_pwd, PASSWORD)
        pwd.enter(R.id.et_pwd_new, "New12345")
        // Checks run in a fixed order: a missing confirmation fails first, then a mismatch. Only
        // after that does the server compare the old password, so its message is awaited rather
        // than read straight away.
        pwd.click(R.id.tv_action)
        assertEquals("请确认新密码！", ShadowToast.getTextOfLatestToast())
        pwd.enter(R.id.et_pwd_confirm, "New12346")
        pwd.click(R.id.tv_action)
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast())
        pwd.enter(R.id.et_pwd, "Wrong123")
        pwd.enter(R.id.et_pwd_confirm, "New12345")
        pwd.click(R.id.tv_action)
        awaitToast("原密码错误")
        // A rejected change leaves the stored password as it was.
        assertEquals(PASSWORD, account("student1").get("password").asString)
    }

    @Test
    fun j8_profileShowsTheUserAndANewAvatarIsUploadedAndSaved() {
        val main = mainAs("student2")
        settle()
        main.findViewById<android.view.View>(R.id.iv_head).performClick()
        val (request, info) = main.openedForResult(MyUserInfoActivity::class.java)
        // Name, sex and office come from student2's seeded account.
        idleUntil { info.findViewById<TextView>(R.id.tv_name).text.toString() == "李四" }
        assertEquals("女", info.findViewById<TextView>(R.id.tv_sex).text.toString())
        assertEquals("内科", info.findViewById<TextView>(R.id.tv_office).text.toString())
        try {
            info.findViewById<android.view.View>(R.id.iv_head).performClick()
            val (photoRequest, _) = info.openedForResult(SelectPhotoDialog::class.java)
            // A three-byte file is handed back as the photo picker's result, with its location in
            // the path extra.
            val photo = File(RuntimeEnvironment.getApplication().cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            shadowOf(info).receiveResult(photoRequest, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
            awaitToast("修改成功")
            val avatar = account("student2").get("avator").asString
            assertTrue(avatar.endsWith("/me.png"))
            // The avator field ends with the file's name, and the store's files map holds the same
            // three bytes under that value.
            assertArrayEquals(byteArrayOf(1, 2, 3), TestServer.server.store().files[avatar])
            assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
            main.takeResult(request, info)
        } finally {
            // Resets the avatar field so later tests see the seeded account.
            account("student2").addProperty("avator", "")
        }
    }

    @Test
    fun j9_logoutDropsTokenAliasAndSocketAndShowsLogin() {
        val main = mainAs("student1")
        // Waits for HuachuangApp's socket to open, so that logout has an open socket to drop.
        idleUntil { HuachuangApp.wsClient?.isOpen == true }
        // An alias is set first so that its removal on logout can be checked.
        cn.jpush.android.api.JPushInterface.setAlias(main, 0, SPUtils.instance().getString("userId"))
        val (request, settings) = settingsOf(main)
        settings.click(R.id.tv_action)
        (settings.dialog("Logout") as TipDialog).ok()

        // After the Logout dialog is confirmed, the userId preference is empty, the alias is gone,
        // wsClient is null and settings is finishing.
        assertEquals("", SPUtils.instance().getString("userId"))
        assertNull(main.getSharedPreferences("jpush_stand_in", 0).getString("alias", null))
        assertNull(HuachuangApp.wsClient)
        assertTrue(settings.isFinishing)
        main.takeResult(request, settings)
        // Handing the settings result to main starts LoginActivity and finishes main.
        main.started(LoginActivity::class.java)
        assertTrue(main.isFinishing)
    }

    @Test
    fun j10_languageAndCacheFromSettingsAndMainRestarts() {
        val main = mainAs("student1")
        val (request, settings) = settingsOf(main)
        settings.click(R.id.tv_about)
        // With the seeded version at 3.9.6, the about row reports that the app is up to date and
        // shows 版本号 followed by that version.
        awaitToast("当前已经是最新版本了")
        assertEquals("版本号3.9.6", settings.findViewById<TextView>(R.id.tv_about).text.toString())
        settings.findViewById<Switch>(R.id.switch_notify).performClick()
        // The notification switch opens the system notification settings for the app rather than
        // toggling a setting inside it.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).nextStartedActivity.action)

        settings.click(R.id.tv_base)
        val (baseRequest, base) = settings.openedForResult(BaseSettingActivity::class.java)
        // 2048 bytes of junk are written to the cache. Clearing it shows 0.00K and deletes the
        // file.
        File(base.cacheDir, "junk").writeBytes(ByteArray(2048))
        base.click(R.id.tv_cache)
        base.dialog("tip").ok()
        assertEquals("0.00K", base.findViewById<TextView>(R.id.tv_cache).text.toString())
        assertFalse(File(base.cacheDir, "junk").exists())

        base.click(R.id.tv_language)
        val (langRequest, language) = base.openedForResult(ChooseLanguageActivity::class.java)
        assertTrue(language.findViewById<RadioButton>(R.id.tv_simple).isChecked)
        language.findViewById<RadioButton>(R.id.tv_english).isChecked = true
        language.click(R.id.tv_action)
        language.dialog("lag").ok()
        // Choosing English stores en as the language and returns result code 102.
        assertEquals("en", SPUtils.instance().getString("language"))
        assertEquals(102, shadowOf(language).resultCode)

        // Code 102 travels outward: settings finishes on receiving it, and so does main. The new
        // MainActivity then shows English tab titles.
        base.takeResult(langRequest, language)
        settings.takeResult(baseRequest, base)
        assertTrue(settings.isFinishing)
        main.takeResult(request, settings)
        assertTrue(main.isFinishing)
        assertEquals(listOf("Work", "Study", "News", "Mine"), main.opened(MainActivity::class.java).titles)
    }

    @Test
    fun j10_aNewerVersionIsOfferedAtStartAndOpensTheDownload() {
        val version = TestServer.server.store().seed.getAsJsonObject("version")
        // A version above the installed 3.9.6 makes the start-up check offer an update.
        version.addProperty("version", "3.10.0")
        try {
            val main = mainAs("teacher1", loginFlag = 1)
            idleUntil { main.supportFragmentManager.findFragmentByTag("up") != null }
            // While the update dialog is up, the role picker is not shown.
            assertNull(main.supportFragmentManager.findFragmentByTag("role"))
            main.dialog("up").ok()
            val download = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, download.action)
            // Pressing ok opens the version's url in an ACTION_VIEW intent.
            assertEquals(version.get("url").asString, download.dataString)
        } finally {
            // Puts back 3.9.6 so later tests see no newer version.
            version.addProperty("version", "3.9.6")
        }
    }
}
