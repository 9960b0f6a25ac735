/*
 * Posts a HistoryModel as JSON to Location/History and keeps the reply text.
 * returnReturnHistoryListModel then converts that text to a ReturnHistoryListModel through
 * ResolveData. History has to run before that call. When doPost throws, History returns
 * NetworkError and the converter still reads the previous reply or null. There is no separate
 * state-code reader; the history list is read directly.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.HistoryModel;
import com.QuavaTia.ReturnHistoryListModel;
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

public class HistoryDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String History(HistoryModel Obj) {
		String ActionName = "Location/History";
		// java.sql.Date fields go out as yyyy-mm-dd text through SQLDateSerializer, not in the
		// DateFormat.LONG style.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// Logging uses its own tags for the request and the reply rather than the shared
		// HttpURLConnection tag.
		Log.i("HttpURLConnection请求的参数", "Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection返回的数据", "result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		return resultString;
	}
	public ReturnHistoryListModel returnReturnHistoryListModel(){
		ResolveData ResolveData = new ResolveData();
		// Each call re-parses the stored text with a new ResolveData.
		ReturnHistoryListModel returnHistoryListModel = ResolveData.returnReturnHistoryListModel(resultString);
		return returnHistoryListModel;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
