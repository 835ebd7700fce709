/*
 * Shows the title screen, with a start button that moves to the next scene and a more button that
 * opens a publisher search in the store. Each button disables itself on click so repeated taps do
 * nothing, and onSceneShow enables both again when the scene comes back.
 */
package com.jallevan.caterpillarontanktrack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentStartScene extends SceneControllerActivity.FragmentScene {

    public View mButStart;
    public View mButMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_start_scene, container, false);
        mButStart = v.findViewById(R.id.but_start);
        mButMore = v.findViewById(R.id.but_more);

        mButStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButStart.setEnabled(false);
                mActivity.showNextScene();
            }
        });

        mButMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButMore.setEnabled(false);
                // Tries the store app's scheme first; when no activity handles it, the same search
                // opens as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Studio")));
                }

            }
        });

        return v;
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        mButStart.setEnabled(true);
        mButMore.setEnabled(true);
    }
}
