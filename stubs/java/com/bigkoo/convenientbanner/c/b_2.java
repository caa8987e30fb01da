// Stand-in for ConvenientBanner's Holder, under the obfuscated name the app calls (no registry
// here serves ConvenientBanner 2.0.x).
package com.bigkoo.convenientbanner.c;

import android.content.Context;
import android.view.View;

public interface b_2<T> {

    /** createView: the page's view. */
    View a(Context context);

    /** UpdateUI: shows the data of the given real position in the view. */
    void b(Context context, int position, T data);
}
