/*
 * Runs one background HandlerThread that relays video messages. Messages sent to itself are
 * handled on that thread by a SipVideoServiceCompany built on the same looper, and messages for
 * clients are copied to every registered Handler. init must come before any other call, since it
 * creates the thread, the handler and the client list. destroy quits the thread, clears the
 * clients, destroys the company and resets the singleton so that init can build a new one.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

/**
 * 该类作为Message转发中枢，管理Client的Handler，
 * 将消息转发给各Client，并将发给自身的消息交给SipVideoServiceCompany处理
 */
public class SipVideoService{
	
	public static SipVideoService instance = null;	
	private SipVideoServiceCompany mServiceCompany = null;
	
	HandlerThread mHandlerThread = null;
	Handler mHandler = null;
	ArrayList<Handler> mClients = null;
	
	public static void init(Context context)
	{
		if(instance == null)
		{
			instance = new SipVideoService();
			instance.onCreate(context);
		}
	}
	
	public static void destroy()
	{
		if(instance != null)
		{
			instance.onServiceDestory();
			instance = null;
		}
	}
	
	private SipVideoService()
	{
		
	}
	
	public void onServiceDestory(){
		
		//停止video线程运行
		mHandlerThread.quit();

		//清空Client list
		mClients.clear();
		
		if(mServiceCompany != null)
		{
			DordetiaLog.d("SipVideoService", "onServiceDestory()");
			mServiceCompany.destroyService();
		}
		
	}
	

	public void onCreate(Context context){
		DordetiaLog.d("SipVideoService", "onCreate");
		mHandlerThread = new HandlerThread("sipVideoServiceThread");
		mHandlerThread.start();
		mHandler = new ServiceHandler(mHandlerThread.getLooper());
		mClients = new ArrayList<Handler>();

		mServiceCompany = new SipVideoServiceCompany(context, this, mHandlerThread.getLooper());
	}
	
	public void sendMessageToClient(Message msg){
		for(int i = 0; i < mClients.size(); i++)
		{
			// Each client gets its own copy because one Message object can sit in only one queue
			// at a time; the original stays with the caller.
			Message copyMessage = new Message();
			copyMessage.copyFrom(msg);
			mClients.get(i).sendMessage(copyMessage);
		}
	}
	
	public void sendMessageToSelf(Message msg){
		mHandler.sendMessage(msg);
	}
	
    class ServiceHandler extends Handler{
    	//将收到的msg交给SipVideoServiceCompany
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
        	mServiceCompany.handleServiceMessage(msg);
        }
    }

    public void addClientHandler(Handler handler){
    	// The list has no locking, so registering, removing and broadcasting must happen on one
    	// thread or be guarded by the caller.
    	mClients.add(handler);
    }
    
    public void removeClientHandler(Handler handler){
    	mClients.remove(handler);
    }
    
    public void companyUnbind(){
    	// Only logs; nothing is unbound here.
    	if(mServiceCompany != null){
    		DordetiaLog.d("SipVideoService", "unbind to sipSessionService");
    	}
    }
}
