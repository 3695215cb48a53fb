/*
 * Keeps one UDP socket and a listener in static fields, and uses that socket to send hole-punching
 * RTP packets to a server. prepare has to run before makeHole2Server; otherwise the send step only
 * logs and returns without sending. Because the fields are static, a later prepare call replaces
 * the socket for every caller.
 */
package com.dordetia.hole;

import android.content.Context;

import com.dordetia.rtp.util.HolePunchPacket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.rtp.util.LocalUdpSocket;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.InetAddress;

// 准备打洞数据
public class H264StreamPlayerUtils {
	private static LocalUdpSocket socket;
	private static StreamListener listener;
	
	public static void prepare(LocalUdpSocket socket,StreamListener listener){
		DordetiaLog.d("H264StreamPlayerUtils", "prepareData");
		H264StreamPlayerUtils.socket = socket;
		H264StreamPlayerUtils.listener = listener;
	
	}

	/**
	 * 通过已设置的 UDP socket 向服务器发送三个打洞包。
	 */
	public static void makeHole2Server(InetAddress remoteAddress, int port, Context ctx) {
		try {
			if (socket == null) {
				DordetiaLog.d("H264StreamPlayerUtils", "socket is not set,can't makeHole2Server");
				return;
			}
			// 新建 RTP 发送器
			RtpSender sender = new RtpSender(socket, remoteAddress, port, 1);
			// 打洞包数据
			byte[] data={00,00,00,00,00,00,00,00,00,00,00,00,01,02,03,04};
			// Each of the three packets carries the same payload, the marker bit and a fixed
			// timestamp, and they are numbered 1, 2 and 3.
			for (int i = 0; i < 3; i++) {
				HolePunchPacket packet = new HolePunchPacket(data, data.length);
				// 标记位为真
				packet.setMarker(true);
				// 序号
				packet.setSequenceNumber(i+1);
				// 时间戳
				packet.setTimestamp(100000L);
				// 发送包
				sender.send(packet);
			}
			
		} catch (IOException e) {
			// The try block wraps the whole loop, so an IOException from building the sender or
			// from any send skips the remaining packets. The exception is printed and the caller
			// gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * The listener type declares no methods; prepare only stores the instance passed in.
	 */
	public interface StreamListener {
		
	}

}
