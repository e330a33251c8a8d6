/*
 * Robolectric tests of the feedback page opened from the main screen: text goes into
 * feedbackEditText, btnSubmit is pressed and the resulting AlertDialog is awaited. The test server
 * writes received feedback to feedback.txt under data(), so reading that file shows what reached
 * it. Stopping the server covers the failure dialog, and collecting the AsyncTask work in a list
 * covers a page destroyed before its send ends.
 */
package com.dallavex.busonline;

import static com.dallavex.busonline.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dallavex.busonline.activity.FeedBackActivity;
import com.dallavex.busonline.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    @Rule
    public Device device = new Device();

    private ActivityController<FeedBackActivity> controller;

    /** The feedback page that the main screen's button opens. */
    private FeedBackActivity open() {
        MainActivity main = device.start().get();
        main.findViewById(R.id.btnFeedBack).performClick();
        controller = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private AlertDialog submit(FeedBackActivity page, String text) {
        page.<EditText>findViewById(R.id.feedbackEditText).setText(text);
        page.findViewById(R.id.btnSubmit).performClick();
        // getLatestAlertDialog is null until a dialog is made, so await waits for the send to
        // finish.
        return await(ShadowAlertDialog::getLatestAlertDialog);
    }

    @Test
    public void sentFeedbackIsStoredByTheServerAndTheSuccessDialogClosesThePage() throws Exception {
        FeedBackActivity page = open();

        AlertDialog done = submit(page, "  12路晚上八点后班次太少  ");

        assertEquals("提交完成", shadowOf(done).getTitle());
        Path stored = device.data().resolve("feedback.txt");
        // The surrounding spaces are gone, and a newline ends the entry.
        assertEquals("12路晚上八点后班次太少\n", new String(Files.readAllBytes(stored), StandardCharsets.UTF_8));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(page::isFinishing));
    }

    @Test
    public void blankFeedbackIsRefusedAndAFailedSendSaysTheServiceIsDown() {
        FeedBackActivity page = open();

        page.<EditText>findViewById(R.id.feedbackEditText).setText("   ");
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals(page.getString(R.string.noFeedBack), ShadowToast.getTextOfLatestToast());
        // No dialog means no send was started for blank text.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        device.stopServer();

        assertEquals("服务异常", shadowOf(submit(page, "站牌看不清")).getTitle());
        assertFalse(page.isFinishing());
    }

    @Test
    public void leavingThePageWhileItSendsOpensNoDialogOnIt() {
        FeedBackActivity page = open();
        List<Runnable> sending = new ArrayList<>();
        // Work handed to the AsyncTask executor is only collected, so the send has not run when
        // the page is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        page.<EditText>findViewById(R.id.feedbackEditText).setText("站牌看不清");
        page.findViewById(R.id.btnSubmit).performClick();
        controller.pause().stop().destroy();

        // Running it afterwards and idling the looper delivers the result to a destroyed page,
        // which must open no dialog.
        sending.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
