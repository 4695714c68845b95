/*
 * Supplies a two-page pager of SessionsFragment instances, world first and around second, each
 * told whether to list only elite sessions.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nornetec.R;
import com.nornetec.fragments.SessionsFragment;

public class SessionPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private boolean mEliteOnly;

    public SessionPagerAdapter(Context context, FragmentManager fm, boolean eliteOnly) {
        super(fm);
        mContext = context;
        mEliteOnly = eliteOnly;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 match getCount; any other position returns null.
        switch (position) {
            case 0:
                return SessionsFragment.newInstance(SessionsFragment.TYPE_WORLD, mEliteOnly);
            case 1:
                return SessionsFragment.newInstance(SessionsFragment.TYPE_AROUND, mEliteOnly);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Only the world title depends on mEliteOnly; the around title is the same either
                // way.
                return mContext.getString(mEliteOnly ? R.string.elite_world : R.string.now_world);
            case 1:
                return mContext.getString(R.string.now_me);
        }

        return null;
    }

    @Override
    public int getCount() {
        // Fixed to the two cases that getItem and getPageTitle handle.
        return 2;
    }

}
