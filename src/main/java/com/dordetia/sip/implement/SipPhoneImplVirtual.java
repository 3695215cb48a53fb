/*
 * Overrides only getMapOrgStruct, which returns a fixed tree of one department keyed "0" and
 * twenty users keyed "1000" to "1019"; all other behaviour, including getOrgStruct, comes from
 * SipPhoneImpl.
 */
package com.dordetia.sip.implement;

import android.content.Context;

import com.dordetia.sip.lib.OrgElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SipPhone implementation with a fixed organization tree.
 */
public class SipPhoneImplVirtual extends SipPhoneImpl {
	private static final String TAG = "SipPhoneImplVirtual";

	public SipPhoneImplVirtual(Context context) {
		super(context);
	}

	
	public Map<String, OrgElement> getMapOrgStruct() {
		Map<String, OrgElement> mapOrgTree = new LinkedHashMap<String, OrgElement>();
		
		//根节点
		String uid = "0";
		OrgElement orgElement = new OrgElement(uid,
				"调度部门", false, true, "", 0, false, "", "", "dep", 0, 0);
		mapOrgTree.put(uid, orgElement);
				
		// User i gets uid i and number 1000+i and is keyed by that number; i = 0 reuses uid "0"
		// without replacing the root entry, which is keyed by uid.
		for(int i=0; i<20; i++){
			uid = ""+i;
			orgElement = new OrgElement(uid,
					""+(1000+i), false, false, "0", 0, false, "", ""+(1000+i), "user", i, 0);	
			mapOrgTree.put(""+(1000+i), orgElement);
		}
		
		return mapOrgTree;
			
	}
}
