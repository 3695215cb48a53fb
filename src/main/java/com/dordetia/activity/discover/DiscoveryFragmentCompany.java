/*
 * Builds and runs the entry list of the discovery page on behalf of a DiscoveryFragment.
 * createView fills items from preference flags and binds them to a DiscoveryListAdapter. Taps are
 * routed to activities by comparing an entry's name with string resources. start registers a
 * broadcast receiver for badge updates and a SIP login-result listener, and stop removes both.
 * createView should run before start, since the badge refresh does nothing while listView is null.
 * onLoginResult can append the work report view entry after the list is built, so items is shared
 * between construction, tap handling and login callbacks.
 */
package com.dordetia.activity.discover;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordetia.activity.R;
import com.dordetia.activity.video.CameraActivity;
import com.dordetia.domian.BackResult;
import com.dordetia.image.select.GridViewSelectActivity;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Fragment页
 *
 */
public class DiscoveryFragmentCompany implements AdapterView.OnItemClickListener, GlobalSipPhoneListener.LoginResultListener{

    private final String tag = "DiscoveryFragmentCompany";    
    /**
     * 父容器
     */
    private DiscoveryFragment fragment = null; 
    /**
     * ListView控件
     */
    private ListView listView;    
    /**
     * Adapter
     */
    private DiscoveryListAdapter adapter; 
    
    /**
     * 显示发现页红点  广播接收器
     */
    private ShowCircleBroadcastReceiver circleReceiver;     
    /**
     * SharedPreferences,用于获取配置属性
     */
    private SharedPreferences prefs;
    /**
     * 数据列表
     */
    private List<DiscoveryItem> items = null;
    
    //--------------------------------------------------
    
	/**
	 * 构造函数
	 * @param fragment 发现Fragment
	 */
	public DiscoveryFragmentCompany(DiscoveryFragment fragment) {
		
		this.fragment = fragment;  
		// prefs comes from the SIP phone helper singleton and is read both when building the list
		// and when a login result arrives.
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}
	
	/**
	 * 构建界面
	 * @param inflater LayoutInflater 
	 * @param container ViewGroup
	 * @return View 
	 */
	public View createView(LayoutInflater inflater, ViewGroup container) {        
		
        // Inflated with attachToRoot false, so the caller is responsible for adding the returned
        // view to container.
        View ret = inflater.inflate(R.layout.discovery_list, container, false);

		listView = (ListView)ret.findViewById(R.id.discovery_list);  	
        
		// items is kept as a field because onItemClick indexes into it by list position and
		// onLoginResult appends to it.
		items = new ArrayList<DiscoveryItem>();
        buildItems(items);
                                                      
	    // set up the adapter
		adapter = new DiscoveryListAdapter(fragment.getActivity(), items);
	    listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	            
	    // Set the OnItemClickListener
	    listView.setOnItemClickListener(this);
	    
    	return ret;
	}
	
	/**
	 * Appends entries in a fixed order: data collection and pictures first, then the camera entry
	 * unless hidden, then each optional group only when its preference flag is true. Example: with
	 * every flag false and the camera not hidden, three entries result; adding isRiverCourse gives
	 * six; adding isHuBeiChengWu as well gives ten.
	 */
	private void buildItems(List<DiscoveryItem> dataItems) {
		
	    	DiscoveryItem first = new DiscoveryItem();
	    	first.setName(fragment.getResources().getString(R.string.data_collection));
	    	first.setIcon(fragment.getResources().getDrawable(R.drawable.data_collection_icon));
	    	dataItems.add(first);
	    	
	    	DiscoveryItem second = new DiscoveryItem();
	    	second.setName(fragment.getResources().getString(R.string.ems_pop_item));
	    	second.setIcon(fragment.getResources().getDrawable(R.drawable.look_picture));
	    	dataItems.add(second);	    	
	       	        
	    	// 多媒体显示设置开启且未选中时隐藏拍照项
	    	boolean hideCamera = false;
	    	
	    	if (null != prefs) {
	    		boolean isMultimediaDisplaySetting = prefs.getBoolean("isMultimediaDisplaySetting", false);
	    		
	    		// Hidden only when isMultimediaDisplaySetting is true and
	    		// multimedia_display_setting is false; if isMultimediaDisplaySetting is false the
	    		// camera entry is shown regardless of the second flag.
	    		hideCamera = isMultimediaDisplaySetting && !prefs.getBoolean("multimedia_display_setting", false);
	    	}
	    	
	    	if (!hideCamera) {
	    		DiscoveryItem third = new DiscoveryItem();
	    	    third.setName(fragment.getResources().getString(R.string.take_camera_picture));
	    	    third.setIcon(fragment.getResources().getDrawable(R.drawable.upload_picture));
	    	    dataItems.add(third);
	    	}
	    	
	    	if(prefs.getBoolean("isDiscoveryAttendance", false)){
	    		DiscoveryItem fourth = new DiscoveryItem();
	    		fourth.setName(fragment.getResources().getString(R.string.discover_attendance));
	    		fourth.setIcon(fragment.getResources().getDrawable(R.drawable.attendance));
	    		dataItems.add(fourth);
	    	}		 	
	    	
	    	if(prefs.getBoolean("isDiscoveryApkManage", false)){
	    		DiscoveryItem apkmanage = new DiscoveryItem();
	    		apkmanage.setName(fragment.getResources().getString(R.string.discover_apkmanage));
	    		apkmanage.setIcon(fragment.getResources().getDrawable(R.drawable.apkmanage));
	    		dataItems.add(apkmanage);
	    	}
	    	
	    	// 任务执行、河道堤防信息、水闸报警信息
	    	if(prefs.getBoolean("isRiverCourse", false)){
	    		//任务执行
	    		DiscoveryItem taskExecute = new DiscoveryItem();
	    		taskExecute.setName(fragment.getResources().getString(R.string.discover_task_execute));
	    		taskExecute.setIcon(fragment.getResources().getDrawable(R.drawable.task_execute));
	    		// These three entries are added or left out together, all under the single
	    		// isRiverCourse flag.
	    		dataItems.add(taskExecute);
	    		
	    		//河道堤防信息
	    		DiscoveryItem riverCourseInfo = new DiscoveryItem();
	    		riverCourseInfo.setName(fragment.getResources().getString(R.string.discover_river_course_info));
	    		riverCourseInfo.setIcon(fragment.getResources().getDrawable(R.drawable.river_course_info));
	    		dataItems.add(riverCourseInfo);
	    		
	    		//水闸报警信息
	    		DiscoveryItem wateralarmList = new DiscoveryItem();
	    		wateralarmList.setName(fragment.getResources().getString(R.string.discover_water_alarm_List));
	    		wateralarmList.setIcon(fragment.getResources().getDrawable(R.drawable.water_alarm_list));
	    		dataItems.add(wateralarmList);
	    	}
	    	
	    	if(prefs.getBoolean("isHuBeiChengWu", false)){
	    		//我的任务
	    		DiscoveryItem taskExecute = new DiscoveryItem();
	    		// This routing list row and the task execute row are the two that refreshCircles
	    		// marks with the new badge.
	    		taskExecute.setName(fragment.getResources().getString(R.string.discover_routing_list));
	    		taskExecute.setIcon(fragment.getResources().getDrawable(R.drawable.task_execute));
	    		dataItems.add(taskExecute);
	    		
	    		//故障上报
	    		DiscoveryItem faultReport = new DiscoveryItem();
	    		faultReport.setName(fragment.getResources().getString(R.string.discover_fault_report));
	    		faultReport.setIcon(fragment.getResources().getDrawable(R.drawable.fault_report));
	    		dataItems.add(faultReport);
	    		
	    		//备件消耗
	    		DiscoveryItem sparepartList = new DiscoveryItem();
	    		sparepartList.setName(fragment.getResources().getString(R.string.discover_spare_part));
	    		sparepartList.setIcon(fragment.getResources().getDrawable(R.drawable.spare_part));
	    		dataItems.add(sparepartList);
	    		
	    		DiscoveryItem documentList = new DiscoveryItem();
	    		documentList.setName(fragment.getResources().getString(R.string.discover_document_list));
	    		documentList.setIcon(fragment.getResources().getDrawable(R.drawable.spare_part));
	    		dataItems.add(documentList);
	    		
	    	}	    	
	    	
	    	// The view entry needs this flag plus an org element for BackResult.phone with
	    	// priority of at least 100. If that element is not available yet, onLoginResult can
	    	// add the entry later.
	    	if (prefs.getBoolean("isWorkReport", false)) {
	    		DiscoveryItem workReport = new DiscoveryItem();
	    		workReport.setName(fragment.getResources().getString(R.string.discover_work_report));
	    		workReport.setIcon(fragment.getResources().getDrawable(R.drawable.work_report));
	    		dataItems.add(workReport);
	    		
	    		OrgElement element = SipUtil.getOrgElementByNum(BackResult.phone);
	           	
	           	if (null != element && element.getPriority() >= 100)
		    	{
	           		DiscoveryItem workReportView = new DiscoveryItem();
	           		workReportView.setName(fragment.getResources().getString(R.string.discover_work_report_view));
	           		workReportView.setIcon(fragment.getResources().getDrawable(R.drawable.work_report_view));
	    		    dataItems.add(workReportView);
		    	}
	    	}
	    	
			
	}
    
    /**
     * Fragment开始
     */
    public void start() {
    	
    	// The badge refresh only has an effect once createView has set listView.
    	this.refreshCircles();     	
    	this.registerCircleReceiver();        
    	
    	// Registers for SIP login results so the work report view entry can appear after login;
    	// stop removes the same listener.
    	CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this); 	 
    }
    
    private void registerCircleReceiver() {
    	
    	// The field check keeps a second start from registering the receiver twice while it is
    	// still held.
    	if (this.circleReceiver == null) {
    		
            this.circleReceiver = new ShowCircleBroadcastReceiver();
            IntentFilter filterCircle = new IntentFilter();
            filterCircle.addAction("com.dordetia.showDiscoveryCircle");
            filterCircle.addAction("com.dordetia.hideDiscoveryCircle");
            
            // Registered on the hosting activity, and stop unregisters from that activity, so the
            // fragment must be attached for both calls.
            fragment.getActivity().registerReceiver(circleReceiver, filterCircle);
    	} 
    }      
 
    public void recordPageView() {       
		
    	// Broadcasts the hide action tagged "discovery"; the receiver in this class takes no
    	// action for hide.
    	AppUtil.broadcastHideDiscoveryCircle(fragment.getActivity().getApplicationContext(), "discovery");
	}
    
	/**
	 * Nothing happens on show; the list is built only in createView.
	 */
	public void onShow() {	
		
	}
   
    /**
     * Fragment停止
     */
    public void stop() {
    	
    	// Removing the listener first stops login callbacks from touching items or the adapter
    	// once the page is stopped.
    	CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
    	
    	if (this.circleReceiver != null) {
    		
    		fragment.getActivity().unregisterReceiver(circleReceiver);    		
    	}
    }    	
	
	/**
	 * 实现AdapterView.OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		
        // Entries are dispatched by display name rather than position because which rows exist
        // depends on the preference flags. The branches are tried top to bottom, the first
        // matching name wins, and an unmatched name does nothing.
        if (null != items && items.size() > 0) {
        	
        	// position indexes items directly, which depends on the adapter listing entries in the
        	// same order as items.
        	DiscoveryItem item = items.get(position);
        	
        	String name = item.getName();

        	if(fragment.getResources().getString(R.string.data_collection).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverActivity.class);        			  
  	        	fragment.startActivity(intent);
        	} else if (fragment.getResources().getString(R.string.ems_pop_item).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), GridViewSelectActivity.class);
        		intent.putExtra("isSelectPic", false);
  	         	fragment.startActivity(intent);        		    	        	        		
        	} else if (fragment.getResources().getString(R.string.take_camera_picture).equals(name)) {
        		
        		Intent takePictureIntent = new Intent(fragment.getActivity(), CameraActivity.class);
        		// Started through the fragment with request code 101, the same code
        		// handleActivityResult looks for.
        		fragment.startActivityForResult(takePictureIntent, 101);
        		
        	} else if (fragment.getResources().getString(R.string.discover_attendance).equals(name)){	
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverAttendanceActivity.class);
  	        	fragment.startActivity(intent);        			
        	} else if(fragment.getResources().getString(R.string.discover_apkmanage).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverApkManageActivity.class);        			  
  	        	fragment.startActivity(intent);	        		
            } else if(fragment.getResources().getString(R.string.discover_task_execute).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverTaskExecuteActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_routing_list).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverRoutingListActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_spare_part).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverSparePartListActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_fault_report).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverFaultReportActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_river_course_info).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverRiverCourseInfoActivity.class);
  	        	fragment.startActivity(intent);
        	} else if (fragment.getResources().getString(R.string.discover_work_report).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverWorkReportActivity.class);
  	        	fragment.startActivity(intent);
        	} else if (fragment.getResources().getString(R.string.discover_work_report_view).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverWorkReportViewActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_document_list).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverDocumentListActivity.class);
  	        	fragment.startActivity(intent);
        	} else if(fragment.getResources().getString(R.string.discover_water_alarm_List).equals(name)) {
        		
        		Intent intent = new Intent(fragment.getActivity(), DiscoverWaterAlarmListActivity.class);
  	        	fragment.startActivity(intent);
        	}
        	
        }
		
	}
	
	/**
	 * 处理onActivityResult事件
	 * @param requestCode int
	 * @param resultCode int
	 * @param data Intent
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 101 is handled, and the returned picpath and filepath are only logged.
		// A null Intent is logged as no picture chosen, while a non-null Intent without extras
		// logs nothing.
		switch (requestCode) {
		case 101:
			
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String picpath = bundle.getString("picpath");
						String filepath = bundle.getString("filepath");
						
						DordetiaLog.d(tag, "本地拍摄成功, filepath:" + filepath + ",picpath:" + picpath);
					}
				} else {
					DordetiaLog.d(tag, "未选择图片");
				}
				
				break;
		default:
				break;
		}
	}	
    

	//--------------------------------------------------
	// sip账号登录结果
	//--------------------------------------------------
	@Override
	public void onLoginResult(int result) {
		
		DordetiaLog.d(tag, "onLoginResult, result:" + result);
		
		// Only a result value of 3 re-checks the work report view entry; every other value is just
		// logged.
		if (result == 3) {
			
            boolean isWorkReport = prefs.getBoolean("isWorkReport", false);
            
			if (isWorkReport) {
				// 判断是否可以显示工作查看
				
				OrgElement element = SipUtil.getOrgElementByNum(BackResult.phone);
				
				if (null != element && element.getPriority() >= 100) {
					
					DordetiaLog.d(tag, "priority >= 100 添加工作查看");
					
					// Scanning by name keeps repeated login callbacks from adding the view entry a
					// second time.
					boolean isExist = false;
		    	    for (DiscoveryItem item : items) {
		    			if (fragment.getResources().getString(R.string.discover_work_report_view).equals(item.getName())) {
		    				isExist = true;
		    				break;
		    			}
		    		}
		    	    
		    	    if (!isExist) {
		    	    	
		    	    	DiscoveryItem workReportView = new DiscoveryItem();
		           		workReportView.setName(fragment.getResources().getString(R.string.discover_work_report_view));
		           		workReportView.setIcon(fragment.getResources().getDrawable(R.drawable.work_report_view));
		           		// The new entry goes at the end of items, after everything buildItems
		           		// added.
		           		items.add(workReportView);
		           		
		           		if (fragment != null) {
		    	    		
		    	    		Activity activity = fragment.getActivity();
		    	    		
		    	    		if (activity != null) {
		    	    			
		    	    			// The adapter update is posted to the UI thread because Android
		    	    			// views may only be changed there. If getActivity returns null,
		    	    			// the entry stays in items but no redraw is requested.
		    	    			activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (adapter != null) {
											adapter.setItems(items);
									    	adapter.notifyDataSetChanged();
										}
									}
		    	    			});
		    	    		}
		    	    		
		    	    		return;
		    	    	}
		    	    }     
				}
			}
		}
	}
	
    //--------------------------------------------------
    /**
     * 刷新任务类条目的红点标记
     */
	private void refreshCircles() {
		
		// listView stays null until createView runs, so this is a no-op before that. Only the task
		// execute and routing list rows get their new badge set from AppUtil.discoveryNewFlag, and each is
		// redrawn individually.
		if (listView != null) {
			
		    DiscoveryListAdapter adapter = (DiscoveryListAdapter)listView.getAdapter();
		    
		    for (int i = 0; i < adapter.getCount(); i++) {
		    	
		        DiscoveryItem discoveryItem = (DiscoveryItem)adapter.getItem(i);
        		if (fragment.getResources().getString(R.string.discover_task_execute).equals(discoveryItem.getName()) || 
        				fragment.getResources().getString(R.string.discover_routing_list).equals(discoveryItem.getName())) {
        			// Both rows are given the same AppUtil.discoveryNewFlag, so within this method
        			// their badges show or hide together.
        			discoveryItem.setNew(AppUtil.discoveryNewFlag);       				
        			adapter.refreshItem(listView, i);
        		}
    				
		    }		    
		}
	}    
       
    //--------------------------------------------------
    
    /**
     * 接收显示/隐藏发现页红点的广播
     */
    
    public class ShowCircleBroadcastReceiver extends BroadcastReceiver {
    	
        @Override 
        public void onReceive(Context context, Intent intent) {
        	
        	if (intent != null) {
        		
        		String action = intent.getAction();
        		// A show broadcast just re-reads AppUtil.discoveryNewFlag through refreshCircles,
        		// so the badge follows that flag rather than the action itself. The hide action
        		// passes the filter but does nothing here.
        		if ("com.dordetia.showDiscoveryCircle".equals(action)) {
        			refreshCircles();
        		} else if ("com.dordetia.hideDiscoveryCircle".equals(action)) {
        		}
        	}
        }
    }
    
    
}
