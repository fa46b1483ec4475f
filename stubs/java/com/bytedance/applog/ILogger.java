// Stand-in for AppLog's ILogger (the SDK is served by no registry).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable e);
}
