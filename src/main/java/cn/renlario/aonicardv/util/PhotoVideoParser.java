/*
 * Builds photo and video bean lists from the JSON array text sent by the recorder. Each element's
 * path file name gives the display name, and its date field is stored as is. The item's index in
 * the JSON array is kept as itemPosition before any reordering. The final order depends on
 * CarControl.DeviceInfo.chip: LT sorts newest first by date and then by name, MSTAR reverses the
 * received order, and any other chip keeps the received order.
 */
package cn.renlario.aonicardv.util;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.httpcontrolutil.CarControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoVideoParser {

    private static List<PhotoBean> sortPhotosByDate(List<PhotoBean> photoBeans) {
        // Sorts ascending by date, and breaks ties by name when both names exist; the reverse
        // below turns this into newest first, with tied names in descending order.
        Collections.sort(photoBeans, new Comparator<PhotoBean>() {
            @Override
            public int compare(PhotoBean o1, PhotoBean o2) {
                // 升序
                int result = o1.getDate().compareTo(o2.getDate());
                if (result == 0 && o1.getName() != null && o2.getName() != null)
                    return o1.getName().compareTo(o2.getName());
                return result;
            }
        });
        Collections.reverse(photoBeans); // 倒序
        return photoBeans;
    }

    private static List<VideoBean> sortVideosByDate(List<VideoBean> videoList) {
        // Same ordering as sortPhotosByDate, applied to videos.
        Collections.sort(videoList, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean o1, VideoBean o2) {
                // 升序
                int result = o1.getDate().compareTo(o2.getDate());
                if (result == 0 && o1.getName() != null && o2.getName() != null)
                    return o1.getName().compareTo(o2.getName());

                return result;
            }
        });
        Collections.reverse(videoList); // 倒序
        return videoList;
    }

    public static List<PhotoBean> parsePhotoList(String photoInfo) {
        List<PhotoBean> photoBeanList = new ArrayList<>();

        try {

            // Any exception, malformed JSON included, is caught below and ends parsing; items
            // added before it are returned, and the chip-based reordering is skipped.
            JSONArray jsonArray = new JSONArray(photoInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                PhotoBean photoBean = new PhotoBean();

                if (json.has("path")) {
                    photoBean.setPath(json.getString("path"));
                }

                int slashIndex = photoBean.getPath().lastIndexOf("/");
                int dotIndex = photoBean.getPath().lastIndexOf(".");

                // The name part between the last slash and the last dot, with underscores removed,
                // is cut to 14 characters and read as yyyyMMddHHmmss. If it is shorter than 14,
                // substring throws and parsing stops. If it does not parse, the date is null, and
                // formatDate then gives a null name.
                Date date = DateUtil.parseDate(photoBean.getPath().substring(slashIndex + 1, dotIndex).replace("_", "").substring(0,14), "yyyyMMddHHmmss");

                String fileName = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                String dateStr = json.getString("date");

                photoBean.setName(fileName);
                photoBean.setDate(dateStr);
                photoBean.setItemPosition(i);

                photoBeanList.add(photoBean);
            }

            // Only the LT and MSTAR values reorder the list; the LT sort works in place, so its
            // return value is not needed.
            if (CarControl.DeviceInfo.chip.equals("LT")) {
                sortPhotosByDate(photoBeanList);
            }
            if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
                Collections.reverse(photoBeanList); // 倒序
            }

        } catch (Exception e) {

        }

        return photoBeanList;
    }

    public static List<VideoBean> parseVideoList(String videoInfo) {
        Logger.logError("AoniBeanParseUtils", "----------getVideoListByVideoMediaInfo----------:" + videoInfo);

        List<VideoBean> videoList = new ArrayList<>();
        try {

            // Unlike the photo parser, a failure here is logged with the exception message before
            // the partial list is returned.
            JSONArray jsonArray = new JSONArray(videoInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                VideoBean videoBean = new VideoBean();

                if (json.has("path")) {
                    videoBean.setPath(json.getString("path"));
                }

                int slashIndex = videoBean.getPath().lastIndexOf("/");
                int dotIndex = videoBean.getPath().lastIndexOf(".");

                String date = json.getString("date");
                // The name is derived from the file name exactly as for photos.
                Date transformDate = DateUtil.parseDate(videoBean.getPath().substring(slashIndex + 1, dotIndex).replace("_", "").substring(0,14), "yyyyMMddHHmmss");
                String fileName = DateUtil.formatDate(transformDate, "yyyy-MM-dd HH:mm:ss");

                videoBean.setDate(date);
                videoBean.setName(fileName);
                videoBean.setItemPosition(i);

                videoList.add(videoBean);
            }

            if (CarControl.DeviceInfo.chip.equals("LT")) {
                sortVideosByDate(videoList);
            }
            if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
                Collections.reverse(videoList); // 倒序
            }
            Logger.logError("AoniBeanParseUtils", "--------------videoList.---:" + videoList.size());
        } catch (Exception exception) {
            Logger.logError("AoniBeanParseUtils", "-----------------Exception---:" + exception.getMessage());
        }

        return videoList;
    }
}
