/*
 * Robolectric tests of the main screen's home and mine tabs for each role, logged in through
 * mainAs and checked against records in TestServer's store. Expected counts, names and years are
 * computed from that same store, so they follow the seed instead of being fixed in the test. Each
 * test starts from freshInstall, taps views with performClick, and checks what the screen shows,
 * which activity was started and with what extras, or what was written to the store. The one test
 * that writes favourites removes them in a finally block, so the next test starts from the seeded
 * state.
 */
package com.obdera.assistant.account

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.*
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.chuxiong.WebViewActivity
import com.obdera.assistant.ui.mine.MoreMenusActivity
import com.obdera.assistant.ui.mine.TurnStudentSearchActivity
import com.obdera.assistant.ui.mine.YearStatisticListActivity
import com.obdera.assistant.ui.work.TutorListActivity
import com.obdera.assistant.ui.work.WorkFragment
import com.obdera.assistant.ui.work.WorkListActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Before
    fun fresh() = freshInstall()

    /**
     * Returns the current text of a TextView as a String. If the id is not in the current layout,
     * findViewById returns null and the call throws.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun j11_eachRolesCardsShowTheServersNumbersAndOpenTheirScreens() {
        val store = TestServer.server.store()
        // Every seeded student record. The teacher's and the admin's counters are expected to show
        // its size.
        val students = store.list("student")

        val student = mainAs("student1")
        // A student's first home screen carries the guide fragment tagged guide.
        assertNotNull(student.supportFragmentManager.findFragmentByTag("guide"))
        // The student's teacher field shows the name from teacher1's account, read from the store
        // rather than written out here.
        idleUntil { student.text(R.id.tv_teacher) == account("teacher1").get("name").asString }
        assertEquals("张三", student.text(R.id.tv_name))
        student.findViewById<View>(R.id.tv_teacher).performClick()
        student.started(TutorListActivity::class.java)
        student.findViewById<View>(R.id.doctor).performClick()
        // Tapping doctor switches to WorkFragment, which must then have a frameAnimation. The call
        // to first throws if no WorkFragment is attached.
        assertNotNull((student.supportFragmentManager.fragments.first { it is WorkFragment } as WorkFragment).frameAnimation)

        val teacher = mainAs("teacher1")
        idleUntil { teacher.text(R.id.tv_teacher) == students.size.toString() }
        teacher.findViewById<View>(R.id.cl_card_1).performClick()
        teacher.started(WorkListActivity::class.java)

        val director = mainAs("director1")
        // The distinct start years of the sec1 students, sorted ascending, so years[0] is the
        // earliest and years[2] the latest.
        val years = students.filter { it.get("sectionId").asString == "sec1" }.map { it.get("startYear").asString }.distinct().sorted()
        assertEquals(3, years.size)   // one card per grade year of the section's students
        // The third title shows the latest year followed by 级:, so for example 2022 would read
        // "2022级:".
        idleUntil { director.text(R.id.tv_title_3) == "${years[2]}级:" }
        // The director's counter shows only the students of section sec1, not all students.
        assertEquals(students.count { it.get("sectionId").asString == "sec1" }.toString(), director.text(R.id.tv_teacher))
        // zip pairs the three cards with the years in order, so the first card must open the
        // search for the earliest year and the third card for the latest. Because the default is
        // 0, a missing year extra fails the check.
        for ((card, year) in listOf(R.id.tv_check_work, R.id.tv_more_card_2, R.id.tv_unevaluate).zip(years)) {
            director.findViewById<View>(card).performClick()
            assertEquals(year.toInt(), director.started(TurnStudentSearchActivity::class.java).getIntExtra("year", 0))
        }

        val admin = mainAs("admin1")
        idleUntil { admin.text(R.id.tv_uncheck_work_count) == students.size.toString() }
        admin.findViewById<View>(R.id.cl_card_1).performClick()
        // The default of -1 makes the check fail if the type extra is missing.
        assertEquals(0, admin.started(YearStatisticListActivity::class.java).getIntExtra("type", -1))
    }

    @Test
    fun j11_eachRoleSeesOnlyItsOwnBlocks() {
        val student = mainAs("student1")
        assertTrue(student.findViewById<View>(R.id.tv_checking_in).isShown)
        // No visible text on the student's screen contains 审核.
        assertFalse("审核" in student.texts())
        val manager = mainAs("manager1")
        // These four blocks must all be shown for the manager, and the work-check block and the
        // student group must both be hidden.
        val own = listOf(R.id.cl_leave_check, R.id.cl_lesson_change_check, R.id.cl_turn_change_check, R.id.cl_leave_hospital_check)
        assertTrue(own.all { manager.findViewById<View>(it).isShown })
        assertFalse(manager.findViewById<View>(R.id.cl_work_check).isShown || manager.findViewById<View>(R.id.gp_student).isShown)
    }

    @Test
    fun j11_theWorkGuideGoesThroughToTheEnd() {
        val main = mainAs("teacher1")
        val guide = main.dialog("guide")
        val next = guide.requireView().findViewById<TextView>(R.id.tv_next)
        // Four taps on tv_next reach the last page, whose hint text is checked. The fifth tap
        // closes the guide.
        repeat(4) { next.performClick() }
        assertTrue(guide.requireView().texts().contains("点击“资讯”查看医院的新闻和通知"))
        next.performClick()
        settle()
        assertNull(main.supportFragmentManager.findFragmentByTag("guide"))
        // Finishing the guide stores the boolean work as true in SPUtils.
        assertTrue(SPUtils.instance().getBoolean("work"))
    }

    @Test
    fun j12_favouritesAreArrangedInMoreMenusAndAWebMenuOpensWithTheToken() {
        val main = mainAs("student1")
        // Tab 3 opens the mine fragment. Its grid lists nine menus, and the last one, at row 8,
        // opens MoreMenusActivity for a result.
        main.tab(3)
        val grid = main.findViewById<RecyclerView>(R.id.lv_menu)
        idleUntil { grid.adapter!!.itemCount == 9 }
        assertNotNull(main.supportFragmentManager.findFragmentByTag("mine"))
        grid.row(8).performClick()
        val (request, more) = main.openedForResult(MoreMenusActivity::class.java)
        val groups = more.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_menu).mRecyclerView
        idleUntil { groups.adapter!!.itemCount == 4 }   // favourites header + 3 groups
        try {
            // The right title button is tapped twice. The first tap starts editing, and the second
            // submits, which is what produces the 提交成功 toast.
            more.titleBar.getRightButton(0)!!.performClick()
            val other = groups.row(3).findViewById<RecyclerView>(R.id.rv_menu)
            other.row(0).findViewById<View>(R.id.btn_add).performClick()
            // All favourite slots are taken, so adding a menu from the last group is refused with
            // the at-most-eight toast.
            assertEquals("最多八个哦！", ShadowToast.getTextOfLatestToast())
            val favourites = groups.row(0).findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_menu).mRecyclerView
            // Removing the first favourite frees a slot, so the same add then goes through.
            favourites.row(0).findViewById<View>(R.id.btn_add).performClick()
            other.row(0).findViewById<View>(R.id.btn_add).performClick()
            more.titleBar.getRightButton(0)!!.performClick()
            awaitToast("提交成功")
            // After a successful submit, MoreMenusActivity returns result code 101.
            assertEquals(101, shadowOf(more).resultCode)
            val saved = TestServer.server.store().list("appfunctionfavorite").filter { it.get("userId").asString == "s1" }
            // Sorted by sequence, the saved list no longer holds the removed first favourite and
            // ends with fn90. That is still eight entries.
            assertEquals(listOf("fn2", "fn3", "fn4", "fn5", "fn6", "fn7", "fn8", "fn90"), saved.sortedBy { it.get("sequence").asInt }.map { it.get("functionId").asString })

            main.takeResult(request, more)
            // When main takes the result it reloads the grid. Row 7 then reads 培训须知, and tapping
            // it opens a web menu.
            idleUntil { grid.adapter!!.itemCount == 9 && grid.row(7).findViewById<TextView>(R.id.tvName).text.toString() == "培训须知" }
            grid.row(7).performClick()
            val web = main.opened(WebViewActivity::class.java)
            val page = shadowOf(web.findViewById<WebView>(R.id.webView))
            assertTrue(page.lastLoadedUrl.endsWith("/account/getUserAgreement"))
            // The page's Authorization header is "Bearer " followed by the userId saved in
            // SPUtils.
            assertEquals("Bearer " + SPUtils.instance().getString("userId"), page.lastAdditionalHttpHeaders["Authorization"])
        } finally {
            // Runs even when an assertion fails, so s1 has no saved favourites left for later
            // tests.
            TestServer.server.store().list("appfunctionfavorite").removeIf { it.get("userId").asString == "s1" }
        }
    }
}
