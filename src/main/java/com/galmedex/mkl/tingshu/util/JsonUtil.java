/*
 * Parses JSON text with fastjson into raw HashMaps and lists of them, returning "" or null instead
 * of throwing when the text cannot be parsed.
 */
package com.galmedex.mkl.tingshu.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

public class JsonUtil {
	@SuppressWarnings("unchecked")
    public static String getJsonValue(String json,String key){
    	String s="";
    	try {
    		HashMap m = JSON.parseObject(json,HashMap.class);
			s = WebTools.show(m.get(key));
		} catch (Exception e) {
		}
    	return s;
	}
	public static List<HashMap> getJsonList(String json){
		List<HashMap> hashlist;
		try {
			hashlist = JSON.parseArray(json, HashMap.class);
		} catch (Exception e) {
			// Failure returns null here, unlike the empty string from getJsonValue.
			hashlist = null;
			e.printStackTrace();
		}
		return hashlist;
	}
	@SuppressWarnings("unchecked")
	public static HashMap getJsonMapByKey(String json,String key){
		HashMap map;
		try {
			// getJsonValue first turns the key's value into a string, which is then parsed again
			// as an object; getJsonListByKey does the same for arrays.
			json = getJsonValue(json, key);
			map = JSON.parseObject(json, HashMap.class);
		} catch (Exception e) {
			map = null;
			e.printStackTrace();
		}
		return map;
	}
	@SuppressWarnings("unchecked")
	public static List<HashMap> getJsonListByKey(String json,String key){
		List<HashMap> hashlist = null;
		try {
			json = getJsonValue(json, key);
			hashlist = JSON.parseArray(json, HashMap.class);
		} catch (Exception e) {
		}
		return hashlist;
	}
}
