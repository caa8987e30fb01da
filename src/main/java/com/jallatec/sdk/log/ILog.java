/*
 * Logging sink with one method per level, each taking a tag and message.
 */
package com.jallatec.sdk.log;

/**
 * 日志打印接口
 */
public interface ILog {

    public void v(String tag, String msg);

    public void d(String tag, String msg);

    public void i(String tag, String msg);

    public void w(String tag, String msg);

    public void e(String tag, String msg);

}
