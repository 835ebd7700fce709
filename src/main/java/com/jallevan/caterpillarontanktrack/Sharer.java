/*
 * Sends a picture and text through ACTION_SEND. createShareIntent stores the bitmap in the
 * device's image store and builds the intent. shareToApp aims that intent at one package and falls
 * back to the chooser when nothing there resolves it, while shareImage always goes through the
 * chooser. Each share stores a new copy of the picture.
 */
package com.jallevan.caterpillarontanktrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sends a picture with a text to a named app, or to the chooser when that app is not installed.
 */
public class Sharer {
    /**
     * Used for the content resolver, the package manager and starting the share activity.
     */
    private final Activity mActivity;

    public Sharer(Activity activity) {
        mActivity = activity;
    }

    public void shareTwitter(String subject, String text, String link, String chooserTitle, Bitmap image) {
        shareToApp("com.twitter.android", subject, text, link, chooserTitle, image);
    }

    public void shareInstagram(String subject, String text, String link, String chooserTitle, Bitmap image) {
        shareToApp("com.instagram.android", subject, text, link, chooserTitle, image);
    }

    public void shareVk(String subject, String text, String link, String chooserTitle, Bitmap image) {
        shareToApp("com.vkontakte.android", subject, text, link, chooserTitle, image);
    }

    public void shareImage(String subject, String text, String link, String chooserTitle, Bitmap image) {
        mActivity.startActivity(Intent.createChooser(createShareIntent(subject, text, link, image), chooserTitle));
    }

    private void shareToApp(String packageName, String subject, String text, String link, String chooserTitle, Bitmap image) {
        Intent share = createShareIntent(subject, text, link, image);
        share.setPackage(packageName);
        // resolveActivity returns null when no activity in that package accepts the send action
        // with the image/png type.
        if (share.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(share);
        } else {
            // Clearing the package lets the chooser list every app that takes the intent.
            share.setPackage(null);
            mActivity.startActivity(Intent.createChooser(share, chooserTitle));
        }
    }

    private Intent createShareIntent(String subject, String text, String link, Bitmap image) {
        // The bitmap is stored with subject as its title and text as its description; the returned
        // content address becomes the stream extra.
        String imageUri = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), image, subject, text);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        // Example: text "Hi" and link "x" give "Hi x"; an empty link leaves the text as it is.
        share.putExtra(Intent.EXTRA_TEXT, link.isEmpty() ? text : text + " " + link);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        return share;
    }
}
