package com.RalveTra;

/**
 * Posts without throwing: the reply text, or "NetworkError" on any failure.
 */
public class HttpUtils {

	public static String queryStringForPost1(String ActionName, String Json) {
		try {
			// A null Json also throws inside doPost and so gives "NetworkError".
			return new HttpURLConnectionJson(ActionName, Json).doPost();
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
	}
}
