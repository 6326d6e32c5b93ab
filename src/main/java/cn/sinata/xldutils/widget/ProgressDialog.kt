/*
 * Shows a progress bar and a message in a dialog inflated from R.layout.progress_dialog. Text
 * passed to setMessage before onCreate is kept in mMessage and applied once the views are found,
 * so setMessage works before or after the dialog is created. setIndeterminate only takes effect
 * after onCreate.
 */
package cn.sinata.xldutils.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import cn.sinata.xldutils.R
import cn.sinata.xldutils.visible

class ProgressDialog : Dialog {
    var mProgressBar: ProgressBar? = null
    var mMessageView: TextView? = null
    private var mMessage: CharSequence = "加载中..."

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context?, theme: Int) : super(context, theme) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_dialog)
        mProgressBar = findViewById(R.id.mProgressBar)
        mMessageView = findViewById(R.id.mMessageView)
        setMessage(mMessage)
    }

    fun setIndeterminate(indeterminate: Boolean){
        mProgressBar?.apply {
            setIndeterminate(indeterminate)
        }
    }

    /**
     * Before onCreate, this only stores the text. Afterwards it writes the text and shows the view
     * unless the text equals the default message. Nothing here hides the view again.
     */
    fun setMessage(message: CharSequence){
        if (mMessageView == null){
            mMessage = message
        }else{
            mMessageView?.apply {
                text = message
                if (message != "加载中...") {
                    visible()
                }
            }
        }
    }
}
