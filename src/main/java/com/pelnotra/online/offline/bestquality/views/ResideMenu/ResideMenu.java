/*
 * Builds a menu that slides out from behind the activity. Three layers stack up: a full-screen
 * background image at the bottom, a vertical column of menu items, and on top a holder for the
 * activity's original content. attachToActivity must run first, since it moves the window's
 * content into that holder and puts this layout in its place. dispatchTouchEvent watches every
 * gesture, while openMenu and closeMenu switch the opened flag, the menu's visibility and the
 * content's scale; isOnContent uses that scale to tell touches on the shrunk content from touches
 * on the menu.
 */
package com.pelnotra.online.offline.bestquality.views.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Side menu behind the activity: attachToActivity moves the activity's content into it; a swipe
 * to the right (or openMenu) shrinks the content aside and shows the menu items.
 */
public class ResideMenu extends FrameLayout {

    /**
     * The only direction the touch code looks up in the disabled list; passing it to
     * setSwipeDirectionDisable turns off swipe-to-open.
     */
    private static final int DIRECTION_LEFT = 0;

    private ImageView backgroundImage;
    private LinearLayout menuLayout;
    private FrameLayout contentHolder;
    /**
     * The content's scale while the menu is open: at 0.5 it shrinks to half size toward the right
     * edge.
     */
    private float scaleValue = 0.5f;
    private boolean opened = false;
    private ArrayList<View> ignoredViews = new ArrayList<>();
    private ArrayList<Integer> disabledSwipeDirections = new ArrayList<>();
    /**
     * Where the current gesture started, recorded on ACTION_DOWN and read by that gesture's move
     * events.
     */
    private float downX, downY;
    private boolean swipeAllowed;
    /**
     * True once this layout has claimed the gesture; every later event of that gesture is
     * swallowed until the next ACTION_DOWN.
     */
    private boolean gestureConsumed;

    public ResideMenu(Context context) {
        super(context);
        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setBackgroundColor(Color.BLACK);
        addView(backgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        menuLayout.setPadding(padding, 0, 0, 0);
        menuLayout.setVisibility(GONE);
        // The menu is added before the content holder, so the content is drawn over it and hides
        // it until the content is scaled down.
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        contentHolder = new FrameLayout(context);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the activity's content inside this menu and this menu into the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        // The content has to leave the decor view before the holder can take it, since a view can
        // have only one parent.
        decorView.removeViewAt(0);
        contentHolder.addView(content);
        // Index 0 puts this layout where the content was.
        decorView.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuLayout.addView(menuItem);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirections.add(direction);
    }

    public void setBackground(Uri uri) {
        backgroundImage.setImageURI(uri);
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void openMenu(int direction) {
        opened = true;
        menuLayout.setVisibility(VISIBLE);
        // With the pivot at the right edge and the vertical middle, the content shrinks toward the
        // right: at width 1080 and scale 0.5 it spans x 540 to 1080, leaving the left half to the
        // menu.
        contentHolder.setPivotX(getWidth());
        contentHolder.setPivotY(getHeight() / 2f);
        contentHolder.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(250).start();
    }

    private void closeMenu() {
        opened = false;
        menuLayout.setVisibility(GONE);
        contentHolder.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        getLocationInWindow(location);
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            // The touch point is shifted by this layout's position in the window so it can be
            // compared with each ignored view's visible rectangle.
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getX() + location[0], (int) ev.getY() + location[1])) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        // The left edge of the scaled content is pivotX × (1 − scaleX): with pivot 1080 and scale
        // 0.5 that is 540, so touches at x 540 or more land on the content.
        float left = contentHolder.getPivotX() * (1 - contentHolder.getScaleX());
        return ev.getX() >= left;
    }

    /**
     * Receives every touch of the activity. An open menu closes on a touch on the shrunk content;
     * a rightward swipe that starts outside the ignored views opens it; everything else goes on
     * to the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // A touch on the shrunk content closes the menu and swallows the whole gesture, so the
            // content never receives that tap.
            gestureConsumed = opened && isOnContent(ev);
            // A swipe can only start while the menu is closed, the left direction is enabled and
            // the touch is outside every ignored view.
            swipeAllowed = !opened && !disabledSwipeDirections.contains(DIRECTION_LEFT) && !isInIgnoredView(ev);
            if (gestureConsumed) {
                closeMenu();
            }
        }
        if (gestureConsumed) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && swipeAllowed) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Opens once the finger has moved right more than a fifth of the width and more than
            // twice as far as it moved vertically: on a 1080-wide layout, dx must exceed 216, and
            // dx 300 needs |dy| under 150.
            if (dx > getWidth() / 5f && dx > 2 * Math.abs(dy)) {
                // The content receives a cancel, so any press or scroll it had begun is dropped
                // before the rest of the gesture is swallowed.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                gestureConsumed = true;
                openMenu(DIRECTION_LEFT);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
