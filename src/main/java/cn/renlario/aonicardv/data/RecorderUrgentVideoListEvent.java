/*
 * Event that delivers a list of recorder videos to subscribers; the constructor accepts null and
 * stores it unchanged.
 */
package cn.renlario.aonicardv.data;

import cn.renlario.aonicardv.bean.VideoBean;

import java.util.List;

/**
 * Keeps the given list by reference, so later list changes show here.
 */
public class RecorderUrgentVideoListEvent {
    public List<VideoBean> videos;

    public RecorderUrgentVideoListEvent(List<VideoBean> videos) {
        this.videos = videos;
    }
}
