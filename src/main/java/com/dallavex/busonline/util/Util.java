/*
 * Turns JSON arrays of bus positions into BusInfo objects, and holds small helpers for base64
 * decoding, unzipping, sorting lines and finding storage volumes. Three parsers send each bus's
 * coordinates through gps2BaiduGps, at least one blocking web request per bus, and keep the raw
 * values whenever it returns null; parseBusInfoWithBaiDuGPS stores the coordinates unchanged. Map
 * results are keyed by station id, so a later bus at the same station replaces an earlier one.
 */
package com.dallavex.busonline.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.BusLine;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.util.mathutil.BusLocationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Host of the app's web services: the system property busonline.server, else the address the
     * app ships with.
     */
    public static final String SERVER = System.getProperty("busonline.server", "203.0.113.7");

    /**
     * Keys each bus by the station id given in its JSON. A JSONException stops the loop; the error
     * is logged and the buses parsed before it are still returned, so malformed text yields an
     * empty map.
     */
    public static Map<Integer, BusInfo> parseBusInfo(String info) {
        Map<Integer, BusInfo> busInfo = new HashMap<Integer, BusInfo>();

        try {
            JSONArray ja = new JSONArray(info);
            for (int index = 0; index < ja.length(); index++) {
                JSONObject jo = ja.getJSONObject(index);
                BusInfo bi = new BusInfo();
                bi.setId(jo.getInt("ID"));
                bi.setCarNum(jo.getString("车牌"));
                bi.setStationId(jo.getInt("站"));

                String baiduGPS = gps2BaiduGps(String.valueOf(jo.getDouble("GPSX")), String.valueOf((float) jo.getDouble("GPSY")));

                if (baiduGPS == null) {
                    bi.setLongitude(jo.getDouble("GPSX"));
                    bi.setLatitude(jo.getDouble("GPSY"));
                } else {

                    // The conversion result is "x,y", read as longitude then latitude;
                    // "114.2,29.5" gives 114.2 and 29.5.
                    bi.setLongitude(Double.valueOf(baiduGPS.split(",")[0]));
                    bi.setLatitude(Double.valueOf(baiduGPS.split(",")[1]));
                }
                busInfo.put(jo.getInt("站"), bi);
            }
        } catch (JSONException e) {
            Log.e("Util", "line 46 " + LogUtil.Stack2String(e));
        }

        return busInfo;
    }

    /**
     * Ignores the station field of each JSON object and asks BusLocationUtil.GetCurStop for the
     * station from the bus and the station list; a result of -1 leaves the bus out of the map.
     */
    public static Map<Integer, BusInfo> parseBusInfo(String info, List<Station> stations) {
        Map<Integer, BusInfo> busInfo = new HashMap<Integer, BusInfo>();
        try {
            JSONArray ja = new JSONArray(info);
            for (int index = 0; index < ja.length(); index++) {
                JSONObject jo = ja.getJSONObject(index);
                BusInfo bi = new BusInfo();
                bi.setId(jo.getInt("ID"));
                bi.setCarNum(jo.getString("车牌"));

                String baiduGPS = gps2BaiduGps(String.valueOf(jo.getDouble("GPSX")), String.valueOf((float) jo.getDouble("GPSY")));

                if (baiduGPS == null) {
                    bi.setLongitude(jo.getDouble("GPSX"));
                    bi.setLatitude(jo.getDouble("GPSY"));

                } else {
                    bi.setLongitude(Double.valueOf(baiduGPS.split(",")[0]));
                    bi.setLatitude(Double.valueOf(baiduGPS.split(",")[1]));
                }
                int stationId = BusLocationUtil.GetCurStop(stations, bi);
                if (stationId != -1) {
                    bi.setStationId(stationId);
                    busInfo.put(stationId, bi);
                }

            }
        } catch (JSONException e) {
            Log.e("Util", LogUtil.Stack2String(e));
        }
        return busInfo;
    }

    /**
     * Same as parseBusInfo but stores GPSX and GPSY as given, with no network call.
     */
    public static Map<Integer, BusInfo> parseBusInfoWithBaiDuGPS(String info) {
        Map<Integer, BusInfo> busInfo = new HashMap<Integer, BusInfo>();

        try {
            JSONArray ja = new JSONArray(info);
            for (int index = 0; index < ja.length(); index++) {
                JSONObject jo = ja.getJSONObject(index);
                BusInfo bi = new BusInfo();
                bi.setId(jo.getInt("ID"));
                bi.setCarNum(jo.getString("车牌"));
                bi.setStationId(jo.getInt("站"));

                bi.setLongitude(jo.getDouble("GPSX"));
                bi.setLatitude(jo.getDouble("GPSY"));

                busInfo.put(jo.getInt("站"), bi);
            }
        } catch (JSONException e) {
            Log.e("Util", "line 71 " + LogUtil.Stack2String(e));
        }

        return busInfo;
    }

    /**
     * Asks Baidu's geoconv web service to convert one coordinate pair and returns the first result
     * as "x,y". Returns null when both attempts fail or when any exception occurs, so callers must
     * keep their own fallback.
     */
    public static String gps2BaiduGps(String longitude, String latitude) {
        String result;

        int retry = 0;

        String urlStr = "http://api.map.baidu.com/geoconv/v1/?" + "coords=" + longitude + "," + latitude + "&from=1&to=5&ak=" + "YOUR_BAIDU_AK";
        BufferedReader br = null;
        try {

            // At most two attempts, so a service that keeps failing costs two requests before
            // null.
            while (retry < 2) {
                URL url = new URL(urlStr);
                URLConnection conn = url.openConnection();
                conn.connect();

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String s1 = br.readLine();
                // Prepending "" turns a missing line into the text null, which fails to parse as
                // an object and ends in the catch.
                JSONObject ja = new JSONObject("" + s1);

                // Status 0 marks success; only the first element of the result array is used.
                if (ja.getInt("status") == 0) {
                    JSONArray value = new JSONArray(ja.getString("result"));
                    if (value.length() > 0) {
                        JSONObject obj = value.getJSONObject(0);
                        result = obj.getString("x") + "," + obj.getString("y");
                        return result;
                    }
                }

                // failed status or empty result both use up one attempt
                br.close();
                retry++;
            }
        } catch (Exception e) {
            // Any exception ends all attempts at once; no retry follows a network or parse error.
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Decodes base64 text with BASE64Decoder; if decodeBuffer throws IOException, the trace is
     * printed and null is returned.
     */
    public static byte[] decode(String encoded) {
        BASE64Decoder decoder = null;
        byte[] bt = null;
        try {
            decoder = new BASE64Decoder();
            bt = decoder.decodeBuffer(encoded);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bt;
    }

    /**
     * Unlike the map parsers, keeps every bus in array order, so several buses at one station all
     * survive; on JSONException the list holds those parsed so far.
     */
    public static List<BusInfo> parseBusInfo2List(String info) {
        List<BusInfo> busInfo = new ArrayList<BusInfo>();

        try {
            JSONArray ja = new JSONArray(info);
            for (int index = 0; index < ja.length(); index++) {
                JSONObject jo = ja.getJSONObject(index);
                BusInfo bi = new BusInfo();
                bi.setId(jo.getInt("ID"));
                bi.setCarNum(jo.getString("车牌"));
                bi.setStationId(jo.getInt("站"));

                String baiduGPS = gps2BaiduGps(String.valueOf(jo.getDouble("GPSX")), String.valueOf((float) jo.getDouble("GPSY")));

                if (baiduGPS == null) {
                    bi.setLongitude(jo.getDouble("GPSX"));
                    bi.setLatitude(jo.getDouble("GPSY"));
                } else {

                    bi.setLongitude(Double.valueOf(baiduGPS.split(",")[0]));
                    bi.setLatitude(Double.valueOf(baiduGPS.split(",")[1]));
                }
                busInfo.add(bi);
            }
        } catch (JSONException e) {
            Log.e("Util", "line 175 " + LogUtil.Stack2String(e));
        }

        return busInfo;
    }

    /**
     * Writes the archive's first entry, whatever its name, to toFile and then deletes the archive.
     * An empty archive writes nothing yet is still deleted and reported as true; the return is
     * never false, and failures surface only as exceptions, which skip the deletion.
     */
    public static boolean upZipFile(File zipFile, String toFile) throws ZipException, IOException {

        ZipFile zfile = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zfile.entries();// 得到压缩包中的文件列表

        InputStream is = null;
        OutputStream os = null;
        byte[] buf = new byte[1024];
        int readLen = -1;
        // only the first entry is extracted
        if (zList.hasMoreElements()) {
            ZipEntry ze = zList.nextElement();

            Log.d("upZipFile", "ze.getName() = " + ze.getName());
            os = new BufferedOutputStream(new FileOutputStream(toFile));
            is = new BufferedInputStream(zfile.getInputStream(ze));
            // Copies in 1024-byte chunks until read returns -1 at end of entry.
            while ((readLen = is.read(buf, 0, 1024)) != -1) {
                os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
        }

        zfile.close();
        // The boolean from delete is ignored, so the method returns true even if the archive
        // remains.
        zipFile.delete();
        return true;
    }

    /**
     * Sorts the given list in place with ComparatorBusLine and returns the same list object.
     */
    public static List<BusLine> sortBusLine(List<BusLine> busLine) {
        Collections.sort(busLine, new ComparatorBusLine());

        return busLine;
    }
    
    /**
     * Lists storage volume paths reported by StorageManager. On any exception the trace is printed
     * and the paths gathered so far, possibly none, are returned.
     */
    public static List<String> getSDCardPath(Context context) {
    	List<String> ret = new ArrayList<String>(4);

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is hidden API, so it is called via reflection
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);

            // The result is cast to String[] and each path appended in order.
            Object invoke = getVolumePathsMethod.invoke(sm);
            for (int i = 0; i < ((String[]) invoke).length; i++) {
                ret.add(((String[]) invoke)[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    	return ret;
    }
}
