// Stand-in for LibVLC's org.videolan.libvlc.LibVLC (LibVLC is served only as Android native code,
// which a desktop JVM cannot load): the library instance the app creates before its player. The
// plain renderer in this package decodes nothing, so the options it is given have no effect.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    /** Frees the native instance in LibVLC; the plain renderer holds nothing to free. */
    public void release() {
    }
}
