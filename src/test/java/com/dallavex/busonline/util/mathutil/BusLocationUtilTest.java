/*
 * Tests for BusLocationUtil's plane geometry and for the station choice built on it. The geometry
 * covers classing a segment by its slope, the foot of the perpendicular from a point, and the
 * percentage along a segment. For the foot, the tests check its distance and whether it falls
 * inside the segment. GetCurStop places a bus at a station of a route, or gives -1. The assertFoot
 * helper checks position, foot point and distance in one call.
 */
package com.dallavex.busonline.util.mathutil;

import static org.junit.Assert.assertEquals;

import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.util.mathutil.dto.LineType;
import com.dallavex.busonline.util.mathutil.dto.LineTypeDto;
import com.dallavex.busonline.util.mathutil.dto.Point;
import com.dallavex.busonline.util.mathutil.dto.PointInLinePosition;
import com.dallavex.busonline.util.mathutil.dto.PointInLinePositionDto;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

public class BusLocationUtilTest {
    private static final Point O = new Point(0, 0);

    @Test
    public void segmentsAreClassedAsPointVerticalHorizontalOrSloped() {
        assertEquals(LineType.Point, BusLocationUtil.GetLine_K_B(O, new Point(0, 0)).getLt());
        assertEquals(LineType.Vertocal, BusLocationUtil.GetLine_K_B(O, new Point(0, 3)).getLt());
        assertEquals(LineType.Horizontal, BusLocationUtil.GetLine_K_B(O, new Point(3, 0)).getLt());
        // For (1,3) to (3,7), the slope k is (7-3)/(3-1) = 2 and the intercept b is 3 - 2·1 = 1.
        LineTypeDto sloped = BusLocationUtil.GetLine_K_B(new Point(1, 3), new Point(3, 7));
        assertEquals(LineType.Normal, sloped.getLt());
        assertEquals(2.0, sloped.getK(), 1e-9);
        assertEquals(1.0, sloped.getB(), 1e-9);
    }

    @Test
    public void footPointsInsideAndOutsideEachKindOfSegment() {
        // On a zero-length segment the foot is the segment point itself. It counts as In only when
        // the outside point coincides with it; (3,4) gives a distance of 5.
        assertFoot(O, O, new Point(0, 0), PointInLinePosition.In, 0, 0, 0);
        assertFoot(O, O, new Point(3, 4), PointInLinePosition.Out, 0, 0, 5);
        // On the vertical segment x=0 from 0 to 10, (3,5) has its foot at (0,5) inside the
        // segment. (3,12) has its foot at (0,12), past the end, so it is Out. Both are at distance
        // 3.
        assertFoot(O, new Point(0, 10), new Point(3, 5), PointInLinePosition.In, 0, 5, 3);
        assertFoot(O, new Point(0, 10), new Point(3, 12), PointInLinePosition.Out, 0, 12, 3);
        assertFoot(O, new Point(10, 0), new Point(5, -4), PointInLinePosition.In, 5, 0, 4);
        assertFoot(O, new Point(10, 0), new Point(-1, 4), PointInLinePosition.Out, -1, 0, 4);
        // On the diagonal y=x, (2,0) projects to (1,1), inside the segment. (5,3) projects to
        // (4,4), beyond (2,2), so it is Out. Both are at distance √2.
        assertFoot(O, new Point(2, 2), new Point(2, 0), PointInLinePosition.In, 1, 1, Math.sqrt(2));
        assertFoot(O, new Point(2, 2), new Point(5, 3), PointInLinePosition.Out, 4, 4, Math.sqrt(2));
    }

    @Test
    public void percentAlongASegmentOfEachKind() {
        // A zero-length segment gives 0. (0,2) on the segment (0,0) to (0,8) is 2/8 = 25%, (6,0)
        // on (0,0) to (8,0) is 75%, and (2,2) is half of the diagonal.
        assertEquals(0, BusLocationUtil.GetPercentBetweenTwoPoints(O, O, new Point(1, 1)));
        assertEquals(25, BusLocationUtil.GetPercentBetweenTwoPoints(O, new Point(0, 8), new Point(0, 2)));
        assertEquals(75, BusLocationUtil.GetPercentBetweenTwoPoints(O, new Point(8, 0), new Point(6, 0)));
        assertEquals(50, BusLocationUtil.GetPercentBetweenTwoPoints(O, new Point(4, 4), new Point(2, 2)));
    }

    @Test
    public void aBusCountsAtTheStartStationUntilNinetyPercentOfTheSegment() {
        List<Station> route = List.of(new Station(1, "A", 0, 0, 1), new Station(2, "B", 0.01, 0, 2),
                new Station(3, "C", 0.01, 0.01, 3));

        // Trace on A to B, length 0.01: 0.001 is 10% and 0.005 is 50%, both below 90%, so station
        // 1. 0.0095 is 95%, so station 2. On B to C, 0.005 up is 50% and counts at 2, while 0.0095
        // up is 95% and counts at 3.
        assertEquals(1, (int) BusLocationUtil.GetCurStop(route, bus(0.001, 0.0001)));
        assertEquals(1, (int) BusLocationUtil.GetCurStop(route, bus(0.005, -0.0001)));
        assertEquals(2, (int) BusLocationUtil.GetCurStop(route, bus(0.0095, 0.0001)));
        assertEquals(2, (int) BusLocationUtil.GetCurStop(route, bus(0.0101, 0.005)));
        assertEquals(3, (int) BusLocationUtil.GetCurStop(route, bus(0.0099, 0.0095)));
    }

    @Test
    public void aBusOffTheRouteOrBeyondTheBufferHasNoStation() {
        List<Station> route = List.of(new Station(1, "A", 0, 0, 1), new Station(2, "B", 0.01, 0, 2));

        // The first point lies before A. The second lies 0.0015 from the segment, farther than the
        // 0.0001 offsets accepted above. A route with one station has no segment at all.
        assertEquals(-1, (int) BusLocationUtil.GetCurStop(route, bus(-0.005, -0.005)));
        assertEquals(-1, (int) BusLocationUtil.GetCurStop(route, bus(0.005, 0.0015)));
        assertEquals(-1, (int) BusLocationUtil.GetCurStop(route.subList(0, 1), bus(0, 0)));
    }

    @Test
    public void theRouteCheckPrintsTheStationOfItsBus() {
        // System.out is swapped for a buffer and restored in finally, so later output is not lost
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            com.dallavex.busonline.util.mathutil.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // This is the mathutil package's own Test class; its whole printed output must be the
        // station 0.
        assertEquals("0", printed.toString().trim());
    }

    private static void assertFoot(Point p1, Point p2, Point out, PointInLinePosition pos, double x, double y, double dist) {
        PointInLinePositionDto dto = BusLocationUtil.GetFootPoint(p1, p2, out);
        assertEquals(pos, dto.getPosition());
        assertEquals(x, dto.getFootpoint().getX(), 1e-9);
        assertEquals(y, dto.getFootpoint().getY(), 1e-9);
        assertEquals(dist, dto.getDist(), 1e-9);
    }

    /**
     * Builds a bus with only its two coordinates set.
     */
    private static BusInfo bus(double longitude, double latitude) {
        BusInfo bus = new BusInfo();
        bus.setLongitude(longitude);
        bus.setLatitude(latitude);
        return bus;
    }
}
