package com.dallavex.busonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Spinner;

import com.dallavex.busonline.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public Device device = new Device();

    @Test
    public void startInstallsTheDatabaseAndMapAndListsTheLinesByNumber() {
        MainActivity main = device.start().get();

        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("bus.db").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BaiduMapOffline/yantaimap").exists());
        Spinner lines = main.findViewById(R.id.spinnerLine);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < lines.getCount(); i++) {
            names.add(lines.getItemAtPosition(i).toString());
        }
        assertEquals(List.of("请选择线路", "1路", "K5路", "12路"), names);
    }
}
