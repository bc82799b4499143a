/*
 * Builds PopupWindows and places them next to an anchor view, and swaps one compound drawable of a
 * TextView. When the show methods need the popup's size before it is displayed, they measure its
 * content with measureWrapContent. They then position it with showAsDropDown using offsets from
 * the anchor's bottom-left corner.
 */
package com.jalrotro.kommander.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class UiHelper {

    public static PopupWindow popupWindow(View contentView) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent background, so only the content view is seen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);// 设置能点击
        return popupWindow;
    }

    public static void show(PopupWindow popupWindow, View anchor) {
        show(popupWindow, anchor, false);
    }

    public static void show(PopupWindow popupWindow, View anchor, boolean above) {
        // By default the popup sits 3 px below the anchor.
        int yoffPopup = 3;
        if (above) {
            int[] sizePopup = measureWrapContent(popupWindow.getContentView());
            // To show the popup above, move it up by the anchor height, the popup height and 3 px:
            // an anchor of 40 and a popup of 100 give -143.
            yoffPopup = -anchor.getMeasuredHeight() - sizePopup[1] - 3;
        }
        popupWindow.showAsDropDown(anchor, 0, yoffPopup);
    }

    public static void showMiddle(PopupWindow popupWindow, View anchor, boolean up) {
        int[] sizePopup = measureWrapContent(popupWindow.getContentView());
        int yoffPopup = 3;
        if (up) {
            yoffPopup = -anchor.getMeasuredHeight() - sizePopup[1] - 3;
        }
        // Width is read here, before sizePopup is reused below to receive the anchor's screen
        // position.
        int w = sizePopup[0];
        // Centres the popup on the anchor: an anchor 200 wide and a popup 120 wide give an x
        // offset of 40.
        int xoffPopup = anchor.getWidth() / 2 - w / 2;
        // get a location of Button on screen
        anchor.getLocationOnScreen(sizePopup);
        // sizePopup[0] now holds the anchor's left edge on screen. If the popup's right edge would
        // pass 1917, the offset is recomputed so that edge lands at 1917: an anchor at 1850 with w
        // 120 gives 1920 - 120 - 1850 - 3 = -53.
        if (sizePopup[0] + w > 1917) {
            // set a left padding if the PopupWindow cannot fully fit on screen
            xoffPopup = 1920 - w - sizePopup[0] - 3;
        }
        popupWindow.showAsDropDown(anchor, xoffPopup, yoffPopup);
    }

    public static int[] measureWrapContent(View v) {
        // UNSPECIFIED with size 0 lets the view take its natural size. getMeasuredWidth and
        // getMeasuredHeight are valid only after measure has run.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(measureSpec, measureSpec);
        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    public static void setCompoundDrawable(TextView view, int index, int resId) {
        Drawable[] drawables = view.getCompoundDrawables();
        // index follows the order of getCompoundDrawables (0 left, 1 top, 2 right, 3 bottom), and
        // the other three drawables are kept.
        drawables[index] = view.getContext().getDrawable(resId);
        // setCompoundDrawables needs drawables whose bounds are already set, so the intrinsic size
        // is applied here.
        drawables[index].setBounds(0, 0, drawables[index].getIntrinsicWidth(), drawables[index].getIntrinsicHeight());
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
