/*
 * Robolectric tests of the bus list and the two map screens, driven the way a rider would use
 * them. Device starts the app against the test server, search picks line, direction and station,
 * and ShowBusInfoActivity is built from the intent the main screen fired. moveBus rewrites the
 * server's buses.tsv so that later refreshes see a bus move, and await runs the main looper until
 * the screen shows the change. The list and map controllers are kept in fields so close can pause,
 * stop and destroy them after each test.
 */
package com.dallavex.busonline;

import static com.dallavex.busonline.Device.await;
import static com.dallavex.busonline.Device.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dallavex.busonline.activity.MainActivity;
import com.dallavex.busonline.activity.OnlineMapActivity;
import com.dallavex.busonline.activity.ShowBusInfoActivity;
import com.dallavex.busonline.activity.ShowStationActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class BusInfoTest {
    @Rule
    public Device device = new Device();

    private ActivityController<ShowBusInfoActivity> list;
    private ActivityController<? extends Activity> map;

    @After
    public void close() {
        // The map is closed before the list, the reverse of the order they open in; a null entry
        // is a screen the test never built.
        for (ActivityController<? extends Activity> c : new ActivityController<?>[] {map, list}) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
    }

    /** The bus list that a search on 1路 火车站—开发区 opens; its buses stand at 南大街 and 海滨广场. */
    private ShowBusInfoActivity busList(String target) {
        MainActivity main = device.start().get();
        search(main, "1路", "火车站—开发区", target);
        // Building the list from the intent the main screen started gives it the same extras a
        // real start would.
        list = Robolectric.buildActivity(ShowBusInfoActivity.class, await(() -> shadowOf(main).getNextStartedActivity())).setup();
        return list.get();
    }

    @Test
    public void busListShowsTheBusesOnTheirStationsAndRefreshesTheStopsLeft() throws Exception {
        ShowBusInfoActivity screen = busList("滨海公园");

        assertEquals("1路", text(screen, R.id.textViewLineName));
        assertEquals("火车站—开发区", text(screen, R.id.textLinedDirection));
        assertEquals("距离 滨海公园 还有 1 站", text(screen, R.id.textViewNextBus));
        ListView stations = screen.findViewById(R.id.list);
        // Rows come straight from the adapter without being laid out on screen: position 1 is a
        // stop with a bus on it, and position 6 is the target stop with none.
        View withBus = stations.getAdapter().getView(1, null, stations);
        assertEquals("南大街", text(withBus, R.id.stationName));
        assertEquals("鲁F10011", text(withBus, R.id.carNum));
        assertEquals(R.drawable.ic_car_target, resourceOf(withBus.<ImageView>findViewById(R.id.image_bus_status).getDrawable()));
        View target = stations.getAdapter().getView(6, null, stations);
        assertEquals("", text(target, R.id.carNum));
        assertEquals(R.drawable.ic_overly_station, resourceOf(target.<ImageView>findViewById(R.id.image_bus_status).getDrawable()));

        // Moving 鲁F10012 to station 107 makes the next refresh report zero stops left; that reply
        // arrives later, so the label is polled.
        moveBus("鲁F10012", "107\t121.445\t37.545");
        // The supplier returns null until the text holds 0 站, which keeps await looping.
        assertEquals("距离 滨海公园 还有 0 站", await(() -> text(screen, R.id.textViewNextBus).contains("0 站") ? text(screen, R.id.textViewNextBus) : null));
        screen.findViewById(R.id.btn_ret).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBusPastTheTargetIsNotCountedInTheStopsLeft() throws Exception {
        // The file is rewritten before the app starts, so the very first reply already places
        // 鲁F10012 at station 102.
        moveBus("鲁F10012", "102\t121.425\t37.541");

        assertEquals("距离 市政府 还有 1 站", text(busList("市政府"), R.id.textViewNextBus));
    }

    @Test
    public void aFailedRefreshKeepsTheLastBusesForTheMapAndBack() throws Exception {
        ShowBusInfoActivity screen = busList("海滨广场");
        // From here on every request to the server fails; the test then checks that the map and
        // the return to the list still show the last buses received.
        device.stopServer();
        Thread.sleep(6500);
        screen.findViewById(R.id.btn_forword).performClick();
        IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        // Pausing the list mirrors Android covering it with the map before the map is built.
        list.pause();
        map = Robolectric.buildActivity(OnlineMapActivity.class, opened.intent).setup();
        map.get().onBackPressed();
        // receiveResult hands the map's result code and intent to the list's onActivityResult, as
        // returning from the map would.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(map.get()).getResultCode(), shadowOf(map.get()).getResultIntent());

        assertEquals("距离 海滨广场 还有 0 站", text(screen, R.id.textViewNextBus));
    }

    @Test
    public void tappingAStationOpensItsMapCentredOnItWithItsNamedMarker() {
        ShowBusInfoActivity screen = busList("滨海公园");
        ListView stations = screen.findViewById(R.id.list);
        // Fires the list's item listener for position 2, the stop 市政府.
        stations.performItemClick(stations.getAdapter().getView(2, null, stations), 2, 2);

        map = Robolectric.buildActivity(ShowStationActivity.class, shadowOf(screen).getNextStartedActivity()).setup();

        MapView mapView = map.get().findViewById(R.id.bmapsView);
        GeoPoint center = mapView.getController().getCenter();
        // The expected values use the same multiply and int cast as ShowStationActivity, so any
        // truncation is identical on both sides.
        assertEquals((int) (37.538 * 1E6), center.getLatitudeE6());
        assertEquals((int) (121.405 * 1E6), center.getLongitudeE6());
        ItemizedOverlay marker = (ItemizedOverlay) mapView.getOverlays().get(0);
        assertEquals(1, marker.size());
        assertEquals("市政府", marker.getItem(0).getTitle());
    }

    @Test
    public void onlineMapMarksStationsAndBusesRefreshesAndHandsItsReplyBack() throws Exception {
        ShowBusInfoActivity screen = busList("海滨广场");
        screen.findViewById(R.id.btn_forword).performClick();
        IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        list.pause();
        map = Robolectric.buildActivity(OnlineMapActivity.class, opened.intent).setup();

        MapView mapView = map.get().findViewById(R.id.bmapsView2);
        ItemizedOverlay overlay = (ItemizedOverlay) mapView.getOverlays().get(0);
        // Ten items: the eight stops of this direction followed by one marker for each of the two
        // buses, which puts the buses at indices 8 and 9.
        assertEquals(10, overlay.size());
        assertEquals(R.drawable.ic_start, resourceOf(overlay.getItem(0).getMarker()));
        assertEquals(R.drawable.ic_overly_station, resourceOf(overlay.getItem(5).getMarker()));
        assertEquals(R.drawable.ic_end, resourceOf(overlay.getItem(7).getMarker()));
        // Item 3 is an ordinary stop that carries no marker of its own.
        assertNull(overlay.getItem(3).getMarker());
        assertEquals(R.drawable.ic_overly_bus_onstation, resourceOf(bus(overlay, "鲁F10012").getMarker()));
        assertEquals(R.drawable.ic_overly_bus_ontheway, resourceOf(bus(overlay, "鲁F10011").getMarker()));
        // Tapping item 8, a bus, opens the popup overlay; assertSame checks that the popup uses
        // the very same GeoPoint object.
        overlay.onTap(8);
        assertSame(overlay.getItem(8).getPoint(), ((PopupOverlay) mapView.getOverlays().get(1)).getPoint());

        moveBus("鲁F10011", "106\t121.435\t37.543");
        // With 鲁F10011 now at station 106, its marker switches to the on-station icon once the map
        // refreshes.
        await(() -> resourceOf(bus(overlay, "鲁F10011").getMarker()) == R.drawable.ic_overly_bus_onstation);
        map.get().onBackPressed();
        shadowOf(screen).receiveResult(opened.intent, shadowOf(map.get()).getResultCode(), shadowOf(map.get()).getResultIntent());

        // Back on the list, the map's latest reply is shown: 0 stops left, and no plate on row 1,
        // which 鲁F10011 has left.
        assertEquals("距离 海滨广场 还有 0 站", text(screen, R.id.textViewNextBus));
        ListView stations = screen.findViewById(R.id.list);
        assertEquals("", text(stations.getAdapter().getView(1, null, stations), R.id.carNum));
    }

    private void moveBus(String plate, String stationAndPosition) throws Exception {
        Path buses = device.data().resolve("buses.tsv");
        String text = new String(Files.readAllBytes(buses), StandardCharsets.UTF_8);
        // The pattern keeps the plate and its tab and replaces the rest of that line, so
        // "鲁F10012\t…" becomes "鲁F10012\t107\t121.445\t37.545": station id, longitude, latitude.
        Files.write(buses, text.replaceAll("(" + plate + "\t)[^\n]*", "$1" + stationAndPosition).getBytes(StandardCharsets.UTF_8));
    }

    private static OverlayItem bus(ItemizedOverlay overlay, String plate) {
        for (int i = 0; i < overlay.size(); i++) {
            // Buses are found by title, because their index in the overlay comes after all the
            // stations.
            if (plate.equals(overlay.getItem(i).getTitle())) {
                return overlay.getItem(i);
            }
        }
        return null;
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, which lets icons be
        // compared by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }
}
