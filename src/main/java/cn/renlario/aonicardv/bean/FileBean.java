/*
 * Mutable record of one media file's path, creation time, download stage and thumbnail-cache flag;
 * the public fields and the matching accessors reach the same state.
 */
package cn.renlario.aonicardv.bean;

//文件实体类：相册与记录仪文件的公共字段
public class FileBean {
    public String path;             // 文件路径
    public String fileCreateTime;   // 文件创建时间
    public int downloadStatus;      // 0 未下载，1 等待下载，2 下载中，3 已下载
    public boolean loadStatus;      // 缩略图已缓存

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Any int is stored; nothing here limits it to the four documented stages.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(boolean loadStatus) {
        this.loadStatus = loadStatus;
    }
}
