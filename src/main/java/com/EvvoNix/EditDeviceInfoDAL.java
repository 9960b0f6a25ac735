/*
 * Sends an EditDeviceModel to the Device/ChangeDevice action as JSON and keeps the server's reply
 * in resultString. returnState parses that stored reply with a new ResolveData, so it only has
 * meaning after EditDeviceInfo has run. A failed post returns NetworkError and leaves the stored
 * reply unchanged.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.EditDeviceModel;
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

public class EditDeviceInfoDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String EditDeviceInfo(EditDeviceModel Obj) {
		String ActionName = "Device/ChangeDevice";
		// java.sql.Date fields go out as yyyy-mm-dd text through SQLDateSerializer rather than the
		// DateFormat.LONG style.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "EditDeviceInfo:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "EditDeviceInfo:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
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
	/**
	 * Inner, non-static class, so each instance is tied to an EditDeviceInfoDAL; the builder line
	 * creates one per request.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        // Uses Date.toString as the JSON string, so the registered adapter, not the builder's
	        // date style, decides the text.
	        return new JsonPrimitive(date.toString());
	    }
	}
}
