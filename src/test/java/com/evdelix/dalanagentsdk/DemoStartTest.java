/*
 * Drives the demo's first start in Robolectric from the launcher intent. grantAsked answers each
 * permission request, await polls until the splash fills its ad container, and awaitMainStarted
 * waits for the splash to start MainActivity and finish. MainActivity is then built from that
 * intent, its visible texts are checked for the five buttons, and a StartCounter confirms a single
 * start event. A second launch must reach MainActivity again.
 */
package com.evdelix.dalanagentsdk;

import static com.evdelix.union.UnionTestBase.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.union.UnionTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start as a user runs it: the launcher opens SplashActivity, which asks the two permissions,
 * inits the channel, shows the splash ad and opens MainActivity. Prints what each screen shows
 * (the README's start command runs this test).
 */
public class DemoStartTest extends UnionTestBase {

    @Test
    public void launcherOpensSplashThenMainWithButtons() throws Exception {
        // The launcher class is looked up from the manifest, so the test follows whichever
        // activity is marked as launcher instead of naming one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        // Order matters: grantAsked only sees the latest request, so the storage pair is expected
        // only after the phone-state request has been answered.
        grantAsked(splash, shadow, Manifest.permission.READ_PHONE_STATE);
        grantAsked(splash, shadow, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ViewGroup adContainer = splash.findViewById(R.id.adContainer);
        await(() -> adContainer.getChildCount() > 0);
        System.out.println("SplashActivity shows: " + texts(splash.getWindow().getDecorView()));
        Intent next = awaitMainStarted(splash);

        final List<Activity> started = new ArrayList<>();
        // Registered only now, so the splash's own start is not counted.
        app.registerActivityLifecycleCallbacks(new StartCounter(started));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("MainActivity shows: " + shown);
        assertTrue(shown.containsAll(java.util.Arrays.asList("登录", "支付", "切换账号", "退出登录", "信息流广告")));
        assertEquals(java.util.Collections.singletonList(main), started); // one start event, not two

        // backing out and launching again goes through the splash to MainActivity once more
        main.finish();
        // A fresh splash built from the same launch intent must again start MainActivity and
        // finish itself.
        awaitMainStarted(Robolectric.buildActivity(launcher, launch).setup().get());
    }

    /**
     * getNextStartedActivity removes each intent as it returns it, so every poll sees a new one.
     * Intents without a component are skipped, and the array gives the lambda a slot it may write
     * to.
     */
    private static Intent awaitMainStarted(Activity splash) {
        final Intent[] next = {null};
        await(() -> {
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next[0];
    }

    /** Lists each activity that the application hears start. */
    private static class StartCounter implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> started;

        StartCounter(List<Activity> started) {
            this.started = started;
        }

        /**
         * Only starts are recorded; the other lifecycle events are ignored.
         */
        @Override public void onActivityStarted(Activity activity) { started.add(activity); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * The shadow grant makes later permission checks pass, and calling onRequestPermissionsResult
     * by hand delivers the answer to the activity. The requested array must match exactly,
     * including order.
     */
    private void grantAsked(Activity activity, ShadowActivity shadow, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        assertTrue(request.requestCode <= 0xffff); // a support-library FragmentActivity takes 16-bit codes only
        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, permissions, granted);
    }

    /**
     * Depth-first list of visible TextView texts. It includes button labels, since Button extends
     * TextView, and it checks only each view's own visibility, not its parents'.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
