/*
 * Runs BusLocationUtil.GetCurStop once on a fixed route of 45 stations and a single bus position,
 * and prints the result. The stations are added in route order, so each neighbouring pair forms
 * one of the 44 segments that GetCurStop projects the bus onto. Each Station and the BusInfo get
 * just a longitude and a latitude, the coordinates that the projection and distance code reads.
 */
package com.dallavex.busonline.util.mathutil;

import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.Station;

import java.util.ArrayList;
import java.util.List;

public class Test {

	public static void main(String[] args) {
		
		// Order matters here: GetCurStop treats list positions i-1 and i as a segment, so
		// reordering these blocks changes the route and the answer.
		List<Station> stations = new ArrayList<Station>();
		Station s1 = new Station();

		// The variable is pointed at a new Station before each stop is filled in. Each add keeps
		// the object just built, so later reassignments leave earlier list entries untouched.
		s1 = new Station();
		s1.setLongitude(121.462239739320);
		s1.setLatitude(37.4717173522210);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.459338491650);
		s1.setLatitude(37.4713097631380);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.461650018530);
		s1.setLatitude(37.4685095476940);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.459001662440);
		s1.setLatitude(37.4661869537610);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.448337068730);
		s1.setLatitude(37.4683638347390);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.444159752220);
		s1.setLatitude(37.4671105581270);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.442103371530);
		s1.setLatitude(37.4643883045500);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.439123357280);
		s1.setLatitude(37.4603581756740);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.434870834550);
		s1.setLatitude(37.4588409970030);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.425592462850);
		s1.setLatitude(37.4656354505110);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.426451449920);
		s1.setLatitude(37.4722909651800);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.421095484310);
		s1.setLatitude(37.4733098503870);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.417948237870);
		s1.setLatitude(37.4737510763410);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.412315518220);
		s1.setLatitude(37.4748386716600);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.404272186980);
		s1.setLatitude(37.4747255307090);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.393273307040);
		s1.setLatitude(37.4727332840170);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.380953309650);
		s1.setLatitude(37.4754927929480);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.381176416890);
		s1.setLatitude(37.4812430010460);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.380060373200);
		s1.setLatitude(37.4840818280010);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.373491649440);
		s1.setLatitude(37.4843095934650);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.369630673830);
		s1.setLatitude(37.4844167709340);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.369864036770);
		s1.setLatitude(37.4900557713860);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.370590035190);
		s1.setLatitude(37.4951957153860);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.370979110260);
		s1.setLatitude(37.4985242782460);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.371337299020);
		s1.setLatitude(37.5044639515270);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.371724835550);
		s1.setLatitude(37.5083753890850);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.371621499690);
		s1.setLatitude(37.5121326461470);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.371780950480);
		s1.setLatitude(37.5149953410230);
		stations.add(s1);
		
		s1 = new Station();
		s1.setLongitude(121.375401569970);
		s1.setLatitude(37.5224193853790);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.376542464190);
		s1.setLatitude(37.5253506569620);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.378162241430);
		s1.setLatitude(37.5285365804640);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.380671686560);
		s1.setLatitude(37.5381907576440);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.381843797960);
		s1.setLatitude(37.5424647179360);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.382041602030);
		s1.setLatitude(37.5476881085640);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.381626770090);
		s1.setLatitude(37.5517186835710);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.385638813670);
		s1.setLatitude(37.5597214431920);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.378381149380);
		s1.setLatitude(37.5670755267430);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.377351863530);
		s1.setLatitude(37.5699672948580);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.376435629540);
		s1.setLatitude(37.5746212634690);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.375752095220);
		s1.setLatitude(37.5784892326940);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.375296119380);
		s1.setLatitude(37.5838206790230);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.372106218230);
		s1.setLatitude(37.5864029097490);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.370779567750);
		s1.setLatitude(37.5882806542950);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.373741715180);
		s1.setLatitude(37.5897317380720);
		stations.add(s1);

		s1 = new Station();
		s1.setLongitude(121.374640285020);
		s1.setLatitude(37.5914440991230);
		stations.add(s1);	

		// The bus sits just north of station index 33 (121.382041602030, 37.5476881085640),
		// heading toward index 34 (121.381626770090, 37.5517186835710).
		BusInfo bi = new BusInfo();
		
		bi.setLongitude(121.381310);
		bi.setLatitude(37.547874);
		
		  // Trace: on the segment from index 33 to 34 the foot point is about 6 percent along, and
		  // the perpendicular distance is about 0.0007. That is under the 0.001 BufferWidth, and 6
		  // is at most 10, so the start station is chosen. The segment from 32 to 33 projects past
		  // its end at 33 and is Out. The segment from 34 to 35 projects before its start and is
		  // Out too. The expected result is the id of station index 33.
		  int i = BusLocationUtil.GetCurStop(stations,bi);
		  // Prints that station id, or -1 when no segment holds the bus within BufferWidth.
		  System.out.println(i);

	}
	
}
