package cn.renlario.aonicardv;

import com.bumptech.glide.l.a;

/**
 * Glide 的初始化管理
 */
public final class MyAppGlideModule extends a {

}
