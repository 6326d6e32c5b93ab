package com.obdera.assistant.exam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.sinata.xldutils.activity.SelectPhotoDialog
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.ui.chuxiong.AddSkillAttachActivity
import com.obdera.assistant.ui.mine.CheckOutSectionAssessmentActivity
import com.obdera.assistant.ui.mine.CheckOutSectionSkillItemActivity
import com.obdera.assistant.ui.mine.CheckOutStudentListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/** Types [text] into the dialog shown under [tag] and confirms it. */
fun FragmentActivity.fillDialog(tag: String, text: String) {
    idleUntil { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
    (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<EditText>(R.id.et_input).setText(text)
    pressDialog(tag)
}

// a tall screen: the item screen's list shares the height with a second (empty) list
@Config(qualifiers = "h2400dp")
@RunWith(RobolectricTestRunner::class)
class SectionSkillScoreTest : AppTest() {

    private fun store() = TestServer.server.store()

    /** The plans screen (menu CheckOutSectionAssessment, non-student) and the student list of the plan 内科. */
    private fun studentList(): CheckOutStudentListActivity {
        loginAs("teacher1")
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckOutSectionAssessmentActivity::class.java).putExtra("title", "出科考核")
        val plans = Robolectric.buildActivity(CheckOutSectionAssessmentActivity::class.java, intent).setup().get()
        plans.clickText("内科")
        return plans.next(CheckOutStudentListActivity::class.java)
    }

    private fun CheckOutStudentListActivity.flag(): Boolean =
        javaClass.getDeclaredField("canExamFlag").apply { isAccessible = true }.getBoolean(this)

    @Test
    fun examinerScoresSkillItemsWithAttachment() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        store().list("checkoutsectionplanrange").first().getAsJsonObject("skill").apply {
            addProperty("checkDate", "$today 00:00:00"); addProperty("startTime", "00:00"); addProperty("endTime", "23:59")
        }
        val students = studentList()
        idleUntil { students.flag() }
        students.clickText("李四(2023002)")
        val items = students.next(CheckOutSectionSkillItemActivity::class.java)
        items.clickInRow("心脏听诊", R.id.tv_score)
        items.fillDialog("input0", "26")
        items.clickInRow("心脏听诊", R.id.et_input_reason)
        items.fillDialog("text0", "听诊顺序颠倒一次")
        items.clickInRow("人文关怀与沟通", R.id.et_input_choose)
        val levels = items.supportFragmentManager.findFragmentByTag("single2") as DialogFragment
        idleUntil { levels.view?.viewWithText("良好") != null }
        var row: View = levels.requireView().viewWithText("良好")!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        items.pressDialog("single2")
        items.findViewById<View>(R.id.tv_action).performClick()

        val attach = items.next(AddSkillAttachActivity::class.java)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "听诊记录.jpg").apply { writeBytes(ByteArray(200) { it.toByte() }) }
        attach.findViewById<View>(R.id.tv_file).performClick()
        assertTrue(shadowOf(attach).nextStartedActivity.getBooleanExtra("useFile", false))
        shadowOf(attach).receiveResult(Intent(attach, SelectPhotoDialog::class.java), Activity.RESULT_OK, Intent().putExtra("path", file.path))
        idleUntil { attach.window.decorView.viewWithText("听诊记录.jpg") != null }
        attach.findViewById<View>(R.id.tv_action).performClick()
        attach.pressDialog("commit")
        toastShown("操作成功")
        attach.next(CheckOutSectionAssessmentActivity::class.java)

        val record = store().list("checkoutsection").first { it["id"].asString == "cs2" }
        assertEquals(56.0, record["examScore"].asDouble, 0.0)
        assertEquals(91.0, record["totalScore"].asDouble, 0.0) // 9 + 26 + 56
        assertEquals("$today 00:00:00", record["checkDate"].asString)
        val path = record.getAsJsonArray("attachList")[0].asJsonObject["path"].asString
        assertTrue(store().files.containsKey(path))
        val scores = store().list("checkoutsectionstudent").filter { it["checkId"].asString == "cs2" }.associateBy { it["itemId"].asString }
        assertEquals(26.0, scores.getValue("svi1")["score"].asDouble, 0.0)
        assertEquals("听诊顺序颠倒一次", scores.getValue("svi1")["reason"].asString)
        assertEquals(30.0, scores.getValue("svi2")["score"].asDouble, 0.0)
        assertEquals("良好", scores.getValue("svi3")["option"].asString)

        // the plan's student list shows the total
        val again = studentList()
        idleUntil { again.window.decorView.viewWithText("李四(2023002)") != null }
        var scored: View = again.window.decorView.viewWithText("李四(2023002)")!!
        while (scored.findViewById<TextView>(R.id.tv_state) == null) scored = scored.parent as View
        assertEquals(91.0, scored.findViewById<TextView>(R.id.tv_state).text.toString().toDouble(), 0.0)
    }

    @Test
    fun studentCannotBeScoredOutsideTheSkillCheckTime() {
        // the seed's skill part was on 2024-06-30
        val students = studentList()
        val range = CheckOutStudentListActivity::class.java.getDeclaredField("skillData").apply { isAccessible = true }
        idleUntil { range.get(students) != null }
        val asked = System.currentTimeMillis()
        idleUntil { System.currentTimeMillis() - asked > 1000 }
        students.clickText("张三(2023001)")
        toastShown("未到考核时间！")
        assertNull(shadowOf(students).nextStartedActivity)
    }

    @Test
    fun scoreAboveMaximumIsCappedAndUnchosenLevelBlocksSubmit() {
        loginAs("teacher1")
        // as CheckOutStudentListActivity starts it for 李四
        val score = CheckScore(id = "cs2", checkId = "cs2", studentId = "stu2", studentName = "李四", sectionStudentId = "ts3",
            synthesisScore = 9.0, theoryScore = 26.0, checkFlag = 0, year = 2024)
        // an intent's Serializable extra is written out when it leaves the app's process
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(score)
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckOutSectionSkillItemActivity::class.java)
            .putExtra("volumeId", "sv1").putExtra("CheckScore", score)
        val items = Robolectric.buildActivity(CheckOutSectionSkillItemActivity::class.java, intent).setup().get()
        items.clickInRow("腹部触诊", R.id.tv_score)
        items.fillDialog("input1", "35")
        toastShown("不能超过最高分")
        var row: View = items.window.decorView.viewWithText("腹部触诊")!!
        while (row.findViewById<View>(R.id.tv_score) == null) row = row.parent as View
        assertEquals("30.0", row.findViewById<TextView>(R.id.tv_score).text.toString())
        items.findViewById<View>(R.id.tv_action).performClick()
        toastShown("请填写分数/选择等级")
        assertNull(shadowOf(items).nextStartedActivity)
    }
}
