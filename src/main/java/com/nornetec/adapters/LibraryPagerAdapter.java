/*
 * Feeds a tab pager two MediasFragment pages and their titles. getItem and getPageTitle switch on
 * the same positions, so each tab's title matches its content.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nornetec.R;
import com.nornetec.fragments.MediasFragment;

/**
 * The media library tabs: received media at position 0 and sent media at position 1, matching
 * LibraryActivity's delete button.
 */
public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to resolve the tab title strings in getPageTitle.
     */
    private Context mContext;

    public LibraryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MediasFragment.newInstance(MediasFragment.TYPE_RECEIVED);
            case 1:
                return MediasFragment.newInstance(MediasFragment.TYPE_SENT);
        }
        // Only reached for positions other than 0 and 1, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.received);
            case 1:
                return mContext.getString(R.string.sent);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Raising this needs matching cases in getItem and getPageTitle, or the extra tab gets a
        // null fragment and title.
        return 2;
    }

}
