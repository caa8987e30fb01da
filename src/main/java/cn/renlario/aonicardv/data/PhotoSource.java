/*
 * Declares a class constructed from a PhotoBean list that exposes no members.
 */
package cn.renlario.aonicardv.data;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

public class PhotoSource {
    public PhotoSource(List<PhotoBean> photos) {}
}
