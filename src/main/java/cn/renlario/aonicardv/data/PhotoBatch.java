package cn.renlario.aonicardv.data;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

/**
 * Keeps the given list by reference, so later list changes show here.
 */
public class PhotoBatch {
    public List<PhotoBean> photos;

    public PhotoBatch(List<PhotoBean> photos) {
        this.photos = photos;
    }
}
