/*
 * Holds a PhotoBean list in a public field, keeping the caller's list object itself.
 */
package cn.renlario.aonicardv.data;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

public class PhotoList {
    public List<PhotoBean> photos;

    public PhotoList(List<PhotoBean> photos) {
        this.photos = photos;
    }
}
