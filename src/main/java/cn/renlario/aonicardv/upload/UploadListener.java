/*
 * Rx string subscriber that also receives upload progress and completion from UploadThread.
 */
package cn.renlario.aonicardv.upload;

import rx.Subscriber;

public abstract class UploadListener extends Subscriber<String>{
    @Override
    public abstract void onError(Throwable e);

    public abstract void onProgress(long current, long total);
    public abstract void onUploadComplete();

}
