/*
 * Service side of the Messenger protocol used by MessengerClientBase: one Handler callback
 * registers a client on what=0 and replies with what=0, removes it on what=1, and passes every
 * other message to the subclass's handleMessage. The handler runs on a LooperThread if
 * onStartCommand saw useLooperThread=true before the Messenger was created. Otherwise it runs on
 * the looper of the thread that first calls initSender. broadcast sends a copy of a message to
 * each registered client and then delivers the original to this service's own handler.
 */
package com.dordetia.jsoa.framework;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public abstract class MessengerServiceBase extends Service {
	private static final String TAG="MessengerServiceBase";
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	private Messenger sender = null;
	private LooperThread mLooperThread = null;

	Handler.Callback callback = new Handler.Callback() { //定义消息的回调
		@Override
		public boolean handleMessage(Message msg) { 
			if (msg.what == 0) {//建立连接消息
				mClients.add(msg.replyTo);//登记连接
				// This what=0 reply is what makes the client call onRegistered.
				final Message m = Message.obtain(null, 0);
				try {msg.replyTo.send(m);} catch (RemoteException e) { e.printStackTrace(); }
			} else if (msg.what == 1) {//释放连接消息
				mClients.remove(msg.replyTo);//释放连接
			} else {//处理其他信息
				MessengerServiceBase.this.handleMessage(msg);
			}
			return true;
		}
	};

	/**
	 * Created lazily and only once, so whichever of onBind or sendMessageToSelf runs first fixes
	 * the thread the handler uses.
	 */
	public void initSender(){
		if (sender == null){
			if (mLooperThread != null){
				DordetiaLog.d(TAG, "mLooperThread != null");
				sender = new Messenger(new Handler(mLooperThread.getLooper(),callback));
			}else{
				DordetiaLog.d(TAG, "mLooperThread == null");
				sender = new Messenger(new Handler(callback));
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		initSender();
		return sender.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if (intent != null && intent.getBooleanExtra("useLooperThread", false) && mLooperThread == null){
			mLooperThread = new LooperThread();
			mLooperThread.start();
		}
		return onServiceStarted(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mLooperThread != null) {
			// Quitting the looper ends the background thread's message loop before the subclass
			// cleanup runs.
			mLooperThread.getLooper().quit();
			mLooperThread = null;
		}
		onServiceDestory();
		super.onDestroy();
	}

	public void broadcast(Message msg){
		if(mClients.size() > 0){
			// Walking backwards lets a failing client be removed by index without skipping the
			// next one.
			for(int i = mClients.size() - 1; i >= 0; i--){
				try {
					// Each client gets a copy made with Message.obtain(msg), leaving the original
					// for sendMessageToSelf.
					Message m = Message.obtain(msg);
					mClients.get(i).send(m);
					if (i == 0){ //最后一个循环才发送给自己
						// The original reaches this service only when the send to index 0
						// succeeds; if client 0 throws, the self delivery is skipped.
						sendMessageToSelf(msg);
					}
				}catch (RemoteException e) {
					mClients.remove(i);
				}  
			}
		}else{
			//没有Client，也需要发送消息给自己
			sendMessageToSelf(msg);
		}
	}
	
	public void sendMessageToSelf(Message msg){
		//为了防止Handler没有初始化而且没有外部调用onBind的时候
		initSender();
		if (sender == null) {
			DordetiaLog.d(TAG, "Messenger is not initialized");
		} else {
			try {
				sender.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract int onServiceStarted(final Intent intent, final int flag, final int startId);
	protected abstract void onServiceDestory();
	protected abstract void handleMessage(Message msg);
}
