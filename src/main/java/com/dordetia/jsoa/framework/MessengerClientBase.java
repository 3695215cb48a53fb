/*
 * Binds to a service and talks to it through two Messengers: sender wraps the service's binder
 * once onServiceConnected fires, and receiver wraps a local Handler that the service replies to.
 * Messages sent before the connection is up are held in msgCache and flushed in insertion order
 * right after the what=0 registration message goes out. Subclasses call doBindService first and
 * may call sendMessage at any time. Replies with what=0 arrive through onRegistered and all others
 * through handleMessage, while doUnbindService sends what=1 before unbinding so the service drops
 * this client.
 */
package com.dordetia.jsoa.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MessengerClientBase {
	private static final String TAG="MessengerClientBase";
	private Messenger sender;
	private Messenger receiver; //receive msg from service
	private ServiceConnection mConnection;
	private Context mContext;
	private boolean mIsBound = false;
	protected List<Message> msgCache = new ArrayList<Message>();
	protected boolean mIsConnected = false;


	public MessengerClientBase(Context context){
		mContext = context;
		/**
		 * 回调函数，在与服务建立连接的时候回调
		 */
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service){//在启动服务的时候，由返回的IBinder对象自动创建Messenger对象
				//新建一个信使
				sender = new Messenger(service);
				try {
					//注册与新的service，通知service的客户端Messenger（指自己的信使）
					Message message = Message.obtain(null, 0);
					// replyTo must carry receiver so the service knows where to reply; the service
					// stores it when it gets what=0.
					message.replyTo = receiver;
					sender.send(message);
					// Set only after registration was sent, so if that send throws, later
					// sendMessage calls keep caching.
					mIsConnected = true;
					if(msgCache.size() > 0){
						//如果有缓存消息没有发送，则重新发送
						for (int i = 0; i < msgCache.size(); i++) {
							sender.send(msgCache.get(i));
						}
						// Cleared only after every cached message has been sent without an
						// exception.
						msgCache.clear();
					}
				}catch (RemoteException e) {
				}
			}
			@Override
			public void onServiceDisconnected(ComponentName name){//在断开的时候触发
				mIsConnected = false;
				sender = null;
			}
		};
		//新建一个handler，这个handler用于处理各种信息
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				DordetiaLog.d(TAG, "Will handle message "+msg.what);
				// what=0 is the service's acknowledgement of registration.
				if(msg.what == 0){
					onRegistered();
				}else{
					MessengerClientBase.this.handleMessage(msg); //在子类中处理消息
				}
				return true;
			}
		});
		// receiver exists before the constructor returns, so it is set before doBindService can
		// trigger onServiceConnected, which reads it.
		receiver = new Messenger(handler);
	}

	/**
	 * mIsBound records whether bindService accepted the request; doUnbindService unbinds only when
	 * it is true.
	 */
	protected void doBindService(Intent intent) {
		/**
		 * ServiceConnection conn 连接对象，在连接的时候会触发这个连接对象
		 * Context.BIND_AUTO_CREATE 标识，表示在调用bindService方法的时候会自动
		 * 的主动创建Service
		 */
		mIsBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		DordetiaLog.d(TAG, "doBindService "+mIsBound);
	}
	/**
	 * 解绑定service
	 */
	public void doUnbindService() {
		if (mIsBound) {
			if(sender != null){
				try {
					// what=1 tells the service to remove this client's replyTo from its list.
					Message message = Message.obtain(null, 1);
					message.replyTo = receiver;
					sender.send(message);
				}catch (RemoteException e) {
				}
			}
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
		DordetiaLog.d(TAG, "doUnBindService "+mIsBound);
	}
	/**
	 * 给service发送消息，未连接时先缓存
	 * @param message
	 */
	public void sendMessage(Message message){
		try {
			DordetiaLog.d(TAG, "bind="+mIsBound+",connected="+ mIsConnected +",Send message to service in base:"+message.toString()+"*"+Integer.toHexString(message.hashCode()));
			if(mIsConnected){
				sender.send(message);
			}else{
				// While not connected, messages wait in msgCache until the next
				// onServiceConnected.
				msgCache.add(message);
			}
		}catch (RemoteException e) {
			e.printStackTrace();
			// A failed send is also cached, to be sent again on the next connection.
			msgCache.add(message);
		}
	}

	public abstract void onRegistered();
	public abstract void handleMessage(Message msg);
}
