/*
 * Asks the remote SOAP service for the latest app version and the latest database version, each
 * returned as an UpdateInfo holding a version number and a description. Both methods send a
 * parameterless SOAP 1.1 request with a 2000 ms timeout, take the text of the response body, cut a
 * JSON object out of it and read its fields. They differ only in the remote method name and the
 * JSON version key.
 */
package com.dallavex.busonline.service;

import android.util.Log;

import com.dallavex.busonline.entity.UpdateInfo;
import com.dallavex.busonline.util.LogUtil;
import com.dallavex.busonline.util.Util;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownLoadService {
	public static UpdateInfo getAppUpdateInfo() throws Exception {
		String nameSpace = "http://service.epf";
		String methodName = "getAppVersion";
		String soapActionStr = nameSpace + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE("http://" + Util.SERVER + ":4998/SynBusSoftWebservice/services/SynBusSoft", 2000);
		try {
			// Any transport failure, including a timeout, returns null instead of throwing.
			ht.call(soapActionStr, envelope);
		} catch (Exception e) {
			return null;
		}
		Object response = envelope.bodyIn;
		String result = response.toString();
		// Slices from the last "{" up to, but not including, the last ";": for body text ending
		// {"appVersion":5,"description":"d"}; } the slice is the JSON object alone. If either
		// character is missing, substring throws out of the method.
		int begin = result.lastIndexOf("{");
		int end = result.lastIndexOf(";");
		result = result.substring(begin, end);
		UpdateInfo updateInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			Integer appVersion = jsonObj.getInt("appVersion");
			String des = jsonObj.getString("description");
			updateInfo = new UpdateInfo(appVersion, des);
		} catch (Exception e) {
			// A missing key or malformed JSON is logged and turned into null.
			Log.e("BusOnline", LogUtil.Stack2String(e));
			return null;
		}
		return updateInfo;
	}

	public static UpdateInfo getDBUpdateInfo() throws Exception {
		String nameSpace = "http://service.epf";
		String methodName = "getDbVersion";
		String soapActionStr = nameSpace + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE("http://" + Util.SERVER + ":4998/SynBusSoftWebservice/services/SynBusSoft", 2000);
		try {
			ht.call(soapActionStr, envelope);
		} catch (Exception e) {
			return null;
		}
		Object response = envelope.bodyIn;
		String result = response.toString();
		int begin = result.lastIndexOf("{");
		int end = result.lastIndexOf(";");
		result = result.substring(begin, end);
		UpdateInfo updateInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			// The database version goes into the same UpdateInfo slot that holds the app version.
			Integer appVersion = jsonObj.getInt("dbVersion");
			String des = jsonObj.getString("description");
			updateInfo = new UpdateInfo(appVersion, des);
		} catch (Exception e) {
			Log.e("BusOnline",  LogUtil.Stack2String(e));
			return null;
		}
		return updateInfo;
	}
}
