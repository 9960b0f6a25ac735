/*
 * Posts a SetEditDeviceModel as JSON to Device/EditDevice, logs the request and the reply, and
 * stores the reply text for later parsing. returnState and returnMessage read only that stored
 * reply, each through a new ResolveData. They reflect the latest EditDevice call that got a reply
 * and must be called after it.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.SetEditDeviceModel;
import com.RalveTra.HttpURLConnectionJson;
import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

public class EditDeviceDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String EditDevice(SetEditDeviceModel Obj) {
		String ActionName = "Device/EditDevice";
		// java.sql.Date values are written by SQLDateSerializer as yyyy-mm-dd text;
		// DateFormat.LONG covers other date types.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// The object is serialized twice, once for this log line and again for the request body
		// below.
		Log.i("HttpURLConnection", "EditDevice:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "EditDevice:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown by doPost ends here: the method returns the NetworkError text
			// instead of a reply and keeps the earlier resultString.
			return "NetworkError";
		}
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
		ResolveData ResolveData = new ResolveData ();
		int returnState = ResolveData.returnState(resultString);
		return returnState;
	}
	/*返回的Message值*/
	public String returnMessage(){
		ResolveData ResolveData = new ResolveData ();
		String returnMessage= ResolveData.returnMessage(resultString);
		return returnMessage;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
