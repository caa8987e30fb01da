/*
 * Turns a flat list of photos or of videos into album entries ready for display. Each static
 * builder walks its input once: the first item creates one AlbumBean with that item's date and
 * position 0, and every later item is appended to that same album's list. The result is therefore
 * empty, for null or empty input, or holds exactly one album. Only one of the two media lists is
 * set on a built album, and the other stays null.
 */
package cn.renlario.aonicardv.bean;

import java.util.ArrayList;
import java.util.List;

//分类相册信息实体类
//此处分两种，图片和视频，
public class AlbumBean extends ResponseResultBean {
    /**
     * Copied from the first item only, so later items with other dates do not change it.
     */
    private String date;
    /**
     * Index in the input list of the item that opened the album; both builders always store 0
     * here.
     */
    private int position;
    private List<VideoBean> videoBeanList;//视频列表
    private List<PhotoBean> photoBeanList;//图片列表

    /**
     * 将图片数据归入一个相册，相册日期取第一张图片的日期
     * @param photoBeans
     * @return List<AlbumBean>
     * 形成可以用于展示的数据格式
     */
    public static List<AlbumBean> getClassifyAlbumBeanByPhotoBean(List<PhotoBean> photoBeans) {
        List<AlbumBean> albumBeanList = new ArrayList<>();
        // Null input gives an empty list rather than null, so callers can iterate the result
        // without a null check.
        if (photoBeans == null) {
            return albumBeanList;
        }

        boolean isFirst = true;
        for (int i = 0; i < photoBeans.size(); i++) {
            // isFirst stays true only for index 0, so exactly one album is ever created.
            if (i != 0) {
                isFirst = false;
            }

            if (isFirst) { // 第一项新建相册
                //初始化集合赋值
                List<PhotoBean> classifyAlbumBeanList = new ArrayList<>();

                classifyAlbumBeanList.add(photoBeans.get(i));
                AlbumBean classifyAlbumBean = new AlbumBean();
                classifyAlbumBean.setDate(photoBeans.get(i).getDate());
                // Only the photo list is set; getVideoBeanList() on this album returns null.
                classifyAlbumBean.setPhotoBeanList(classifyAlbumBeanList);
                classifyAlbumBean.setPosition(i);

                albumBeanList.add(classifyAlbumBean);
            } else {
                // Appends every later photo to album 0 whatever its date; this relies on the
                // mutable ArrayList created above being the album's own list.
                albumBeanList.get(0).getPhotoBeanList().add(photoBeans.get(i));
            }
        }
        return albumBeanList;
    }
    /**
     * 将视频数据归入一个相册，相册日期取第一个视频的日期
     * @param videoBeans
     * @return List<AlbumBean>
     * 形成可以用于展示的数据格式
     */
    public static List<AlbumBean> getClassifyAlbumBeanByVideoBean(List<VideoBean> videoBeans) {
        List<AlbumBean> albumBeanList = new ArrayList<>();
        if (videoBeans == null) {
            return albumBeanList;
        }

        boolean isFirst = true;
        for (int i = 0; i < videoBeans.size(); i++) {
            if (i != 0) {
                isFirst = false;
            }

            if (isFirst) { // 第一项新建相册
                //初始化集合赋值
                List<VideoBean> classifyAlbumBeanList = new ArrayList<>();

                classifyAlbumBeanList.add(videoBeans.get(i));
                AlbumBean classifyAlbumBean = new AlbumBean();
                classifyAlbumBean.setDate(videoBeans.get(i).getDate());
                // Only the video list is set; getPhotoBeanList() on this album returns null.
                classifyAlbumBean.setVideoBeanList(classifyAlbumBeanList);
                classifyAlbumBean.setPosition(i);

                albumBeanList.add(classifyAlbumBean);
            } else {
                // Appends every later video to album 0 whatever its date, growing the list created
                // for the first video.
                albumBeanList.get(0).getVideoBeanList().add(videoBeans.get(i));
            }
        }
        return albumBeanList;
    }
    public String getDate() {
        return date;
    }

    public int getPosition() {
        return position;
    }

    public List<VideoBean> getVideoBeanList() {
        return videoBeanList;
    }

    public List<PhotoBean> getPhotoBeanList() {
        return photoBeanList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideoBeanList(List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
    }

    public void setPhotoBeanList(List<PhotoBean> photoBeanList) {
        this.photoBeanList = photoBeanList;
    }

    @Override
    public String toString() {
        return "AlbumBean{" +
                "date='" + date + '\'' +
                ", position=" + position +
                ", videoBeanList=" + videoBeanList +
                ", photoBeanList=" + photoBeanList +
                '}';
    }

}
