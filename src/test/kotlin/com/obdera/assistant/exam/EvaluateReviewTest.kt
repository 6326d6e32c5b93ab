/*
 * Runs a student's monthly evaluation of a teacher and its review. The first test fills in the
 * evaluation through nested pickers, then submits it from the 已评价 tab and checks the stored
 * scores. The second test submits directly through HttpManager, so it does not rely on the first
 * test's screens. A director must then give a reason before refusing, approves instead, and the
 * record se1 records the opinion and the approver.
 */
package com.obdera.assistant.exam

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.chuxiong.EvaluateApprovalDetailActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateApprovalActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateListActivity
import com.obdera.assistant.ui.mine.EvaluateActivity
import com.obdera.assistant.ui.mine.EvaluateDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EvaluateReviewTest : AppTest() {

    /**
     * Reads se1 from the store on every call, so each assertion sees the record's current state;
     * it throws if se1 is missing.
     */
    private fun se1() = TestServer.server.store().list("studentevaluate").first { it["id"].asString == "se1" }

    @Test
    fun studentWritesMonthlyEvaluationAndSubmitsItForReview() {
        loginAs("student1")
        // MoreMenusActivity: EvalType_StudentMonth
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherEvaluateListActivity::class.java)
            .putExtra("title", "月度评价").putExtra("type", "EvalType_StudentMonth")
        // The intent carries the title and type extras that the more-menus entry gives this list.
        val list = Robolectric.buildActivity(TeacherEvaluateListActivity::class.java, intent).setup().get()
        list.clickText("王老师")
        // The detail is opened for a result from the list and the evaluation form for a result
        // from the detail; each hands its result back only after its lambda ends.
        list.pick(EvaluateDetailActivity::class.java) { detail ->
            detail.findViewById<TextView>(R.id.tv_action).performClick()
            detail.pick(EvaluateActivity::class.java) {
                // Options arrive from the server, so the first option is chosen only once all
                // three are shown.
                idleUntil { it.findViewById<LinearLayout>(R.id.ll_option).childCount == 3 }
                it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
                it.findViewById<TextView>(R.id.tv_next).performClick()
                it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
                it.findViewById<TextView>(R.id.tv_next).performClick()
                it.pressDialog("commit")
                toastShown("评价成功")
            }
        }
        idleUntil { list.window.decorView.viewWithText("王老师") == null }   // 未评价: only what is still to give
        list.clickText("已评价")
        idleUntil { !list.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        // Clicking 未上报 asks for confirmation in a dialog tagged "commit" on the list itself.
        list.clickText("未上报")
        list.pressDialog("commit")
        toastShown("提交成功")
        idleUntil { list.window.decorView.viewWithText("已上报") != null }
        assertEquals(11, se1()["status"].asInt)
        assertEquals("100", se1()["score"].asString)
        assertEquals("100", se1()["totalScore"].asString)   // the review's 总分
    }

    @Test
    fun directorApprovesSubmittedEvaluation_refusalNeedsReason() {
        loginAs("student1")
        // blockingFirst waits for the server's answer, so the record is submitted before the
        // director logs in.
        HttpManager.commitTeacherEvaluate("se1", "sec1", "EvalType_StudentMonth").blockingFirst()
        loginAs("director1")
        // The approval screen must receive the menu code unchanged as its "type" extra.
        assertEquals("EvalType_StudentCheckOutApproval",
            openMenu("EvalType_StudentCheckOutApproval").next(TeacherEvaluateApprovalActivity::class.java).intent.getStringExtra("type"))
        val list = openMenu("EvalType_StudentMonthApproval").next(TeacherEvaluateApprovalActivity::class.java)
        list.clickText("王老师")
        list.pick(EvaluateApprovalDetailActivity::class.java) { detail ->
            detail.findViewById<TextView>(R.id.tv_refuse).performClick()
            toastShown("请填写拒绝原因")
            detail.findViewById<EditText>(R.id.et_reason).setText("评价客观")
            detail.findViewById<TextView>(R.id.tv_agree).performClick()
            detail.pressDialog("agree")
            toastShown("审批成功！")
        }
        assertEquals(2, se1()["status"].asInt)
        assertEquals("评价客观", se1()["opinion"].asString)
        // The approver's name comes from the logged-in director.
        assertEquals("赵主任", se1()["approvalName"].asString)
        idleUntil { list.window.decorView.viewWithText("王老师") == null }
    }
}
