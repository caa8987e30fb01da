/*
 * Event that delivers a list of recorder photos to subscribers; a null list is stored as null.
 */
package cn.renlario.aonicardv.data;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

/**
 * Keeps the given list by reference, so later list changes show here.
 */
public class RecorderPhotoListEvent {
    public List<PhotoBean> photos;

    public RecorderPhotoListEvent(List<PhotoBean> photos) {
        this.photos = photos;
    }
}
