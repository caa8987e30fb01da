/*
 * Supplies a three-page album pager: the constructor builds the video, urgent and photo fragments
 * and their localized titles once, and the pager then reads both by position from parallel arrays.
 */
package cn.renlario.aonicardv.module.adpter.album;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.album.PhotoFragment;
import cn.renlario.aonicardv.module.ui.album.UrgentFragment;
import cn.renlario.aonicardv.module.ui.album.VideoFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i in fragments pairs with index i in titles; getItem hands back these same instances
     * rather than new ones, and a position outside 0 to 2 throws.
     */
    private Fragment[] fragments = new Fragment[3];
    private String[] titles = new String[3];

    public AlbumPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragments[0] = new VideoFragment();
        fragments[1] = new UrgentFragment();
        fragments[2] = new PhotoFragment();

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
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
