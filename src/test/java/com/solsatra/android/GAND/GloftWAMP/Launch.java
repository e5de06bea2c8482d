/*
 * Test helper that gives the app's package a signature, then creates GameActivity through
 * Robolectric and runs it up to resumed. Tests call start rather than building the activity
 * directly so that the signature is in place first.
 */
package com.solsatra.android.GAND.GloftWAMP;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GameActivity as an install would: Robolectric's package has no signing certificate,
 * which FacebookManager.initialize reads, so one is given first.
 */
public final class Launch {
    public static ActivityController<GameActivity> start() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).signatures = new Signature[] { new Signature("0102") };
        // setup drives create, start and resume before returning the controller.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }
}
