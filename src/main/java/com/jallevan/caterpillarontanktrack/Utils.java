package com.jallevan.caterpillarontanktrack;

import android.view.View;
import android.view.ViewParent;

public class Utils {

    /**
     * The view's left edge inside the ancestor with the given id: the lefts of the view and of
     * its parents below that ancestor, added up.
     */
    public static int getRelativeLeft(View view, int ancestorId) {
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        // The ancestor's own left is not added; without such an ancestor the sum runs up to the
        // root view.
        while (parent instanceof View && ((View) parent).getId() != ancestorId) {
            left += ((View) parent).getLeft();
            parent = parent.getParent();
        }
        return left;
    }

    /**
     * Same walk as getRelativeLeft, summing tops instead.
     */
    public static int getRelativeTop(View view, int ancestorId) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View && ((View) parent).getId() != ancestorId) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return top;
    }

    public static int fToInt(float f) {
        // Halves round up: 2.5f gives 3, -2.5f gives -2.
        return Math.round(f);
    }

    /** Radians to degrees. */
    public static float rToG(float radians) {
        return (float) Math.toDegrees(radians);
    }
}
