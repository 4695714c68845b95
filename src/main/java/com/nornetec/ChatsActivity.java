/*
 * Shows the chats screen: it inflates the layout, binds the title view, hides the action bar's
 * home, up and title elements, and sets the custom title text.
 */
package com.nornetec;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ChatsActivity extends BaseActivity {
    @BindView(R.id.title_view)
    AppCompatTextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        // Must come after setContentView, because binding searches the inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitleView.setText(R.string.chats);
    }

}
