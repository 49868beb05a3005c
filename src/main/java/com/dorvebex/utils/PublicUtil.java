/*
 * Null-tolerant readers for org.json objects: each returns field pro when the object is non-null
 * and has it, otherwise the default, which is null for the object and array readers. A present
 * field that cannot be converted also falls back after its stack trace is printed.
 */
package com.dorvebex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicUtil {

	public static String getStringData(JSONObject jo,String pro,String def){
		String getData = def;
		if(jo != null && jo.has(pro)){
			try {
				getData = jo.getString(pro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getData;
	}
	
	public static int getIntData(JSONObject jo,String pro,int def){
		int getData = def;
		if(jo != null && jo.has(pro)){
			try {
				// getInt converts numeric strings, e.g. "42" gives 42, while "abc" throws and
				// leaves def.
				getData = jo.getInt(pro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getData;
	}
	
	public static JSONObject getJsonData(JSONObject jo,String pro){
		JSONObject getData = null;
		if(jo != null && jo.has(pro)){
			try {
				getData = jo.getJSONObject(pro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getData;
	}
	
	public static JSONArray getJsonArrayData(JSONObject jo,String pro){
		JSONArray getData = null;
		if(jo != null && jo.has(pro)){
			try {
				getData = jo.getJSONArray(pro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getData;
	}
}
