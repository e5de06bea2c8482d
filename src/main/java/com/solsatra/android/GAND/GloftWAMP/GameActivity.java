/*
 * Builds the game in onCreate and relays each later lifecycle callback to it and to
 * FacebookManager. AndroidWrapper gets this activity before FacebookManager is set up or the game
 * is built. On pause and destroy the game goes first and the superclass last. The game's view
 * becomes the content on the first resume only, after startApp has run.
 */
package com.solsatra.android.GAND.GloftWAMP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solsatra.android.GAND.GloftWAMP.S800x480.GloftWAMP;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.facebook.FacebookManager;

import platform.micro.ui.DisplayProvider;

/**
 * The launcher activity: creates the game and forwards the activity's lifecycle to it and to
 * FacebookManager.
 */
public class GameActivity extends Activity
{
    private GloftWAMP app;
    private boolean viewShown;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup, so the calls that follow already find this activity
        // in AndroidWrapper.
        AndroidWrapper.setActivity(this);
        FacebookManager.initialize();
        FacebookManager.onCreate();
        app = new GloftWAMP();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FacebookManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.startApp();
        if (!viewShown) {
            // The display is asked for its current view only after startApp, and viewShown keeps
            // later resumes from setting the content again.
            setContentView((View) DisplayProvider.getDisplay(app).getCurrent());
            viewShown = true;
        }
        FacebookManager.onResume();
    }

    @Override
    protected void onPause() {
        // The game is paused before FacebookManager and before the superclass.
        app.pauseApp();
        FacebookManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        FacebookManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        app.destroyApp();
        FacebookManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.onActivityResult(requestCode, resultCode, data);
    }
}
