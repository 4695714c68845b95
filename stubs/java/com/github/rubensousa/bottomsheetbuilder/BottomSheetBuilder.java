// Stand-in for BottomSheetBuilder, which no registry here serves: the menu's visible items as a list in a support
// BottomSheetDialog (a submenu as its title over its items); a tap goes to the listener and closes the sheet.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

public class BottomSheetBuilder {
    /**
     * Only MODE_LIST is defined here. The library also offers grid and accessible modes, which
     * setMode ignores in this stub.
     */
    public static final int MODE_LIST = 0;

    private final Context mContext;
    private final int mTheme;
    private Menu mMenu;
    private int mIconTintColorRes;
    private int mItemTextColorRes;
    private int mTitleTextColorRes;
    private BottomSheetItemClickListener mItemClickListener;

    public BottomSheetBuilder(Context context, int theme) {
        mContext = context;
        mTheme = theme;
    }

    /**
     * Only the list mode exists here.
     */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder setMenu(Menu menu) {
        mMenu = menu;
        return this;
    }

    public BottomSheetBuilder setIconTintColorResource(int color) {
        mIconTintColorRes = color;
        return this;
    }

    public BottomSheetBuilder setItemTextColorResource(int color) {
        mItemTextColorRes = color;
        return this;
    }

    public BottomSheetBuilder setTitleTextColorResource(int color) {
        mTitleTextColorRes = color;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public BottomSheetDialog createDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, mTheme);
        // The rows go into a plain LinearLayout that does not scroll, where the library lists them
        // in a RecyclerView. A menu taller than the sheet cannot be scrolled here.
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        addItems(dialog, list, mMenu);
        dialog.setContentView(list);
        return dialog;
    }

    private void addItems(final BottomSheetDialog dialog, LinearLayout list, Menu menu) {
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(mContext);
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            list.addView(row);
            if (item.hasSubMenu()) {
                row.setTextColor(ContextCompat.getColor(mContext, mTitleTextColorRes));
                addItems(dialog, list, item.getSubMenu());
                continue;
            }
            row.setTextColor(ContextCompat.getColor(mContext, mItemTextColorRes));
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, ContextCompat.getColor(mContext, mIconTintColorRes));
                row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onBottomSheetItemClick(item);
                    dialog.dismiss();
                }
            });
        }
    }
}
