/*
 * Posts a SetDeviceInfoModel as JSON to Device/GetDeviceInfo and keeps the reply text. returnState
 * gives the result code and returnGetDeviceInfoReturnModel the parsed model. Both read the stored
 * resultString through a new ResolveData, so both depend on GetDeviceInfo having run first. A
 * NetworkError return means the stored reply was not replaced.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.GetDeviceInfoReturnModel;
import com.QuavaTia.SetDeviceInfoModel;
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

public class GetDeviceInfoDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String GetDeviceInfo(SetDeviceInfoModel Obj) {
		String ActionName = "Device/GetDeviceInfo";
		// java.sql.Date fields are sent as yyyy-mm-dd text through SQLDateSerializer;
		// DateFormat.LONG styles other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// The log labels here say DeviceInfo rather than the method name.
		Log.i("HttpURLConnection", "DeviceInfo:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "DeviceInfo:result="+resultString);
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
	/*返回DeviceInfo值*/
	public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel(){
		ResolveData ResolveData = new ResolveData();
		// The model comes straight from ResolveData; if the last reply is missing or does not
		// parse, the result depends on how ResolveData handles it.
		GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel = ResolveData.returnGetDeviceInfoReturnModel(resultString);
		return returnGetDeviceInfoReturnModel;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
