package com.jallevan.caterpillarontanktrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShotTaker {

    /** Draws the laid-out view into a bitmap of its size. */
    public Bitmap takeViewScreenShot(View view) {
        // createBitmap throws for a width or height of 0, so the view must already be laid out.
        Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screenShot));
        return screenShot;
    }
}
