package cn.sinata.xldutils

import cn.sinata.xldutils.application.BaseApplication
import java.io.File

object xldUtils {
    // Directory for pictures taken by the app (camera output).
    var PICDIR: String = ""

    fun initFilePath() {
        val app = BaseApplication.instance
        val root = app.getExternalFilesDir(null) ?: app.filesDir
        val dir = File(root, "pic")
        dir.mkdirs()
        PICDIR = dir.absolutePath
    }
}
