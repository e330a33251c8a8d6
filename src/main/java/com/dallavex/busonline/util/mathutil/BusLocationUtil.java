/*
 * Locates a bus on a route given as an ordered list of stations by treating each pair of
 * neighbouring stations as a straight segment in plain longitude/latitude coordinates. GetCurStop
 * builds one segment per pair and asks GetFootPoint for the perpendicular foot point of the bus on
 * each. It keeps the closest segment whose foot point falls between its ends, and
 * GetPercentBetweenTwoPoints turns the position along that segment into a station id. GetLine_K_B
 * first sorts a segment into a single point, a vertical, a horizontal or a sloped line, so the
 * later formulas never divide by a zero run. The only shared state is the static BufferWidth
 * threshold.
 */
package com.dallavex.busonline.util.mathutil;

import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.util.mathutil.dto.CurStop;
import com.dallavex.busonline.util.mathutil.dto.LineFootPoint;
import com.dallavex.busonline.util.mathutil.dto.LineType;
import com.dallavex.busonline.util.mathutil.dto.LineTypeDto;
import com.dallavex.busonline.util.mathutil.dto.Point;
import com.dallavex.busonline.util.mathutil.dto.PointInLinePosition;
import com.dallavex.busonline.util.mathutil.dto.PointInLinePositionDto;

import java.util.ArrayList;
import java.util.List;

public class BusLocationUtil {

	/**
	 * Largest perpendicular distance at which the bus still counts as on the route, in degrees like
	 * the coordinates: 0.001 is about 100 m. It is public and non-final, so changing it affects
	 * every later call.
	 */
	public static float BufferWidth=0.001f;
	/**
	 * 根据经纬度判断距离经过的站点
	 * @param stations
	 * @param bus
	 * @return
	 */
	public static Integer GetCurStop(List<Station> stations,BusInfo bus){
		// The result is -1 when no segment lies within BufferWidth of the bus. Otherwise it is the
		// id of the nearest segment's start station, or of its end station once the foot point is
		// at least 90 percent of the way along. With fewer than two stations no segment is built,
		// the range check below cannot pass, and the result is -1.
		List<LineFootPoint> lineFootPoints = new ArrayList<LineFootPoint>();
		PointInLinePositionDto posDto;
		
		// Segment i-1 runs from station i-1 to station i, so n stations give n-1 segments, and
		// prePointIndex records each segment's start station.
		for(int i=1;i<stations.size();i++){		
			Point pt1=new Point(stations.get(i-1).getLongitude(),stations.get(i-1).getLatitude());
			Point pt2=new Point(stations.get(i).getLongitude(),stations.get(i).getLatitude());
			posDto = GetFootPoint(pt1, pt2, new Point(bus.getLongitude(),bus.getLatitude()));
			LineFootPoint lfp = new LineFootPoint();
			lfp.setFootPoint(posDto.getFootpoint());
			lfp.setDist(posDto.getDist());	
			lfp.setPos(posDto.getPosition());
			lfp.setPrePointIndex(i-1);
			lineFootPoints.add(lfp);
		}
		
		CurStop curStop = new CurStop();		
		// Remembers which segment won, so its foot point can be reused below without projecting
		// again.
		int LineFootPointsIndex = 0;
		//默认最小的距离
		double dist = 100000000;
		
		for(int i=0;i<lineFootPoints.size();i++){
			// Segments whose foot point lies outside their two ends are skipped even when closer.
			// The strict less-than keeps the earlier segment on a tie, and the huge starting
			// distance lets the first qualifying segment win.
			if(lineFootPoints.get(i).getPos() != PointInLinePosition.Out && lineFootPoints.get(i).getDist()<dist)
			{
				curStop.setIndex(lineFootPoints.get(i).getPrePointIndex());
				LineFootPointsIndex = i;
				dist = lineFootPoints.get(i).getDist();
				// Rewritten on each improvement, so after the loop it describes only the chosen
				// segment.
				curStop.setbInLine(dist < BufferWidth);
			}
		}
		
		Integer stationId=-1;
		// Keeps both getIndex() and getIndex()+1 valid station positions before they are read.
		if(curStop.getIndex()>-1 && curStop.getIndex()<(stations.size()-1)){
			if(curStop.isbInLine()){
				int Percent;
				Point pt1=new Point(stations.get(curStop.getIndex()).getLongitude(),stations.get(curStop.getIndex()).getLatitude());
				Point pt2=new Point(stations.get(curStop.getIndex()+1).getLongitude(),stations.get(curStop.getIndex()+1).getLatitude());			
				// The percentage is truncated to an int, so 9.9 percent counts as 9.
				Percent=GetPercentBetweenTwoPoints(pt1,pt2,lineFootPoints.get(LineFootPointsIndex).getFootPoint());
			
				// Both the first band and the middle band map to the start station; only 90
				// percent or more moves to the next one. For example, a foot point 95 percent
				// along the segment starting at index 4 returns the id at index 5.
				if(Percent<=10){
					stationId= stations.get(curStop.getIndex()).getId();
				}else if(Percent>=90){
					stationId=stations.get(curStop.getIndex()+1).getId();
				}else{
					stationId= stations.get(curStop.getIndex()).getId();
				}			
			}
		}
		return stationId;
	}

	
    /**
	 * 通过两个点（pt1，pt2）、获得过这两点的直线方程
	 * @param pt1
	 * @param pt2
	 * @return
	 */
	public static LineTypeDto GetLine_K_B(Point pt1,Point pt2){
		// The form y = kx + b cannot hold a vertical line, so the exact-equality checks catch the
		// degenerate cases first. Only the Normal branch sets k and b.
		LineTypeDto dto;
		Double k=0.0,b=0.0;
		if(pt1.getX()==pt2.getX() && pt1.getY()==pt2.getY())//两点重合
		{
			dto=new LineTypeDto();
			dto.setLt(LineType.Point);
		}
		else if((pt1.getX()==pt2.getX()))	{//垂直线
			dto=new LineTypeDto();
			dto.setLt(LineType.Vertocal);
		}else if(pt1.getY()==pt2.getY()){	//水平线
			dto=new LineTypeDto();
			dto.setLt(LineType.Horizontal);
		}else
		{
			// Example: (0,0) and (2,4) give k = 4/2 = 2 and b = 0 - 2*0 = 0.
			k=(pt2.getY()-pt1.getY())/(pt2.getX()-pt1.getX());
			b=pt1.getY()-k*pt1.getX();
			dto=new LineTypeDto();
			dto.setK(k);
			dto.setB(b);
			dto.setLt(LineType.Normal);
		}
		return dto;
	}
	
	 /**
	 * 获取直线上（首尾点均为直线上的点）的外部点到直线上的投影点，此方法应该能适合用于所有类型的直线（点、水平线、垂直线、斜线）
	 * @param pt1 第一个点
	 * @param pt2 最后一个点
	 * @param outpt 外部点
	 * @return PointInLinePositionDto对象（包含投影点、点和投影点直线距离(垂线距离)、点在第一个点和最后一个点的相对位置）
	 */
	public static PointInLinePositionDto GetFootPoint(Point pt1,Point pt2,Point outpt){
		LineTypeDto linetypeDto = GetLine_K_B(pt1,pt2);
		Point footpoint=new Point();
		double dist=0.0;;
		PointInLinePositionDto dto;
		switch(linetypeDto.getLt()){
		// With coincident ends the foot point is that point, and the bus counts as In only when it
		// sits exactly on it. GetCurStop therefore skips such a segment in practice.
		case Point:
			footpoint.setX(pt1.getX());
			footpoint.setY(pt1.getY());
			dist = GetDistanceBetweenTwoPoints(footpoint,outpt);
			if(outpt.getX()==footpoint.getX() && outpt.getY()==footpoint.getY()){//在直线上的点
				dto=new PointInLinePositionDto(PointInLinePosition.In,footpoint,dist);
			}else{//其它
				dto=new PointInLinePositionDto(PointInLinePosition.Out,footpoint,dist);
			}	
			break;			
		case Vertocal:
			//垂直线，投影点的x=直线上的任意点的x,y同外部点的y
			footpoint.setX(pt1.getX());
			footpoint.setY(outpt.getY());
			//点和投影点垂直线距离
			dist = Math.abs(outpt.getX()-footpoint.getX());
			// For vertical and horizontal lines the In test compares just the one coordinate that
			// varies along the line.
			if((footpoint.getY()>=Math.min(pt1.getY(),pt2.getY()))&& (footpoint.getY() <= Math.max(pt1.getY(),pt2.getY()))){
				dto=new PointInLinePositionDto(PointInLinePosition.In,footpoint,dist);
			}
			else{
				dto=new PointInLinePositionDto(PointInLinePosition.Out,footpoint,dist);
			}
			
			break;
		case Horizontal:
			//水平线，投影点的y同直线上的任意点的y,x同外部点的x	
			footpoint.setX(outpt.getX());
			footpoint.setY(pt1.getY());
			dist =Math.abs(outpt.getY()-footpoint.getY());
			if((footpoint.getX()>=Math.min(pt1.getX(),pt2.getX())) && (footpoint.getX() <= Math.max(pt1.getX(),pt2.getX()))){
				dto=new PointInLinePositionDto(PointInLinePosition.In,footpoint,dist);
			}
			else{
				dto=new PointInLinePositionDto(PointInLinePosition.Out,footpoint,dist);
			}
			
			break;
		case Normal:
			//分为直线上的点和一般的点（不在直线上的点）
			Double k=linetypeDto.getK();
			Double b=linetypeDto.getB();
			
			// Projects (x0, y0) onto y = kx + b. Example: k = 1, b = 0 and outpt (0, 2) give x =
			// (2 - 0 + 0)/2 = 1, y = 1, and a distance of sqrt(2), about 1.414.
			double x=(k*outpt.getY() - k*b + outpt.getX())/(k*k+1);
			double y= k*x+b;
			footpoint.setX(x);
			footpoint.setY(y);	
			//点和投影点的垂线距离
			dist = GetDistanceBetweenTwoPoints(footpoint,outpt);
			//在两顶点之间
			if((footpoint.getX()>=Math.min(pt1.getX(),pt2.getX()))&& (footpoint.getX() <= Math.max(pt1.getX(),pt2.getX()))
			   && (footpoint.getY()>=Math.min(pt1.getY(),pt2.getY()))&& (footpoint.getY() <= Math.max(pt1.getY(),pt2.getY()))){
				// The foot point lies on the line through pt1 and pt2, so being inside their
				// bounding box means it lies on the segment itself.
				dto=new PointInLinePositionDto(PointInLinePosition.In,footpoint,dist);					
			}
			else{
				dto=new PointInLinePositionDto(PointInLinePosition.Out,footpoint,dist);
			}
			break;
		default:
			dto=new PointInLinePositionDto(PointInLinePosition.Out,footpoint,dist);
			break;
		}
		return dto;
	}
	
	/**
	 * 两点距离
	 * @param pt1
	 * @param pt2
	 * @return
	 */
	public static double GetDistanceBetweenTwoPoints(Point pt1,Point pt2){
		double dist;
		// Plain Euclidean distance in degrees, with no correction for latitude, so it is in the
		// same units as BufferWidth.
		dist = Math.sqrt((pt1.getX()-pt2.getX())*(pt1.getX()-pt2.getX())+(pt1.getY()-pt2.getY())*(pt1.getY()-pt2.getY()));
		return dist;
	}
	
	/**
	 * 求投影点在线段上的百分比
	 * @param pt1 直线上的第一个点
	 * @param pt2 直线上的第二个点
	 * @param footpoint 确定的投影点
	 * @return
	 */
	public static int GetPercentBetweenTwoPoints(Point pt1,Point pt2,Point footpoint){
	// Distances are unsigned, so a foot point some distance before pt1 gives the same percentage
	// as one that far after it.
	double Percent = 0,CurrentlineLength=0,TotallineLength=0; 
	
	if((pt1.getX()==pt2.getX() && pt1.getY()==pt2.getY()))//两点重合
	{
		// Coincident ends have no length to divide by, so the result is 0.
		return 0;
	}else if((pt1.getX()==pt2.getX()))//垂直线
	{
		// Example: pt1.y = 10, pt2.y = 20 and a foot point y of 17 give 7/10*100 = 70.
		TotallineLength = Math.abs(pt1.getY()-pt2.getY());
		CurrentlineLength = Math.abs(pt1.getY()-footpoint.getY());
		Percent = (CurrentlineLength/TotallineLength)*100;
	}else if((pt1.getY()==pt2.getY()))//水平线
	{
		TotallineLength = Math.abs(pt1.getX()-pt2.getX());
		CurrentlineLength = Math.abs(pt1.getX()-footpoint.getX());
		Percent = (CurrentlineLength/TotallineLength)*100;
	}else{
		TotallineLength = GetDistanceBetweenTwoPoints(pt1,pt2);
		CurrentlineLength = GetDistanceBetweenTwoPoints(pt1,footpoint);
		if(TotallineLength==0){
			Percent = 0;
		}else
			Percent = (CurrentlineLength/TotallineLength)*100;
	}
		
	return (int)Percent;
	}
	
}
