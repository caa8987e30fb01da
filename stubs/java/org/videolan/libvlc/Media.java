// Stand-in for LibVLC's org.videolan.libvlc.Media: the address of what the player opens. Decoder
// and caching options have no effect on the plain renderer (see MediaPlayer).
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    /** The player keeps the address it was given, so releasing the media is safe before play. */
    public void release() {
    }
}
