package com.jallevan.caterpillarontanktrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryImageSaver {

    /**
     * Writes the image as a PNG file into the pictures folder named by folderNameRes, has the
     * media scanner add it to the gallery and shows the message.
     */
    public static void saveImageToGallery(Context context, int folderNameRes, int messageRes, Bitmap image) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(folderNameRes));
        // The result is not checked: an existing folder also returns false, and a folder that
        // cannot be made surfaces as the IOException below.
        folder.mkdirs();
        // Named by the clock in milliseconds, so two saves within one millisecond share a name and
        // the second replaces the first.
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("GalleryImageSaver", "cannot save " + file, e);
            // On failure neither the scan nor the message happens.
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }
}
