/*
 * onCreate starts exactly one flow: a capture, a pick, or a list that leads to one of those. Each
 * flow ends in a startActivityForResult call. captureUri is the state that capture() and
 * onActivityResult share, and it is saved and restored across recreation. A camera permission
 * request loops back into capture() once granted. Every ending path goes through finish(), with
 * RESULT_OK only when copyToFile produced a path.
 */
package cn.sinata.xldutils.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Picks a picture (camera or gallery) or, with "useFile", any file, and returns it as a local
 * file path in the "path" extra. The "type" extra ("capture", "image", "file") skips the choice.
 * Cancelling returns RESULT_CANCELED.
 */
class SelectPhotoDialog : Activity() {

    companion object {
        private const val REQUEST_CAPTURE = 1
        private const val REQUEST_PICK = 2
        private const val REQUEST_CAMERA_PERMISSION = 3
    }

    private var captureUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // After recreation the earlier request is still running, so only the capture uri is
            // restored and nothing new is started.
            captureUri = savedInstanceState.getParcelable("captureUri")
            return
        }
        when (intent.getStringExtra("type")) {
            "capture" -> capture()
            "image" -> pick("image/*")
            "file" -> pick("*/*")
            else -> showChoice()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("captureUri", captureUri)
    }

    private fun showChoice() {
        val useFile = intent.getBooleanExtra("useFile", false)
        val names = if (useFile) arrayOf("拍照", "从相册选择", "选择文件") else arrayOf("拍照", "从相册选择")
        // The item index picks the flow: 0 captures, 1 picks an image, and 2 (shown only with
        // useFile) picks any file. Dismissing the list finishes with the default RESULT_CANCELED.
        AlertDialog.Builder(this)
            .setItems(names) { _, which ->
                when (which) {
                    0 -> capture()
                    1 -> pick("image/*")
                    else -> pick("*/*")
                }
            }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun capture() {
        // Below API 23 the permission is granted at install time. Otherwise it is requested first,
        // and capture() runs again from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            return
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // The MediaStore row gives the camera an output uri. If insert returns null,
        // onActivityResult finds no uri and the screen closes without a path.
        captureUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    private fun pick(mime: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = mime
        // CATEGORY_OPENABLE limits the picker to content that openInputStream can read, which
        // copyToFile depends on.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_PICK)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array means the request was interrupted. That case and a denial
        // both close the screen.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For a capture, the picture is read back from the uri passed as EXTRA_OUTPUT. For a pick,
        // the returned data uri is used.
        val uri = if (requestCode == REQUEST_CAPTURE) captureUri else data?.data
        val path = if (resultCode == RESULT_OK && uri != null) copyToFile(uri) else null
        if (path != null) {
            setResult(RESULT_OK, Intent().putExtra("path", path))
        } else {
            // On cancel or failure, the empty MediaStore row made for a capture is removed. After
            // a pick, captureUri is null and nothing is deleted.
            captureUri?.let { contentResolver.delete(it, null, null) }
        }
        finish()
    }

    // Copies the picked content into the app's cache under its display name.
    private fun copyToFile(uri: Uri): String? {
        // A file: uri already names a local path, so it is returned without copying.
        if (uri.scheme == "file") return uri.path
        var name = "${System.currentTimeMillis()}"
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Only the last path segment of the display name is kept. An empty name, "." or ".."
            // falls back to the timestamp, so the copy stays inside cacheDir/select. Example:
            // "a/b.jpg" becomes "b.jpg".
            if (it.moveToFirst() && !it.isNull(0)) File(it.getString(0)).name.takeIf { n -> n.isNotEmpty() && n != "." && n != ".." }?.let { n -> name = n }
        }
        val dir = File(cacheDir, "select")
        dir.mkdirs()
        // An earlier copy with the same name is overwritten.
        val file = File(dir, name)
        // A null stream gives a null path, which onActivityResult handles like a cancel.
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { i -> file.outputStream().use { o -> i.copyTo(o) } }
        return file.absolutePath
    }
}
