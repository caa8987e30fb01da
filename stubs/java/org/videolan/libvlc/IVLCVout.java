// Stand-in for LibVLC's video output interface, under the package the app imports it from
// (org.videolan.libvlc; LibVLC 3.6 moved it to org.videolan.libvlc.interfaces). The plain
// renderer draws no video, so the view it is given is only held until detached.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
