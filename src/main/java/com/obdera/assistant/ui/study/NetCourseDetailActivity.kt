/*
 * Shows the detail screen for one network course that arrives as a NetCourse in the launching
 * intent. initView fills the header, builds a two-page ViewPager with tabs (chapter list and
 * evaluations) and starts the favorite-state query. playVideo loads a chapter into the VideoView,
 * and this activity listens for play states: a pause or a completed playback sends the current
 * chapter's progress through saveProgress. getCollectionState and changeCollect share collectId so
 * that one request can toggle the favorite. Every request handler dismisses the loading dialog,
 * and a session-expired message clears the stored userId and sends the user to login.
 */
package com.obdera.assistant.ui.study

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isVideo
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener
import com.dueeeke.videoplayer.player.VideoView
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.InputDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class NetCourseDetailActivity :TransparentStatusBarActivity(), OnVideoViewStateChangeListener {

    /**
     * Read once from the intent; when true, initView hides the ll_bottom bar.
     */
    private val isBottomHide by lazy { intent.getBooleanExtra("isBottomHide", false) }

    /**
     * Built on the first tap of tv_evaluate and reused after that. onOk posts the comment for this
     * course, and on success it clears and closes the dialog and reloads evaluateFragment so the
     * new comment is listed.
     */
    private val inputDialog by lazy {
        InputDialog().apply {
            arguments = bundleOf("title" to "评论")
            setCallback(object : InputDialog.OnClickCallback{
                override fun onOk(comment: String) {
                    HttpManager.comment(this@NetCourseDetailActivity.data.id, comment)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@NetCourseDetailActivity) {
                            // Here `data` is the response body, which shadows the activity's
                            // course, so the course id above is reached through
                            // this@NetCourseDetailActivity.
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                this@NetCourseDetailActivity.myToast("评论成功")
                                // this@apply is the InputDialog, not the subscriber, so its text
                                // is cleared before it closes.
                                this@apply.clearContent()
                                this@apply.dismiss()
                                evaluateFragment.refreshData()
                                dismissDialog()
                            }

                            // A list-shaped result only closes the loading dialog; nothing is
                            // refreshed.
                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // session expired: clear login and go back to login
                                if (msg == "未登录或登录失效") {
                                    // The userId is removed first, then MainActivity and
                                    // LoginActivity are started in that order so login sits on
                                    // top, and the main activity held by the app, if any, is
                                    // finished.
                                    SPUtils.instance().remove("userId").apply()
                                    this@NetCourseDetailActivity.startActivity<MainActivity>()
                                    this@NetCourseDetailActivity.startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
                }
            })
        }
    }

    /**
     * This is an unchecked cast, so opening this screen without a NetCourse under "data" throws on
     * first access.
     */
    internal val data by lazy { intent.getSerializableExtra("data") as NetCourse }

    /**
     * Holds the id of the favorite record, or null/empty when the course is not a favorite.
     * getCollectionState sets it and changeCollect sends it back.
     */
    private var collectId: String? = null

    /**
     * This is internal and created once, so the same instance is both the pager page and the
     * target of refreshData after commenting.
     */
    internal val evaluateFragment by lazy { CourseEvaluateFragment.newInstance(data.id) }

    private val videoFragment by lazy { CourseVideoFragment.newInstance(data.id) }

    private val controller by lazy { StandardVideoController(this) }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_teacher).setOnClickListener {
            // The teacher lookup uses the course's staffId.
            HttpManager.teacherDetail(data.staffId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Teacher>(this) {
                override fun onSuccess(msg: String?, data: Teacher?) {
                    data?.apply {
                        // Inside this subscriber `data` is the Teacher, so the course's staffId is
                        // copied onto it before TeacherDetailActivity opens. A null body opens
                        // nothing but still dismisses the dialog.
                        staffId = this@NetCourseDetailActivity.data.staffId
                        this@NetCourseDetailActivity.startActivity<TeacherDetailActivity>("data" to data)
                    }
                    dismissDialog()
                }

                override fun onSuccess(code: Int, list: ArrayList<Teacher>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // session expired: clear login and go back to login
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_collect).setOnClickListener {
            // This shows the loading dialog before the toggle request; every callback of
            // changeCollect's subscriber dismisses it.
            showDialog("")
            changeCollect()
        }

        findViewById<TextView>(R.id.tv_evaluate).setOnClickListener {
            inputDialog.show(supportFragmentManager, "comment")
        }
    }

    override fun initView() {
        setTitle(data.name)
        findViewById<TextView>(R.id.tv_title).text = data.name
        if (isBottomHide) {
            findViewById<LinearLayout>(R.id.ll_bottom).gone()
        }
        // A null titleName becomes an empty string, so staffName "X" with no title shows "讲师：X "
        // with a trailing space.
        findViewById<TextView>(R.id.tv_teacher).text = String.format("讲师：%s %s", data.staffName, data.titleName ?: "" )
        findViewById<TextView>(R.id.tv_introduce).text = data.brief
        // Relative paths get HuachuangApp.path prepared in front, e.g. "/img/a.jpg" becomes path +
        // "/img/a.jpg". Anything starting with "http" is used as it is.
        findViewById<SimpleDraweeView>(R.id.iv_img).setImageURI(if (data.thumbImage.startsWith("http")) data.thumbImage else HuachuangApp.path + data.thumbImage)

        // The page order is fixed, with 0 the chapter list and 1 the evaluations, and it must
        // match the tab titles passed below.
        val list = ArrayList<Fragment>()
        list.add(videoFragment)
        list.add(evaluateFragment)
        findViewById<ViewPager>(R.id.view_pager).adapter = object :FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }

            // Not calling super keeps each page's fragment attached when it scrolls away, so both
            // pages keep their state.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // keep pages alive
            }
        }
        findViewById<SlidingTabLayout>(R.id.tabView).setViewPager(findViewById<ViewPager>(R.id.view_pager), arrayOf("课程目录", "课程评价"))

        // This registers the activity so onPlayStateChanged receives play-state changes from the
        // player.
        findViewById<VideoView>(R.id.player).addOnVideoViewStateChangeListener(this)
        getCollectionState()
    }

    /**
     * This is called from initView and again after every successful toggle, so the label always
     * reflects the server rather than a local flip.
     */
    internal fun getCollectionState() {
        HttpManager.isCollection(data.id)
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this){
                override fun onSuccess(data: JsonObject?) {
                    data?.run {
                        val jb = data["data"]
                        // The nested "data" field is JSON null when the course is not a favorite.
                        // Otherwise its "id" becomes collectId.
                        collectId = if (jb.isJsonNull) null else jb.asJsonObject.optString("id")
                        // An empty collectId shows "收藏"; a present one shows "取消收藏".
                        findViewById<TextView>(R.id.tv_collect).text = if (collectId.isNullOrEmpty()) "收藏" else "取消收藏"
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }


    private fun changeCollect() {
        // Passes the current collectId, null when not a favorite. On success the state is queried
        // again so collectId and the label update together.
        HttpManager.collect(data.id, collectId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    getCollectionState()
                    dismissDialog()
                }

                override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // session expired: clear login and go back to login
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * A url that fails isVideo only shows the cover image and leaves the player untouched.
     * Otherwise the cover is hidden, the previous stream is released, and a relative url is
     * prefixed like the thumbnail. progress is in seconds, so 90 seeks to 90000 ms.
     */
    fun playVideo(url: String, title: String, progress: Int = 0) {
        if (url.isVideo()) {
            findViewById<SimpleDraweeView>(R.id.iv_img).gone()
            findViewById<VideoView>(R.id.player).release()
            findViewById<VideoView>(R.id.player).setUrl((if (!url.startsWith("http")) HuachuangApp.path + url else url))
            controller.setTitle(title)
            findViewById<VideoView>(R.id.player).setVideoController(controller)
            findViewById<VideoView>(R.id.player).start()
            findViewById<VideoView>(R.id.player).skipPositionWhenPlay(progress*1000)
        } else {
            findViewById<SimpleDraweeView>(R.id.iv_img).visible()
        }
    }

    /**
     * This does nothing while videoFragment has no currentChapter. The start time is sent only
     * when the chapter has no process yet, and the finish time only when isDone is true. second is
     * the position in whole seconds.
     */
    private fun saveProgress(isDone: Boolean = false, second: Int) {
        Log.e("hxyy", "当前时长：$second")
        videoFragment.currentChapter?.apply {
            HttpManager.saveProgress(this@NetCourseDetailActivity.data.id,
                id,
                if (process == null) System.currentTimeMillis().toTime() else null,
                (if (isDone) System.currentTimeMillis().toTime() else null),  second, null, isDone)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@NetCourseDetailActivity){
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        Log.e("hx", "保存成功")
                        dismissDialog()
                    }

                    override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // session expired: clear login and go back to login
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            this@NetCourseDetailActivity.startActivity<MainActivity>()
                            this@NetCourseDetailActivity.startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        }
    }

    /**
     * Player states are not used; only play states are handled below.
     */
    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_PREPARED -> Log.e("mmp", "视频就绪：STATE_PREPARED")
            VideoView.STATE_PLAYING -> {
                Log.e("mmp", "视频开始：STATE_PLAYING")
                findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
            }
            VideoView.STATE_PAUSED -> {
                Log.e("mmp", "视频暂停：STATE_PLAYING")
                // The position in milliseconds is truncated to seconds, e.g. 65400 becomes 65, and
                // is saved as not done.
                saveProgress(second = (findViewById<VideoView>(R.id.player).currentPosition / 1000).toInt())
                findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
            }
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                Log.e("mmp", "视频播放完成：STATE_PLAYBACK_COMPLETED")
                // Completion saves the full duration in seconds with isDone true, so a finish time
                // is included.
                saveProgress(true, (findViewById<VideoView>(R.id.player).duration/1000).toInt())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses with the activity and continues in onResume.
        findViewById<VideoView>(R.id.player).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.player).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player once the screen is destroyed.
        findViewById<VideoView>(R.id.player).release()
    }

    override fun onBackPressed() {
        // When the player consumes the back press, for example to leave full screen, the activity
        // stays open.
        if (!findViewById<VideoView>(R.id.player).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun setContentView(): Int {
        // The base activity inflates this layout id.
        return R.layout.activity_net_course_detail
    }

}
