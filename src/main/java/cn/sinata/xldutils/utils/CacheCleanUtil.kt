/*
 * The code covers the app's internal cache directory and, when there is one, the external cache
 * directory. folderSize walks each tree adding up file lengths, and deleteDir walks it deleting
 * children before their parents. formatSize turns the byte total into text.
 */
package cn.sinata.xldutils.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

object CacheCleanUtil {

    // Size of the internal and external cache directories, formatted (e.g. "1.25MB").
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        return formatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        context.externalCacheDir?.let { deleteDir(it) }
    }

    private fun folderSize(file: File): Long {
        var size = 0L
        // listFiles() gives null for a missing or unreadable directory, and such a directory
        // counts as 0 bytes.
        file.listFiles()?.forEach {
            size += if (it.isDirectory) folderSize(it) else it.length()
        }
        return size
    }

    // Deletes the directory's contents; the directory itself stays.
    private fun deleteDir(dir: File) {
        dir.listFiles()?.forEach {
            // The contents go first because File.delete() fails on a non-empty directory.
            if (it.isDirectory) deleteDir(it)
            it.delete()
        }
    }

    private fun formatSize(size: Double): String {
        val kb = size / 1024
        // Below 1024 bytes the result is "0K". Example: 1,310,720 bytes gives kb 1280, then mb
        // 1.25, which prints as "1.25MB".
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
    }
}
