/*
 * Orders bus lines by the number made from the digits in their names, then by full name.
 */
package com.dallavex.busonline.util;

import com.dallavex.busonline.entity.BusLine;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComparatorBusLine implements Comparator<BusLine> {

	@Override
	public int compare(BusLine lhs, BusLine rhs) {
		int flag = getBusLineNameNum(lhs).compareTo(getBusLineNameNum(rhs));
		
		if (flag==0)
			flag=lhs.getLineName().compareTo(rhs.getLineName());
		
		return flag;
	}
	
	public Integer getBusLineNameNum(BusLine busLine){
		// Default for names with no digits, which therefore sort after every numbered line.
		int name=Integer.MAX_VALUE;
		
		String busLineName=busLine.getLineName();
		String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(busLineName);
        // Every non-digit is removed, so "K12" gives 12 and "3a5" gives 35.
        String nameStr = m.replaceAll("").trim();
        if (nameStr.equals("") || nameStr==null){
        	return name;
        }else{
        	name = Integer.parseInt(nameStr);
        }
		
		return name;
	}

}
