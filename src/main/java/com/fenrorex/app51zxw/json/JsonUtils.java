/*
 * Static helpers that parse a JSON response string and pull values out of it, mostly from the
 * object under the top-level "data" key. Each one parses the string afresh, prints and swallows
 * JSON errors, and returns null on failure, except getSucceedStatus, which returns an empty
 * string.
 */
package com.fenrorex.app51zxw.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 得到向后台发送的返回数据后的json对象
	 * @param resultString 向后台发送的json 数 据的json String
	 * @param dataArrayKey JSON数据中的数组键值
	 * @param dataIndex JOSN数据中的数组下标   -1时  会在DataItem中加上一个length字段   代表数组长
	 * @return > 0 表示直接从数组中取值
	 */
	public static JSONObject getDataObject(String resultString, String dataArrayKey, int dataIndex) {
		JSONObject dataItem = null;
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataJSONObject = jsonObject.getJSONObject("data");
			JSONArray dataJSONArray = dataJSONObject.getJSONArray(dataArrayKey);
			// An index of -1 returns a new object holding only the array size: for data
			// {"list":[a,b,c]} and key "list" the result is {"length":3}, while index 1 returns b.
			if (dataIndex == -1) {
				dataItem = new JSONObject();
				dataItem.put("length", dataJSONArray.length());
			} else {
				dataItem = dataJSONArray.getJSONObject(dataIndex);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataItem;
	}
	
	public static String getDataString(String resultString, String dataArrayKey) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataJSONObject = jsonObject.getJSONObject("data");
			// getString also converts non-string values, so a number under the key comes back as
			// its text.
			result = dataJSONObject.getString(dataArrayKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static JSONArray getDataArray(String resultString, String dataArrayKey) {
		JSONArray result = null;
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataJSONObject = jsonObject.getJSONObject("data");
			result = dataJSONObject.getJSONArray(dataArrayKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getString2(String resultString, String dataArrayKey) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			// Reads the key at the top level, not under "data".
			result = jsonObject.getString(dataArrayKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same indexing rule as getDataObject, but starts from an already parsed object instead of a
	 * response string.
	 */
	public static JSONObject getObjectArrayItem (JSONObject resultJSONObject,
                                                 String arrayKey, int dataIndex) {
		JSONObject dataItem = null;
		try {
			JSONArray dataJSONArray = resultJSONObject.getJSONArray(arrayKey);
			if (dataIndex == -1) {
				dataItem = new JSONObject();
				dataItem.put("length", dataJSONArray.length());
			} else {
				dataItem = dataJSONArray.getJSONObject(dataIndex);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataItem;
	}
	
	/**
	 * 获取succeed状态
	 */
	public static String getSucceedStatus(String resultString) {
		String result = "";
		// Catches any Exception, so a null string or a missing status object also yields "".
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject statusObj = jsonObject.getJSONObject("status");
			result = statusObj.getString("succeed");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
