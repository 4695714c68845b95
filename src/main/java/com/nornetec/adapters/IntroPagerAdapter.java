/*
 * Supplies a pager with a fixed set of intro pages, each built fresh by IntroFragment from its
 * position.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nornetec.fragments.IntroFragment;

/**
 * The three intro pages. IntroActivity treats page 2 as the last one.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    public IntroPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position alone selects the page content.
        return IntroFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Positions run 0 to 2, since a pager asks getItem only for positions below this count.
        return 3;
    }

}
