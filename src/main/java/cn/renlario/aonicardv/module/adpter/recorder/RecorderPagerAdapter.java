/*
 * Builds a fixed three-page pager for video, urgent video and photo. The constructor creates each
 * fragment once and reads each page title from the context's string resources. Index i of both
 * arrays describes the same page.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.recorder.RecorderPhotoFragment;
import cn.renlario.aonicardv.module.ui.recorder.RecorderUrgentVideoFragment;
import cn.renlario.aonicardv.module.ui.recorder.RecorderVideoFragment;

public class RecorderPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem returns these same instances every time. It never builds a fresh fragment, so each
     * page keeps the object made in the constructor.
     */
    private Fragment[] fragments = new Fragment[3];
    private String[] titles = new String[3];

    public RecorderPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragments[0] = new RecorderVideoFragment();
        fragments[1] = new RecorderUrgentVideoFragment();
        fragments[2] = new RecorderPhotoFragment();

        titles[0] = context.getString(R.string.video);
        titles[1] = context.getString(R.string.urgent);
        titles[2] = context.getString(R.string.photo);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no range check here. A position outside 0..2 throws
        // ArrayIndexOutOfBoundsException, and getItem behaves the same way.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
