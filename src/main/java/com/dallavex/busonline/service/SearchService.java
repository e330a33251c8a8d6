/*
 * Asks a .NET-mode SOAP service for the live status of a bus line at a station and returns the
 * bracketed part of the reply.
 */
package com.dallavex.busonline.service;

import com.dallavex.busonline.util.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchService {
	public static String getBusInfo(Integer busLineId,Integer lineState,Integer stationId){
		String nameSpace="http://www.transit-vendor.example/";
		String methodName="GetBusLineStatus";
		String soapActionStr=nameSpace+methodName;
		SoapObject rpc=new SoapObject(nameSpace, methodName);
		rpc.addProperty("stationID",stationId);
		rpc.addProperty("lineID",busLineId);
		rpc.addProperty("lineStatus",lineState);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Unlike the other services, this call uses .NET mode and a 1000 ms timeout.
		envelope.dotNet = true;
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht=new HttpTransportSE("http://" + Util.SERVER + ":4999/BusPosition.asmx",1000);
		try {
			ht.call(soapActionStr, envelope);
		} catch (Exception e) {
			return null;
		}
		Object response = envelope.bodyIn;
		String result=response.toString();
		int begin = result.indexOf("[");
		int end = result.indexOf("]");
		// Keeps the first "[" through the first "]" inclusive, so text containing =[3,5]; yields
		// "[3,5]"; if either bracket is missing the result is "-1", and a failed call returns
		// null.
		result=(begin!=-1 && end!=-1)?result.substring(begin,end+1):"-1";
		return result;
	}
}
