/*
 * A JUnit rule that plays the phone. Before each test it copies stubs/server/data into a temporary
 * folder, reports external storage as mounted and starts a BusServer on that copy; afterwards it
 * stops the server and deletes the folder. Tests edit files under data() to change what the server
 * answers. The static helpers drive screens as a user does: start goes through the splash screen,
 * await runs the main looper until a value appears, choose and search fill the main screen's
 * spinners, and tap sends raw touch events.
 */
package com.dallavex.busonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.dallavex.busonline.activity.MainActivity;
import com.dallavex.busonline.activity.SplashActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import stubserver.BusServer;

/**
 * The phone the tests play: its SD card mounted, and the server replacement running on
 * 127.0.0.1 from a copy of its sample data (data()), stopped after each test.
 */
public class Device extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    private BusServer server;
    private Path data;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        data = tmp.newFolder("data").toPath();
        // The path is relative to the working directory, so tests must run from the module root;
        // if the folder is missing, listFiles returns null and the loop cannot start.
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        // Environment.getExternalStorageState() then returns MEDIA_MOUNTED for the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer();
    }

    @Override
    protected void after() {
        stopServer();
        tmp.delete();
    }

    public Path data() {
        return data;
    }

    public void startServer() throws Exception {
        // Each call makes a new server, so a test may stop and start it again; stopServer clears
        // the field, so a second stop does nothing.
        server = new BusServer(data);
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Opens the app as its launcher does and returns the main screen that the start opens. */
    public ActivityController<MainActivity> start() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash screen starts the main screen later, so its intent is awaited and then used
        // to build MainActivity.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main thread until the value is there: the app's background work ends on it. */
    public static <T> T await(Supplier<T> value) {
        // Ten seconds of wall-clock time, checked after each attempt.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the paused main looper by 10 ms, running posted tasks and
            // delayed tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            // Both null and Boolean.FALSE mean not yet, so a Boolean condition can be awaited
            // directly and yields TRUE.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            try {
                // The real sleep gives other threads time to progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Picks the item with that text once the spinner holds it, as a rider does. */
    public static void choose(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The item may not be there yet, since a spinner's contents are loaded after earlier
        // choices, so its index is awaited.
        spinner.setSelection(await(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(spinner.getItemAtPosition(i).toString())) {
                    return i;
                }
            }
            return null;
        }));
        // Then waits until the spinner reports that item as selected.
        await(() -> spinner.getSelectedItem().toString().equals(item));
    }

    /** Chooses line, direction and station on the main screen and taps the search button. */
    public static void search(MainActivity main, String line, String direction, String station) {
        choose(main, R.id.spinnerLine, line);
        choose(main, R.id.spinnerDir, direction);
        choose(main, R.id.spinnerStation, station);
        main.findViewById(R.id.btnSer).performClick();
    }

    /** A finger's tap: down and up on the view. */
    public static void tap(View view) {
        // Down at 0 ms and up at 10 ms at point 1,1; going through dispatchTouchEvent reaches
        // onTouchEvent overrides such as MySpinner's.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public static Path bundledDatabase() {
        return Paths.get("src/main/res/raw/bus.db");
    }
}
