package com.obdera.assistant

import com.facebook.soloader.SoLoader
import org.junit.BeforeClass

/** Base of the app's tests: Fresco's native loader is told it runs in a test before the Application starts. */
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun noNativeLibraries() {
            SoLoader.setInTestMode()
        }
    }
}
