// Starts the app as a user would, under Robolectric with the stand-ins of this folder: the
// launcher (splash) opens MainActivity, whose screen is printed as text and saved as a PNG.
package com.pelnotra.online.offline.bestquality.standins;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: java -cp <test classpath> ...AppRunner [songs catalog] [png file].
 * Defaults: stubs/host/catalog/songs.txt and target/screen.png; the online servers answer from
 * stubs/host/catalog/online.txt. The JVM needs -Djdk.net.hosts.file=stubs/host/hosts.
 */
public class AppRunner {

    private static final String CATALOG = "apprunner.catalog";
    private static final String PNG = "apprunner.png";

    public static void main(String[] args) {
        // The app runs in Robolectric's class loader, which shares only the system properties.
        System.setProperty(CATALOG, args.length > 0 ? args[0] : "stubs/host/catalog/songs.txt");
        System.setProperty(PNG, args.length > 1 ? args[1] : "target/screen.png");
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: Robolectric with native graphics, so the screen can be drawn. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Device {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MediaStoreStandIn.install(new File(System.getProperty(CATALOG)));
            OnlineStandIn.start(new File("stubs/host/catalog/online.txt"));

            // The launcher the manifest names, and the screen it opens.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Launcher " + launcher.getSimpleName() + " opened " + next.getComponent().getShortClassName());
            Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(mainClass, next).setup().visible().get();

            // The lists load in the background: run the main looper in steps until they are in.
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            View screen = main.getWindow().getDecorView();
            for (int i = 0; i < 1500; i++) {
                Thread.sleep(2);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

            ViewPager pager = find(screen, ViewPager.class);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                tabs.append(i == 0 ? "" : ", ").append(i == pager.getCurrentItem() ? "[" : "")
                        .append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
            }
            System.out.println("Tabs: " + tabs);
            TextView header = main.findViewById(app.getResources().getIdentifier("headerTextView", "id", app.getPackageName()));
            System.out.println("Header: " + header.getText());
            View page = pager.getChildAt(0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    page = pager.getChildAt(i);
                }
            }
            RecyclerView list = find(page, RecyclerView.class);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                if (list.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                    rows.add("  " + String.join(" | ", texts));
                }
            }
            System.out.println("Rows shown (" + rows.size() + " of " + list.getAdapter().getItemCount() + "):");
            System.out.println(String.join("\n", rows));

            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty(PNG));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }

        private static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view) && view.isShown()) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = find(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static void texts(View view, List<String> texts) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
