/*
 * Joins speech recognition JSON into plain text by taking the first candidate word of each
 * segment. For example {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello".
 */
package com.dordetia.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechResultParser {
	public static String parseSpeechText(String recognitionResult) {
		StringBuffer stringReturn = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(recognitionResult);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				// On any parse error the stack trace is printed and the words gathered so far are
				// returned, which may be an empty string.
				stringReturn.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringReturn.toString();
	}
}
