package de.mimetor.campusapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ZoomButtonsController;

import de.mimetor.campusws.CampusServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app as a phone would, against the stand-in server of stubs/campus-ws: the server is
 * started once, the app is pointed at it with the system property campusapp.server, and the
 * AsyncTasks run on threads whose end the tests can wait for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.ShadowZoomButtons.class)
public abstract class AppHarness {

    /**
     * Robolectric's ZoomButtonsController builds no zoom controls, so osmdroid's MapView (the room
     * map) would fail on every zoom change; these two setters do nothing here.
     */
    @Implements(ZoomButtonsController.class)
    public static class ShadowZoomButtons extends ShadowZoomButtonsController {
        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }
    }

    private static String sServer;
    private static final AtomicInteger sRunning = new AtomicInteger();
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    @BeforeClass
    public static void startServer() throws IOException {
        if (sServer == null) {
            sServer = CampusServer.start(0);
        }
        System.setProperty("campusapp.server", sServer);
    }

    @Before
    public void trackTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            sRunning.incrementAndGet();
            sPool.execute(() -> {
                try {
                    task.run();
                } finally {
                    sRunning.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until no task runs and nothing is queued (20 s at most). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = sRunning.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the launcher activity and accepts the privacy dialog. */
    protected static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(ShadowDialog.getLatestDialog(), R.id.relativeLayout_accept);
        return activity;
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }
}
