package com.obdera.assistant.teaching

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obdera.assistant.idleUntil
import com.obdera.assistant.texts
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts [cls] as its caller does, with [intent]'s extras. */
fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

/** A copy of [i] as Android hands it between activities (extras written to a parcel and read back). */
fun parceled(i: Intent?): Intent? {
    if (i == null) return null
    val p = android.os.Parcel.obtain()
    i.writeToParcel(p, 0)
    p.setDataPosition(0)
    return Intent.CREATOR.createFromParcel(p).also { p.recycle() }
}

/** The screen this one started next, built with (a parcelled copy of) the intent it was started with. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> Activity.next(): T {
    val i = parceled(shadowOf(this).nextStartedActivity) ?: error("nothing started from ${javaClass.simpleName}")
    return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
}

/** Hands the result [picker] set back to this screen, as Android does when the picker finishes. */
fun Activity.receiveFrom(picker: Activity) {
    shadowOf(this).receiveResult(picker.intent, shadowOf(picker).resultCode, parceled(shadowOf(picker).resultIntent))
}

/** The RecyclerView of the list [id] (a SwipeRefreshRecyclerLayout or a RecyclerView), laid out with its rows bound. */
fun View.rows(id: Int): RecyclerView {
    val v = findViewById<View>(id)
    val rv = if (v is RecyclerView) v else (v as ViewGroup).getChildAt(0) as RecyclerView
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 6000)
    return rv
}

/** The texts of the rows of the list [id] as they are bound now. */
fun Activity.rowTexts(id: Int): List<String> = window.decorView.rows(id).texts()

/** Clicks row [position] of the list [id], once rows are there. */
fun View.clickRow(id: Int, position: Int) {
    idleUntil { (rows(id).adapter?.itemCount ?: 0) > position }
    rows(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

fun Activity.clickRow(id: Int, position: Int) = window.decorView.clickRow(id, position)

/** The dialog shown under [tag]. */
fun Activity.dialog(tag: String): DialogFragment {
    idleUntil { (this as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) != null }
    return (this as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
}

fun DialogFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Runs the main looper until a toast with [text] is shown. */
fun awaitToast(text: String) = idleUntil { ShadowToast.showedToast(text) }

/** Button [i] on the right of the screen's title bar. */
fun Activity.rightButton(i: Int = 0): TextView = (this as cn.sinata.xldutils.activity.TitleActivity).titleBar.getRightButton(i)!!
