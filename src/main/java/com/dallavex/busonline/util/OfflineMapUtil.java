/*
 * Prepares offline map data on external storage by streaming the raw yantaimap resource in 1 KB
 * chunks into BaiduMapOffline/yantaimap under the storage root.
 */
package com.dallavex.busonline.util;

import android.content.Context;
import android.os.Environment;

import com.dallavex.busonline.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OfflineMapUtil {

    /**
     * Copies the bundled city map to the SD card folder that MKOfflineMap.scan() imports from. A
     * copy that is there already is kept.
     */
    public static void initOfflineMap(Context context) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "BaiduMapOffline/yantaimap");
        // Existence alone decides; the file's size or contents are not checked.
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        InputStream in = context.getResources().openRawResource(R.raw.yantaimap);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buff = new byte[1024];
        int b;
        // read returns how many bytes it filled, so only b bytes are written; the last chunk is
        // usually short.
        while ((b = in.read(buff)) != -1) {
            out.write(buff, 0, b);
        }
        out.close();
        in.close();
    }
}
