/*
 * Top-level helpers cover Gson member lookups, time parsing and formatting, file-name and phone
 * checks, hashing and encoding, and screen width. Each @JvmName form gives Java callers a plain
 * static function beside the Kotlin extension.
 */
package cn.sinata.xldutils.utils

import android.util.Base64
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// ---- Gson JsonObject helpers: a missing or JSON-null member gives the default. ----

fun JsonObject.optString(key: String): String {
    // asString throws for an object or array member; only a missing or JSON-null member gets the
    // default.
    val e = get(key)
    return if (e == null || e.isJsonNull) "" else e.asString
}

fun JsonObject.optBoolean(key: String): Boolean {
    val e = get(key)
    return if (e == null || e.isJsonNull) false else e.asBoolean
}

/**
 * A non-numeric string member throws NumberFormatException instead of giving 0.
 */
fun JsonObject.optInt(key: String): Int {
    val e = get(key)
    return if (e == null || e.isJsonNull) 0 else e.asInt
}

fun JsonObject.optDouble(key: String, default: Double): Double {
    val e = get(key)
    return if (e == null || e.isJsonNull) default else e.asDouble
}

fun JsonObject.optJsonObj(key: String): JsonObject {
    val e = get(key)
    // Any member that is not an object, JSON null included, gives a new empty JsonObject that is
    // not attached to this one.
    return if (e != null && e.isJsonObject) e.asJsonObject else JsonObject()
}

// ---- time ----

// Milliseconds of the text in the given pattern; 0 when the text does not match.
fun String.parserTime(format: String = "yyyy-MM-dd HH:mm:ss"): Long {
    return try {
        // Locale.CHINA fixes the pattern's text fields, and the device's default time zone is
        // used. A mismatch throws ParseException, which is turned into 0.
        SimpleDateFormat(format, Locale.CHINA).parse(this)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }
}

// Top-level form: parserTime(text, format); a null text gives 0.
@JvmName("parserTimeOf")
fun parserTime(text: String?, format: String): Long = text?.parserTime(format) ?: 0L

/**
 * Unlike parserTime, a mismatch here throws ParseException instead of giving 0.
 */
fun parserDate(text: String, format: String): Date = SimpleDateFormat(format, Locale.CHINA).parse(text)!!

fun Long.toTime(format: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(format, Locale.CHINA).format(Date(this))

@JvmName("toTimeOf")
fun toTime(time: Long, format: String): String = time.toTime(format)

fun Long.toWeek(): String {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes this array from 0 to 6.
    return arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[c.get(Calendar.DAY_OF_WEEK) - 1]
}

// "Time ago" text for a past moment in milliseconds.
fun interval(time: Long): String {
    // diff is in seconds. A time in the future gives a negative diff and lands in the first
    // branch. Example: 7,200 s is 2 hours, and 30 days or more shows the day as yyyy-MM-dd.
    val diff = (System.currentTimeMillis() - time) / 1000
    return when {
        diff < 60 -> "刚刚"
        diff < 3600 -> "${diff / 60}分钟前"
        diff < 86400 -> "${diff / 3600}小时前"
        diff < 86400 * 30 -> "${diff / 86400}天前"
        else -> time.toTime("yyyy-MM-dd")
    }
}

// ---- strings ----

private val IMAGE_ENDS = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")
private val VIDEO_ENDS = arrayOf(".mp4", ".3gp", ".avi", ".mov", ".rmvb", ".flv", ".mkv", ".wmv", ".m3u8")

// Case-sensitive ending match (callers rely on "a.JPG" not being an image).
fun String.isImage(): Boolean = IMAGE_ENDS.any { endsWith(it) }

@JvmName("isImageName")
fun isImage(name: String): Boolean = name.isImage()

fun String.isVideo(): Boolean = VIDEO_ENDS.any { endsWith(it) }

@JvmName("isVideoName")
fun isVideo(name: String): Boolean = name.isVideo()

// Mainland mobile number: 11 digits starting with 1.
fun String.isValidPhone(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

@JvmName("isValidPhoneNumber")
fun isValidPhone(phone: String): Boolean = phone.isValidPhone()

fun md5(s: String): String {
    // Kotlin's toByteArray() encodes the string as UTF-8.
    val bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray())
    val sb = StringBuilder()
    for (b in bytes) {
        // The mask turns each signed byte into 0 to 255, so -1 prints as "ff". The 16 bytes give
        // 32 lowercase hex characters.
        sb.append(String.format("%02x", b.toInt() and 0xff))
    }
    return sb.toString()
}

/**
 * NO_WRAP keeps the output on a single line, without the line breaks that Base64 adds by default.
 */
fun String.base64(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)

// ---- screen ----

fun Fragment.screenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * Reading resources from a fragment that is not attached throws, because they come from its host.
 */
@JvmName("screenWidthOf")
fun screenWidth(fragment: Fragment): Int = fragment.screenWidth()
