/*
 * Pages through a list of photos full screen, building one zoomable PhotoView per page and loading
 * its image with Glide from either a local path or the file server URL joined to the path. A tap
 * anywhere on a photo closes the host activity.
 */
package cn.renlario.aonicardv.module.adpter.album;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.renlario.aonicardv.GlideRequest;
import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.k.AppSettings;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<PhotoBean> photos;
    /**
     * When true, each photo path is appended to AppSettings.fileServerUrl before loading.
     */
    private boolean prefixPath = false;

    public PhotoPagerAdapter(Activity activity, List<PhotoBean> photos, boolean prefixPath) {
        this.activity = activity;
        this.photos = photos;
        this.prefixPath = prefixPath;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so an identity comparison
        // is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String photoPath = photos.get(position).getPath();

        PhotoView photoView = new PhotoView(activity);
        // FIT_CENTER fits the whole image in the view and keeps its aspect ratio.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnPhotoTapListener(photoTapListener);

        //Set Photo
        String path = photoPath;
        // With prefixPath true and a path "/a.jpg", Glide loads AppSettings.fileServerUrl followed
        // by "/a.jpg"; otherwise the path is used as it stands.
        if (prefixPath) {
            path = AppSettings.fileServerUrl + photoPath;
        }

        GlideRequest<Drawable> requestBuilder = GlideApp.with(activity).load(path);
        requestBuilder.placeholder(R.mipmap.image_loading);
        // The loading image doubles as the error image, so a failed load looks the same as one
        // still in progress.
        requestBuilder.error(R.mipmap.image_loading);
        requestBuilder.into(photoView);

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same PhotoView that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    // 图片点击Listener
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            activity.finish();
        }
    };
}
