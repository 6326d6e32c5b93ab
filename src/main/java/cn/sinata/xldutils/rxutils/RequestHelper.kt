package cn.sinata.xldutils.rxutils

/**
 * The screen a request belongs to (BaseActivity, BaseFragment): shows and closes the request
 * dialog and shows error messages.
 */
interface RequestHelper {
    fun showDialog(msg: String = "加载中...", canCancel: Boolean = true)
    fun dismissDialog()
    fun errorToast(msg: String)
}
