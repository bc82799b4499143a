/*
 * Resizes the activity's content view to the height that stays visible while the soft keyboard
 * covers part of the window. The constructor registers a global-layout listener on the first child
 * of android.R.id.content. On each layout pass the listener measures the visible display frame
 * and, when its height has changed, sets the child's height and asks for a new layout.
 */
package com.jalrotro.kommander.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android Bug 5497的解决方案
 *
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always resizes. Later passes
        // act only when the visible height changes, so the layout pass caused by requestLayout
        // below finds no change and stops there.
        if (usableHeightNow != usableHeightPrevious) {
            int rootView = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootView - usableHeightNow;
            // A gap of more than a quarter of the root height counts as a keyboard: root 1920 and
            // visible 1100 give a gap of 820 > 480, so the height becomes 1100.
            if (heightDifference > (rootView / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = rootView - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = rootView;
            }
            // Needed for the height just stored in frameLayoutParams to take effect.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the window's visible display frame, which shrinks while the keyboard is shown.
        return (r.bottom - r.top);
    }

}
