/*
 * onNext forwards each item straight to onSuccess. onError first lets ResultSubscriber close the
 * dialog, then maps the exception type to one of the Error messages and shows it through the
 * helper.
 */
package cn.sinata.xldutils.rxutils;

import com.google.gson.JsonSyntaxException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import retrofit2.HttpException;

/**
 * Hands the whole response body to onSuccess, unwrapped. An error closes the dialog and shows
 * the kind of failure through the helper.
 */
public abstract class ResultCommonSubscriber<T> extends ResultSubscriber<T> {

    public ResultCommonSubscriber() {
        // With no helper, an error is only printed, and no dialog is closed and no toast is shown.
        this(null);
    }

    public ResultCommonSubscriber(RequestHelper helper) {
        super(helper);
    }

    public abstract void onSuccess(T data);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        t.printStackTrace();
        // Example: a timeout gives NET_ERROR, and a Retrofit non-2xx response gives SERVER_ERROR.
        // A ResultException or any other type keeps REQUEST_ERROR, and its own message is not
        // used.
        String msg = Error.REQUEST_ERROR;
        if (t instanceof JsonSyntaxException) {
            msg = Error.PARSER_ERROR;
        } else if (t instanceof ConnectException || t instanceof SocketTimeoutException) {
            msg = Error.NET_ERROR;
        } else if (t instanceof HttpException) {
            msg = Error.SERVER_ERROR;
        }
        if (getHelper() != null) {
            getHelper().errorToast(msg);
        }
    }
}
