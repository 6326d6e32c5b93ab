/*
 * Exercises course screens for an administrator and a student. The catalogue test narrows results
 * first by major through a checkbox-driven filter and then by a name search, and checks the intent
 * a row opens. The elective test chooses a course through a confirmation dialog, returns the
 * result to My Lessons, then evaluates the course and reopens the list to see the new state. The
 * class-record test follows My Lessons in record mode to the course detail and its lesson list.
 */
package com.obdera.assistant.study

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.exam.pressDialog
import com.obdera.assistant.exam.toastShown
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.CourseSearchActivity
import com.obdera.assistant.ui.mine.EvaluateActivity
import com.obdera.assistant.ui.study.NetCourseDetailActivity
import com.obdera.assistant.ui.work.ChooseCourseActivity
import com.obdera.assistant.ui.work.CourseDetailActivity
import com.obdera.assistant.ui.work.CourseDetailRecordActivity
import com.obdera.assistant.ui.work.MyLessonsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs every test with the device qualifiers in TALL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class CourseTest : AppTest() {

    /** J17: the base course catalogue filtered by major, searched by name; a row opens the course read-only. */
    @Test
    fun courseCatalogueFiltersByMajorAndName() {
        loginAs("admin1")
        val search = Robolectric.buildActivity(CourseSearchActivity::class.java,
            Intent().putExtra("title", "课程查询")).setup().get()
        search.waitForTexts("内科学总论", "外科学总论")

        val major = search.findViewById<CheckBox>(R.id.cb_major)
        // Unchecking and checking again on every pass reopens the major filter until the majors
        // have loaded and the surgical option shows.
        idleUntil { major.isChecked = false; major.isChecked = true; search.texts().contains("外科") } // majors have arrived
        search.clickRow("外科")
        idleUntil { !search.texts().contains("内科学总论") }
        assertTrue(search.texts().contains("外科学总论"))

        major.isChecked = true
        // Choosing the unrestricted option brings both courses back.
        search.clickRow("不限")
        search.waitForTexts("内科学总论", "外科学总论")
        val box = search.findViewById<EditText>(R.id.et_search)
        shadowOf(search).setCurrentFocus(box) // the user taps into the search box
        box.setText("内科")
        // The search runs from the keyboard's search action on the focused box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { search.texts().contains("内科学总论") && !search.texts().contains("外科学总论") }

        search.clickRow("内科学总论")
        val open = shadowOf(search).nextStartedActivity
        assertEquals(NetCourseDetailActivity::class.java.name, open.component!!.className)
        // The row passes the course itself as a serializable extra, with id tc1.
        assertEquals("tc1", (open.getSerializableExtra("data") as NetCourse).id)
        // isBottomHide opens the course read-only.
        assertTrue(open.getBooleanExtra("isBottomHide", false))
    }

    /** J18: my courses → 选课 → an elective is confirmed and joins my list; a chosen one cannot be chosen again. */
    @Test
    fun studentChoosesAnElective() {
        loginAs("student1")
        val mine = Robolectric.buildActivity(MyLessonsActivity::class.java, Intent().putExtra("type", 0)).setup().get()
        mine.waitForTexts("心电图判读")
        // The term label is the year followed by the term.
        assertTrue(mine.texts().contains("2024春季")) // the year, then the term
        mine.viewWithText("选课").performClick()
        val toChoose = shadowOf(mine).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(ChooseCourseActivity::class.java, toChoose.intent).setup().get()
        choose.waitForTexts("超声心动图入门")
        assertTrue(choose.texts().contains("2024年春季"))
        // A course already chosen has its choose button disabled.
        assertFalse(choose.rowWithText("心电图判读").findViewById<TextView>(R.id.btn_choose).isEnabled)

        choose.rowWithText("超声心动图入门").findViewById<TextView>(R.id.btn_choose).performClick()
        // Runs the main looper so the tip dialog is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val tip = choose.supportFragmentManager.findFragmentByTag("tip") as TipDialog
        // The prompt names the course in brackets.
        assertEquals("选择后不能修改，确认选修[超声心动图入门]吗？", tip.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        tip.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "选课提交成功" }
        idleUntil { choose.rowWithText("超声心动图入门").findViewById<TextView>(R.id.btn_choose).text == "已选择" }
        // The chooser sets RESULT_OK once a choice is submitted.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)

        // Hands the chooser's result back by hand so My Lessons reloads and shows the new course.
        shadowOf(mine).receiveResult(toChoose.intent, Activity.RESULT_OK, null)
        mine.waitForTexts("超声心动图入门")
        // The choice is stored on the server as a studentcourse record linking course c2 to
        // student s1.
        assertTrue(TestServer.server.store().list("studentcourse").any { it["listId"].asString == "c2" && it["userId"].asString == "s1" })
        // neither course is evaluated yet: its detail says 否 and offers 评价
        for (name in listOf("心电图判读", "超声心动图入门")) {
            mine.clickRow(name)
            val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
            assertEquals("否", detail.findViewById<TextView>(R.id.tv_evaluate).text.toString())
            assertTrue(detail.findViewById<TextView>(R.id.tv_action).isShown)
        }
        // 评价 evaluates the course; it then reads 是
        mine.clickRow("超声心动图入门")
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        detail.findViewById<TextView>(R.id.tv_action).performClick()
        var open: Intent? = null // the started queue still holds 选课's ChooseCourse: wait for the evaluation itself
        // Each call pops one started intent; pops continue until an evaluation intent comes up,
        // which is kept in open.
        idleUntil { shadowOf(detail).nextStartedActivity?.takeIf { it.component!!.className == EvaluateActivity::class.java.name }?.also { open = it } != null }
        Robolectric.buildActivity(EvaluateActivity::class.java, open).setup().get().let {
            // Waits for the two answer options, then picks the first and goes on.
            idleUntil { it.findViewById<LinearLayout>(R.id.ll_option).childCount == 2 }
            it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
            it.findViewById<TextView>(R.id.tv_next).performClick()
            it.pressDialog("commit")
            toastShown("评价成功")
        }
        // A fresh list screen loads the courses again, so the detail reflects the evaluation.
        val reopened = Robolectric.buildActivity(MyLessonsActivity::class.java, Intent().putExtra("type", 0)).setup().get()
        reopened.waitForTexts("超声心动图入门")
        reopened.clickRow("超声心动图入门")
        val again = Robolectric.buildActivity(CourseDetailActivity::class.java, shadowOf(reopened).nextStartedActivity).setup().get()
        assertEquals("是", again.findViewById<TextView>(R.id.tv_evaluate).text.toString())
    }

    /** J19: class records (menu ClassRecord) → course detail → its lesson records. */
    @Test
    fun classRecordShowsTheCourseAndItsLessons() {
        loginAs("student1")
        // Type 1 opens the same screen in record mode.
        val records = Robolectric.buildActivity(MyLessonsActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        records.waitForTexts("心电图判读")
        assertTrue(records.texts().contains("上课记录"))
        records.clickRow("心电图判读")
        val toDetail = shadowOf(records).nextStartedActivity
        // The record list passes isRecord, which makes the detail show its lesson records.
        assertTrue(toDetail.getBooleanExtra("isRecord", false))

        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, toDetail).setup().get()
        assertTrue(detail.texts().containsAll(listOf("心电图判读", "春季", "必修", "2024-01-02")))
        assertTrue(detail.findViewById<LinearLayout>(R.id.ll_record_list).isShown)
        detail.findViewById<TextView>(R.id.tv_record).performClick()
        val toRecords = shadowOf(detail).nextStartedActivity
        assertEquals(CourseDetailRecordActivity::class.java.name, toRecords.component!!.className)

        val lessons = Robolectric.buildActivity(CourseDetailRecordActivity::class.java, toRecords).setup().get()
        lessons.waitForTexts("授课老师：王老师")
        // The lesson row shows its time, an ended state and a pending evaluation.
        assertTrue(lessons.texts().containsAll(listOf("上课时间：2024-03-01 14:00-16:00", "状态：已结束", "待评价")))
    }
}
