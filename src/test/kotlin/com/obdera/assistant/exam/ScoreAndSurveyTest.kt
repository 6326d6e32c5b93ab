package com.obdera.assistant.exam

import android.widget.LinearLayout
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.MyScoreActivity
import com.obdera.assistant.ui.work.AskPaperActivity
import com.obdera.assistant.ui.work.DoAskPaperActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoreAndSurveyTest : AppTest() {

    @Test
    fun studentSeesTheirCourseExamScores() {
        loginAs("student1")
        val scores = Robolectric.buildActivity(MyScoreActivity::class.java).setup().get()
        idleUntil { scores.texts().contains("心电图判读") }
    }

}
