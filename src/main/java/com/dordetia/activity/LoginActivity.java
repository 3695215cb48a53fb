/*
 * Login screen for a SIP client. Fields are filled from shared preferences when the screen is
 * created. The login button or auto-login on resume then takes one of two paths. In "ftp" login
 * mode it starts a config-update FTP service with the FTP server and port. Otherwise attemptLogin
 * validates the fields, shows a cancelable progress dialog, calls login on the SIP phone
 * implementation and posts a two-minute task that dismisses the dialog. The result comes back
 * through onLoginResult, which this activity registers for in onCreate and unregisters in
 * onDestroy; on success it opens MainActivity and finishes.
 */
package com.dordetia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.activity.groupcall.map.GPSMessengerService2;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.GroupCallNotification;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GlobalSipPhoneListener.LoginResultListener{
	
   
    /**
     * Hidden by default; loadSavedSettings makes it visible only when the
     * "ifSupportOffLineSecretVideo" preference is true.
     */
    private RelativeLayout secretVideoLayout;
    //账号
    private EditText nameEdit;
    //密码
    private EditText passwordEdit;
    //服务器 IP,
    private EditText serverEdit;
    //SIP端口号
    private EditText sipPortEdit;
    //FTP端口号
    private EditText ftpPortEdit;
    //FTP服务器地址
    private EditText ftpServerEdit;
    //登录
    private Button loginButton;
    //呼叫加密视频
    private Button secretVideoButton;
    private Button settingsButton;
    private ProgressDialog progressDialog;
    /**
     * Each plain field below is overwritten from its edit box in attemptLogin; each saved* field
     * holds the preference value read once in loadSavedSettings.
     */
    private String userName = "";
    private String savedUserName = "";
    private String password = "";
    private String savedPassword = "";
    private String server = "";
    private String savedServer = "";
    private String sipPort = "";
    private String savedSipPort = "";
    private String ftpPort = ""; 
    private String savedFtpPort = "";
    private String mnc = "";
    private String savedFtpServer = "";
    private SharedPreferences preferences = null;
   
    /**
     * Pending timeout that closes the progress dialog; each login attempt removes the previous one
     * before posting a new one, and onDestroy removes it.
     */
    private DismissDialogTask dismissTask = null;
    private InputMethodManager inputMethodManager = null;
    //复杂用户
    private LinearLayout userComplexityLayout;
    // 用户密码
    private LinearLayout passwordLayout;
    private LinearLayout ftpLayout;
    /**
     * 是否处于普通用户模式下扩展“服务器IP”等内容
     */
    private static boolean settingsExpanded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dordetia_login);
        // Registered before any login can start, so a result is never delivered while no listener
        // is attached.
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
      //拿到输入框管理对象
		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be bound before loadSavedSettings, which writes into them, and before
        // bindClickListeners.
        bindViews();
        loadSavedSettings();
        bindClickListeners();
        boolean secretVideoMode = preferences.getBoolean(
                "auto_secret_video_mode", false);
        // Unless auto secret-video mode is on, secret_video_mode is cleared on every creation of
        // this screen; commit writes it synchronously.
        if (!secretVideoMode) {
            preferences.edit()
                    .putBoolean("secret_video_mode", false).commit();
        }
    }

    /**
     * 绑定视图组件ID；
     */
    private void bindViews() {
    	nameEdit = (EditText) findViewById(R.id.EditName);// 用户名输入框
        passwordEdit = (EditText) findViewById(R.id.EditPassword);// 密码输入框
        serverEdit = (EditText) findViewById(R.id.EditServer);// 服务器输入框
        sipPortEdit = (EditText) findViewById(R.id.sip_port);//SIP端口
        ftpPortEdit = (EditText) findViewById(R.id.ftp_port);//FTP端口
        ftpServerEdit = (EditText) findViewById(R.id.ftp_server);//FTP服务器
        loginButton = (Button) findViewById(R.id.logging);//登录
        secretVideoButton = (Button) findViewById(R.id.btnSecretVideo);//呼叫加密视频
        secretVideoLayout = (RelativeLayout) findViewById(R.id.rlSecretVideo);//加密视频布局布局
        userComplexityLayout = (LinearLayout) findViewById(R.id.complexity_user);//复杂用户布局
        passwordLayout = (LinearLayout) findViewById(R.id.ll_user_password);//密码布局
        ftpLayout = (LinearLayout) findViewById(R.id.complexity_ftp);//FTP服务器地址布局
        settingsButton = (Button) findViewById(R.id.settingsBtn);
    }

    /**
     * 加载保存的设置；
     */
    private void loadSavedSettings() {
    	 // Missing keys fall back to empty strings, except ftp_port, which defaults to "21".
    	 savedUserName = preferences.getString("username", "");//用户名
         savedPassword = preferences.getString("password", "");//密码
         String server_domain = preferences.getString("server_domain", "");//服务器域名
         // A valid server_domain takes priority over the stored IP in "server"; the IP is shown
         // only when no domain is set.
         if(AppUtil.isValidText(server_domain)) {    
        	 savedServer = server_domain;
         }else {
        	 savedServer = preferences.getString("server", "");//服务器的IP地址
         }        
         savedSipPort = preferences.getString("port_config", "");//SIP端口号
         savedFtpPort = preferences.getString("ftp_port", "21");//FTP端口号
         savedFtpServer= preferences.getString("ftp_server", "");//FTP服务器的地址
        
         nameEdit.setText(savedUserName);// 显示账号
         passwordEdit.setText(savedPassword);//显示密码
         sipPortEdit.setText(savedSipPort);//显示SIP端口
         serverEdit.setText(savedServer);//显示服务器地址
         ftpPortEdit.setText(savedFtpPort);//显示FTP端口
         ftpServerEdit.setText(savedFtpServer);//显示FTP服务器地址
         
        boolean ifSupportOffLineSecretVideo = preferences.getBoolean("ifSupportOffLineSecretVideo", false);
        if (ifSupportOffLineSecretVideo) {
            secretVideoLayout.setVisibility(View.VISIBLE);
        }
        
        // With no server yet the extra fields are shown so the user can enter one; with a saved
        // server they stay collapsed until the settings button is pressed.
        if (("").equals(serverEdit.getText().toString())) {
            DordetiaLog.v("LoginActivity", "服务器内容为空");
            userComplexityLayout.setVisibility(View.VISIBLE);
            
        } else {
            DordetiaLog.v("LoginActivity", "服务器内容不为空");
            userComplexityLayout.setVisibility(View.GONE);
        }
        
        
        String loginMode = preferences.getString("login_mode", "");//判断为FTP登录模式
        // FTP mode replaces the normal form: password, extra fields and the settings toggle are
        // hidden, and only the FTP server field is added.
        if ("ftp".equals(loginMode)) {
            passwordLayout.setVisibility(View.GONE);//密码
            userComplexityLayout.setVisibility(View.GONE);//复杂用户
            settingsButton.setVisibility(View.GONE);//隐藏设置按钮，它可以实现显示/隐藏复杂用户布局
            ftpLayout.setVisibility(View.VISIBLE);//显示FTP服务器地址
            loginButton.setTextSize(30);
            // Both saved values must be non-empty for the lock; if either is blank, FTP server and
            // port stay editable.
            if (!("").equals(savedFtpServer) && !("").equals(savedServer)) {//如果服务器地址和FTP地址均不为空，则不可修改
                disableEditing(ftpServerEdit);//FTP服务器地址
                disableEditing(ftpPortEdit);//FTP端口号
            }
        }
    }

    /**
     * Null-safe: does nothing for a null view. Removing focusability in both modes stops the
     * keyboard from opening, and the gray text marks the field as read-only.
     */
    private void disableEditing(EditText editText) {
        if (editText != null) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setTextColor(getResources().getColor(R.color.gray_lightly));
        }
    }

    private void bindClickListeners() {
        secretVideoButton.setOnClickListener(this);//呼叫加密视频
        settingsButton.setOnClickListener(this);//“+”号，实现折叠/展开复杂用户布局
        loginButton.setOnClickListener(this);//登录
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingsBtn) {//点击“+”号，实现复杂用户的折叠 / 展开
            // Toggle: any state other than VISIBLE (GONE or INVISIBLE) expands the layout; VISIBLE
            // collapses it.
            if (userComplexityLayout.getVisibility() != View.VISIBLE) {
                settingsExpanded  = true;
                userComplexityLayout.setVisibility(View.VISIBLE);
            } else {
                settingsExpanded  = false;
                userComplexityLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.logging) {//点击“登录”按钮
        	CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        	CmaSipPhoneHelper.getInstance().setSipPhoneImplVirtualNull();
            // The mode is read again on each click rather than cached, so a preference change made
            // since onCreate takes effect here.
            String loginMode = preferences.getString("login_mode", "");
            if ("ftp".equals(loginMode)) {//登录模式为FTP时，发送账号到服务器
                CommonUtil.startApkConfigUpdateFTPService(getApplicationContext(), ftpServerEdit.getText().toString(), ftpPortEdit.getText().toString());
            } else {
            	attemptLogin();
            }
            
        }
    }
    
    /**登录*/
    public void attemptLogin() {
    	//账号
         userName = nameEdit.getText().toString();
        //密码
        password = passwordEdit.getText().toString();
        //服务器
        server = serverEdit.getText().toString();
        //SIP端口号
        sipPort = sipPortEdit.getText().toString();
        //FTP端口号
        ftpPort = ftpPortEdit.getText().toString();
        // Checks run in order and only the first failure is shown; the username and server checks
        // trim whitespace, the SIP port check does not.
        if (("").equals(userName.trim())) {
            showAlert(this, R.string.user_no_empty);//用户名不能为空
        } else if("".equals(server.trim())) {
            showAlert(this, R.string.server_no_empty);//服务器配置不能为空
        } else if("".equals(sipPort) || (null == sipPort)) {
            showAlert(this, R.string.org_port_no_empty);//SIP端口不能为空
        } else if(parsePortOrInvalid(sipPort) < 0 || parsePortOrInvalid(sipPort) > 65535) {
            showAlert(this, R.string.org_port_error_value);//SIP端口0～65535
        } else if(Integer.parseInt(preferences.getString("org_port", "80")) < 0 || Integer.parseInt(preferences.getString("org_port", "80")) > 65535) {
        	 showAlert(this, R.string.org_port_error_value);//org_port 0～65535
        } else {
        	// Holds the org_port value from preferences and is passed as the last argument of
        	// login.
        	int ftpPort = Integer.parseInt(preferences.getString("org_port", "80"));
        	progressDialog = new ProgressDialog(this);
            progressDialog.setIcon(null);
            progressDialog.setTitle(getString(R.string.please_wait));
            progressDialog.setMessage(getString(R.string.logining_waiting));
            // Cancelling the dialog, for example with Back, triggers logout through the listener
            // below.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	CmaSipPhoneHelper.getInstance().getSipPhoneImpl().logout();//注销
                }
            });
            // sipPort has passed the checks above, so this parse gets a number in range.
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().login(userName, password, server, Integer.parseInt(sipPort), ftpPort);
    		// Set as soon as login is requested, before any result arrives in onLoginResult.
    		BackResult.isRegistered = true;
            if (null != messageHandler) {
                messageHandler.removeCallbacks(dismissTask);
                dismissTask = new DismissDialogTask();
                // 120000 ms = 2 minutes; if no result has closed the dialog by then,
                // DismissDialogTask does.
                messageHandler.postDelayed(dismissTask, 120000);
            }
        }
    }

    /**
     * Returns -1 for text that is not an integer, so callers can reject it with the same range
     * check as a negative port.
     */
    private static int parsePortOrInvalid(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 显示提示字段
     */
    private void showAlert(Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.tips))
                .setMessage(context.getString(message))
                .setPositiveButton(context.getString(R.string.determine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onLoginResult(final int result) {
        // The callback may arrive off the UI thread, so the Toast, dialog and activity switch are
        // run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1 means success and 0 or 2 mean failure; any other code shows nothing, but the
                // dialog is still dismissed below in every case.
                switch (result) {
                    case 1:
                        onLoginSuccess();
                        break;
                    case 0:
                    case 2:
                        Toast.makeText(LoginActivity.this, getString(R.string.login_fail_retry), Toast.LENGTH_SHORT).show();
                        break;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void onLoginSuccess() {
        hideKeyboard();
        // commit writes synchronously, so the flag is stored before MainActivity starts.
        preferences.edit().putBoolean("changeGroupLateIn",
                true).commit();
        JsoaGlobalVar.ifHomeKey = true;
        CommonUtil.ifLogin = true;
        Intent mainIntent = new Intent(this, MainActivity.class);
        
        startActivity(mainIntent);
        // Finishing removes the login screen from the back stack once MainActivity is started.
        finish();
    }

    private void hideKeyboard() {
    	// The manager is cleared after first use, so later calls on this instance do nothing.
    	if (null != inputMethodManager) {
    		inputMethodManager.hideSoftInputFromWindow(nameEdit
				.getWindowToken(), 0); 
    		inputMethodManager = null;
		}
    }
    
    @Override
    protected void onResume() {
        // Reset on every return to this screen; onLoginSuccess sets it back to true.
        CommonUtil.ifLogin = false;
        // Auto-login runs only when no login dialog is showing, so resuming during a pending
        // attempt does not start a second one.
        if (preferences.getBoolean("auto_login", false) && (progressDialog == null || !progressDialog.isShowing())) {
            String loginMode = preferences.getString("login_mode", "");
            if ("ftp".equals(loginMode)) {
                // Uses the saved values from loadSavedSettings, not the current text in the edit
                // boxes.
                CommonUtil.startApkConfigUpdateFTPService(getApplicationContext(), savedFtpServer, savedFtpPort);
            } else {
                attemptLogin();
            }
        }
        super.onResume();
    }
        
    @Override
    protected void onStop() {
        super.onStop();
       
    }
    
    @Override
    protected void onDestroy() {
    	// Unregisters first so a late login result is not delivered to a destroyed activity, then
    	// cancels the pending dismiss task.
    	CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
    	 if (messageHandler != null) {
             messageHandler.removeCallbacks(dismissTask);
         }
        
         super.onDestroy();
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back stops the GPS service, clears notifications and calls shutdownApp, which
            	// kills the process, so Back here exits the whole app instead of only closing this
            	// screen.
            	GPSMessengerService2.getInstance().stopAll();
                GroupCallNotification.cancelNotifications(getApplicationContext());
                moveTaskToBack(true);
                MyApplication.shutdownApp();
                break;
        }
        return false;
    }
    
    /**
     * Runs on the handler after the timeout; it dismisses only a dialog still showing and catches
     * any exception from dismiss, so the posted task never throws.
     */
    private class DismissDialogTask implements Runnable {
        @Override
        public void run() {
            if (progressDialog != null) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    }
    
    
}
