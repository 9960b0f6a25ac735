/*
 * Posts an AddDeviceRequestModel as JSON to "Device/AddDevice" and keeps the raw reply in
 * resultString. returnState later passes that stored reply to ResolveData, so AddDevice must run
 * first.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.AddDeviceRequestModel;
import com.RalveTra.HttpURLConnectionJson;
import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;

public class AddDeviceDAL {

	private Gson gson;
	private String resultString = null;

	/** 添加车辆 */
	public String AddDevice(AddDeviceRequestModel addDeviceRequestModel) {
		// Gson is rebuilt on each call. The registered SQLDateSerializer handles java.sql.Date
		// fields, and the LONG date style applies to other Date types.
		gson = new GsonBuilder()
				.registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "AddDevice:Json=" + gson.toJson(addDeviceRequestModel));
		
		//开始对HttpURLConnection传递数据
		HttpURLConnectionJson httpURLConnectionJson = new HttpURLConnectionJson(
				"Device/AddDevice", gson.toJson(addDeviceRequestModel));
		try {
			resultString = httpURLConnectionJson.doPost();
			Log.i("HttpURLConnection", "AddDevice:result=" + resultString);
			return resultString;
		} catch (Exception e) {
			// When doPost throws, resultString is not updated. The caller gets "NetworkError", but
			// returnState still parses the earlier reply, or null if there was none.
			e.printStackTrace();
			return "NetworkError";
		}
	}

	/** 返回一个状态值 */
	public int returnState() {
		return new ResolveData().returnState(resultString);
	}

	/*******************
	 * 时间格式化
	 ******************/
	public class SQLDateSerializer implements JsonSerializer<java.sql.Date> {
		public JsonElement serialize(java.sql.Date date, Type type,
				JsonSerializationContext context) {
			// java.sql.Date.toString gives the yyyy-mm-dd form, so these fields go out as date
			// strings with no time part.
			return new JsonPrimitive(date.toString());
		}
	}

}
