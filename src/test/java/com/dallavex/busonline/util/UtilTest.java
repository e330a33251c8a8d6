/*
 * Tests for the Util and LogUtil helpers: bus position replies in JSON, line sorting, Base64
 * decoding, zip extraction, storage path lookup and stack trace text. One test also calls the
 * coordinate conversion while its service is out of reach. Each test builds its own input and
 * checks the returned value directly, so the tests share no state. Inputs are the fixed REPLY
 * string, a zip in a TemporaryFolder, or a volume added to Robolectric's StorageManager shadow.
 */
package com.dallavex.busonline.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.BusLine;
import com.dallavex.busonline.entity.Station;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three buses: two at station 7 (the later one wins a map), one off the route; bad JSON at the end. */
    private static final String REPLY = "[{\"ID\":1,\"车牌\":\"鲁F1\",\"站\":7,\"GPSX\":0.0005,\"GPSY\":0.0001},"
            + "{\"ID\":2,\"车牌\":\"鲁F2\",\"站\":7,\"GPSX\":0.0095,\"GPSY\":0.0001},"
            + "{\"ID\":3,\"车牌\":\"鲁F3\",\"站\":8,\"GPSX\":-50,\"GPSY\":-50},{\"ID\":4}]";

    @Test
    public void repliesAreKeyedByStationOrListedWholeWithTheRawCoordinatesKept() {
        Map<Integer, BusInfo> byServedStation = Util.parseBusInfo(REPLY);
        // Only keys 7 and 8 appear: the malformed fourth entry, which has no station, adds no key.
        assertEquals(2, byServedStation.size());
        assertEquals("鲁F2", byServedStation.get(7).getCarNum());
        // The bus far from any route keeps its raw longitude, -50; this overload does no route
        // matching.
        assertEquals(-50, byServedStation.get(8).getLongitude(), 0);
        assertEquals("鲁F2", Util.parseBusInfoWithBaiDuGPS(REPLY).get(7).getCarNum());

        // Route A (0,0) to B (0.01,0). 鲁F1 lies 5% along the segment and is keyed 7. 鲁F2 lies 95%
        // along, so it is keyed 9 and its station id is reset to 9. 鲁F3 at (-50,-50) gives no key.
        List<Station> route = List.of(new Station(7, "A", 0, 0, 1), new Station(9, "B", 0.01, 0, 2));
        Map<Integer, BusInfo> byRoute = Util.parseBusInfo(REPLY, route);
        assertEquals(2, byRoute.size());
        assertEquals("鲁F1", byRoute.get(7).getCarNum());
        assertEquals(9, byRoute.get(9).getStationId());

        // The list keeps the three complete buses in reply order and leaves out only the malformed
        // fourth entry.
        List<BusInfo> all = Util.parseBusInfo2List(REPLY);
        assertEquals(3, all.size());
        assertEquals(7, all.get(1).getStationId());
        assertEquals(0.0001, all.get(1).getLatitude(), 0);
    }

    @Test
    public void theCoordinateConversionFallsBackWhenItsServiceCannotBeReached() {
        // This Test is the util package's own class with a main method, not JUnit's annotation. It
        // must finish without throwing.
        com.dallavex.busonline.util.Test.main(new String[0]);

        // With the service unreachable, the conversion returns null rather than throwing.
        assertNull(Util.gps2BaiduGps("121.4", "37.5"));
    }

    @Test
    public void linesSortByTheirNumberThenByName() {
        List<BusLine> lines = new ArrayList<BusLine>();
        // The names mix plain numbers, K and B prefixes, a dash, and one name with no digits.
        for (String name : new String[] {"观光线", "K12路", "12路", "B2-7路", "2路", "K5路", "7"}) {
            lines.add(new BusLine(lines.size(), name, null, null));
        }

        // The order is 2, K5 (5), 7, 12, K12 (12). The tie at 12 falls back to name order, so 12路
        // comes before K12路. B2-7路 and 观光线 come after every line listed before them.
        assertEquals("[2路, K5路, 7, 12路, K12路, B2-7路, 观光线]", Util.sortBusLine(lines).toString());
    }

    @Test
    public void base64DecodesAcrossLinesAndMalformedTextGivesNull() {
        // The \r\n inside the text is skipped, so the two halves decode as one byte sequence.
        assertArrayEquals("公交在线".getBytes(StandardCharsets.UTF_8), Util.decode("5YWs5Lqk\r\n5Zyo57q/"));
        // Nine characters are not a multiple of four, so the result is null. A character outside
        // the Base64 alphabet, such as @, also gives null.
        assertNull(Util.decode("5YWs5Lqk5"));
        assertNull(Util.decode("5YWs5Lqk@"));
    }

    @Test
    public void unzipWritesTheFirstEntryAndDeletesTheZipButKeepsABrokenOne() throws Exception {
        File zip = tmp.newFile("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has two entries. Only the first, bus.db, is expected in the target file.
            for (String name : new String[] {"bus.db", "other"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File target = tmp.newFile("bus.db");

        // A successful extraction returns true and deletes the zip.
        assertTrue(Util.upZipFile(zip, target.getPath()));
        assertEquals("bus.db", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(zip.exists());
        File broken = tmp.newFile("broken.zip");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // Three bytes are not a zip, so the ZipException reaches the caller and the file is not
        // deleted.
        assertThrows(ZipException.class, () -> Util.upZipFile(broken, target.getPath()));
        assertTrue(broken.exists());
    }

    @Test
    public void sdCardPathsComeFromTheStorageManager() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File card = tmp.newFolder("card");
        // One mounted volume is registered, and getSDCardPath must return exactly its path.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        assertEquals(List.of(card.getPath()), Util.getSDCardPath(app));
    }

    @Test
    public void stackTracesAreWrittenWithTheirCauseAndOtherObjectsAsText() {
        String trace = LogUtil.Stack2String(new IllegalStateException("outer", new RuntimeException("inner")));

        // Each frame is prefixed with \r\n\t\tat, and the cause's message is appended at the very
        // end.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: outer\r\n\t\tat "));
        assertTrue(trace.endsWith("\t\tCause DetailMessage is :inner"));
        // Values that are not throwables come back as their toString; null gives null.
        assertEquals("42", LogUtil.Stack2String(42));
        assertNull(LogUtil.Stack2String(null));
    }
}
