/*
 * Tests the news tab and the news detail as student1 against TestServer. The first test reaches
 * the list through MainActivity's tab bar and NewsFragment's inner category tabs. The other two
 * build NewsDetailActivity directly, with a News parsed by Gson from the store's "infos" record in
 * the same "data" extra the list passes. Storage permissions are granted before a detail opens, so
 * attachment taps run with them held. What an attachment tap opens is read from the intent the
 * detail records as started.
 */
package com.obdera.assistant.study

import android.Manifest
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.ui.news.NewsDetailActivity
import com.obdera.assistant.ui.news.NewsFragment
import com.obdera.assistant.network.entity.News
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * TALL keeps the banner, tabs and rows all laid out, so their texts count as shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class NewsTest : AppTest() {

    /** J13: the News tab shows the banner and one list per category; a row opens the detail. */
    @Test
    fun newsTabListsEachCategoryAndOpensTheDetail() {
        loginAs("student1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.findViewById<CommonTabLayout>(R.id.tab_bar).getChildAt(2)).performClick()
        // A notice title is awaited because the lists fill from the server only as the looper
        // runs.
        main.waitForTexts("2024年住培结业考核通知")
        assertTrue(main.texts().containsAll(listOf("通知公告", "培训动态", "新学员入院须知")))
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // NewsFragment is found among the main activity's fragments. Its view holds the banner and
        // the category tabs.
        val news = main.supportFragmentManager.fragments.first { it is NewsFragment }.requireView()
        // The banner's first child is its ViewPager, and its adapter is expected to hold 3 pages.
        assertEquals(3, (news.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager).adapter!!.count)

        // Selecting inner tab 1 loads that category's list, which holds 内科开展教学查房观摩.
        news.findViewById<SlidingTabLayout>(R.id.tabView).currentTab = 1
        main.waitForTexts("内科开展教学查房观摩")
        // The main pager stays on page 2, the news page, after the inner tab changes.
        assertEquals(2, pager.currentItem)

        // A row tap starts NewsDetailActivity directly, with the tapped News in "data". Its id n2
        // shows the right row was used.
        main.clickRow("内科开展教学查房观摩")
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, started.component!!.className)
        assertEquals("n2", (started.getSerializableExtra("data") as News).id)
    }

    /** J14: the detail shows the article, counts the read once loaded, and offers its attachments. */
    @Test
    fun newsDetailCountsTheReadAndOffersTheAttachment() {
        // The read count, the author line and the attachment are all checked on the stored record
        // n1.
        loginAs("student1")
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // n1 is the store's live object, so reading clickCount from it later shows the server's
        // update.
        val n1 = TestServer.server.store().list("infos").first { it["id"].asString == "n1" }
        val clicks = n1["clickCount"].asInt
        // Gson builds the same News object the list would put in the intent.
        val news = com.google.gson.Gson().fromJson(n1, News::class.java)
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java,
            Intent().putExtra("data", news)).setup().get()
        // The attachment name shows once the attachment list has loaded.
        detail.waitForTexts("培训指南.txt")
        // The author line is 作者：, then the author, two spaces, and the publish time.
        assertTrue(detail.texts().contains("作者：教育处  2024-01-02 08:00"))

        val web = detail.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView loads no page, so onPageFinished is called by hand. The detail
        // counts the read from there.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        // The count must reach exactly one more than before the detail opened.
        idleUntil { n1["clickCount"].asInt == clicks + 1 }

        // The last child of ll_content is the attachment entry.
        detail.findViewById<LinearLayout>(R.id.ll_content).let { it.getChildAt(it.childCount - 1) }.performClick()
        // The "download" dialog appears only after the main looper runs, so it is awaited.
        idleUntil { detail.supportFragmentManager.findFragmentByTag("download") != null }
        val tip = detail.supportFragmentManager.findFragmentByTag("download") as TipDialog
        assertEquals("是否下载该文件？", tip.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        // Confirming starts an ACTION_VIEW intent whose data ends with the attachment's stored
        // path.
        tip.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        val view = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.data.toString().endsWith("upload/seed/guide.txt"))
    }

    /** J14: a pdf attachment opens the preview instead of the download question. */
    @Test
    fun pdfAttachmentOpensThePreview() {
        // A pdf attachment takes the preview path instead of the download question.
        loginAs("student1")
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val store = TestServer.server.store()
        // deepCopy keeps the seeded attachment unchanged. The copy gets a new id, belongs to n3
        // and has a .pdf name and path.
        val attach = store.list("infoattach").first().deepCopy()
        attach.addProperty("id", "ia9"); attach.addProperty("infoId", "n3")
        attach.addProperty("name", "须知.pdf"); attach.addProperty("path", "upload/seed/rules.pdf")
        // It is added to the live list, so the server returns it among n3's attachments.
        store.list("infoattach").add(attach)
        val news = com.google.gson.Gson().fromJson(store.list("infos").first { it["id"].asString == "n3" }, News::class.java)
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("data", news)).setup().get()
        detail.waitForTexts("须知.pdf")
        detail.findViewById<LinearLayout>(R.id.ll_content).let { it.getChildAt(it.childCount - 1) }.performClick()
        // The tap is handled after the looper runs, so the started activity is peeked at until it
        // appears.
        idleUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(PreViewActivity::class.java.name, preview.component!!.className)
        // The preview is started with type 2 and a url that ends with the pdf's path.
        assertEquals(2, preview.getIntExtra("type", 0))
        assertTrue(preview.getStringExtra("url")!!.endsWith("upload/seed/rules.pdf"))
    }
}
