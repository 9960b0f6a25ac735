/*
 * Posts a GetPushSettingModel as JSON to Push/GetPushSetting and stores the reply. Two readers
 * work on that stored text: returnState for the result code, and returnSavePushSettingModel, which
 * maps it to a ReturnSavePushSettingModel. Both need GetPushSetting to have run, and after a
 * NetworkError return they still see the older reply or null.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.GetPushSettingModel;
import com.QuavaTia.ReturnSavePushSettingModel;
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

public class GetPushSettingDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String GetPushSetting(GetPushSettingModel Obj) {
		String ActionName = "Push/GetPushSetting";
		// java.sql.Date values become yyyy-mm-dd strings through SQLDateSerializer;
		// DateFormat.LONG covers other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "GetPushSettingModel="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "GetPushSettingModel:result="+resultString);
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
	/*保存设置返回值*/
	public ReturnSavePushSettingModel returnSavePushSettingModel(){
		ResolveData ResolveData = new ResolveData ();
		ReturnSavePushSettingModel returnSavePushSettingModel= ResolveData.returnSavePushSettingModel(resultString);
		return returnSavePushSettingModel;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        // Emits Date.toString as a plain JSON string and ignores typeOfSrc and context.
	        return new JsonPrimitive(date.toString());
	    }
	}
}
