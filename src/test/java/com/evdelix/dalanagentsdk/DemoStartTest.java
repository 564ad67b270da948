package com.evdelix.dalanagentsdk;

import static com.evdelix.union.UnionTestBase.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        grantAsked(splash, shadow, Manifest.permission.READ_PHONE_STATE);
        grantAsked(splash, shadow, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ViewGroup adContainer = splash.findViewById(R.id.adContainer);
        await(() -> adContainer.getChildCount() > 0);
        System.out.println("SplashActivity shows: " + texts(splash.getWindow().getDecorView()));
        final Intent[] next = {null};
        await(() -> {
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("MainActivity shows: " + shown);
        assertTrue(shown.containsAll(java.util.Arrays.asList("登录", "支付", "切换账号", "退出登录", "信息流广告")));
    }

    private void grantAsked(Activity activity, ShadowActivity shadow, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, permissions, granted);
    }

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
