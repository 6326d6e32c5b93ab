// Stand-in for Flutter embedding (io.flutter): plain stand-in, no Dart engine.
// Keeps each channel's handler; call() hands a method call to it as the Dart side would (test/debug hook).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented(); else handler.onMethodCall(new MethodCall(method, arguments), result);
    }
}
