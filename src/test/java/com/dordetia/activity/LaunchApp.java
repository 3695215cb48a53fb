package com.dordetia.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (its name matches no surefire pattern): starts the manifest's launcher Activity under Robolectric and
 * does the host's part: it creates each service the app starts and each activity it opens, prints every screen's
 * views and texts, and saves each screen to a PNG (target/launch-N.png, or -Dapp.screenshot=DIR). Run it through {@link RunApp#main}.
 */
@RunWith(AppTestRunner.class)
public class LaunchApp {
    private static final int MAX_STEPS = 10;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the start path does not compile yet: the manifest names no launcher activity");
        }
        ShadowApplication host = Shadows.shadowOf(app);
        Intent next = main.setClassName(app, found.get(0).activityInfo.name);
        for (int step = 1; next != null && step <= MAX_STEPS; step++) {
            String name = next.getComponent().getClassName();
            System.out.println("activity: " + name);
            Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            startServices(host);
            ShadowLooper.idleMainLooper();
            View root = a.getWindow().getDecorView();
            dump(root, "  ");
            screenshot(root, step);
            next = host.getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("(left to the system) " + next);
                next = host.getNextStartedActivity();
            }
        }
    }

    private static void startServices(ShadowApplication host) throws Exception {
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            if (s.getComponent() == null) continue;
            System.out.println("service: " + s.getComponent().getClassName());
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
                    .create().startCommand(0, 1);
        }
    }

    private static void screenshot(View root, int step) throws Exception {
        File f = new File(System.getProperty("app.screenshot", "target"), "launch-" + step + ".png");
        f.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + f.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
