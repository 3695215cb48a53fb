/*
 * Loads two JSON capability tables from files, one for soft encoding and one for hardware
 * encoding, and answers per-camera lookups from them. getInstance rereads both files on every call
 * into static fields, so all callers share the latest parse. The instance methods then pick a
 * table by SipVideoDataModel.isSoftEncode or by an explicit flag. Each table is expected to hold
 * "cameraNum" plus one object per "cameraN" key, mapping a "WxH" resolution to a result or to an
 * object with "sps" and "pps" strings.
 */
package com.dordetia.videoclient;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SipAnalysisResolution{
	private static SipAnalysisResolution mInstance = null;
	/**
	 * Both paths are copied once when the class loads, so a later reassignment in JsoaGlobalVar is
	 * not seen here.
	 */
	private static String hardPath = JsoaGlobalVar.hardPath;
	private static String softPath = JsoaGlobalVar.softPath;
	public static String stringJsonHard = "",stringJsonSoft = "";
	public static JSONObject dataJson = null,dataJsonHard = null,dataJsonSoft = null;
	private SharedPreferences sp = null;
	private SipVideoDataModel videoDataModel = null;
	private SipAnalysisResolution(){
		videoDataModel = SipVideoDataModel.getInstance();
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}
	public static SipAnalysisResolution getInstance(){
		if(mInstance == null)
		{
			mInstance = new SipAnalysisResolution();
		}
		// An empty file leaves the previous parse in place, because a table is replaced only when
		// its text is non-empty. Both files share this try, so a parse error in the hard file also
		// skips the soft one.
		try {
			stringJsonHard = getJsonString(hardPath);
			stringJsonSoft = getJsonString(softPath);
			if(stringJsonHard != null && !"".equals(stringJsonHard)){
				dataJsonHard = new JSONObject(stringJsonHard);
			}
			if(stringJsonSoft != null && !"".equals(stringJsonSoft)){
				dataJsonSoft = new JSONObject(stringJsonSoft);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInstance;
	}
	
	/**
	 * Reads "cameraNum" from the table for the current encode mode. A missing table keeps "0", and
	 * a missing key or non-numeric text is caught and returns 0.
	 */
	public int getPhoneSupportCameraNumber(){
		
		try {
			String number = "0";
			if(videoDataModel.isSoftEncode){
				if(dataJsonSoft != null) number = dataJsonSoft.getString("cameraNum");
			}else{
				if(dataJsonHard != null) number = dataJsonHard.getString("cameraNum");
			}
			
			return Integer.parseInt(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	public boolean isExitDataJson(){
		if(videoDataModel.isSoftEncode){
			if(dataJsonSoft == null) return false;
			else return true;
		}else{
			if(dataJsonHard == null) return false;
			else return true;
		}
	}
	
	public String stringJson(){
		if(videoDataModel.isSoftEncode) return stringJsonSoft;
		else return stringJsonHard;
	}
	
	
	public JSONObject getCameraResolution(String cameraId,Boolean videoEncode){
		JSONObject cameraResolution = null;

		// Here true selects the soft table. If only the selected table is null, the call on it
		// throws inside the try and the method still returns null; a missing camera key also gives
		// null.
		if(dataJsonSoft == null && dataJsonHard == null) return cameraResolution;

		try {
			if(videoEncode){
				if(dataJsonSoft.has(cameraId))	cameraResolution = dataJsonSoft.getJSONObject(cameraId);
			}else{
				if(dataJsonHard.has(cameraId))	cameraResolution = dataJsonHard.getJSONObject(cameraId);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cameraResolution;
	}
	public String[] saveCameraResolutionToArray(String cameraID){
		String[] resolutionArray = null;
		JSONObject cameraResolution = getCameraResolution(cameraID,videoDataModel.isSoftEncode);
		if(cameraResolution != null && !"".equals(cameraResolution)){
			List<String> keysList = new ArrayList<String>();
			Iterator<String> keyItera = cameraResolution.keys();
			while(keyItera.hasNext()){
				keysList.add(keyItera.next());
			}
			String[] keys = keysList.toArray(new String[]{});
			
			// 将keys倒序保存
			int length = keys.length;
			// The keys are stored in reverse iterator order, e.g. an iteration of a, b, c gives
			// [c, b, a]; a camera with no entry gives null rather than an empty array.
			resolutionArray = new String[length];
			for(int i = 0; i < length; i++){
				resolutionArray[length - 1 - i] = keys[i];
			}
		}
		return resolutionArray;
	}
	public String getTestResult(String cameraId,String resolution){
		String mResult = "";
		JSONObject data = getCameraResolution(cameraId,videoDataModel.isSoftEncode);
		try {
			// A null table or a missing resolution key throws, is logged, and leaves "" as the
			// result.
			mResult = data.getString(resolution);
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return mResult;
	}
	public String getSPS(String cameraId,String resolution,boolean softVideo){
		String mSPS = "";
		try {
			JSONObject data = getCameraResolution(cameraId,softVideo);
		
			// Null means the camera has no entry, while "" means a later step failed, such as a
			// missing resolution or "sps" key; callers can tell these two cases apart.
			if(data == null){
				mSPS = null;
			}else{
				JSONObject onResolution = data.getJSONObject(resolution);
				mSPS = onResolution.getString("sps");
			}
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return mSPS;
	}
	public String getPPS(String cameraId,String resolution,boolean softVideo){
		String mPPS = "";
		try {
			JSONObject data = getCameraResolution(cameraId,softVideo);
		
			// Same null versus "" split as getSPS, reading "pps".
			if(data == null){
				mPPS = null;
			}else{
				JSONObject onResolution = data.getJSONObject(resolution);
				mPPS = onResolution.getString("pps");
			}
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return mPPS;
	}
	
	public static String getJsonString(String str){
		String jsonStr = "";
		File jsonFile = new File(str);
		// A missing file is created empty, so the first run yields "" and the file exists
		// afterwards.
		if (!jsonFile.exists()) {
		    try {
		    	jsonFile.createNewFile();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(jsonFile));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// Lines are concatenated without their line breaks, which keeps valid JSON valid,
				// since breaks outside strings are only whitespace between tokens.
				jsonStr += tempString;
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
		        try {
		                reader.close();
		        } catch (IOException e1) {
		        }
			}
		}
		return jsonStr;
	}

}
