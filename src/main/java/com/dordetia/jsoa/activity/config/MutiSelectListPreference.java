/*
 * A ListPreference that offers the device's RTP audio codecs as a multi-choice dialog, leaving out
 * GSM_EFR, and stores the checked values as one comma-joined string. The checked array mirrors the
 * dialog's checkboxes: onPrepareDialogBuilder rebuilds it from the stored value through
 * restoreCheckedEntries, the click listener updates it, and onDialogClosed turns it back into the
 * stored string.
 */
package com.dordetia.jsoa.activity.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.rtp.AudioCodec;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 音频编码多选列表，选中的值以逗号分隔保存
 */

public class MutiSelectListPreference extends ListPreference {

	/**
	 * Holds one flag per entry, indexed like the entry and entry-value arrays; every setEntries
	 * call resizes it and clears it.
	 */
	private boolean[] checked;
	
	public MutiSelectListPreference(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		//需要支持的音频编码（不含GSM_EFR）
		int len = AudioCodec.getCodecs().length;
		StringBuffer codecstr = new StringBuffer();
		// Names are joined with ';' and split again below. When GSM_EFR is the last codec, a
		// trailing ';' is left behind, and split drops it. For example, codecs A, B and GSM_EFR
		// give "A;B;", which splits to ["A","B"].
		for (int i = 0; i < len; i++) {
			if(!AudioCodec.GSM_EFR.rtpmap.equals(AudioCodec.getCodecs()[i].rtpmap)){
				codecstr.append(AudioCodec.getCodecs()[i].rtpmap);
				if(i!=len-1)
					codecstr.append(";");
			}
		}
		
		String [] values = codecstr.toString().split(";");
		
		setEntries(values);
		setEntryValues(values);
		
		checked = new boolean[getEntries().length];
	}
	
	

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		checked = new boolean[entries.length];
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		CharSequence[] entryValues = getEntryValues();
		if (positiveResult && entryValues != null) {
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < entryValues.length; i++) {
				if (checked[i]) {
					// Each checked value gets a trailing comma, which is cut off below before
					// saving. For example, checking A and C gives "A,C," and stores "A,C". With
					// nothing checked, the stored value is the empty string.
					value.append(entryValues[i]).append(",");
				}
			}
			// The listener receives the buffer with its trailing comma still on it; the value is
			// saved only if the listener accepts it.
			if (callChangeListener(value)) {
				String val = value.toString();
				if(val.length() > 0){
					val = val.substring(0, val.length()-1);
				}
				setValue(val);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		
		DordetiaLog.d("MutiSelectListPreference", "onPrepareDialogBuilder" + " entries = " + entries.toString() +" entryValues = " +  entryValues.toString());
		
		if (entries == null || entryValues == null || entries.length != entryValues.length) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		// Starts from cleared flags, then sets those found in the stored value.
		checked = new boolean[entries.length];
		restoreCheckedEntries();
		
		builder.setMultiChoiceItems(entries, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean val) {
				DordetiaLog.d("devtag------>", "OnMultiChoiceClickListener val = " + val);
				checked[which] = val;
				
			}
		});
	}
	
	public static String[] parseStoredValues(CharSequence val) {
		
		DordetiaLog.d("devtag----->", "parseStoredValue val = " + val.toString());
		// An empty stored value yields null, which means nothing is checked; any other value is
		// split on commas.
		return ("".equals(val)) ? null : val.toString().split(",");
	}
	
	private void restoreCheckedEntries() {
		
		CharSequence[] entryValues = getEntryValues();
		
		String[] vals = parseStoredValues(getValue());
		if (vals != null) {
			
			DordetiaLog.d("devtag----->", "restoreCheckedEntries vals = " + vals);
			
			for (int i = 0; i < vals.length; i++) {
				String val = vals[i];
				
				DordetiaLog.d("devtag----->", "restoreCheckedEntries val without trim = " + val);
				
				// Trimming lets a value stored as "A, B" still match the entries "A" and "B".
				// Stored names that match no current entry are skipped.
				val = val.trim();
				
				DordetiaLog.d("devtag----->", "restoreCheckedEntries val = " + val);
				
				for (int j = 0; j < entryValues.length; j++) {
					CharSequence entry = entryValues[j];
					if (entry.equals(val)) {
						checked[j] = true;
						break;
					}
				}
			}
		}
	}
}
