package com.obdera.assistant.exam

import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.tutor.layout
import com.obdera.assistant.ui.mine.AddExamActivity
import com.obdera.assistant.ui.mine.ArrangeExamActivity
import com.obdera.assistant.ui.mine.CheckTypeActivity
import com.obdera.assistant.ui.mine.EndingCheckActivity
import com.obdera.assistant.ui.mine.EndingCheckDetailActivity
import com.obdera.assistant.ui.mine.ExamPlanDetailActivity
import com.obdera.assistant.ui.mine.ExamRankActivity
import com.obdera.assistant.ui.mine.PaperListActivity
import com.obdera.assistant.ui.mine.ScoreDetailActivity
import com.obdera.assistant.ui.mine.StudentScoreListActivity
import com.obdera.assistant.ui.mine.OnlineExamActivity
import com.obdera.assistant.ui.work.ChooseStudentActivity
import com.obdera.assistant.useServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArrangeAndScoresTest : AppTest() {

    /** J69: 添加 → a paper, name, pass line, start and end time → 确定 → the new plan is listed. */
    @Test
    fun teacherArrangesAnExam() {
        loginAs("teacher1")
        val plans = Robolectric.buildActivity(ArrangeExamActivity::class.java).setup().get()
        plans.clickText("添加")
        plans.pick(AddExamActivity::class.java) { add ->
            add.findViewById<TextView>(R.id.tv_paper).performClick()
            add.pick(PaperListActivity::class.java) { it.clickText("内科出科理论考试") }
            add.findViewById<TextView>(R.id.et_name).text = "内科补考"
            add.findViewById<TextView>(R.id.et_pass_line).text = "60"
            for (id in listOf(R.id.tv_start_time, R.id.tv_end_time)) {
                add.findViewById<TextView>(id).performClick()
                add.pressDialog("start", R.id.tv_sure)
            }
            add.findViewById<TextView>(R.id.tv_student).performClick()
            add.pick(ChooseStudentActivity::class.java) { it.clickText("张三", part = true); it.clickText("确定") }
            add.findViewById<TextView>(R.id.tv_action).performClick()
            add.pressDialog("add")
        }
        idleUntil { plans.layout(); plans.window.decorView.viewWithText("内科补考") != null }
        assertEquals("v1", TestServer.server.store().list("examplan").first()["volumeId"].asString)
        // the student it names finds it under 在线考试
        loginAs("student1")
        val exams = Robolectric.buildActivity(OnlineExamActivity::class.java).setup().get()
        idleUntil { exams.layout(); exams.window.decorView.viewWithText("内科补考") != null }
    }

    @Test
    fun teacherOpensAPlanItsRatesAndRanking() {
        loginAs("teacher1")
        val plans = Robolectric.buildActivity(ArrangeExamActivity::class.java).setup().get()
        // a load-more that fails leaves the page where it was, so the next one asks for page 2 again
        HuachuangApp.baseUrl = "http://127.0.0.1:1/"
        plans.lvList.onRefreshListener.onLoadMore()
        idleUntil { plans.page == 1 }
        useServer()
        plans.clickText("2024年内科出科考试")
        val detail = plans.next(ExamPlanDetailActivity::class.java)
        assertEquals("内科出科理论考试", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        idleUntil { detail.findViewById<TextView>(R.id.tv_pass).text.endsWith("%") }
        detail.findViewById<TextView>(R.id.tv_rank).performClick()
        val rank = detail.next(ExamRankActivity::class.java)
        assertEquals("p1", rank.intent.getStringExtra("id"))
    }

    @Test
    fun studentLooksUpTheirHospitalAssessmentScore() {
        loginAs("student1")
        val types = openMenu("Assessment").next(CheckTypeActivity::class.java)
        types.findViewById<TextView>(R.id.tv_hospital).performClick()
        val list = types.next(StudentScoreListActivity::class.java)
        assertEquals("医院考核", list.title.toString())
        list.clickText("张三", part = true)
        val detail = list.next(ScoreDetailActivity::class.java)
        idleUntil { detail.window.decorView.viewWithText("85", part = true) != null }
        // 国家考核 rows show their exam date; 模拟考试 says in its list what its detail says
        types.findViewById<TextView>(R.id.tv_country).performClick()
        val country = types.next(StudentScoreListActivity::class.java)
        idleUntil { country.window.decorView.viewWithText("2024-05-20") != null }
        types.findViewById<TextView>(R.id.tv_simulated).performClick()
        val simulated = types.next(StudentScoreListActivity::class.java)
        simulated.clickText("合格")
        assertEquals("合格", simulated.next(ScoreDetailActivity::class.java).findViewById<TextView>(R.id.tv_status).text.toString())
        // 结业考核 lists the student's own rows only
        loginAs("student2")
        types.findViewById<TextView>(R.id.tv_check_out_hospital).performClick()
        val graduation = types.next(StudentScoreListActivity::class.java)
        idleUntil { graduation.window.decorView.viewWithText("李四", part = true) != null }
        assertNull(graduation.window.decorView.viewWithText("张三", part = true))
    }

    @Test
    fun graduationRecordsOpenTheirDetail() {
        loginAs("admin1")
        val list = Robolectric.buildActivity(EndingCheckActivity::class.java).setup().get()
        list.clickText("175")
        val detail = list.next(EndingCheckDetailActivity::class.java)
        assertEquals("175", detail.findViewById<TextView>(R.id.tv_score_total).text.toString())
    }
}
