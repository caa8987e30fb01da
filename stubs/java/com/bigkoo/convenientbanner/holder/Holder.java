// Stand-in for ConvenientBanner's Holder (no registry here serves ConvenientBanner 2.0.x).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /** The page's view. */
    View createView(Context context);

    /** Shows the data of the given real position in the view. */
    void UpdateUI(Context context, int position, T data);
}
