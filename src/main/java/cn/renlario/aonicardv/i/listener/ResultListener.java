/*
 * Callback interface reporting success without data, or failure with a message string.
 */
package cn.renlario.aonicardv.i.listener;

public interface ResultListener {

    /**
     * 成功
     */
    void onSuccess();
    /**
     * 失败
     */
    void onFail(String result);
}
