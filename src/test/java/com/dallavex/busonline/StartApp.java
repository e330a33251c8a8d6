/*
 * Runs one start-up from the splash screen and prints what a user would see, asserting nothing. It
 * waits until the splash has either started the next activity or shown a dialog. If a dialog came
 * first, it clicks the dialog's positive button and waits for the intent that follows. It then
 * builds MainActivity from that intent and prints every entry of the line spinner.
 */
package com.dallavex.busonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import com.dallavex.busonline.activity.MainActivity;
import com.dallavex.busonline.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start as a user makes it, with Robolectric as the phone: SplashActivity against the
 * server replacement already running on 127.0.0.1, OK on an update dialog, then the main screen's
 * lines printed. Not a test of the suite: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Storage is marked as mounted before the splash starts, so any storage check in start-up
        // sees a card it can write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The supplier returns null until there is something to act on. peekNextStartedActivity
        // leaves the intent queued, so the getNextStartedActivity call below can still take it.
        Object shown = Device.await(() -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null ? next : ShadowAlertDialog.getLatestAlertDialog();
        });
        if (shown instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) shown;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage() + "-> OK");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent next = Device.await(() -> shadowOf(splash).getNextStartedActivity());
        // MainActivity is built from the splash's own intent so that it receives that intent's
        // extras, such as the busLins line list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Spinner lines = main.findViewById(R.id.spinnerLine);
        System.out.println("main screen: " + main.getTitle());
        for (int i = 0; i < lines.getCount(); i++) {
            System.out.println("  line: " + lines.getItemAtPosition(i));
        }
    }
}
