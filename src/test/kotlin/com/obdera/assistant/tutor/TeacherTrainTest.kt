/*
 * Tests teacher-training sign-up and approval. In sign-up, the records screen first starts a type
 * picker, and after its result starts the training picker itself. Each next call is therefore read
 * from the screen that started the activity. The form's two wheel dialogs are confirmed with their
 * default picks, and the photo picker's result is faked with a path to a file written to the
 * cache. The upload is awaited by counting stored files. Later steps check the list's status
 * filter, and check that another user's list does not hold the record. The store is queried by
 * certificate number.
 */
package com.obdera.assistant.tutor

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import cn.sinata.xldutils.activity.SelectPhotoDialog
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.ChooseTrainActivity
import com.obdera.assistant.ui.mine.JoinTrainActivity
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.mine.TeacherTrainActivity
import com.obdera.assistant.ui.mine.TeacherTrainCheckActivity
import com.obdera.assistant.ui.mine.TeacherTrainDetailActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TeacherTrainTest : AppTest() {

    /**
     * Finds a training record by certificate number, and first throws if none is stored.
     */
    private fun result(code: String) = store().list("teachertrainresult").first { it["code"].asString == code }

    /** J61: the teacher signs up for a training of a type, with pass and certificate date picked on their wheels, number and a score image. */
    @Test
    fun teacherSignsUpForTraining() {
        loginAs("teacher1")
        val records = start(TeacherTrainActivity::class.java, Intent().putExtra("title", "师资培训"))
        records.click("报名登记")
        // 报名登记 starts the type picker first.
        val types = records.next(ChooseCommonTypeActivity::class.java)
        types.waitFor("院内培训")
        types.click("院内培训")
        records.receive(types)
        // After the type result, the records screen itself starts the training picker, so next is
        // read from records again.
        val trains = records.next(ChooseTrainActivity::class.java)
        trains.waitFor("带教师资培训")
        trains.click("带教师资培训")
        val detail = trains.next(TeacherTrainDetailActivity::class.java)
        assertTrue(detail.texts().contains("年度:2024"))
        detail.click(R.id.tv_action)
        val join = detail.next(JoinTrainActivity::class.java)
        // Both wheel dialogs use tv_sure and are confirmed with their default values, so the
        // certificate date is checked only by pattern below.
        join.click(R.id.tv_is_pass)
        join.confirm(R.id.tv_sure)
        join.click(R.id.tv_time)
        join.confirm(R.id.tv_sure)
        join.enter(R.id.et_num, "ZS-001")
        // A 300-byte file in the app cache stands for the picked image.
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "score.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // The file count is taken before the upload so that the wait below can tell when the
        // upload lands.
        val uploads = store().files.size
        join.click(R.id.iv_file)
        // Hands the form the result of a photo-picker launch, with a path extra pointing at the
        // file written above.
        shadowOf(join).receiveResult(Intent(join, SelectPhotoDialog::class.java), Activity.RESULT_OK, Intent().putExtra("path", image.path))
        idleUntil { store().files.size > uploads }
        // The form is submitted only after the upload has reached the store.
        join.click(R.id.tv_action)
        join.confirm()
        waitToast("报名成功")
        val r = result("ZS-001")
        assertEquals("tt1", r["trainId"].asString)
        assertTrue(r["qualifiedFlag"].asBoolean)
        // The pattern takes year, month and day without zero padding, followed by the midnight
        // time.
        assertTrue(r["certificateDate"].asString.matches(Regex("\\d{4}-\\d+-\\d+ 00:00:00")))
        // attachScore holds the key under which the uploaded file was stored.
        assertTrue(store().files.containsKey(r["attachScore"].asString))
        assertEquals(11, r["status"].asInt)

        // the list's 状态 filter: 已通过 leaves the pending record out, 待审核 lists it
        val mine = start(TeacherTrainActivity::class.java, Intent().putExtra("title", "师资培训"))
        mine.waitFor("带教师资培训")
        // The cb_year checkbox is set so that the status options can be clicked, and it is set
        // again before each one.
        mine.findViewById<CheckBox>(R.id.cb_year).isChecked = true
        mine.click("已通过")
        // The list's empty text is 暂无数据, so this wait ends once the filtered reload is over.
        idleUntil { mine.layout(); mine.texts().contains("暂无数据") }
        assertFalse(mine.texts().contains("带教师资培训"))
        mine.findViewById<CheckBox>(R.id.cb_year).isChecked = true
        mine.click("待审核")
        mine.waitFor("带教师资培训")

        // another teacher's own list does not hold it
        loginAs("director1")
        val theirs = start(TeacherTrainActivity::class.java, Intent().putExtra("title", "师资培训"))
        idleUntil { theirs.layout(); theirs.texts().contains("暂无数据") }
        assertFalse(theirs.texts().contains("带教师资培训"))
    }

    /** J62: the base administrator opens a pending training record and agrees. */
    @Test
    fun adminApprovesTraining() {
        loginAs("teacher1")
        // Seeds a record for training tt1 as teacher1 with a null second argument, a date, a pass
        // flag and certificate number ZS-002.
        HttpManager.joinTeacherTrain("tt1", null, "2024-05-01", true, "ZS-002").blockingFirst()
        loginAs("admin1")
        val list = start(TeacherTrainCheckActivity::class.java, Intent().putExtra("title", "师资培训审核"))
        // The administrator's list is opened on pending records, where the seeded one shows.
        list.waitFor("带教师资培训")
        list.click("带教师资培训")
        val review = list.next(ReviewActivity::class.java)
        review.click(R.id.tv_agree)
        review.confirm()
        waitToast("审批成功！")
        assertEquals(2, result("ZS-002")["status"].asInt)
        // back on the list, 待审核 no longer holds it; 已审批 does
        idleUntil { review.isFinishing }
        list.receive(review)
        idleUntil { list.layout(); list.texts().contains("暂无数据") }
        assertFalse(list.texts().contains("带教师资培训"))
        // The 已审批 tab is clicked by its text and lists the record just approved.
        list.click("已审批")
        list.waitFor("带教师资培训")
    }
}
