/*
 * Robolectric tests of the start-up path. Each test drives SplashActivity through the Device rule,
 * which provides the served data folder and a server that can be stopped. Each then checks what
 * ends up on the device: the installed bus.db, the offline map folder, the update dialogs and the
 * intent that opens MainActivity. Tests that offer an update first place the new file in
 * device.data() and bump its version with offer(). They then click a dialog button and await the
 * next started activity.
 */
package com.dallavex.busonline;

import static com.dallavex.busonline.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Spinner;

import com.dallavex.busonline.activity.MainActivity;
import com.dallavex.busonline.activity.SplashActivity;
import com.dallavex.busonline.db.DBService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh Device.
     */
    @Rule
    public Device device = new Device();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startInstallsTheDatabaseAndMapAndListsTheLinesByNumber() {
        MainActivity main = device.start().get();

        assertTrue(app.getDatabasePath("bus.db").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BaiduMapOffline/yantaimap").exists());
        // The prompt entry comes first, then the lines in number order: 1, K5 (5), 12.
        assertEquals(List.of("请选择线路", "1路", "K5路", "12路"), items(main.findViewById(R.id.spinnerLine)));
    }

    @Test
    public void startWithTheServerDownGoesOnToTheMainScreen() {
        device.stopServer();

        // Four items are the prompt plus the three lines of the first test, so the spinner is
        // filled even without the server.
        assertEquals(4, device.start().get().<Spinner>findViewById(R.id.spinnerLine).getCount());
    }

    @Test
    public void newerDatabaseOnTheServerReplacesBusDbOnOk() throws Exception {
        // The served database is the bundled one with its version raised to 2 and one more line,
        // 3路. The expected list below therefore gains 3路 between 1路 and K5路.
        Path served = device.data().resolve("bus.db");
        Files.copy(Device.bundledDatabase(), served);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served.toString(), null, 0);
        db.execSQL("UPDATE VERSION SET VERSIONCODE = 2");
        db.execSQL("INSERT INTO BusLine VALUES (4, '3路', '06:00-22:00', '6分钟')");
        db.close();
        // The database dialog awaited below follows this bump of dbVersion from 1 to 2.
        offer("dbVersion=1", "dbVersion=2");

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(app.getString(R.string.please_update_db), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());

        // The busLins extra carrying 3路 shows that the lines were read from the replaced bus.db.
        assertEquals("[1路, 3路, K5路, 12路]", next.getSerializableExtra("busLins").toString());
        assertEquals(2, (int) DBService.getVersion(app));
    }

    @Test
    public void newerAppIsDownloadedThenRefusedForItsSignatureAndTheMainScreenOpens() throws Exception {
        // 4096 zero bytes are served as the app. The test expects them to download fully and then
        // leave no update.apk behind.
        Files.write(device.data().resolve("app.apk"), new byte[4096]);
        offer("appVersion=3", "appVersion=4");

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(app.getString(R.string.please_update), shadowOf(dialog).getTitle());
        assertEquals("修正了已知问题\n优化了查询速度\n", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A progress of 100 means the whole file was received before it was refused.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
    }

    @Test
    public void anAppUpdateThatCannotBeSavedIsNotInstalled() throws Exception {
        Files.write(device.data().resolve("app.apk"), new byte[4096]);
        offer("appVersion=3", "appVersion=4");
        // A directory already sits at update.apk's path, so the downloaded app cannot be written
        // there. The splash must still go on to MainActivity.
        new File(Environment.getExternalStorageDirectory(), "update.apk").mkdir();

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(),
                await(() -> shadowOf(splash).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void cancelOnTheUpdateDialogOpensTheMainScreen() throws Exception {
        offer("appVersion=3", "appVersion=4");

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(MainActivity.class.getName(),
                await(() -> shadowOf(splash).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void bundledDatabaseReplacesTheInstalledOneOnlyWhenItsVersionIsHigher() throws Exception {
        DBService dbService = new DBService(app);
        // copyDataBase installs the file first so that filePath exists and can be opened below.
        dbService.copyDataBase();
        // Trace: the installed version 0 is below the bundled 1, so validateDataBase copies the
        // bundled file and the version reads 1. The installed version 5 is higher, so that file is
        // kept and the version stays 5.
        for (int installed : new int[] {0, 5}) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbService.filePath, null, 0);
            db.execSQL("UPDATE VERSION SET VERSIONCODE = " + installed);
            db.close();

            dbService.validateDataBase(app);

            assertEquals(installed == 0 ? 1 : 5, (int) DBService.getVersion(app));
        }
    }

    /**
     * Edits the served versions.properties by plain text replacement. If was does not appear, the
     * file is written back unchanged.
     */
    private void offer(String was, String now) throws Exception {
        Path versions = device.data().resolve("versions.properties");
        String text = new String(Files.readAllBytes(versions), StandardCharsets.UTF_8);
        Files.write(versions, text.replace(was, now).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the spinner's items as text in adapter order, the prompt entry included.
     */
    static List<String> items(Spinner spinner) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(spinner.getItemAtPosition(i).toString());
        }
        return names;
    }
}
