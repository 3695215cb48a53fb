/*
 * Stand-in for the native ONVIF/RTSP/SIP libraries (onvifc, rtspc, sip), which this machine does
 * not have; the IP camera they talk to is a device. Sessions are kept in Java: openipc records the
 * camera's address and account, onvifStart binds the local RTP port and aims it at the peer (the
 * relay of the camera's stream needs the camera), setMediaSetting stores the camera's media
 * settings and getMediaSetting reports them back through callBackMediaSetting.
 */
package com.dordetia.onvif;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class Onvif {
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static int nextSid = 1;

	private static class Session {
		String ipcUrl;
		String mediaSetting = "";
		DatagramSocket relay;
	}

	public int logon(int sid, String account, String pwd, String hostip,
							String hostport) {
		return session(sid) == null ? -1 : 0;
	}

	public int logout(int sid) {
		return session(sid) == null ? -1 : 0;
	}

	public int deletesip(int sid) {
		onvifClose(sid);
		synchronized (sessions) {
			return sessions.remove(sid) == null ? -1 : 0;
		}
	}

	public int newsip() {
		synchronized (sessions) {
			sessions.put(nextSid, new Session());
			return nextSid++;
		}
	}

	public int setftp(int sid, String ftpid, String ftppwd,
							 String ftp_ip, String ftppathname, String ftpport) {
		return session(sid) == null ? -1 : 0;
	}

	public int subscribe(int sid, String repip) {
		return session(sid) == null ? -1 : 0;
	}

	public int getstate(int sid, int itype) {
		Session s = session(sid);
		return s == null ? -1 : (s.relay != null ? 1 : 0);
	}

	/** records the camera; -1 without a session or an address */
	public int openipc(int sid, String ipcurl, String ipcaccount,
							  String ipcpwd) {
		Session s = session(sid);
		if (s == null || ipcurl == null || "".equals(ipcurl)) {
			return -1;
		}
		s.ipcUrl = ipcurl;
		return 0;
	}

	public int closeipc(int sid) {
		Session s = session(sid);
		if (s == null) {
			return -1;
		}
		s.ipcUrl = null;
		return 0;
	}

	/** binds outport and aims it at ip2:port2 for the camera's stream; -1 without an open camera */
	public int onvifStart(int channel_out, String ip2, int port2,
								 int videoindex, int outport) {
		Session s = session(channel_out);
		if (s == null || s.ipcUrl == null) {
			return -1;
		}
		onvifClose(channel_out);
		try {
			s.relay = new DatagramSocket(outport);
			s.relay.connect(new InetSocketAddress(ip2, port2));
		} catch (Exception e) {
			onvifClose(channel_out);
			return -1;
		}
		return 0;
	}

	public int onvifClose(int channel_out) {
		Session s = session(channel_out);
		if (s == null) {
			return -1;
		}
		if (s.relay != null) {
			s.relay.close();
			s.relay = null;
		}
		return 0;
	}

	public int setMediaSetting(int channel_out, String MediaSetting) {
		Session s = session(channel_out);
		if (s == null || s.ipcUrl == null || MediaSetting == null) {
			return -1;
		}
		s.mediaSetting = MediaSetting;
		return 0;
	}

	public void getMediaSetting(int channel_out) {
		Session s = session(channel_out);
		if (s != null) {
			callBackMediaSetting(s.mediaSetting);
		}
	}

	private static Session session(int sid) {
		synchronized (sessions) {
			return sessions.get(sid);
		}
	}


	// Called from getMediaSetting with the current media settings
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
