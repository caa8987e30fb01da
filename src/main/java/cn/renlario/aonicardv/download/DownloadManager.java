/*
 * Singleton that configures a Retrofit-based download client and starts downloads into local
 * folders. Callers set a base URL and optionally a Network, then call build(), which creates the
 * client and the DownloadApi. download() needs both, so it must come after build(). download()
 * splits the save path into a directory and a file name, creates the directory, and hands the
 * response to a DownloadSubscriber that writes it. getLocalPath maps a remote path and a type to a
 * file under downloadRoot.
 */
package cn.renlario.aonicardv.download;

import android.net.Network;
import android.text.TextUtils;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.net.DownloadApi;
import cn.renlario.aonicardv.net.RetrofitFactory;
import cn.renlario.aonicardv.util.FileUtil;
import cn.renlario.aonicardv.util.Logger;

import rx.Subscription;

import java.io.File;

public class DownloadManager {

    private static DownloadManager instance;
    private DownloadApi apiService;
    /**
     * One builder is kept and reused by every build() call.
     */
    private RetrofitFactory.ClientBuilder builder = new RetrofitFactory.ClientBuilder();
    private RetrofitFactory client;
    public String baseUrl;
    private Network network;
    /**
     * Evaluated once when the class loads, from MyApplication's instance; the DCIM, REC and EVENT
     * paths below are built from it.
     */
    public static final String downloadRoot = FileUtil.getStorageRoot(MyApplication.getInstance())+"/acmecam/download";
    public static String dcimPath = downloadRoot + "/DCIM";
    public static String recPath = downloadRoot + "/REC";
    public static String eventPath = downloadRoot + "/EVENT";


    /**
     * The subscriber writes to saveDir + fileName with no separator added, so saveDir must end
     * with "/", which download() ensures.
     */
    private Subscription startDownload(String url, String saveDir, String fileName, DownloadCallback callback) {
        return client.subscribe(apiService.download(url), new DownloadSubscriber(saveDir, fileName, callback,MyApplication.getInstance()));
    }

    private DownloadApi createApiService() {
        return client.getRetrofit().create(DownloadApi.class);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Null or empty URLs are ignored and the earlier value is kept; the value takes effect only at
     * the next build(), and the shared instance is returned for chaining.
     */
    public DownloadManager setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
        return instance;
    }

    /**
     * Returns null for an empty URL; savePath must not be null. Example: "/a/b/c.mp4" gives dir
     * "/a/b/" and fileName "c.mp4", while a path with no slash gives an empty dir and the whole
     * path as the file name.
     */
    public Subscription download(String url, String savePath, DownloadCallback callback) {
        if (TextUtils.isEmpty(url))
            return null;
        String dir = savePath.substring(0, savePath.lastIndexOf("/") + 1);
        String fileName = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.length());
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdirs();
        return startDownload(url, dir, fileName, callback);
    }


    /**
     * @param type 0 for DCIM, 1 for REC, 2 for EVENT
     */
    public String getLocalPath(int type, String remoteFullPath) {
        // Returns an empty string for empty input, input without a slash, or a type other than 0,
        // 1 or 2; otherwise only the last path segment is kept, so "A/REC/x.mp4" with type 1 ends
        // in the REC folder plus "/x.mp4".
        if (TextUtils.isEmpty(remoteFullPath) || !remoteFullPath.contains("/")) {
            return "";
        }
        String[] split = remoteFullPath.split("/");
        String dir;
        if (type == 0) {
            dir = downloadRoot + "/" + "/DCIM";
        } else if (type == 2) {
            dir = downloadRoot + "/" + "/EVENT";
        } else if (type == 1) {
            dir = downloadRoot + "/" + "/REC";
        } else {
            return "";
        }
        // The folder is created here so the caller can write to the returned path directly.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        Logger.logError("-------getDownloadPathByRemotePath---------","--type----:"+type+"-----dir-------:"+dir+"/"+split[split.length - 1]);
        return dir+"/"+split[split.length - 1];
    }
    /**
     * A null network is ignored; like setBaseUrl it only applies after build().
     */
    public DownloadManager setNetwork(Network network) {
        if (network != null) {
            this.network = network;
        }
        return instance;
    }

    /**
     * Must run after setBaseUrl/setNetwork and before download(); calling it again replaces the
     * client and API service used by later downloads.
     */
    public void build() {
        builder.baseUrl(baseUrl);
        builder.bindNetwork(network);
        client = builder.build();
        apiService = createApiService();
    }

}
