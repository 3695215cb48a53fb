package com.dordetia.onvif;

public class Onvif {
	static {
		try {
			System.loadLibrary("onvifc");
			System.loadLibrary("rtspc");
			System.loadLibrary("sip");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public native int logon(int sid, String account, String pwd, String hostip,
							String hostport);

	public native int logout(int sid);

	public native int deletesip(int sid);

	public native int newsip();

	public native int setftp(int sid, String ftpid, String ftppwd,
							 String ftp_ip, String ftppathname, String ftpport);

	public native int subscribe(int sid, String repip);

	public native int getstate(int sid, int itype);

	public native int openipc(int sid, String ipcurl, String ipcaccount,
							  String ipcpwd);

	public native int closeipc(int sid);

	public native int onvifStart(int channel_out, String ip2, int port2,
								 int videoindex, int outport);

	public native int onvifClose(int channel_out);

	public native int setMediaSetting(int channel_out, String MediaSetting);

	public native void getMediaSetting(int channel_out);


	// Called from native code with the current media settings
	public void callBackMediaSetting(String str) {
		if (callBackMediaSettingString != null) {
			callBackMediaSettingString
					.callBackMediaSettingString(str);
		}
	}

	private CallBackMediaSettingString callBackMediaSettingString;


	public interface CallBackMediaSettingString {
		public void callBackMediaSettingString(String mediaSetting);
	}

	public void setMediaSettingCallBack(CallBackMediaSettingString callBack) {
		callBackMediaSettingString = callBack;
	}
}
