package cn.sinata.xldutils.rxutils;

import java.util.ArrayList;

/**
 * The two success callbacks of ResultDataSubscriber. Declared in Java so that overrides may
 * write the message and data as nullable or not (String / String?, T / T?, ArrayList / ArrayList?).
 */
public interface ResultDataCallbacks<T> {
    void onSuccess(int total, ArrayList<T> list);

    void onSuccess(String msg, T data);
}
