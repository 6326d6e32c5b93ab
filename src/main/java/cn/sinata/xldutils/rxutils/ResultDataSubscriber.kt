/*
 * Turns a stream of ResultData responses into ResultDataCallbacks calls: onNext passes list, rows
 * or data to onSuccess, and onError turns any failure into a code and message, then may show an
 * error toast through the helper.
 */
package cn.sinata.xldutils.rxutils

import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.sysErr
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.HttpException

abstract class ResultDataSubscriber<T>(helper: RequestHelper?) : ResultSubscriber<ResultData<T>>(helper), ResultDataCallbacks<T> {

    override fun onNext(t: ResultData<T>) {
        // The list and rows checks are separate, so a response with list but no rows also reaches
        // the data branch below.
        if (t.list != null) {
            onSuccess(t.total, t.list!!)
        }
        if (t.rows != null) {
            onSuccess(t.total, t.rows!!)
        } else {
            if (t.success) {
                if(t.msg==null){
                    t.msg = ""
                }
                onSuccess(t.msg!!, t.data)
            } else {
                // A non-success response goes through the same error path, with code -1.
                onError(ResultException(-1, t.msg))
            }
        }

    }

    override fun onError(t: Throwable) {
        super.onError(t)
        sysErr(t.message)
        t.printStackTrace()
        // These defaults apply to any other throwable; only ResultException supplies its own code.
        var errMsg = Error.REQUEST_ERROR
        var code = -1
        when (t) {
            is JsonSyntaxException -> errMsg = Error.PARSER_ERROR
            is ConnectException -> errMsg = Error.NET_ERROR
            is SocketTimeoutException -> errMsg = Error.NET_ERROR
            is HttpException -> errMsg = Error.SERVER_ERROR
            is ResultException -> {
                code = t.code
                if (t.message != null) {
                    errMsg = t.message!!
                }
            }
        }
        onError(code, errMsg)
    }

    open fun onError(code: Int, msg: String) {
        // This exact message shows a toast even when isShowToast returns false.
        if (msg == "未登录或登录失效") {
            _showToast("登录已失效，请重新登录")
        } else {
            if (isShowToast() && msg.trim().isNotEmpty()) {
                _showToast(msg)
            }
        }
    }

    private fun _showToast(msg: String) {
        helper?.errorToast(msg)
    }

    open fun isShowToast(): Boolean {
        return true
    }


}
