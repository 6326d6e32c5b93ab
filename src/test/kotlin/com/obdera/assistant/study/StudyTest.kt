/*
 * Covers the study tab, the online course detail and the teacher pages. Tests start from
 * MainActivity, or from NetCourseDetailActivity built with a NetCourse parsed by Gson from the
 * store's "course" list. They follow started intents by hand. Enrolment, progress, comments and
 * favourites are checked on screen and in the store lists coursemember, courseprocess and
 * coursecollection. The first-run StudyGuide is stepped through, and its completion is read back
 * from SPUtils under "study".
 */
package com.obdera.assistant.study

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.dueeeke.videoplayer.player.VideoView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.dialog.InputDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.dialog.guide.StudyGuide
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.texts
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.study.NetCourseDetailActivity
import com.obdera.assistant.ui.study.StudyFragment
import com.obdera.assistant.ui.study.TeacherDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * TALL lets clickRow and rowWithText find list rows laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class StudyTest : AppTest() {

    /** J15: the Study tab's guide leads to the hot courses; a course not yet joined asks to enrol first. */
    @Test
    fun studyTabEnrolsInAHotCourseAndATeacherPageOpensIt() {
        loginAs("student2")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 1 of the bottom tab bar is the study tab.
        main.findViewById<CommonTabLayout>(R.id.tab_bar).getChildAt(1).performClick()
        val studyTab = main.supportFragmentManager.fragments.first { it is StudyFragment }
        val study = studyTab.requireView()
        // The teacher names come from the server, so the study view is awaited until they show.
        study.waitForTexts("王老师", "赵主任")

        // The guide is a fragment tagged "study" on the main activity's manager.
        val guide = main.supportFragmentManager.findFragmentByTag("study") as StudyGuide
        // The first "next" moves the study list to the hot courses, where 内科学基础 appears.
        guide.requireView().findViewById<TextView>(R.id.tv_next).performClick()
        study.waitForTexts("内科学基础")
        // The second "next" closes the guide. After an idle, SPUtils holds "study" as true, which
        // marks the guide as seen.
        guide.requireView().findViewById<TextView>(R.id.tv_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SPUtils.instance().getBoolean("study"))

        main.clickRow("内科学基础")
        // student2 has not joined nc1, so the tap shows the "tip" dialog. That dialog lives in the
        // study fragment's child manager, not the activity's.
        idleUntil { studyTab.childFragmentManager.findFragmentByTag("tip") != null }
        val tip = studyTab.childFragmentManager.findFragmentByTag("tip") as TipDialog
        assertEquals("是否报名该课程？", tip.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        // Confirming enrols the student, toasts 报名成功, opens the course detail and adds a
        // coursemember row for nc1 and s2.
        tip.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "报名成功" }
        assertEquals(NetCourseDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(TestServer.server.store().list("coursemember").any { it["courseId"].asString == "nc1" && it["userId"].asString == "s2" })

        // teacher page: the enrolled course now opens straight away
        study.findViewById<SlidingTabLayout>(R.id.tab_bar).currentTab = 0
        // The idle lets the teacher rows lay out again after the tab switch, so they take the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        study.rowWithText("王老师").performClick()
        val toTeacher = shadowOf(main).nextStartedActivity
        assertEquals(TeacherDetailActivity::class.java.name, toTeacher.component!!.className)
        val teacher = Robolectric.buildActivity(TeacherDetailActivity::class.java, toTeacher).setup().get()
        teacher.waitForTexts("内科学基础")
        // Now that student2 is enrolled, the course row opens the detail straight away, with nc1
        // in "data".
        teacher.clickRow("内科学基础")
        idleUntil { shadowOf(teacher).peekNextStartedActivity() != null }
        assertEquals("nc1", (shadowOf(teacher).nextStartedActivity.getSerializableExtra("data") as NetCourse).id)

        // a teacher without an account of his own opens too
        study.rowWithText("孙医生").performClick()
        // This teacher's page also builds and shows his name.
        Robolectric.buildActivity(TeacherDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().waitForTexts("孙医生")
    }

    /** J16: a chapter's video plays to the end and is saved as learnt; a comment and the favourite are kept. */
    @Test
    fun courseChapterPlaysAndProgressCommentAndFavouriteAreSaved() {
        loginAs("student1")
        val store = TestServer.server.store()
        // The detail needs a NetCourse in "data", so the first stored course record is parsed into
        // one.
        val course = Gson().fromJson(store.list("course").first(), NetCourse::class.java)
        val detail = Robolectric.buildActivity(NetCourseDetailActivity::class.java, Intent().putExtra("data", course)).setup().get()
        // 未学习 marks the chapter as not yet learnt, and 收藏 means the course is not a favourite yet.
        detail.waitForTexts("第一章 绪论", "未学习", "收藏")
        // The lecturer label ends with a space, and the text must match exactly.
        assertTrue(detail.texts().contains("讲师：王老师 "))

        detail.clickRow("第一章 绪论")
        // Playback has started when the play icon is GONE, which is what detailPlaying checks.
        idleUntil { detailPlaying(detail) }
        // The looper clock is moved on 61 seconds. After that a completed courseprocess record for
        // ch1 is expected, with minutes 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        idleUntil { store.list("courseprocess").any { it["chapterId"].asString == "ch1" && it["completed"].asBoolean } }
        assertEquals(60, store.list("courseprocess").first()["minutes"].asInt)

        detail.findViewById<TextView>(R.id.tv_evaluate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An OK on the empty "comment" dialog only toasts 请填写评论. A typed comment is then sent with
        // the same button.
        val input = detail.supportFragmentManager.findFragmentByTag("comment") as InputDialog
        input.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast())
        input.requireView().findViewById<EditText>(R.id.et_input).setText("讲得很清楚")
        input.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "评论成功" }
        // Switching to the 课程评价 tab lists the new comment.
        detail.viewWithText("课程评价").performClick()
        detail.waitForTexts("讲得很清楚")

        // The favourite button toggles. The first tap shows 取消收藏 and stores exactly one
        // coursecollection row for nc1 and s1. The second tap shows 收藏 again.
        detail.findViewById<TextView>(R.id.tv_collect).performClick()
        idleUntil { detail.findViewById<TextView>(R.id.tv_collect).text == "取消收藏" }
        assertEquals(1, store.list("coursecollection").count { it["courseId"].asString == "nc1" && it["userId"].asString == "s1" })
        detail.findViewById<TextView>(R.id.tv_collect).performClick()
        idleUntil { detail.findViewById<TextView>(R.id.tv_collect).text == "收藏" }
    }

    /**
     * Playback is read from the play icon being GONE.
     */
    private fun detailPlaying(detail: NetCourseDetailActivity) =
        detail.findViewById<android.view.View>(R.id.iv_play).visibility == android.view.View.GONE

    /** J16: the lecturer's name opens the teacher page. */
    @Test
    fun lecturerNameOpensTheTeacherPage() {
        loginAs("student1")
        val course = Gson().fromJson(TestServer.server.store().list("course").first(), NetCourse::class.java)
        val detail = Robolectric.buildActivity(NetCourseDetailActivity::class.java, Intent().putExtra("data", course)).setup().get()
        // The lecturer name starts the teacher page with a Teacher in "data", whose name and
        // staffId t1 are checked.
        detail.findViewById<TextView>(R.id.tv_teacher).performClick()
        idleUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val teacher = shadowOf(detail).nextStartedActivity.getSerializableExtra("data") as Teacher
        assertEquals("王老师", teacher.teacherName)
        assertEquals("t1", teacher.staffId)
    }
}
