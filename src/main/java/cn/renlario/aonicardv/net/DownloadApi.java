/*
 * Retrofit call that GETs any absolute URL and streams the ResponseBody rather than buffering it
 * whole, delivered as an Rx Observable.
 */
package cn.renlario.aonicardv.net;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    /**
     * 下载文件
     *
     * @param url 文件URL
     * @return rx对象
     */
    @Streaming
    @GET
    rx.Observable<ResponseBody> download(@Url String url);
}
