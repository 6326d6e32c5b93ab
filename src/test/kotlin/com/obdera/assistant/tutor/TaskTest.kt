/*
 * Tests the tutor-task flow, in which each task makes one result record per student. The publish
 * and submit helpers seed a task and a submission over HTTP, and each helper switches the login to
 * the user it acts for. So a test has to log in again for the role whose screens it opens next.
 * The tests fill the add-task form through its validation toasts, review a submission, and submit
 * as a student. The store is checked through result, which finds a record by task name.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.work.AddTaskActivity
import com.obdera.assistant.ui.work.CheckTasksActivity
import com.obdera.assistant.ui.work.ChooseStudentActivity
import com.obdera.assistant.ui.work.CommitTaskActivity
import com.obdera.assistant.ui.work.MyTaskActivity
import com.obdera.assistant.ui.work.TaskDetailActivity
import com.obdera.assistant.ui.work.TaskReviewActivity
import com.obdera.assistant.ui.work.TaskTypeActivity
import com.obdera.assistant.ui.work.TutorTaskDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskTest : AppTest() {

    /**
     * Pairs the list activity with its title intent, and callers start it with first and second.
     */
    private fun tasks() = CheckTasksActivity::class.java to Intent().putExtra("title", "导师任务")

    /**
     * Finds the result record for a task name, and first throws if publish or the add screen made
     * none.
     */
    private fun result(name: String) = store().list("tutortaskresult").first { it["taskName"].asString == name }

    /** A task the tutor gave student1, as the add-task screen sends it. */
    private fun publish(name: String) {
        // Publishing needs the tutor role, so the helper logs in and switches to r3 itself.
        loginAs("teacher1", "r3", "tutor")
        HttpManager.createTask(name, "d_TutorTaskType_1", "读完第一章", "2024-01-01", "2030-12-31",
            arrayListOf(Student(studentId = "stu1", studentName = "张三"))).blockingFirst()
    }

    /**
     * Submits as student1 with the text 已读完 and a null third argument. It has to run after
     * publish, because it reads the result id from the store.
     */
    private fun submit(name: String) {
        loginAs("student1")
        HttpManager.commitTask(result(name)["id"].asString, "已读完", null).blockingFirst()
    }

    /** J51: the tutor adds a task of a type for a student; it is listed as published and the student gets it. */
    @Test
    fun tutorPublishesTask() {
        loginAs("teacher1", "r3", "tutor")
        val list = start(tasks().first, tasks().second)
        list.click("添加")
        val add = list.next(AddTaskActivity::class.java)
        add.click(R.id.tv_action)
        // On a blank form the task name is the first field checked.
        assertEquals("请填写任务名称", toast())
        add.enter(R.id.et_name, "读书笔记")
        add.click(R.id.tv_type)
        val types = add.next(TaskTypeActivity::class.java)
        // The wait on 病例分析 only shows that the type list has loaded, and a different type, 读书报告,
        // is clicked.
        types.waitFor("病例分析")
        types.click("读书报告")
        add.receive(types)
        add.enter(R.id.tv_start_time, "2024-01-01")
        add.enter(R.id.tv_end_time, "2030-12-31")
        add.enter(R.id.et_description, "读完第一章")
        add.click(R.id.tv_action)
        // Once the name, type, dates and description are filled, the receiving student is the next
        // field checked.
        assertEquals("请选择接收学生", toast())
        add.click(R.id.tv_student)
        val students = add.next(ChooseStudentActivity::class.java)
        students.waitFor("张三")
        students.click("张三")
        // The student picker returns its selection only after 确定 is pressed.
        students.click("确定")
        add.receive(students)
        add.click(R.id.tv_action)
        add.confirm()
        waitToast("任务添加成功")
        // The list shows the new task only after it gets the add screen's result.
        list.receive(add)
        list.waitFor("读书笔记")
        val r = result("读书笔记")
        assertEquals("stu1", r["studentId"].asString)
        // The type name stored with the result is the one picked, not the name waited on earlier.
        assertEquals("读书报告", r["typeName"].asString)
    }

    /** J52: the tutor opens a published task, picks the student's submission and approves it; a refusal needs a reason. */
    @Test
    fun tutorReviewsSubmission() {
        publish("病例分析一")
        submit("病例分析一")
        // submit left the login as student1, so the tutor role is set again before the list opens.
        loginAs("teacher1", "r3", "tutor")
        val list = start(tasks().first, tasks().second)
        list.waitFor("病例分析一")
        list.click("病例分析一")
        val detail = list.next(TutorTaskDetailActivity::class.java)
        detail.waitFor("张三")
        detail.click("张三")
        val review = detail.next(TaskReviewActivity::class.java)
        // The submitted text shows once the review screen has loaded the submission.
        review.waitFor("已读完")
        review.click(R.id.tv_refuse)
        assertEquals("请填写拒绝原因", toast())
        // The reason typed after the refused attempt is stored as the approval opinion, as the
        // last assertion checks.
        review.enter(R.id.et_reason, "很好")
        review.click(R.id.tv_agree)
        review.confirm()
        waitToast("审批成功！")
        // After approval, the result's status is expected to be 2.
        assertEquals(2, result("病例分析一")["status"].asInt)
        assertEquals("很好", result("病例分析一")["opinion"].asString)
    }

    /** J53: the student opens a task to submit, writes what was done and submits it for review. */
    @Test
    fun studentSubmitsTask() {
        publish("读书报告二")
        loginAs("student1")
        // The student's task list is started with no extras.
        val list = start(MyTaskActivity::class.java)
        list.waitFor("读书报告二")
        list.click("读书报告二")
        val detail = list.next(TaskDetailActivity::class.java)
        detail.click(R.id.tv_action)
        val commit = detail.next(CommitTaskActivity::class.java)
        commit.click(R.id.tv_action)
        assertEquals("请填写完成情况", toast())
        commit.enter(R.id.et_content, "已完成报告")
        commit.click(R.id.tv_action)
        waitToast("提交成功")
        // The commit screen closes itself after a successful submit, and the test waits for that
        // before reading the store.
        idleUntil { commit.isFinishing }
        // A submitted result is expected to have status 11, with the typed text in doneResult.
        assertEquals(11, result("读书报告二")["status"].asInt)
        assertEquals("已完成报告", result("读书报告二")["doneResult"].asString)
    }
}
