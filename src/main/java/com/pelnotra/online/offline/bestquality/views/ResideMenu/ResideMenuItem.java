/*
 * Builds one clickable side-menu row in code, with no layout file. The row is a horizontal bar
 * holding a fixed-size icon on the left and a white title to its right, both centred vertically.
 */
package com.pelnotra.online.offline.bestquality.views.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the side menu: an icon and its title.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Every size goes through dp so the row keeps the same look at any screen density. For
        // example, 12 becomes 24 pixels at a density of 2.0.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(dp(32), dp(32)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(dp(16), 0, 0, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // applyDimension returns a float, and the cast truncates it, so 12.6 pixels becomes 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
