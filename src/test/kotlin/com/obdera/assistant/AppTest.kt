package com.obdera.assistant

import com.facebook.soloader.SoLoader
import com.obdera.assistant.uitls.userInfo
import org.junit.Before
import org.junit.BeforeClass

/**
 * Base of the app's tests. Fresco's native loader is told it runs in a test before the Application starts. Each test
 * gets a freshly seeded server, and the app's process-wide state (HuachuangApp's companion, the user info) starts as a
 * new process would have it.
 */
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun noNativeLibraries() {
            SoLoader.setInTestMode()
        }
    }

    @Before
    fun newProcess() {
        TestServer.restart()
        HuachuangApp.wsClient?.close()
        HuachuangApp.wsClient = null
        HuachuangApp.staffId = ""
        HuachuangApp.sectionId = ""
        HuachuangApp.studentId = ""
        HuachuangApp.currentSectionId = ""
        HuachuangApp.name = ""
        HuachuangApp.img = ""
        HuachuangApp.path = ""
        HuachuangApp.role = ""
        HuachuangApp.isStudent = false
        HuachuangApp.chatActivity = null
        HuachuangApp.msgActivity = null
        HuachuangApp.mainActivity = null
        userInfo = null
    }
}
