/*
 * Base activity that inflates a layout supplied by the subclass and restyles the inherited title
 * bar as transparent with a back icon. It enables an immersive status bar, then calls initView and
 * initClick.
 */
package cn.sinata.xldutils.activity

import android.os.Bundle
import android.os.Environment
import cn.sinata.xldutils.R
import cn.sinata.xldutils.utils.SPUtils
import com.github.zackratos.ultimatebar.UltimateBar
import java.io.File
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource

/**
 *  透明状态栏
 */
abstract class TransparentStatusBarActivity : TitleActivity() {

    /**
     * Read from SPUtils on first access and cached for the activity's lifetime.
     */
    val userid: Int by lazy {
        SPUtils.instance().getInt("userId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setContentView())

        titleBar.setTitleColor(R.color.textColor)
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.setBackgroundColorResource(R.color.transparent)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)

        UltimateBar.with(this)
            .create()
            .immersionBar()
        // Runs after the content view and bars are set, so subclasses can look up views.
        initView()
        initClick()
    }


    /**
     * Layout resource id inflated in onCreate.
     */
    abstract fun setContentView(): Int

    abstract fun initView()

    abstract fun initClick()

    protected val path: String
        get() {
            // mkdirs runs on every read of this property.
            val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
            File(path).mkdirs()
            return path
        }

}
