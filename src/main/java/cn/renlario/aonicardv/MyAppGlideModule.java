package cn.renlario.aonicardv;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 的初始化管理
 */
public final class MyAppGlideModule extends AppGlideModule {

}
