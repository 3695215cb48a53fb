/*
 * Shows account details (user name, password, server, SIP, data and FTP ports) and four login
 * options, all read from the SIP helper's shared preferences. Editing an account field through the
 * shared input dialog only changes the text on screen. onStop compares that text with the stored
 * values, and on any difference it stops GPS and the update scheduler, flags a user change and
 * calls logoutAndRelogin, which hangs up, logs out and logs in again two seconds later with the
 * edited values. Option rows write their preference at once, and the change-password dialog posts
 * to the server, then updates the stored password and the live SIP session.
 */
package com.dordetia.activity.loginconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.groupcall.map.GPSMessengerService2;
import com.dordetia.data.UpdateScheduler;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.util.CallStateManager;
import com.dordetia.util.GroupCallNotification;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSetting extends BaseActivity implements OnClickListener {
    private static String logTag = "LoginSetting";
	private LinearLayout titleBackRow;//返回按钮
	
	private TextView titleView;//TextView 的标题
	private LinearLayout accountNameRow;//账号行容器
	
	private TextView accountNameView;// 账号
	private TextView passwordView;//密码
    private LinearLayout serverRow;
    private TextView serverView;
    private LinearLayout sipPortRow;
    private TextView sipPortView;
    private LinearLayout dataPortRow;
    private TextView dataPortView;
    private LinearLayout ftpPortRow;
    private TextView ftpPortView;
	
	private LinearLayout passwordRow;
	
	private  View forwardDialogView;//dialog布局
	private  TextView forwardTitleView;//dialog标题
	private  TextView forwardLabelView;//dialog文本内容
	private EditText forwardInput;
	private  Button  forwardConfirmButton;//确认按钮
	private  Button  forwardCancelButton;//取消按钮
	private   ImageView addUserIcon;//dialog通讯录
	/**
	 * Built once in initForwardDialog and reused for all six account fields; showEditDialog
	 * relabels it and rebinds its buttons on each use.
	 */
	private   Dialog forwardDialog = null;
	
	private SharedPreferences prefs;
	
	/**
	 * Set in the field initializer, so it is the activity itself; the toasts and the password
	 * callback use it.
	 */
	private Context context = this;
	
	
    private RelativeLayout changePasswordRow;

    private RelativeLayout autoOpenRow;

    private CheckBox autoOpenCheck;

    private RelativeLayout autoLoginRow;

    private CheckBox autoLoginCheck;
    
    private RelativeLayout autoLoginOfflineRow;

    private CheckBox autoLoginOfflineCheck;
    
    private RelativeLayout keepFrontRow;

    private CheckBox keepFrontCheck;
    
    private EditText oldPwdInput;

    private EditText newPwdInput;

    private EditText newPwdConfirmInput;

    /**
     * Rebuilt each time showChangePasswordDialog runs, so the three password inputs always open
     * empty.
     */
    private Dialog changePwdDialog;

    private Button changePwdConfirmButton;

    private Button changePwdCancelButton;

	/**
	 * prefs must be assigned before the init methods run, because they read it. The forward dialog
	 * must exist before any account row can be clicked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginconfig_settings);
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		initAccountViews();
		initLoginViews();
		initForwardDialog();
	}

    /**
     * Runs whenever the screen stops, including when the app goes to the background. The fallback
     * values here match those used in initAccountViews, so a field left untouched compares equal.
     * For example, with no port_config stored, the view shows "5060", "5060".equals matches, and
     * no relogin happens. The server is compared through getServerAddress, the same lookup used to
     * fill its view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (! prefs.getString("username","").equals(accountNameView.getText())
                || ! prefs.getString("password","").equals(passwordView.getText())
                || ! prefs.getString("port_config","5060").equals(sipPortView.getText())
                || ! prefs.getString("org_port","80").equals(dataPortView.getText())
                || ! prefs.getString("ftp_port","21").equals(ftpPortView.getText())
                || ! getServerAddress().equals(serverView.getText())
                )
        {
            // GPS reporting and scheduled updates are stopped before logging out, so neither keeps
            // running under the old account.
            GPSMessengerService2.getInstance().stopAll();
            GPSMessengerService2.disableGpsSetting(this);
        
            UpdateScheduler.stop();
            JsoaGlobalVar.bChangeUserRegister = true;
        
            logoutAndRelogin(this);      
        }
    }

    /**
     * Each view is filled only when its stored value is non-empty; otherwise it keeps the text
     * from the layout. The port lookups fall back to 5060, 80 and 21, so those views are always
     * filled.
     */
    private void initAccountViews() {
        titleBackRow = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titleBackRow.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_titlebar_description);
        titleView.setText(getString(R.string.account_manager));

        accountNameRow = (LinearLayout) findViewById(R.id.ll_account_manager_name);
        accountNameRow.setOnClickListener(this);
        accountNameView = (TextView) findViewById(R.id.tv_account_manager_name);
        if(!"".equals(prefs.getString("username",""))){
        	accountNameView.setText(prefs.getString("username", ""));
        }
        passwordRow = (LinearLayout) findViewById(R.id.ll_account_manager_password);
        passwordRow.setOnClickListener(this);
        passwordView = (TextView) findViewById(R.id.tv_account_manager_password);
        if(!"".equals(prefs.getString("password",""))){
        	passwordView.setText(prefs.getString("password", ""));
        }

        serverRow = (LinearLayout) findViewById(R.id.ll_account_manager_server);
        serverRow.setOnClickListener(this);
        serverView = (TextView) findViewById(R.id.tv_account_manager_server);
        String sServer = getServerAddress();
        if (AppUtil.isValidText(sServer)) 
            serverView.setText(sServer);

        sipPortRow = (LinearLayout) findViewById(R.id.ll_account_manager_sipPort);
        sipPortRow.setOnClickListener(this);
        sipPortView = (TextView) findViewById(R.id.tv_account_manager_sipPort);
        if(!"".equals(prefs.getString("port_config","5060"))){
            sipPortView.setText(prefs.getString("port_config", "5060"));
        }

        dataPortRow = (LinearLayout) findViewById(R.id.ll_account_manager_dataPort);
        dataPortRow.setOnClickListener(this);
        dataPortView = (TextView) findViewById(R.id.tv_account_manager_dataPort);
        if(!"".equals(prefs.getString("org_port","80"))){
            dataPortView.setText(prefs.getString("org_port", "80"));
        }
     
        ftpPortRow = (LinearLayout) findViewById(R.id.ll_account_manager_ftpPort);
        ftpPortRow.setOnClickListener(this);
        ftpPortView = (TextView) findViewById(R.id.tv_account_manager_ftpPort);
        if(!"".equals(prefs.getString("ftp_port","21"))){
            ftpPortView.setText(prefs.getString("ftp_port", "21"));
        }
    }
    
    /**
     * Binds the same title row again and replaces the account-manager title set just before with
     * the login-settings title. Each row's selected flag mirrors its checkbox, and onClick reads
     * the row's flag, not the checkbox, to decide which way to toggle. bringOutMainUI defaults to
     * true, while the other three default to false.
     */
    private void initLoginViews() {
        titleBackRow = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titleBackRow.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_titlebar_description);
        titleView.setText(getString(R.string.login_settings));

        changePasswordRow = (RelativeLayout) findViewById(R.id.rl_change_password);
        changePasswordRow.setOnClickListener(this);

        autoOpenRow = (RelativeLayout) findViewById(R.id.rl_auto_open);
        autoOpenCheck = (CheckBox) findViewById(R.id.cb_auto_open);
        autoOpenRow.setSelected(prefs.getBoolean("auto_start", false));
        autoOpenCheck.setChecked(prefs.getBoolean("auto_start", false));
        autoOpenRow.setOnClickListener(this);

        autoLoginRow = (RelativeLayout) findViewById(R.id.rl_auto_login);
        autoLoginCheck = (CheckBox) findViewById(R.id.cb_auto_login);
        autoLoginRow.setSelected(prefs.getBoolean("auto_login", false));
        autoLoginCheck.setChecked(prefs.getBoolean("auto_login", false));
        autoLoginRow.setOnClickListener(this);
        
        autoLoginOfflineRow = (RelativeLayout) findViewById(R.id.rl_auto_login_offline);
        autoLoginOfflineCheck = (CheckBox) findViewById(R.id.cb_auto_login_offline);
        autoLoginOfflineRow.setSelected(prefs.getBoolean("auto_login_offline", false));
        autoLoginOfflineCheck.setChecked(prefs.getBoolean("auto_login_offline", false));
        autoLoginOfflineRow.setOnClickListener(this);

        keepFrontRow = (RelativeLayout) findViewById(R.id.rl_keep_front);
        keepFrontCheck = (CheckBox) findViewById(R.id.cb_keep_front);
        keepFrontRow.setSelected(prefs.getBoolean("bringOutMainUI", true));
        keepFrontCheck.setChecked(prefs.getBoolean("bringOutMainUI", true));
        keepFrontRow.setOnClickListener(this);
    }

    /**
     * Prefers server_domain and falls back to the server key when the domain is not valid text. If
     * neither is set, the fallback read returns "".
     */
    private String getServerAddress() {
        String sServer = prefs.getString("server_domain","");
        
        // 如果没有填写域名，取IP地址
        if (! AppUtil.isValidText(sServer)) {
            sServer = prefs.getString("server", "");            
        }
        return sServer;
    }

    /**
     * Only creates the dialog and finds its views; the button listeners are attached per field in
     * showEditDialog.
     */
    private void initForwardDialog(){
		forwardDialog = new Dialog(this, R.style.forwardDialog);
		forwardDialogView = getLayoutInflater().inflate(R.layout.forward_number_dialog, null, false);
		forwardDialog.setContentView(forwardDialogView);
		forwardDialog.setCancelable(true);
		forwardTitleView   = (TextView) forwardDialogView.findViewById(R.id.tv_forward_dialog_title);
		forwardLabelView = (TextView) forwardDialogView.findViewById(R.id.change_callormessage_title);
		forwardInput = (EditText) forwardDialogView.findViewById(R.id.putin_forward);
		forwardConfirmButton =(Button) forwardDialogView.findViewById(R.id.yes_forward);
		forwardCancelButton =(Button) forwardDialogView.findViewById(R.id.cancel_forward);
		addUserIcon = (ImageView)forwardDialogView.findViewById(R.id.iv_add_user_number);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_account_manager_name://点击账号
            showEditDialog(R.id.ll_account_manager_name);      
			break;
		case R.id.ll_account_manager_password://点击密码
            showEditDialog(R.id.ll_account_manager_password);  
            break;
        case R.id.ll_account_manager_server:
            showEditDialog(R.id.ll_account_manager_server);  
            break;
        case R.id.ll_account_manager_sipPort:
            showEditDialog(R.id.ll_account_manager_sipPort);  
            break;
        case R.id.ll_account_manager_dataPort:
            showEditDialog(R.id.ll_account_manager_dataPort);  
            break;
        case R.id.ll_account_manager_ftpPort:
            showEditDialog(R.id.ll_account_manager_ftpPort);  
            break;
        case R.id.rl_change_password:
            showChangePasswordDialog();
            break;
		case R.id.rl_auto_open:
            if(autoOpenRow.isSelected()){
                autoOpenCheck.setChecked(false);
                autoOpenRow.setSelected(false);
                prefs.edit().putBoolean("auto_start", false).commit();
            }else {
                autoOpenCheck.setChecked(true);
                autoOpenRow.setSelected(true);
                prefs.edit().putBoolean("auto_start", true).commit();
            }
            break;
		case R.id.rl_auto_login:
            if(autoLoginRow.isSelected()){
                autoLoginCheck.setChecked(false);
                autoLoginRow.setSelected(false);
                prefs.edit().putBoolean("auto_login", false).commit();
            }else {
                autoLoginCheck.setChecked(true);
                autoLoginRow.setSelected(true);
                prefs.edit().putBoolean("auto_login", true).commit();
            }
			break;
		case R.id.rl_auto_login_offline:
            if(autoLoginOfflineRow.isSelected()){
                autoLoginOfflineCheck.setChecked(false);
                autoLoginOfflineRow.setSelected(false);
                prefs.edit().putBoolean("auto_login_offline", false).commit();
            }else {
                autoLoginOfflineCheck.setChecked(true);
                autoLoginOfflineRow.setSelected(true);
                prefs.edit().putBoolean("auto_login_offline", true).commit();
            }
			break;
        case R.id.rl_keep_front:
            if(keepFrontRow.isSelected()){
                keepFrontCheck.setChecked(false);
                keepFrontRow.setSelected(false);
                JsoaGlobalVar.bringToForeground = false;
                prefs.edit().putBoolean("bringOutMainUI", false).commit();
            }else {
                keepFrontCheck.setChecked(true);
                keepFrontRow.setSelected(true);
                JsoaGlobalVar.bringToForeground = true;
                prefs.edit().putBoolean("bringOutMainUI", true).commit();
            }
            break;
		case R.id.ll_titlebar_control://返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 缓存dialog中写的值
	 */
    private void showEditDialog(final int fieldId) {

        // The title is cleared and the contacts icon hidden on every use, because the dialog
        // layout is shared.
        forwardTitleView.setText("");
        addUserIcon.setVisibility(View.GONE);

        switch (fieldId) {
        case R.id.ll_account_manager_name: {
            forwardLabelView.setText(R.string.login_text_label_user);
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }
        case R.id.ll_account_manager_password: {
            forwardLabelView.setText(R.string.login_text_label_passwd);
            // The password field masks input; the port fields use plain text input, so non-numeric
            // text can reach logoutAndRelogin, where parsing falls back to default ports.
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            break;
        }
        case R.id.ll_account_manager_server: {
            forwardLabelView.setText(R.string.login_text_label_server);
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }
        case R.id.ll_account_manager_sipPort: {
            forwardLabelView.setText(R.string.login_text_label_sipPort);
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }
        case R.id.ll_account_manager_dataPort: {
            forwardLabelView.setText(R.string.login_text_label_dataPort);
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }
        case R.id.ll_account_manager_ftpPort: {
            forwardLabelView.setText(R.string.login_text_label_ftpPort);
            forwardInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }

        default:
            break;
        }
        // The listeners are set after show() but before any click can reach them.
        // setOnClickListener replaces the previous listener, so the captured fieldId is always the
        // field that opened the dialog.
        forwardDialog.show();
        
        forwardConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Input that is blank after trimming leaves the field's view as it was; only a
                // non-empty trimmed value is copied into the view.
                if(!"".equals(forwardInput.getText().toString().trim())){
                    if (fieldId == R.id.ll_account_manager_name) {
                        if(!"".equals(forwardInput.getText().toString().trim())){
                            accountNameView.setText(forwardInput.getText().toString().trim());
                        }else{
                            accountNameView.setText(prefs.getString("username", ""));
                        }
                    } else if (fieldId == R.id.ll_account_manager_password) {
                        if(!"".equals(forwardInput.getText().toString().trim())){
                            passwordView.setText(forwardInput.getText().toString().trim());
                        }else{
                            passwordView.setText(prefs.getString("password", ""));
                        }
                    } else if (fieldId == R.id.ll_account_manager_server) {
                        if (!"".equals(forwardInput.getText().toString().trim())) {
                            serverView.setText(forwardInput.getText().toString().trim());
                        } else {
                            String sServer = getServerAddress();
                            if (AppUtil.isValidText(sServer))  
                                serverView.setText(sServer);
                        }
                    } else if (fieldId == R.id.ll_account_manager_sipPort) {
                        if (!"".equals(forwardInput.getText().toString().trim())) {
                            sipPortView.setText(forwardInput.getText().toString().trim());
                        } else {
                            sipPortView.setText(prefs.getString("port_config", "5060"));
                        }
                    } else if (fieldId == R.id.ll_account_manager_dataPort) {
                        if (!"".equals(forwardInput.getText().toString().trim())) {
                            dataPortView.setText(forwardInput.getText().toString().trim());
                        } else {
                            dataPortView.setText(prefs.getString("org_port", "80"));
                        }
                    } else if (fieldId == R.id.ll_account_manager_ftpPort) {
                        if (!"".equals(forwardInput.getText().toString().trim())) {
                            ftpPortView.setText(forwardInput.getText().toString().trim());
                        } else {
                            ftpPortView.setText(prefs.getString("ftp_port", "21"));
                        }
                    }
                }
                // Clearing here means the next field opens with an empty box instead of the text
                // typed last time.
                forwardInput.getText().clear();//清空辑输框内容
                forwardDialog.dismiss();//关闭对话框
            }
        });
        
        forwardCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                forwardInput.getText().clear();// 清空辑输框内容
                forwardDialog.dismiss(); // 关闭对话框
            }
        });
    }

    /**
     * The dialog is built from its layout on every call, and its cancel button only dismisses it.
     */
    private void showChangePasswordDialog() {
        changePwdDialog = new Dialog(this, R.style.PasswordDialog);
        changePwdDialog.setContentView(R.layout.change_pwd);
        oldPwdInput = (EditText) changePwdDialog.findViewById(R.id.old_pwd);
        newPwdInput = (EditText) changePwdDialog.findViewById(R.id.new_pwd);
        newPwdConfirmInput = (EditText) changePwdDialog.findViewById(R.id.new_pwd2);

        changePwdConfirmButton = (Button) changePwdDialog.findViewById(R.id.changepwd_confirm);        
        changePwdConfirmButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                submitPasswordChange();
            }
        });
        
        changePwdCancelButton = (Button) changePwdDialog.findViewById(R.id.changepwd_cancle);  
        changePwdCancelButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                changePwdDialog.dismiss();
            }
        });

        changePwdDialog.show();
    }

    /**
     * 提交修改密码
     */
    private void submitPasswordChange()
    {
        // The checks run in this order: old password present, old password matches the stored one,
        // new password present, confirmation present, confirmation matches. The first failure
        // shows a toast and returns, leaving the dialog open. The old password is checked against
        // the locally stored value before any request is sent.
        String oldPwd = oldPwdInput.getText().toString();
        if(null == oldPwd || "".equals(oldPwd)) {
            Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(!(oldPwd).equals(prefs.getString("password", ""))) {
            Toast.makeText(context, "旧密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        final String newPwd = newPwdInput.getText().toString();
        if(null == newPwd || "".equals(newPwd)) {
            Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String newPwdConfirm = newPwdConfirmInput.getText().toString();
        if(null == newPwdConfirm || "".equals(newPwdConfirm)) {
            Toast.makeText(context, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!newPwd.equals(newPwdConfirm)) {
            Toast.makeText(context, "两次新密码输入不同", Toast.LENGTH_SHORT).show();
            return;
        }

        // The endpoint is built from the server and data port held in BackResult, not from the
        // text on this screen.
        String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/otherDevice/upExtension";
        Map<String, String> params = new HashMap<String, String>();
        params.put("sipNumber", prefs.getString("username",""));
        params.put("password",oldPwd);
        params.put("newPassword",newPwd);

        // A transport failure shows the generic failure toast, and the dialog stays open.
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            
            @Override
            public void onResponse(Object response) {
                parseResponse((String)response);
            }
            
            @Override
            public void onFailure(Exception e) {
                showPasswordError(null);                
            }
            
            public void parseResponse(String response) {
                JSONObject jobject = null;
                try { 
                    jobject = new JSONObject(response);
                    DordetiaLog.d(logTag,"jobject"+jobject.toString());
                    // The cast throws if "success" is missing or not a boolean; the catch below
                    // then shows the error, with jobject still null when the body was not valid
                    // JSON.
                    boolean isSuccess = (Boolean)jobject.get("success");
                    DordetiaLog.d(logTag, "isSuccess:"+isSuccess);
                    if (isSuccess) {
                        Toast.makeText(LoginSetting.this.context,"密码修改成功",Toast.LENGTH_SHORT).show();
                        changePwdDialog.dismiss();
                        if (passwordView != null) {
                            passwordView.setText(newPwd);
                        }
                        // On success the new password is saved in four places: the password view,
                        // the stored preference, BackResult.loginPasswd and the current SIP
                        // profile. Updating the view keeps onStop from seeing a difference and
                        // starting a relogin.
                        Editor ed = prefs.edit();
                        ed.putString("password", newPwd);
                        ed.commit();
                        BackResult.loginPasswd = newPwd;
                        // the live session signs its next requests with the new password
                        SipSession session = SipSessionController.getInstance().getSipSession();
                        if (session != null && session.getProfile() != null) {
                            session.getProfile().setPassword(newPwd);
                        }
                    } else {
                        showPasswordError(jobject);                        
                    }
                }catch(Exception e) {
                    showPasswordError(jobject);
                }
            }
        });
    }

    /**
     * With null, or when failureMessage is missing, only the generic failure toast appears;
     * otherwise the server's message is appended to it.
     */
    private void showPasswordError(JSONObject jobject) {
        if (jobject != null) {
            try {
                String message = String.valueOf(jobject.get("failureMessage"));                    
                Toast.makeText(context, "密码修改失败 " + message, Toast.LENGTH_SHORT).show();                        
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "密码修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after the edited values are in the views. All six are read synchronously, before
     * the delayed task, and cast to String, so each TextView's text must be a String.
     */
    private void logoutAndRelogin(Context context)
    {
        // 1 先所有挂断所有音视频，再注销，关闭群组呼叫的显示
        // 2 断开后，本地参数修改与保存
        // 3 再进行注册
        
        // 挂断
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
        DordetiaLog.v(logTag,"HangupEvent   audio>>>>>");
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
        DordetiaLog.v(logTag,"HangupEvent   video>>>>>");
        // 注销
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().logout();
        DordetiaLog.v(logTag,"UnregisterEvent   >>>>>");
        
        // 关闭群组呼叫的显示
        GroupCallNotification.cancelNotifications(context);
        CallStateManager.getInstance().reset();


        // 读取修改的数据
        final String account =  (String) accountNameView.getText();
        final String password = (String) passwordView.getText();
        final String server   = (String) serverView.getText();
        final String sipPort  = (String) sipPortView.getText();
        final String dataPort = (String) dataPortView.getText();
        final String ftpPort = (String) ftpPortView.getText();
        // 保存至sharedPreference中
        Editor editor = prefs.edit();
        // Only the FTP port is written here; the account, password, server and the two other ports
        // go straight to login().
        editor.putString("ftp_port", ftpPort);
        editor.commit();

        // 等待2秒再注册
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's looper, here the main thread from onStop, so
        // login runs there 2000 ms later.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Each port falls back to its JsoaConst default when the text does not parse. For
                // example, "50a0" throws NumberFormatException, and port stays DEFAULT_SIP_PORT.
                // The FTP port is not passed to login.
                int port = JsoaConst.DEFAULT_SIP_PORT;
                int orgPort = JsoaConst.DEFAULT_ORG_PORT;
                try {
                    port = Integer.parseInt(sipPort);
                } catch (Exception ex) {
                    DordetiaLog.e(logTag,"通信端口错误,使用默认端口:5060");
                }
                try {
                    orgPort = Integer.parseInt(dataPort);
                } catch (Exception ex) {
                    DordetiaLog.e(logTag,"数据端口错误,使用默认端口:80");
                }
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().login(account, password, server, port, orgPort);
                DordetiaLog.v(logTag,"sendMessage to service >>>> RegisterEvent");
            }
        },2000);
    }
}
