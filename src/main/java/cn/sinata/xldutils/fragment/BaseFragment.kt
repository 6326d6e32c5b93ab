/*
 * Two flags, viewCreated and firstVisible, are updated by view creation, by visible-hint changes
 * and by view destruction. checkFirstVisible fires onFirstVisibleToUser only when the view exists
 * and the hint is true, whichever of the two happens last. Destroying the view resets
 * firstVisible, so a recreated view loads again. The RequestHelper dialog goes to the host's
 * dialog when the host is a BaseActivity, and to a dialog owned by the fragment otherwise.
 */
package cn.sinata.xldutils.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.widget.ProgressDialog
import android.view.Window

/**
 * Inflates contentViewId() into rootView and calls onFirstVisibleToUser() once, the first time
 * the view exists while the fragment is visible to the user (lazy loading in view pagers).
 */
abstract class BaseFragment : Fragment(), RequestHelper {

    /**
     * rootView is set in onCreateView, and reading it before then throws.
     */
    lateinit var rootView: View

    private var viewCreated = false
    private var firstVisible = true
    private var progressDialog: ProgressDialog? = null

    abstract fun contentViewId(): Int

    abstract fun onFirstVisibleToUser()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(contentViewId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call covers a hint that became true before the view existed.
        viewCreated = true
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists this does nothing, and onViewCreated checks again later.
        checkFirstVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        // The flag is reset so that the next view created fires onFirstVisibleToUser again.
        firstVisible = true
    }

    @Suppress("DEPRECATION")
    private fun checkFirstVisible() {
        // Example: if the hint turns true and then the view is created, the call happens in
        // onViewCreated. If the view comes first and the hint follows, it happens in
        // setUserVisibleHint. Later hint changes on the same view cause no further call.
        if (viewCreated && userVisibleHint && firstVisible) {
            firstVisible = false
            onFirstVisibleToUser()
        }
    }

    override fun showDialog(msg: String, canCancel: Boolean) {
        // A detached fragment has no activity, so no dialog is shown.
        val activity = activity ?: return
        // Delegating keeps one dialog per screen, so the activity's finishWhenCancelDialog rule
        // applies to the fragment's requests too.
        if (activity is BaseActivity) {
            activity.showDialog(msg, canCancel)
            return
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
        }
        progressDialog?.apply {
            setMessage(msg)
            setCancelable(canCancel)
            if (!isShowing) show()
        }
    }

    /**
     * Both possible dialogs are closed, because the activity decides which one showDialog used.
     */
    override fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun errorToast(msg: String) {
        myToast(msg)
    }
}
