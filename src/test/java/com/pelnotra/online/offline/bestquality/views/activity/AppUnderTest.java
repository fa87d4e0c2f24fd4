package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device the app runs on in these tests, and waits for its background work. */
final class AppUnderTest {

    /** The device's songs; the online servers only where a test needs them (they serve one JVM at a time). */
    static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        return app;
    }

    /**
     * Runs the main looper's tasks one at a time, giving background threads time between them,
     * until done is true (idle() does not return while a spinner or the seek bar animates).
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** MainActivity with the Songs tab filled. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView songs = main.get().findViewById(R.id.recyclerView);
        waitUntil(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Lays the list out on a phone-sized screen and returns the row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the list's rows, once it has rows. */
    static List<String> texts(RecyclerView list) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            collect(row(list, i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row of the list that shows text, as the user would. */
    static void tap(RecyclerView list, String text) throws InterruptedException {
        texts(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(row(list, i), rowTexts);
            if (rowTexts.contains(text)) {
                click(row(list, i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean click(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes the screens and the service so that their animations and the seek bar's one-second
     * loop don't run on into the next test (frames are stopped meanwhile, or idling never ends).
     */
    static void close(MediaPlayerService service, ActivityController<?>... screens) {
        ShadowChoreographer.setPaused(true);
        if (service != null) {
            service.onDestroy();
        }
        MediaPlayerService.instance = null;
        for (ActivityController<?> screen : screens) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
        ShadowChoreographer.setPaused(false);
    }
}
