/*
 * Callback interface receiving one integer progress value through onProgress.
 */
package cn.renlario.aonicardv.i.listener;

public interface ProgressListener {
    /**
     * 进度
     */
    void onProgress(int progress);
}
