// Stand-in for SheetMenu, which no registry here serves: the menu resource's visible items as a list in a support
// BottomSheetDialog; a tap goes to the click listener and, with auto cancel, closes the sheet.
package ru.whalemare.sheetmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a bottom sheet of text rows, one for each visible item of the inflated menu resource. A
 * tap calls the listener without a null check, so setClick must come before show, and the sheet
 * closes only if auto cancel was set, which starts false.
 */
public class SheetMenu {
    private final Context mContext;
    private int mMenuRes;
    private boolean mAutoCancel;
    private MenuItem.OnMenuItemClickListener mClick;

    private SheetMenu(Context context) {
        mContext = context;
    }

    public static SheetMenu with(Context context) {
        return new SheetMenu(context);
    }

    public SheetMenu setMenu(int menuRes) {
        mMenuRes = menuRes;
        return this;
    }

    public SheetMenu setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
        return this;
    }

    public SheetMenu setClick(MenuItem.OnMenuItemClickListener click) {
        mClick = click;
        return this;
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        MenuBuilder menu = new MenuBuilder(mContext);
        new SupportMenuInflater(mContext).inflate(mMenuRes, menu);
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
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
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClick.onMenuItemClick(item);
                    if (mAutoCancel) {
                        dialog.dismiss();
                    }
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        dialog.show();
    }
}
