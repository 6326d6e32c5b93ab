package cn.sinata.xldutils.rxutils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Base of the request subscribers. Written in Java so that subclasses may override
 * onError with a Throwable or a Throwable? parameter.
 * An error closes the helper's request dialog.
 */
public abstract class ResultSubscriber<T> extends DisposableSubscriber<T> {

    private final RequestHelper helper;

    public ResultSubscriber(RequestHelper helper) {
        this.helper = helper;
    }

    public RequestHelper getHelper() {
        return helper;
    }

    @Override
    public void onError(Throwable t) {
        if (helper != null) {
            helper.dismissDialog();
        }
    }

    @Override
    public void onComplete() {
    }
}
