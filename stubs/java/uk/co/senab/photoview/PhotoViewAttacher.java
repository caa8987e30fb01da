// Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher (no registry here serves
// PhotoView 1.x): only its tap listener, with the one method the app implements.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * @param x where the photo was tapped, from 0 (left edge of the shown photo) to 1 (right)
         * @param y from 0 (top edge of the shown photo) to 1 (bottom)
         */
        void onPhotoTap(View view, float x, float y);
    }
}
