/*
 * Applies a static Ethernet address sent by broadcast. It stores the five values in preferences,
 * then, on a rooted device, runs root shell commands that configure eth0 and add a default route.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class EthnetStaticHandler {
	private Context context;
	
	public EthnetStaticHandler(Context context) {
		this.context = context;
	}

	public void handleStaticIpIntent(Context context, Intent intent) {
		DordetiaLog.v("EthnetStaticReceiverCompany", "EthnetStaticReceiverCompany-onReceiver");
		// Only the com.zdzt.ETHNET_STATIC action is handled; any other action is ignored.
		if(intent.getAction().equals("com.zdzt.ETHNET_STATIC")) {
			Bundle bundle = intent.getExtras();	
			String ip = bundle.getString("com.zdzt.ETHNET_STATIC.ip");
			String gateway = bundle.getString("com.zdzt.ETHNET_STATIC.gateway");
			String netmask = bundle.getString("com.zdzt.ETHNET_STATIC.netmask");
			String dns1 = bundle.getString("com.zdzt.ETHNET_STATIC.dns1");
			String dns2 = bundle.getString("com.zdzt.ETHNET_STATIC.dns2");
			SharedPreferences.Editor editor = CmaSipPhoneHelper.getInstance().getSharedPreferencesEditor();
			editor.putString("eth_ip", ip);
			editor.putString("eth_gateway", gateway);
			editor.putString("eth_netmask", netmask);
			editor.putString("eth_dns1", dns1);
			editor.putString("eth_dns2", dns2);
			// The commit comes before the address check, so values are stored even when they fail
			// it or the device is not rooted. dns1 and dns2 are only stored and never reach the
			// commands.
			editor.commit();
			String eth = "ifconfig eth0 " + ip + " netmask " + netmask + " up";
			String route = "route add default gw " + gateway + " dev eth0";
			// only dotted addresses may reach the root shell
			if(RootUtils.isDeviceRooted() && isIpv4(ip) && isIpv4(gateway) && isIpv4(netmask)) {
				RootUtils.runRootCommand(eth);
				// Runs after ifconfig so eth0 is up with its address before the default route
				// through the gateway is added.
				RootUtils.runRootCommand(route);
			}
		}
	}

	private static boolean isIpv4(String value) {
		return value != null && value.matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}
}
