// Stand-in for JCore (cn.jiguang.dy.Protocol): plain stand-in, no push service.
// The app reads mContext as a global Context; JPushInterface.init sets it to the application context.
package cn.jiguang.dy;

import android.content.Context;

public class Protocol {
    public static Context mContext;
}
