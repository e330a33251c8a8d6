/*
 * Sends user feedback text to the remote SOAP service as the feedBackDetail property and returns
 * the response body as text.
 */
package com.dallavex.busonline.service;

import com.dallavex.busonline.util.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FeedBackService {
	public static String submitFeedBack(String feedbackDetail){
		String nameSpace="http://service.epf";
		String methodName="submitFeedBack";
		String soapActionStr=nameSpace+methodName;
		SoapObject rpc=new SoapObject(nameSpace, methodName);
		rpc.addProperty("feedBackDetail",feedbackDetail);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht=new HttpTransportSE("http://" + Util.SERVER + ":4998/SynBusSoftWebservice/services/SynBusSoft", 2000);
		try {
			ht.call(soapActionStr, envelope);
		} catch (Exception e) {
			// A failed or timed-out call (2000 ms) yields null, so callers can tell a transport
			// failure from any server reply.
			return null;
		}
		Object response = envelope.bodyIn;
		// The body is returned unparsed, in whatever string form the SOAP object prints.
		String result=response.toString();
		return result;
	}
}
