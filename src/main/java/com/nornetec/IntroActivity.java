/*
 * Shows introduction pages in a ViewPager and moves on to the login screen once they are finished
 * or skipped. Page changes reach onPageSelected, which fills in the title, description and button
 * text from three string arrays indexed by position. It also highlights one of three dot
 * indicators. The action button advances one page at a time. On position 2 it behaves like the
 * skip button: it records that the intro has been seen, starts LoginActivity with this activity's
 * intent action and extras, and finishes.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nornetec.adapters.IntroPagerAdapter;
import com.nornetec.data.cache.SettingStore;

public class IntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.view_pager)
    protected ViewPager mViewPager;
    @BindView(R.id.intro_title)
    protected AppCompatTextView mTitleView;
    @BindView(R.id.intro_desc)
    protected AppCompatTextView mDescView;
    @BindView(R.id.intro_button)
    protected AppCompatButton mActionView;
    @BindView(R.id.dot1)
    protected ImageView mDotView1;
    @BindView(R.id.dot2)
    protected ImageView mDotView2;
    @BindView(R.id.dot3)
    protected ImageView mDotView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        mViewPager.setAdapter(new IntroPagerAdapter(this, getSupportFragmentManager()));
        // ViewPager does not call onPageSelected for the initial page, so the first page shows
        // whatever text and dots the layout defines.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, so the pager no longer calls back into this
        // activity.
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each of the three arrays needs an entry for every page position, otherwise indexing
        // throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.intro_titles);
        String[] descs = getResources().getStringArray(R.array.intro_descs);
        String[] actions = getResources().getStringArray(R.array.intro_actions);
        mTitleView.setText(titles[position]);
        mDescView.setText(descs[position]);
        mActionView.setText(actions[position]);

        // For positions 0 to 2, exactly one dot is red. For example, position 1 makes dot2 red and
        // dots 1 and 3 grey. Any other position leaves all three grey.
        mDotView1.setImageResource(position == 0 ? R.drawable.bg_red_rounded_corners : R.drawable.bg_grey_rounded_corners);
        mDotView2.setImageResource(position == 1 ? R.drawable.bg_red_rounded_corners : R.drawable.bg_grey_rounded_corners);
        mDotView3.setImageResource(position == 2 ? R.drawable.bg_red_rounded_corners : R.drawable.bg_grey_rounded_corners);

    }

    @OnClick(R.id.intro_button)
    void onActionClick() {
        int pos = mViewPager.getCurrentItem();
        // Position 2 is treated as the last page.
        if(pos == 2) {
            SettingStore.setIntroFirstTime(this, false);

            // The action and extras are forwarded so that whatever launched this activity reaches
            // LoginActivity unchanged. An empty action is not copied, and null extras are skipped.
            String action = getIntent().getAction();
            Bundle extras = getIntent().getExtras();
            Intent intent = new Intent(this, LoginActivity.class);
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            finish();
        }
        // Advances one page, for example from position 0 to 1. The pager then calls
        // onPageSelected, which refreshes the texts and dots.
        mViewPager.setCurrentItem(pos + 1);
    }

    @OnClick(R.id.intro_skip)
    void onSkipClick() {
        // Marks the intro as seen whatever the current page is, then forwards the launch intent
        // the same way the last-page action does.
        SettingStore.setIntroFirstTime(this, false);

        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(this, LoginActivity.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
