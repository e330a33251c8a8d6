/*
 * Robolectric tests of the main search screen. The line, direction and station spinners fill one
 * after another as earlier choices are made, and MySpinner taps made before a choice produce a
 * toast. The last search is restored from the LastSearch preferences. A search either sends the
 * server's reply and the chosen stops to ShowBusInfoActivity or shows a dialog when no bus is
 * coming or the server is down.
 */
package com.dallavex.busonline;

import static com.dallavex.busonline.Device.await;
import static com.dallavex.busonline.Device.choose;
import static com.dallavex.busonline.Device.search;
import static com.dallavex.busonline.Device.tap;
import static com.dallavex.busonline.StartTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.dallavex.busonline.activity.MainActivity;
import com.dallavex.busonline.activity.ShowBusInfoActivity;
import com.dallavex.busonline.entity.Station;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public Device device = new Device();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingLineThenDirectionFillsTheNextSpinnersAndEarlyTapsAreRefused() {
        MainActivity main = device.start().get();
        Spinner directions = main.findViewById(R.id.spinnerDir);
        Spinner stations = main.findViewById(R.id.spinnerStation);

        // tap goes through touch events so MySpinner's listener runs; with no line chosen it shows
        // the need_select_line toast instead of opening.
        tap(directions);
        assertEquals(app.getString(R.string.need_select_line), ShadowToast.getTextOfLatestToast());
        choose(main, R.id.spinnerLine, "K5路");
        // Three items: a prompt, then the two directions of K5路; the supplier returns null until
        // all three are loaded.
        assertEquals(List.of("请选择方向", "汽车总站—芝罘岛", "芝罘岛—汽车总站"), await(() -> items(directions).size() == 3 ? items(directions) : null));
        tap(stations);
        assertEquals(app.getString(R.string.need_select_dir), ShadowToast.getTextOfLatestToast());
        choose(main, R.id.spinnerDir, "芝罘岛—汽车总站");

        assertEquals(List.of("请选择站点", "芝罘岛", "北马路", "青年路", "机场路", "山海路口", "汽车总站"),
                await(() -> items(stations).size() == 7 ? items(stations) : null));
        // With a direction chosen the tap is let through and the dropdown opens, seen as the
        // latest ListPopupWindow showing.
        tap(stations);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().isShowing());
    }

    @Test
    public void theLastSearchIsChosenAgainOnTheNextStart() {
        SharedPreferences.Editor last = app.getSharedPreferences("LastSearch", Context.MODE_PRIVATE).edit();
        // As the asserts below show, ids 2, 4 and 203 select 12路, the direction 港口—大学城 and the
        // stop 人民医院; commit writes them before the app starts.
        last.putInt("busLineId", 2).putInt("busLineDetailId", 4).putInt("StationId", 203).commit();

        MainActivity main = device.start().get();

        Spinner stations = main.findViewById(R.id.spinnerStation);
        // Position 0 is the prompt, so a position above 0 means the saved stop has been chosen.
        assertEquals("人民医院", await(() -> stations.getSelectedItemPosition() > 0 ? stations.getSelectedItem().toString() : null));
        assertEquals("12路", main.<Spinner>findViewById(R.id.spinnerLine).getSelectedItem().toString());
        assertEquals("港口—大学城", main.<Spinner>findViewById(R.id.spinnerDir).getSelectedItem().toString());
    }

    @Test
    public void searchOpensTheBusListWithTheServedBusesAndKeepsTheChoice() {
        MainActivity main = device.start().get();

        search(main, "1路", "火车站—开发区", "市政府");
        Intent shown = await(() -> shadowOf(main).getNextStartedActivity());

        assertEquals(ShowBusInfoActivity.class.getName(), shown.getComponent().getClassName());
        // The info extra is the server's reply text, passed on unchanged.
        assertEquals("[{\"ID\":11,\"车牌\":\"鲁F10011\",\"站\":102,\"GPSX\":121.399,\"GPSY\":37.5374}]",
                shown.getStringExtra("info"));
        assertEquals(103, (int) ((Station) shown.getSerializableExtra("Station")).getId());
        // Station is the chosen stop, id 103, and Stations holds every stop of the direction,
        // eight for this one.
        assertEquals(8, ((List<?>) shown.getSerializableExtra("Stations")).size());
        // The search itself saves the choice; busLineDetailId 1 is this direction.
        assertEquals(1, app.getSharedPreferences("LastSearch", Context.MODE_PRIVATE).getInt("busLineDetailId", -1));
    }

    @Test
    public void searchWithNoBusComingOrWithTheServerDownShowsADialog() {
        MainActivity main = device.start().get();

        search(main, "1路", "火车站—开发区", "火车站");
        assertEquals("暂无此区间车辆信息", shadowOf(await(ShadowAlertDialog::getLatestAlertDialog)).getTitle());
        // Cleared so that the next await sees only the dialog made after the server stops.
        ShadowAlertDialog.reset();
        device.stopServer();
        main.findViewById(R.id.btnSer).performClick();

        AlertDialog failed = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("查询失败", shadowOf(failed).getTitle());
        // A failed search starts no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchWithoutDirectionOrStationAsksForThem() {
        MainActivity main = device.start().get();

        main.findViewById(R.id.btnSer).performClick();
        // With nothing chosen, the first toast asks for a direction; with line and direction
        // chosen, the next asks for a station.
        assertEquals(app.getString(R.string.checkDir), ShadowToast.getTextOfLatestToast());
        choose(main, R.id.spinnerLine, "1路");
        choose(main, R.id.spinnerDir, "开发区—火车站");
        main.findViewById(R.id.btnSer).performClick();

        assertEquals(app.getString(R.string.checkStation), ShadowToast.getTextOfLatestToast());
    }
}
