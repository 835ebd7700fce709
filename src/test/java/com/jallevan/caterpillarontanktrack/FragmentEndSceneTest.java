/*
 * Plays a run to the end scene with Scenes and checks the end scene's save and share buttons
 * through Robolectric shadows. For save it checks the file on disk, the media-scanner paths and
 * the toast. For sharing it checks the intents each button starts.
 */
package com.jallevan.caterpillarontanktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentEndSceneTest {

    @Test
    public void saveWritesTheResultPictureToTheGallery() {
        SceneControllerActivity activity = Scenes.launch().get();
        Scenes.playUntilEnd(activity);
        activity.findViewById(R.id.but_save).performClick();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.result_folder));
        File[] saved = folder.listFiles();
        // Exactly one file is expected, so the folder must hold no earlier picture when the test
        // starts.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(720, picture.getWidth());
        assertEquals(720, picture.getHeight());
        // The saved path must have been handed to the media scanner, not only written to disk.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(activity.getString(R.string.saved_img), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureAndTextToTheAppOrTheChooser() throws Exception {
        SceneControllerActivity activity = Scenes.launch().get();
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Share");
        // Registers an activity in the com.twitter.android package so that package counts as
        // installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // resolveActivity matches on the filter's action, type and default category; without this
        // filter the share would fall back to the chooser.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        Scenes.playUntilEnd(activity);
        // The survival time shown on the end scene is read before sharing, because the shared text
        // is expected to contain it.
        String time = ((TextView) activity.findViewById(R.id.save_time_result)).getText().toString();

        activity.findViewById(R.id.but_tw).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once, in order.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The package stays set, so the intent went straight to the installed app and not through
        // a chooser.
        assertEquals("com.twitter.android", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(time));
        assertTrue(text.contains(activity.getString(R.string.share_url)));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Instagram is not installed, and the last button always asks: both go to the chooser.
        for (int button : new int[]{R.id.but_insta, R.id.but_othere}) {
            activity.findViewById(button).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the share intent as EXTRA_INTENT; its text equals the direct
            // share's, so every button sends the same words.
            Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, wrapped.getAction());
            assertEquals(text, wrapped.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull(wrapped.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
