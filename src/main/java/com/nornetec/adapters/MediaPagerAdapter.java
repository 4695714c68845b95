package com.nornetec.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nornetec.data.models.Media;
import com.nornetec.fragments.MediaFragment;

import java.util.List;

/**
 * One page per media of a participant. Pages are destroyed when off screen, so a page's view and
 * the fragment go together.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<Media> mMedias;

    public MediaPagerAdapter(Context context, FragmentManager fm, List<Media> medias) {
        super(fm);
        mMedias = medias;
    }

    @Override
    public Fragment getItem(int position) {
        return MediaFragment.newInstance(mMedias.get(position));
    }

    @Override
    public int getCount() {
        return mMedias.size();
    }

}
