package com.dordetia.activity.sms;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.activity.filetransport.FileViewActivity;
import com.dordetia.activity.video.CameraActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.image.BitMapHelper;
import com.dordetia.image.ImageManager;
import com.dordetia.image.select.BaseMedia;
import com.dordetia.image.select.GridViewSelectActivity;
import com.dordetia.jsoa.activity.login.KeyboardLayout;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.util.CallStateManager;
import com.dordetia.util.AudioRecorder;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileOpenUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * "短信的详情界面"
 * 此类主要实现对短信加载的一些处理
 */
public class ComposeMessageView implements View.OnClickListener, View.OnTouchListener,
		KeyboardLayout.IOnKeyboardStateChangedListener, GlobalSipPhoneListener.MessageStateListener {

	private static final String TAG = "ComposeMessageActivityWebCompany";

	/**
	 * Static, so it is shared by every instance. initChat sets it to the raw address when that
	 * holds several numbers, otherwise to the matched group SIP name. updateDownloadStep reuses it
	 * as the sender label when it redraws a cancelled video or a failed picture.
	 */
	public static String chatDisplayName = "";// 联系人姓名
	/**
	 * Static peer address, possibly several numbers joined by ";", which sendMessage splits into
	 * one send each. The empty string means no active chat: onReceiveMsg then draws nothing, and
	 * leaveChat resets it to this state.
	 */
	public static String chatAddress = "";// 当前聊天对象号码

	private KeyboardLayout keyboardLayout;

	// titlebar
	private TextView titleText;// 名称
	private ImageView titleBarIcon;// 返回button

	private LinearLayout fileSelectLayout;// “+”按钮对应layout
	private WebView chatWebView;// 短信详情对话界面

	private EditText messageEditor;// 文本发送输入框
	private ImageView addFileButton;// “语音图标”按钮，用于切换“发送文本按钮”与“语音发送按钮”
	private LinearLayout talkLayout;// 语音录制区域
	private ImageView moreButton;// “+”按钮
	private ImageButton sendButton;// 文本发送按钮

	private RelativeLayout cameraButton;// 照相按钮
	private RelativeLayout pictureButton;// 图片框按钮
	private RelativeLayout fileButton;// 文件按钮

	private DBHelper dbHelper;
	private InputMethodManager inputMethodManager;

	/**
	 * Reused by loadHistory and loadMoreMessages. Each of them re-queries it and closes it before
	 * returning.
	 */
	private Cursor chatCursor = null;// 游标，用于指向数据库数据
	/**
	 * Set only when the query returns at least one row, so an empty history keeps the count from
	 * the previous load.
	 */
	private int messageCount = 0;// 数据库消息总数目
	/**
	 * Number of newest rows shown on first entry. With 25 rows, loadHistory starts at position 15
	 * and draws rows 15 to 24.
	 */
	private int pageSize = 10;// 每页的最大加载数目
	/**
	 * Number of older rows added for each pull-down, counted back from the anchor message.
	 */
	private int pageStep = 10;// 每次上拉加载的数目
	private int startOffset = 0;// 第一次加载时的数据起始位置
	/**
	 * fileName, filePath, fileBaseName and fileExtension are scratch fields. appendMessage,
	 * downloadFile, sendToNumber, handleActivityResult and others overwrite them, so a value is
	 * only valid right after the step that set it.
	 */
	private String fileName = "";
	private String filePath = "";
	private String fileBaseName = "";
	private String fileExtension = "";
	/**
	 * Restored from the "mSavedSendToNumber" bundle key. initChat falls back to it when the
	 * fragment arguments carry no address, and sendMessage uses it for a file send while
	 * chatAddress is empty.
	 */
	private String savedNumber = "";

	/**
	 * True while the hold-to-talk area replaces the text editor. handleTalkTouch ignores touches
	 * unless this is set.
	 */
	private boolean isTalkMode = false;// 是否为录音模式

	// 语音相关
	private LinearLayout deleteArea;// 删除区域layout
	private LinearLayout recordingHint;
	private LinearLayout loadingHint;
	private LinearLayout tooShortHint;

	private ImageView micIcon;
	private ImageView cancelIcon;
	private View recordPopup;
	private ImageView volumeIcon;

	private AudioRecorder audioRecorder;
	/**
	 * Value 1 means idle and 2 means recording. ACTION_DOWN starts a recording only from 1, and
	 * ACTION_UP finishes one only from 2, so a stray up without a down does nothing.
	 */
	private int recordState = 1;// 语音录制按钮状态
	private String recordFileName;// 本地录制声音文件name
	/**
	 * Millisecond timestamps. Their difference, divided by 1000 with integer division, gives the
	 * whole seconds used for the too-short check and the file name prefix.
	 */
	private long recordStartTime, recordEndTime;
	/**
	 * Schedules the volume polling and the hint swaps. stopRecording removes the volume task from
	 * this same handler.
	 */
	private Handler handler = new Handler();
	/**
	 * Set while the too-short hint is showing, so the 300 ms task started on touch-down does not
	 * replace that hint with the recording hint. It is cleared again 500 ms later.
	 */
	private boolean recordTooShort = false;

	GPSDataModel gpsModel = null;

	private float fontSize;// webView字体大小

	private ComposeMessageFragment fragment;

	private ArrayList<HashMap<String, CharSequence>> recordList = new ArrayList<HashMap<String, CharSequence>>();

	private int pollDelay = 500;
	/**
	 * Cleared on every initChat.
	 */
	private ConcurrentHashMap<Long, Boolean> pendingMessageIds = new ConcurrentHashMap<Long, Boolean>();
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * this object. Listener callbacks use it to reach that thread.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Turns the DATE column, in epoch milliseconds, into the timestamp text handed to the page.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");

	/**
	 * A single player reused for every voice message. playVoiced resets it before each new source,
	 * and leaveChat stops it if it is playing.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Zero means nothing has played yet. Otherwise it holds the row id of the last voice message
	 * started, so the page can clear that message's playing state when another one starts.
	 */
	private int playingVoiceId = 0;// 当前播放的语音消息id

	/****************************** 初始化 *****************************/

	public ComposeMessageView(ComposeMessageFragment messageFragment) {
		// Keeps the fragment for its activity, arguments, resources and startActivityForResult,
		// which nearly every method below uses.
		this.fragment = messageFragment;
		gpsModel = GPSDataModel.getInstance();
	}

	/**
	 * Inflates the layout, binds the views and wires this object as click, touch, text and
	 * keyboard listener. It then enables JavaScript, registers the voice bridge and queues the
	 * asset page load. It does not touch the database; initChat does that later.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.compose_message_activity,
				container, false);

		keyboardLayout = (KeyboardLayout) root
				.findViewById(R.id.keyboardLayout_sms);
		keyboardLayout.setOnKeyboardStateChangedListener(this);

		// titlebar 上定义的控件
		titleText = (TextView) root
				.findViewById(R.id.tv_titlebar_description);
		titleBarIcon = (ImageView) root.findViewById(R.id.iv_titlebar);
		titleBarIcon.setOnClickListener(this);

		// 填充界面中定义按钮
		fileSelectLayout = (LinearLayout) root.findViewById(R.id.ll_select_file);
		// 详情界面webView显示
		chatWebView = (WebView) root.findViewById(R.id.webView_chat);
		// 用于接受编辑框的输入文本
		messageEditor = (EditText) root
				.findViewById(R.id.embedded_text_editor);
		messageEditor.addTextChangedListener(textWatcher);
		messageEditor.setOnTouchListener(this);
		// 文本信息和语音信息输入切换按钮
		addFileButton = (ImageButton) root
				.findViewById(R.id.add_file);
		addFileButton.setOnClickListener(this);
		// 语音录制按钮填充
		talkLayout = (LinearLayout) root.findViewById(R.id.ly_click_to_talk);
		// 文本信息发送button
		sendButton = (ImageButton) root.findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		// “+”号按钮
		moreButton = (ImageButton) root.findViewById(R.id.chat_more_img);
		moreButton.setOnClickListener(this);

		cameraButton = (RelativeLayout) root.findViewById(R.id.select_camera);
		cameraButton.setOnClickListener(this);

		// Hides the camera entry only when the multimedia display setting has been recorded
		// ("isMultimediaDisplaySetting" true) and is switched off. Both keys default to false, so
		// a missing setting keeps the camera visible.
		SharedPreferences sp = CmaSipPhoneHelper.getInstance()
				.getSharedPreferences();

		if (sp.getBoolean("isMultimediaDisplaySetting", false)
				&& !sp.getBoolean("multimedia_display_setting", false)) {
			// 多媒体显示关闭时隐藏拍摄入口
			cameraButton.setVisibility(View.GONE);
		}

		pictureButton = (RelativeLayout) root.findViewById(R.id.select_pic);
		pictureButton.setOnClickListener(this);

		fileButton = (RelativeLayout) root.findViewById(R.id.choose_file);
		fileButton.setOnClickListener(this);

		// 录音界面部分控件填充
		micIcon = (ImageView) root.findViewById(R.id.img1);
		cancelIcon = (ImageView) root.findViewById(R.id.sc_img1);
		deleteArea = (LinearLayout) root.findViewById(R.id.del_re);

		recordPopup = root.findViewById(R.id.rcChat_popup);
		loadingHint = (LinearLayout) root
				.findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout) root
				.findViewById(R.id.voice_rcd_hint_tooshort);
		audioRecorder = new AudioRecorder();

		volumeIcon = (ImageView) root.findViewById(R.id.volume);
		recordingHint = (LinearLayout) root
				.findViewById(R.id.voice_rcd_hint_rcding);
		loadingHint = (LinearLayout) root
				.findViewById(R.id.voice_rcd_hint_loading);

		// view 初始化部分
		inputMethodManager = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 设置webView实现js与java的交互，主要针对音频处理
		chatWebView.getSettings().setJavaScriptEnabled(true);
		// The page reaches VoiceJsBridge under the name "voice_do", for playVoiced(id) and
		// log(msg). JavaScript is enabled just above, so these calls can reach Java.
		chatWebView.addJavascriptInterface(new VoiceJsBridge(), "voice_do");
		// 加载详情界面网页
		loadUrl(chatWebView, "file:///android_asset/information.html");

		// loadUrl only posts the page load, so the client installed here is already in place when
		// loading begins. Its onPageFinished then triggers the first history load.
		setupWebView();// 设置该webView

		// A recreated fragment keeps the previous peer number so that initChat can fall back to
		// it.
		if (savedInstanceState != null) {
			savedNumber = savedInstanceState.getString("mSavedSendToNumber");
		} else {
			savedNumber = "";
		}

		// Returning false leaves touches on the talk area unconsumed. Recording is driven through
		// handleTalkTouch instead.
		talkLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		return root;

	}

	/**
	 * Posts the load to the WebView's queue, so any thread may call this. A null WebView, as after
	 * leaveChat, makes the call a no-op. An empty URL is skipped, and many callers rely on that by
	 * leaving cmd as "" when nothing should be drawn.
	 */
	private void loadUrl(final WebView webview, final String url) {
		// 在WebView所在线程中执行
		if (webview != null) {
			webview.post(new Runnable() {
				@Override
				public void run() {
					if (!"".equals(url)) {
						DordetiaLog.d(TAG, "webViewLoadUrl,cmd:" + url);
						webview.loadUrl(url);
					}
				}
			});
		}
	}

	protected void initChat() {// 进入聊天界面处理
		CallStateManager.getInstance().refreshState();

		fragment.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Also sent here because the page may already be loaded. onPageFinished sends the font
		// size again for a fresh load.
		fontSize = CommonUtil.getFontSize();
		loadUrl(chatWebView, "javascript:changeCss(" + fontSize + ")");

		// Must be set before onPageFinished calls loadHistory and before any send, draft or
		// transfer method runs, because none of those, except deleteDraft, check for null.
		dbHelper = DBHelper.getInstance();

		// 保存当前的聊天对象的呼叫号码
		chatAddress = fragment.getArguments().getString(
				SipMessageConstant.FIELD_FROM);
		// curChatObject is set only when the address comes from the fragment arguments. When the
		// saved number is used instead, it stays "".
		if (chatAddress != null && !"".equals(chatAddress)) {
			SipMessageConstant.curChatObject = chatAddress;
		} else {
			SipMessageConstant.curChatObject = "";
			chatAddress = savedNumber;
		}

		// 查询联系人表中是否有对应的姓名信息
		if (chatAddress != null && !chatAddress.equals("")) {
			// A multi-recipient address such as "1001;1002" is shown as it is, because a single
			// name lookup would not fit it.
			if (chatAddress.contains(";")) {
				chatDisplayName = chatAddress;
			} else {
				chatDisplayName = SipUtil.matchGroupSipName(chatAddress);
			}
			// The title falls back to the plain address when the name lookup yields "" or null.
			if (!"".equals(chatDisplayName) && chatDisplayName != null) {
				titleText.setText(chatDisplayName);
			} else {
				titleText.setText(chatAddress);
			}
		} else {
			titleText.setText(fragment.getString(R.string.new_message));
		}
		pendingMessageIds.clear();
	}

	// 保存当前聊天对象号码（编辑框内容由EditText自身保存，草稿由leaveChat存库）
	protected void saveState(Bundle outState) {
		// Copies the live peer into savedNumber so that the bundle and a later sendMessage
		// fallback agree.
		savedNumber = chatAddress;
		outState.putString("mSavedSendToNumber", savedNumber);
	}

	// 注册短信监听
	public void registerMessageListener() {
		// After this call, onReceiveMsg, onSendMsgStatus and onFileTransport start arriving.
		// leaveChat removes the listener again.
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.addMessageStateListener(this);
	}

	// 清除短信界面SipChatObject标志
	protected void clearChatObject() {
		SipMessageConstant.curChatObject = "";
	}

	/**
	 * 界面退出时的一些变量处理
	 */
	protected void leaveChat() {
		// 保存草稿箱
		String siptmp = "";
		// Order matters here. The editor text is read before it is cleared, and the draft is saved
		// under chatAddress before chatAddress is reset. After the WebView is destroyed the field
		// is null, and every later loadUrl call does nothing.
		if (messageEditor != null) {
			siptmp = messageEditor.getText().toString();
			messageEditor.setText("");
		}
		// Empty editor text deletes any stored draft, so an old draft does not come back on the
		// next visit.
		if (!"".equals(siptmp) && siptmp != null) {// 保存草稿箱内容
			saveDraft(chatAddress, siptmp);
		} else {
			deleteDraft(chatAddress);
		}

		// 清除当前用户聊天对象chatAddress
		chatAddress = "";
		// 停止语音播放
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		// 撤销短信监听
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.removeMessageStateListener(this);

		// 回收WebView
		if (chatWebView != null) {
			chatWebView.removeAllViews();
			((ViewGroup) chatWebView.getParent()).removeView(chatWebView);
			chatWebView.setTag(null);
			chatWebView.clearHistory();
			chatWebView.destroy();
			chatWebView = null;
		}
	}

	/**
	 * Keeps at most one draft row per peer. It updates the first row whose MIME type is "draft",
	 * or inserts one as type 2. appendMessage later puts that row's text back into the editor
	 * instead of drawing it on the page.
	 */
	private void saveDraft(String chatObjectSipName, String smsText) {
		Cursor cursor = dbHelper.getInformationsByMimeType(chatObjectSipName,
				"draft");
		if (cursor.moveToNext()) {
			long id = cursor
					.getLong(cursor.getColumnIndex("_id"));
			dbHelper.updateBodyById(id, smsText);
		} else {
			dbHelper.insertInformation(chatObjectSipName, BackResult.phone,
					2, "draft",
					smsText, System.currentTimeMillis(), false, 0, 0, 0, true,
					"", 1, null);
		}
		cursor.close();
	}

	// 删除草稿箱数据库的词条
	private void deleteDraft(String chatObjectSipName) {
		// The null check lets leaveChat run even when initChat never set dbHelper. Only the first
		// draft row found is deleted.
		if (dbHelper != null) {
			Cursor dc = dbHelper.getInformationsByMimeType(chatObjectSipName,
					"draft");
			if (dc.moveToNext()) {
				long id = dc.getLong(dc
						.getColumnIndex("_id"));
				dbHelper.deleteInformationById(id);
			}
			dc.close();
		}
	}

	private void hideKeyboard() {
		// peekDecorView returns null before the window has a decor view, and then nothing is
		// hidden.
		View view = fragment.getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) fragment
					.getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/*
	 * 针对详情界面WebView进行数据初始化处理
	 */
	private void setupWebView() {
		// 长按文字无效果
		chatWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// The long-click handler returns true and consumes the event, so a long press on the
			// page shows no text selection or context menu.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		chatWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 网页载入完成
				fontSize = CommonUtil.getFontSize();// 获得字体大小
				// Pushes the font size and stylesheet, then draws history with scroll set to true.
				// The picture, video and voice branches need that flag to draw anything on first
				// load.
				loadUrl(chatWebView, "javascript:changeFontSize(" + fontSize + ")");
				loadUrl(chatWebView, "javascript:changeCss(" + fontSize + ")");
				loadHistory(true);// 首次加载会话界面

				super.onPageFinished(view, url);
			}

			// 根据网页发出的url执行对应操作
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every page command arrives here as a URL and is dispatched by substring, so the
				// order of the tests matters. Returning true at the end means the WebView never
				// navigates itself. Most ids are parsed from the text after the last "=": a URL
				// ending in "=42" acts on row 42, and non-numeric text throws
				// NumberFormatException.
				DordetiaLog.d(TAG, "shouldOverrideUrlLoading,url:" + url);
				try {
					// Pauses the calling thread for 500 ms before dispatching any command.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (url.contains("app://clickDownloadCancel")) {// 文件下载取消
					long fileSmsId = Long.parseLong(url.substring(url
							.lastIndexOf("=") + 1));
					cancelDownload(fileSmsId, view);
				} else if (url.contains("app://clickReDownload")) {// 文件重新下载
					String strSmsId = url.substring(url.lastIndexOf("=") + 1);
					long fileSmsId = Long.parseLong(strSmsId);
					retryDownload(fileSmsId, strSmsId);
				} else if (url.contains("app://clickDownload")) {// 文件下载，还未开始
					long fileSmsId = Long.parseLong(url.substring(url
							.lastIndexOf("=") + 1));
					downloadFile(fileSmsId);
				} else if (url.contains("app://clickOpen")) {// 查看接收文件, 根据后缀类型打开对应文件
					String mimeType = "";
					String fileSrc = "";
					try {
						// The URL is percent-decoded first, so names with encoded characters are
						// found as written. fileName is the text after the last "/", and the local
						// source path is the text after the last "=".
						String newurl = URLDecoder.decode(url, "UTF-8");
						fileName = newurl.substring(newurl.lastIndexOf("/") + 1);
						mimeType = CommonUtil.getMIMEType(fileName);
						fileSrc = newurl.substring(newurl.lastIndexOf("=") + 1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// 视频文件特殊播放处理
					if (mimeType.contains("video")) {
						FileOpenUtil.playVideoFile(fragment.getActivity(),
								fileSrc);
					} else {
						FileOpenUtil.openFile(mimeType, fileSrc,
								fragment.getActivity(), chatAddress);
					}
				} else if (url.contains("app://clickSendCancel")) {// 点击发送文件取消
					long sendSmsId = Long.parseLong(url.substring(url
							.lastIndexOf("=") + 1));
					cancelUpload(sendSmsId, view);
				} else if (url.contains("app://clickReSend")) {// 点击发送文件重发
					long sendSmsId = Long.parseLong(url.substring(url
							.lastIndexOf("=") + 1));
					retryUpload(sendSmsId);
				} else if (url.contains("http://")
						|| url.contains("https://")) {
					// 此时，url为要访问网站，构建对应intent实现
					Uri uri = Uri.parse(url);
					Intent opennetintent = new Intent(Intent.ACTION_VIEW, uri);
					fragment.getActivity().startActivity(opennetintent);
				} else if (url.contains("app://copyMessage")) {
					copyMessage(url);
				} else if (url.contains("app://delectMessage")) {// “删除”指令
					deleteMessage(url, view);
				} else if (url.contains("app://forwardMessage")) {// 转发处理
					openAddContacts(url);
				} else if (url.contains("app://loadMore.html?type='pullDown'")) {
					// 加载更早的消息
					String baseId = url.substring(url.lastIndexOf("=") + 1);
					loadMoreMessages(0, Long.parseLong(baseId));
				} else if (url.contains("app://loadMore.html?type='pullUp'")) {// 向下拉
					// 不允许向下拉
					loadUrl(chatWebView, "javascript:closeLoding()");
				} else if (url.contains("app://receiveFileIdInMore")) {
					// 不做处理
				} else if (url.contains("app://playVideo?")) {// app://playVideo?smsId='61'
					// The id sits between the first "=" and the first "&", with quotes removed:
					// "smsId='61'&..." gives 61. The row's CONTENT column holds the local video
					// path.
					String vdSms_Id = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
					vdSms_Id = vdSms_Id.replace("'", "") + "";
					SipInformation sipInformation = dbHelper
							.getSipInformationById(Long.parseLong(vdSms_Id));
					if (sipInformation != null) {
						String videoPath = sipInformation.getContent();
						FileOpenUtil.playVideoFile(fragment.getActivity(),
								videoPath);
					}
				} else if (url.contains("app://downloadVideo?")) {
					long vdSms_Id = Long.parseLong((url.substring(
							url.indexOf("=") + 1, url.indexOf("&"))).replace(
							"'", ""));
					// The name runs from two characters after the last "=", past "=" and the
					// opening quote, up to the last quote. A URL ending in "='a.mp4'" gives a.mp4.
					// The download starts only when the same transfer is not already queued.
					String fileName = url.substring(url.lastIndexOf("=") + 2,
							url.lastIndexOf("'"));
					if (!isFileTransferring(JsoaConst.DOWNLOAD_FILE_PATH,
							fileName, 1, vdSms_Id + "")) {
						// 当前没有在下载该任务
						downloadFile(vdSms_Id);
					}
				} else if (url.contains("app://videoOperationStatus?")) {
					// 处理webView发送过来的视频操作通知
					String vdSms_Id = (url.substring(url.indexOf("=") + 1,
							url.indexOf("&"))).replace("'", "");
					long MySms_Id = Long.parseLong(vdSms_Id);
					// The state is the text after the last "=" with quotes removed. Checked with
					// contains, it selects cancel or retry for either direction.
					String videoState = url.substring(url.lastIndexOf("=") + 1)
							.replace("'", "");
					if (videoState.contains("cancelUpload")) {// 取消发送
						cancelUpload(MySms_Id, view);
					} else if (videoState.contains("againUpload")) {// 重发
						retryUpload(MySms_Id);
					} else if (videoState.contains("cancelDownload")) {// 接收时取消下载
						cancelDownload(MySms_Id, view);
					} else if (videoState.contains("againDownload")) {// 重新下载
						retryDownload(MySms_Id, vdSms_Id);
					}
				} else if (url.contains("app://pictureOperationStatus?")) {
					// 处理webView发送过来的图片操作通知
					long MySms_Id = Long.parseLong((url.substring(
							url.indexOf("=") + 1, url.indexOf("&"))).replace(
							"'", ""));
					String pictureState = url
							.substring(url.lastIndexOf("=") + 1).replace("'",
									"");
					if (pictureState.contains("cancelUpload")) {// 取消发送图片
						cancelUpload(MySms_Id, view);
					} else if (pictureState.contains("againUpload")) {// 发送图片-重发
						retryUpload(MySms_Id);
					}
				} else if (url.contains("app://playPicture?")) {
					// app://playPicture?smsId='61'
					long MySms_Id = Long.parseLong((url.substring(
							url.indexOf("=") + 1, url.indexOf("&"))).replace(
							"'", ""));
					// Opens the stored local path with the MIME type derived from the name given
					// in the URL.
					String fileName = url.substring(url.lastIndexOf("=") + 1)
							.replace("'", "");
					SipInformation sipInformation = dbHelper
							.getSipInformationById(MySms_Id);
					if (sipInformation != null) {
						String videoPath = sipInformation.getContent();
						FileOpenUtil.openFile(CommonUtil.getMIMEType(fileName),
								videoPath, fragment.getActivity(), chatAddress);
					}
				}

				return true;
			}
		});
	}

	/**
	 * 显示历史消息
	 */
	private void loadHistory(boolean scroll) {
		// Does nothing without a peer. Otherwise it sets the page's chat title to "name-number",
		// clears the page and appends the newest pageSize rows, oldest first. With 25 rows,
		// startOffset becomes 15 and positions 15 to 24 are drawn.
		if (chatAddress != null && !"".equals(chatAddress)) {
			chatCursor = dbHelper.getAllInformation(chatAddress);
			String chatObjectSipName = SipUtil
					.matchSipName(chatAddress);
			// 设定聊天对象，姓名 + 号码
			loadUrl(chatWebView, "javascript:addChatName(\"" + escapeJs(chatObjectSipName + 
			"-" + chatAddress) + "\")");
			// 加载最新消息（首次进来时）
			if (chatCursor.moveToNext()) {
				// Counted only after moveToNext succeeds, so an empty cursor leaves messageCount
				// unchanged.
				messageCount = chatCursor.getCount();
			}
			// Clears the page before appending, so a second onPageFinished does not duplicate
			// every message.
			clearChatView();// 避免消息重复条目
			if (messageCount > pageSize) {
				startOffset = messageCount - pageSize;
				chatCursor.moveToPosition(startOffset);
				while (!chatCursor.isAfterLast()) {
					appendMessage(chatCursor, false, scroll);
					chatCursor.moveToNext();
				}
			} else {// 没有超过页面大小的数据
				chatCursor.moveToFirst();
				while (!chatCursor.isAfterLast()) {
					appendMessage(chatCursor, false, scroll);
					chatCursor.moveToNext();
				}
			}
			chatCursor.close();
		}
	}

	/**
	 * 读取游标当前的数据库记录，加载进webview界面
	 */
	private void appendMessage(Cursor c, boolean autoDown, boolean scroll) {
		// Reads the cursor's current row and picks a draw method by TYPE and by substrings of
		// MIME_TYPE. TYPE 1 rows are incoming and are marked read here. TYPE 2, 5 and 6 rows are
		// outgoing, and 5 also marks text and plain files as failed. A file row's MIME type must
		// have at least three "_" fields: "video_send_0_" splits to video, send, 0, giving step 0.
		long rowId = c.getLong(c.getColumnIndex("_id"));// 用于数据的唯一性标识
		String senderNum = c.getString(c
				.getColumnIndex("SENDER_GROUP"));
		String chatObjectSipName = SipUtil.matchSipName(senderNum);
		String content = c.getString(c
				.getColumnIndex("CONTENT"));// 对应内容
		String deliveredDate = c.getString(c
				.getColumnIndex("DATE"));
		// DATE is stored as epoch milliseconds in text form and must parse as a long.
		long star_bit = Long.parseLong(deliveredDate);
		String orderBy = dateFormat.format(star_bit);
		String mimeType = c.getString(c
				.getColumnIndex("MIME_TYPE"));
		int type = c.getInt(c.getColumnIndex("TYPE"));
		String serverMsgId = c.getString(c
				.getColumnIndex("SERVER_MSG_ID"));

		// 针对文本处理换行
		if (mimeType.contains("text")) {
			content = StringUtil.lineBreakManage(content);
		} else if (mimeType.contains("file") || mimeType.contains("audio")
				|| mimeType.contains("video") || mimeType.contains("picture")) {
			// For media rows CONTENT is the local path. The display name is the text after the
			// last "/", and the extension is whatever getExtension finds in that name.
			filePath = content;
			// 文件名称+文件类型一起显示
			fileName = content.substring(content.lastIndexOf("/") + 1,
					content.length());
			// 获取文件后缀名
			fileExtension = getExtension(fileName);
		}

		// 根据消息类型，分别实现不同类型的显示
		if (type == 1) {// 接收到对方的短信
			dbHelper.updateReadById(rowId, true);// 更新该条新消息为已读
			if (mimeType.contains("text")) {
				insertAudioMessage(rowId, chatObjectSipName, orderBy, content,
						serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("video")) {
				insertVideoMessage(rowId, chatObjectSipName, orderBy, mimeType,
						filePath, fileName, serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("picture")) {
				// 图片文件处理
				insertPictureMessage(rowId, chatObjectSipName, orderBy,
						mimeType, filePath, fileName, serverMsgId, autoDown,
						scroll);
			} else if (mimeType.contains("audio")) {
				insertFileRecvMessage(rowId, chatObjectSipName, orderBy,
						mimeType, filePath, fileName, serverMsgId, autoDown,
						scroll);
			} else if (mimeType.contains("file")) {// 文件的接收处理
				insertFileMessage(rowId, chatObjectSipName, orderBy, mimeType,
						filePath, fileName, fileExtension, serverMsgId,
						autoDown, scroll);
			} else if (mimeType.contains("safety")) {// 定位消息

				// Location rows are drawn from JSON coordinates in CONTENT, not from a file path.
				insertLocationMessage(rowId, chatObjectSipName, content,
						orderBy, autoDown);
			}
		} else if (type == 2
				|| type == 6
				|| type == 5) {// 发送的消息
			if (mimeType.contains("text")) {
				insertTextSendMessage(type, rowId, senderNum, orderBy, content,
						serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("video")) {
				insertVideoSendMessage(rowId, senderNum, orderBy, mimeType,
						filePath, fileName, serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("picture")) {
				insertPictureSendMessage(rowId, senderNum, orderBy, mimeType,
						filePath, fileName, serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("audio")) {
				insertAudioSendMessage(rowId, senderNum, orderBy, mimeType,
						filePath, fileName, serverMsgId, autoDown, scroll);
			} else if (mimeType.contains("file")) {// 文件发送界面
				insertFileSendResult(type, rowId, senderNum, orderBy, mimeType,
						filePath, fileName, fileExtension, serverMsgId,
						autoDown, scroll);
			} else if (mimeType.contains("draft")) {
				// A draft row restores the editor text instead of adding a bubble. Only outgoing
				// TYPE values reach this branch.
				setDraftText(content);
			}
		}

	}

	private void setDraftText(String text) {
		// Filling the editor fires textWatcher, which swaps the "+" button for the send button.
		messageEditor.setText(text);
	}

	// 接收文本信息界面的置入
	private void insertAudioMessage(long rowId, String sidNum,
			String orderBy, String content, String serverMsgId,
			boolean autoDown, boolean scroll) {
		// Draws an incoming text bubble: insertContent with kind 0. Every string argument goes
		// through escapeJs, rowId is passed as a bare number, and autoDown arrives as the quoted
		// text "true" or "false".
		String cmd = "javascript:insertContent(\"" + escapeJs(sidNum) + "\",0,\""
				+ escapeJs(content) + "\",\"" + escapeJs(orderBy) + "\"," + rowId + ",\""
				+ escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);

	}

	private void insertTextSendMessage(int type, long rowId, String sidNum,
			String orderBy, String content, String serverMsgId,
			boolean autoDown, boolean scroll) {
		// Outgoing text uses kind 1. TYPE 5 adds the failure marker for the same row.
		String cmd = "javascript:insertContent(\"" + escapeJs(sidNum) + "\",1,\""
				+ escapeJs(content) + "\",\"" + escapeJs(orderBy) + "\"," + rowId + ",\""
				+ escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);
		// 针对发送失败文本信息状态
		if (type == 5) {
			cmd = "javascript:messageFail(" + rowId + ")";
			loadUrl(chatWebView, cmd);
		}

	}

	private void insertFileSendResult(int type, long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName,
			String fileExtension, String serverMsgId, boolean autoDown,
			boolean scroll) {// 发送文件的结果界面
		// The step is the third "_" field of the MIME type, raised to 0 when negative. The bubble
		// is always drawn, then: TYPE 5 marks it failed; a failure flag with a step other than 100
		// shows the matching reason; otherwise a step under 100 restarts the upload from the
		// file's own directory. "file_send_40_" draws 40% and resumes the upload.
		String[] state_array = mimeType.split("_");
		long ftpUploadStep = Long.parseLong(state_array[2]);
		if (ftpUploadStep < 0) {
			ftpUploadStep = 0;
		}

		fileBaseName = stripExtension(fileName);
		String cmd = "javascript:fileSendResultRight(" + ftpUploadStep + ",\""
				+ escapeJs(filePath) + "\",\"" + escapeJs(fileBaseName) + "\",\"" + escapeJs(fileExtension)
				+ "\",\"" + escapeJs(sidNum) + "\"," + rowId + ",\"" + escapeJs(orderBy) + "\",\""
				+ escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);

		// 针对发送失败文本更新cmd命令
		if (type == 5) {
			cmd = "javascript:messageFail(" + rowId + ")";
		} else {
			if (mimeType.contains("ftpLoginFail") && ftpUploadStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"连接不到服务器\")";
			} else if (mimeType.contains("userCancel") && ftpUploadStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"用户取消上传\")";
			} else if (mimeType.contains("inexistence") && ftpUploadStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"文件不存在\")";
			} else if (mimeType.contains("networkException")
					&& ftpUploadStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"网络异常\")";
			} else if (mimeType.contains("sendException") && ftpUploadStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"上传异常\")";
			} else {// 还在传输，继续上传
				// An empty cmd means no follow-up script, because the progress bubble is already
				// drawn.
				cmd = "";
				if (ftpUploadStep < 100) {
					transferFile(filePath.substring(0, filePath.lastIndexOf("/")),
							fileName, 0, rowId + "");
				}
			}
		}
		if (!cmd.equals("")) {
			loadUrl(chatWebView, cmd);
		}
	}

	private void insertFileMessage(long rowId, String sidNum, String orderBy,
			String mimeType, String filePath, String fileName,
			String fileExtension, String serverMsgId, boolean autoDown,
			boolean scroll) {// 文件接收界面的置入
		// The fileIncoming bubble is drawn for every row. Rows without "download" keep only this
		// bubble and wait for the user's download click.
		String cmd = "javascript:fileIncoming(\"" + escapeJs(fileName) + "\",\""
				+ escapeJs(fileExtension) + "\",\"" + escapeJs(sidNum) + "\"," + rowId + ",\""
				+ escapeJs(orderBy) + "\",\"" + escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		if (mimeType.contains("download")) {
			loadUrl(chatWebView, cmd);
			String[] state_array = mimeType.split("_");
			// Parsed as an int here, where other handlers use a long. A failure flag with a step
			// other than 100 shows its reason. Otherwise, for steps up to 100, the progress view
			// is drawn, and any step under 100 resumes the download into DOWNLOAD_FILE_PATH. A
			// step above 100 leaves cmd "" and draws nothing more.
			int ftpUploadStep = Integer.parseInt(state_array[2]);
			if (mimeType.contains("ftpLoginFail") && ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"连接不到服务器\")";
			} else if (mimeType.contains("userCancel") && ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"用户取消下载\")";
			} else if (mimeType.contains("noSpaceLeft") && ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"内存空间不足\")";
			} else if (mimeType.contains("networkException")
					&& ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"网络异常\")";
			} else if (mimeType.contains("inexistence") && ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"文件不存在\")";
			} else if (mimeType.contains("downloadException")
					&& ftpUploadStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"下载异常\")";
			} else if (ftpUploadStep <= 100) {
				if (ftpUploadStep < 0) {
					ftpUploadStep = 0;
				}
				fileBaseName = stripExtension(fileName);
				cmd = buildFileRecvScript(ftpUploadStep, filePath,
						fileBaseName, fileExtension, sidNum, rowId, autoDown);
				if (ftpUploadStep < 100) {
					transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
							1, rowId + "");
				}
			} else {
				cmd = "";
			}
		}
		if (!cmd.equals("")) {
			loadUrl(chatWebView, cmd);
		}

	}

	private void insertFileRecvMessage(long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName, String serverMsgId,
			boolean autoDown, boolean scroll) {// 处理语音信息接收界面
		// Incoming voice uses kind 5. The label is the file name before its first "_", which for
		// recordings made by handleTalkTouch is the duration in seconds. The id sent to the page
		// is "7-read" once played, or "7-unread-60" for row 7 at 60% downloaded.
		String showFileName = escapeJs(fileName.split("_")[0]);
		sidNum = escapeJs(sidNum);
		orderBy = escapeJs(orderBy);
		serverMsgId = escapeJs(serverMsgId);
		String cmd = "";
		if (mimeType.contains("read")) {
			cmd = "javascript:insertContent(\"" + sidNum + "\",5,\""
					+ showFileName + "\",\"" + orderBy + "\",\"" + rowId + "-read"
					+ "\",\"" + serverMsgId + "\",\"" + autoDown + "\")";
		} else if (mimeType.contains("download")) {
			String[] state_array = mimeType.split("_");
			long ftpDownloadStep = Long.parseLong(state_array[2]);
			// Download rows are drawn only when autoDown or scroll is true. A step under 100 also
			// resumes the download, so voice files keep loading by themselves. If neither flag is
			// set, cmd stays "" and loadUrl skips it.
			if ((autoDown || scroll) && ftpDownloadStep < 100) {
				// 音频文件确保自动下载
				cmd = "javascript:insertContent(\"" + sidNum + "\",5,\""
						+ showFileName + "\",\"" + orderBy + "\",\"" + rowId +
						"-unread-" + ftpDownloadStep + "\",\"" + serverMsgId + "\",\"" + autoDown +
						"\")";
				transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
						1, rowId + "");
			} else if (((autoDown || scroll) && ftpDownloadStep == 100)) {
				cmd = "javascript:insertContent(\"" + sidNum + "\",5,\""
						+ showFileName + "\",\"" + orderBy + "\",\"" + rowId +
						"-unread-" + ftpDownloadStep + "\",\"" + serverMsgId + "\",\"" + autoDown +
						"\")";
			}
		} else {
			// A row that is neither read nor downloading is shown at step 0, and its download
			// starts at once.
			long ftpDownloadStep = 0;
			cmd = "javascript:insertContent(\"" + sidNum + "\",5,\""
					+ showFileName + "\",\"" + orderBy + "\",\"" + rowId + "-unread-"
					+ ftpDownloadStep + "\",\"" + serverMsgId + "\",\"" + autoDown + "\")";
			transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
					1, rowId + "");
		}
		loadUrl(chatWebView, cmd);

	}

	private void insertAudioSendMessage(long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName,
			String serverMsgId, boolean autoDown, boolean scroll) {// 处理语音信息发送界面
		// Outgoing voice uses kind 4 with the id "rowId-step", such as "7-40". The bubble is
		// always drawn. The upload resumes only when the step is under 100 and no failure flag is
		// present.
		String[] state_array = mimeType.split("_");
		long ftpUploadStep = Long.parseLong(state_array[2]);

		String showFileName = fileName.split("_")[0];
		String cmd = "javascript:insertContent(\"" + escapeJs(sidNum) + "\",4,\""
				+ escapeJs(showFileName) + "\",\"" + escapeJs(orderBy) + "\",\"" + rowId + "-"
				+ ftpUploadStep + "\",\"" + escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);

		if (ftpUploadStep < 100
				&& !mimeType.contains("ftpLoginFail")
				&& !mimeType.contains("userCancel")
				&& !mimeType.contains("inexistence")
				&& !mimeType.contains("networkException")
				&& !mimeType.contains("sendException")) {
			transferFile(filePath.substring(0, filePath.lastIndexOf("/")),
					fileName, 0, rowId + "");
		}

	}

	private void insertPictureMessage(long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName,
			String serverMsgId, boolean autoDown, boolean scroll) {// 接收到的图片处理
		String cmd = "";
		// Download rows with a negative step are drawn in failed state "1". Other download rows
		// are drawn in state "0" only when autoDown or scroll is set. Any step under 100, negative
		// ones included, requests the download again.
		if (mimeType.contains("download")) {
			String[] state_array = mimeType.split("_");
			long ftpDownloadStep = Long.parseLong(state_array[2]);
			if (ftpDownloadStep < 0) {// 接收图片失败状态
				cmd = buildPictureScript(sidNum, rowId + "",
						"15", filePath, fileName,
						"1", orderBy, ftpDownloadStep + "", serverMsgId, autoDown);
			} else if (autoDown || scroll) {
				cmd = buildPictureScript(sidNum, rowId + "",
						"15", filePath, fileName,
						"0", orderBy, ftpDownloadStep + "", serverMsgId, autoDown);
			}
			if (ftpDownloadStep < 100) {
				transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
						1, rowId + "");
			}
		} else {// 还未开始下载的图片
			// A picture that has not started downloading is drawn in state "0" with step "0", and
			// its download starts.
			cmd = buildPictureScript(sidNum, rowId + "",
					"15", filePath, fileName, "0",
					orderBy, "0", serverMsgId, autoDown);// 界面插入
			transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
					1, rowId + "");

		}
		loadUrl(chatWebView, cmd);
	}

	private void insertPictureSendMessage(long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName,
			String serverMsgId, boolean autoDown, boolean scroll) {// 处理已发送的图片
		String cmd = "";
		String[] state_array = mimeType.split("_");
		long ftpUploadStep = Long.parseLong(state_array[2]);// 保存上传步骤

		// Outgoing picture. Step 0 with scroll false, as when the picture was just sent, shows the
		// initial placeholder. Otherwise the row is drawn only when scroll or autoDown is set:
		// state "2" at 100, state "1" when a failure flag is present, or state "0" with progress
		// and a resumed upload. Any other combination leaves cmd "" and draws nothing.
		if (ftpUploadStep == 0 && !scroll) {
			cmd = buildPictureScript(sidNum, rowId + "",
					"14", filePath, fileName, "0",
					orderBy, ftpUploadStep + "", serverMsgId, autoDown);
		} else {
			if (ftpUploadStep == 100 && (scroll || autoDown)) {// 正常显示
				cmd = buildPictureScript(sidNum, rowId + "",
						"14", filePath, fileName,
						"2", orderBy, ftpUploadStep + "", serverMsgId, autoDown);
			} else if (ftpUploadStep < 100 && (scroll || autoDown)) {
				if (!mimeType.contains("ftpLoginFail")
						&& !mimeType.contains("userCancel")
						&& !mimeType.contains("networkException")
						&& !mimeType.contains("sendException")) {
					// 初始显示
					cmd = buildPictureScript(sidNum, rowId + "",
							"14", filePath,
							fileName, "0", orderBy, ftpUploadStep + "",
							serverMsgId, autoDown);
					// The bubble must exist before changePicNStep, which targets it by row id, so
					// it is loaded first and cmd is then reused for the progress call.
					loadUrl(chatWebView, cmd);

					cmd = "javascript:changePicNStep(\"" + rowId + "\",\""
							+ ftpUploadStep + "\")";
					// 数据上传
					transferFile(
							filePath.substring(0, filePath.lastIndexOf("/")),
							fileName, 0, rowId + "");
				} else {// 取消图片发送
					cmd = buildPictureScript(sidNum, rowId + "",
							"14", filePath,
							fileName, "1", orderBy, ftpUploadStep + "",
							serverMsgId, autoDown);
				}
			}
		}
		loadUrl(chatWebView, cmd);

	}

	private void insertVideoMessage(long rowId, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName, String serverMsgId,
			boolean autoDown, boolean scroll) {// 处理视频信息接收界面
		String cmd = "";
		String fileType = "";
		// The thumbnail path swaps the extension for ".jpg", and fileType is the part of the name
		// before its first "_". For "/x/12_clip.mp4", filePath_U is "/x/12_clip.jpg" and fileType
		// is "12". A name without "_" gives an empty fileType.
		String filePath_U = filePath.substring(0, filePath.lastIndexOf("."))
				+ ".jpg";
		String videoName = fileName;
		String videoDirecotory = filePath
				.substring(0, filePath.lastIndexOf("/"));
		if (videoName.contains("_")) {
			fileType = videoName.split("_")[0];
		}

		// 接收到对方发送的视频信息时，界面显示
		if (mimeType.contains("thumbnail")) {// 处理缩略图下载
			String thumbnailName = fileName
					.substring(0, fileName.lastIndexOf(".")) + ".jpg";
			String[] state_array = mimeType.split("_");
			if (state_array.length > 2) {
				long ftpDownloadStep = Long.parseLong(state_array[2]);
				cmd = buildVideoScript(sidNum, rowId + "",
						"13",
						filePath_U, videoName, fileType,
						"4", orderBy, "0",
						ftpDownloadStep + "", serverMsgId, autoDown);
				if (ftpDownloadStep < 100) {
					transferFile(videoDirecotory, thumbnailName,
							1, rowId + "");
				}
			}
		} else {
			String[] state_array = mimeType.split("_");
			long ftpDownloadStep = Long.parseLong(state_array[2]);// 上次保存的下载进度
			// Full video rows are drawn only when scroll or autoDown is set. State "2" means
			// complete. State "0" starts the video download. State "1" is shown when a failure
			// flag is stored.
			if (ftpDownloadStep == 100 && (scroll || autoDown)) {
				cmd = buildVideoScript(sidNum, rowId + "",
						"13", filePath_U,
						videoName, fileType, "2",
						orderBy, ftpDownloadStep + "", "100", serverMsgId,
						autoDown);
			} else if (ftpDownloadStep < 100 && (scroll || autoDown)) {// 下载或者初始下载操作
				if (!mimeType.contains("ftpLoginFail")
						&& !mimeType.contains("userCancel")
						&& !mimeType.contains("networkException")
						&& !mimeType.contains("downloadException")) {// 初始化显示
					cmd = buildVideoScript(sidNum, rowId + "",
							"13", filePath_U,
							videoName, fileType,
							"0", orderBy,
							ftpDownloadStep + "", "100", serverMsgId,
							autoDown);
					transferFile(videoDirecotory, videoName,
							1, rowId + "");// 下载视频文件，非缩略图
				} else {// 取消视频下载
					cmd = buildVideoScript(sidNum, rowId + "",
							"13", filePath_U,
							videoName, fileType,
							"1",
							orderBy, ftpDownloadStep + "", "100", serverMsgId,
							autoDown);
				}
			}
		}
		loadUrl(chatWebView, cmd);
	}

	private void insertVideoSendMessage(long baseid, String sidNum,
			String orderBy, String mimeType, String filePath, String fileName, String serverMsgId,
			boolean autoDown, boolean scroll) {// 处理已发送的视频信息发送界面
		String cmd = "";
		// Outgoing video mirrors insertPictureSendMessage, using page type "12" and an empty
		// showPercent. fileType is the name before its first "_", which is the duration prefix
		// that prepareVideoFile adds.
		String fileType = fileName.split("_")[0];

		// 缩略图路径
		String filePath_U = filePath.substring(0, filePath.lastIndexOf("."))
				+ ".jpg";

		String[] state_array = mimeType.split("_");
		// 获取当前视频上传状态
		long ftpUploadStep = Long.parseLong(state_array[2]);// 计算对应的上传百分比

		if (ftpUploadStep == 0 && !scroll) {
			// 视频初始化显示状态
			cmd = buildVideoScript(sidNum, baseid + "",
					"12", filePath_U, fileName,
					fileType, "0", orderBy, "0", "",
					serverMsgId, autoDown);
		} else {// 其他情况
			if (ftpUploadStep == 100 && (scroll || autoDown)) {
				cmd = buildVideoScript(sidNum, baseid + "",
						"12", filePath_U, fileName,
						fileType, "2", orderBy,
						ftpUploadStep + "", "", serverMsgId, autoDown);
			} else if (ftpUploadStep < 100 && (scroll || autoDown)) {
				if (!mimeType.contains("ftpLoginFail")
						&& !mimeType.contains("userCancel")
						&& !mimeType.contains("networkException")
						&& !mimeType.contains("sendException")) {// 初始显示
					cmd = buildVideoScript(sidNum, baseid + "",
							"12", filePath_U,
							fileName, fileType, "0",
							orderBy, ftpUploadStep + "", "", serverMsgId,
							autoDown);
					// The bubble is loaded first so that the changeNStep call built next can find
					// it by row id.
					loadUrl(chatWebView, cmd);

					// 更新上传进度
					cmd = buildNStepScript(baseid,
							Integer.parseInt(mimeType.split("_")[2]));
					// 视频文件上传
					transferFile(
							filePath.substring(0, filePath.lastIndexOf("/")),
							fileName, 0, baseid + "");// 上传数据
				} else {
					cmd = buildVideoScript(sidNum, baseid + "",
							"12", filePath_U,
							fileName, fileType,
							"1", orderBy,
							ftpUploadStep + "", "", serverMsgId, autoDown);
				}
			}
		}
		// 显示
		loadUrl(chatWebView, cmd);
	}

	// 定位消息界面处理
	private void insertLocationMessage(long rowId, String sidNum,
			String content, String orderBy, boolean autoDown) {
		// Draws an empty file shell first, then fills it with fileRecvResultRight at step 100
		// using the coordinate text. Content that is not valid JSON is shown as it is.
		String cmd = "javascript:fileIncoming(\"" + "" + "\",\"" + "" + "\",\""
				+ escapeJs(sidNum) + "\"," + rowId + ",\"" + escapeJs(orderBy) + "\",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);// 接收文件信息到界面
		String text = null;
		try {
			JSONObject json = new JSONObject(content);// 经纬度信息
			String longitude = json.getString("longitude");
			String latitude = json.getString("latitude");

			// When both values are longer than six characters, each is cut to five digits after
			// the decimal point: "116.3974281" becomes "116.39742".
			if (longitude.length() > 6 && latitude.length() > 6) {
				// 截取坐标小数点后的位数
				longitude = longitude.substring(0,
						longitude.lastIndexOf(".") + 6);
				latitude = latitude.substring(0, latitude.lastIndexOf(".") + 6);
			}
			text = longitude + "," + latitude;
		} catch (JSONException e) {
			e.printStackTrace();
			text = content;
		}
		// 设定完成状态，显示地图
		cmd = "javascript:fileRecvResultRight(100,\"" + escapeJs(text) + "\",\""
				+ escapeJs(sidNum + "定位") + "\",\"" + "" + "\",\"" + escapeJs(chatAddress) + "\","
				+ rowId + ",\"" + autoDown + "\")";
		loadUrl(chatWebView, cmd);
	}

	@Override
	public void onClick(View v) {
		// Any click first closes whatever modal the page has open.
		loadUrl(chatWebView, "javascript:closeModal()");
		int id = v.getId();
		if (id == R.id.iv_titlebar) {
			// 退回到上一个界面，隐藏输入法软件
			hideKeyboard();
			fragment.getActivity().finish();
		}
		// Toggles between the text editor and the hold-to-talk area. isTalkMode follows the area's
		// visibility, and the icon points to the mode that the next tap will switch to.
		if (id == R.id.add_file) {
			// 切换“文本”图标与“语音”图标，进入“发送信息模式”，“录音模式”
			resetMoreButton();
			if (messageEditor.getVisibility() == View.VISIBLE) {// 进入语音模式
				talkLayout.setVisibility(View.VISIBLE);// 设置语音录制area--“按住说话”
				messageEditor.setVisibility(View.GONE);// 隐藏发送text区域
				isTalkMode = true;
				addFileButton.setImageDrawable(fragment.getResources()
						.getDrawable(R.drawable.new_message));
			} else {
				talkLayout.setVisibility(View.GONE);// 移除录音的area
				messageEditor.setVisibility(View.VISIBLE);// 显示发送短信的区域
				isTalkMode = false;
				addFileButton.setImageDrawable(fragment.getResources()
						.getDrawable(R.drawable.chat_microphone));// 显示语音图片
			}
		} else if (id == R.id.chat_more_img) {
			// 弹出多媒体选择区域
			if (moreButton.isSelected()) {
				fileSelectLayout.setVisibility(View.GONE);
				moreButton.setSelected(false);
			} else {
				fileSelectLayout.setVisibility(View.VISIBLE);
				moreButton.setSelected(true);
				// 选择"＋"按钮后，隐藏输入法
				inputMethodManager.hideSoftInputFromWindow(
						messageEditor.getWindowToken(), 0);
			}
			scrollToBottom();// 滚动条置底
		} else if (id == R.id.send_button) {
			// Only an exactly empty editor is refused, so text made only of spaces is sent.
			if (messageEditor.getText().toString().equals("")) {
				Toast.makeText(fragment.getActivity(),
						fragment.getString(R.string.msgbody_not_null),
						Toast.LENGTH_SHORT).show();
			} else {
				// sendMessage(true) sends just the editor text to each recipient. setInputMode(0)
				// then returns to text entry.
				sendMessage(true);// 发送文本
				setInputMode(0);// 切换到normal mode
			}
		} else if (id == R.id.select_pic) {
			// 打开图片选择activity
			try {
				Intent intent = new Intent(fragment.getActivity(),
						GridViewSelectActivity.class);
				intent.putExtra("isSelectPic", true);
				// The result comes back under request code 2, which handleActivityResult sends as
				// media.
				fragment.startActivityForResult(intent, 2);
			} catch (Exception e) {
				Toast.makeText(fragment.getActivity(),
						fragment.getString(R.string.not_found_photo_album),
						Toast.LENGTH_SHORT).show();
			}
			if (moreButton.isSelected()) {
				fileSelectLayout.setVisibility(View.GONE);
				moreButton.setSelected(false);
			}
		} else if (id == R.id.choose_file) {
			// Builds matching "BH04" use the system document picker; all others use the in-app
			// file browser. Both report under request code 1.
			if (Version.buildModelContainsVersion("BH04")) {
				// 打开系统文件选择器
				openFileChooser();
			} else {
				// 打开应用内文件浏览界面
				Intent intent = new Intent(fragment.getActivity(),
						FileViewActivity.class);
				fragment.startActivityForResult(intent, 1);
			}
			if (moreButton.isSelected()) {
				fileSelectLayout.setVisibility(View.GONE);
				moreButton.setSelected(false);
			}
		} else if (id == R.id.select_camera) {
			Intent intent = new Intent(fragment.getActivity(),
					CameraActivity.class);
			// The camera result arrives under request code 101.
			fragment.startActivityForResult(intent, 101);
		}
	}

	private void openFileChooser() {
		// Any openable content type is accepted. If no app can handle the chooser, a toast
		// replaces the crash from ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			fragment.startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"), 1);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(fragment.getActivity(), "请安装文件管理器",
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void handleActivityResult(int requestCodeCode, int resultCode,
			Intent data) {
		// Every branch sets the path in the editor's tag before calling sendMessage(false),
		// because sendToNumber reads the file from that tag. Videos first go through
		// prepareVideoFile, which makes a copy with a duration prefix and uploads a thumbnail, and
		// are sent only if that copy exists.
		switch (requestCodeCode) {
		case 1: {
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (Version.buildModelContainsVersion("BH04")) {
					// With the system picker, the Uri's path is used directly as a local file
					// path.
					Uri uri = data.getData();
					filePath = uri.getPath();
					messageEditor.setTag(filePath);
					if (CommonUtil.getMIMEType(filePath).contains("video")) {
						if (prepareVideoFile(filePath)) {
							sendMessage(false);
						}
					} else {
						sendMessage(false);
					}
				} else {
					if (bundle != null) {
						filePath = bundle.getString("filepath");
						messageEditor.setTag(filePath);
						if (CommonUtil.getMIMEType(filePath).contains("video")) {
							if (prepareVideoFile(filePath)) {
								sendMessage(false);
							}
						} else {
							sendMessage(false);
						}
					}
				}
			}
		}
			break;
		case 2: {
			if (null != data) {
				// Each selected item is sent as its own message. Pictures are first scaled to fit
				// 1920x1080 and saved at quality 75, and the saved path is what gets sent.
				ArrayList<?> photos = data
						.getParcelableArrayListExtra("com.dordetia.jsoa.selected_media");
				if ((photos != null) && (photos.size() > 0)) {
					Iterator<?> iter = photos.iterator();
					while (iter.hasNext()) {
						BaseMedia photo = (BaseMedia) iter.next();
						filePath = photo.getPath();
						if (CommonUtil.getMIMEType(filePath).contains("video")) {
							if (prepareVideoFile(filePath)) {
								sendMessage(false);
							}
						}// 图片缩放到1920x1080以内后发送
						else if (CommonUtil.getMIMEType(filePath).contains(
								"picture")) {
							Bitmap bitmap = null;
							bitmap = BitMapHelper.loadBitmapToFitRect(filePath,
									1920, 1080);
							filePath = BitMapHelper.savePathbyBitmap(bitmap,
									filePath, 75);
							messageEditor.setTag(filePath);
							sendMessage(false);
						} else {
							messageEditor.setTag(filePath);
							sendMessage(false);
						}
					}
				}
			} else {
				DordetiaLog.d(TAG, "未选择图片");
			}
		}
			break;
		case 7:
			if (null != data) {
				// Returned by the contact picker that openAddContacts opens. "contacts" holds
				// ";"-separated numbers, "id" the source row, and "type" the page's message kind
				// code.
				String sipNumbers = data.getStringExtra("contacts");
				String id = data.getStringExtra("id");
				String myType = data.getStringExtra("type");
				forwardMessage(Long.parseLong(id), myType, sipNumbers);
			}
			break;
		case 101:
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// "filepath" is the recorded file and "picpath" its cover image. The cover is
					// uploaded first, with "thumbnail" as its transfer id. Nothing is sent unless
					// the recorded file exists.
					String abpath = bundle.getString("picpath");
					filePath = bundle.getString("filepath");
					if (filePath != null) {
						if (new File(filePath).exists()) {
							if (abpath != null) {// 上传视频封面图片
								transferFile(
										abpath.substring(0, abpath
												.lastIndexOf("/")),
										abpath.substring(abpath
												.lastIndexOf("/") + 1),
										0, "thumbnail");
							}
							messageEditor.setTag(filePath);
							sendMessage(false);
							DordetiaLog.d(TAG, "本地拍摄成功, filepath:" + filePath
									+ ",picpath:" + abpath);
						} else {
							DordetiaLog.d(TAG, "文件不存在");
						}
					}
				}
			} else {
				DordetiaLog.d(TAG, "未选择图片");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the video into the same folder under a name prefixed with its duration in whole
	 * seconds, and uploads the first frame as a thumbnail. A 12500 ms "/dcim/a.mp4" becomes
	 * "/dcim/12_a.mp4". Returns true only when the copy exists, and false for a missing or empty
	 * source. The retriever is released on every path.
	 */
	private boolean prepareVideoFile(String path) {
		boolean isSucc = false;
		File file = new File(path);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (file.exists() && file.length() > 0) {
			retriever.setDataSource(path);
			Bitmap frameAtTime = retriever.getFrameAtTime();
			String videoDuration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String fileNameNew = path.substring(path.lastIndexOf("/") + 1);
			int timeS = Integer.parseInt(videoDuration);
			// 文件名前加上视频时长（秒）
			filePath = path.substring(0, path.lastIndexOf("/") + 1) + timeS
					/ 1000 + "_" + fileNameNew;

			// From here the copy, not the original, is the file that gets sent. Both filePath and
			// the editor tag point to it.
			FileRwUtils.CopySdcardFile(path, filePath);// 将文件复制
			messageEditor.setTag(filePath);

			File file2 = new File(filePath);
			saveThumbnail(frameAtTime, filePath);
			if (file2.exists()) {
				isSucc = true;
			} else {
				DordetiaLog.d(TAG, "录制文件不存在");
			}
		} else {
			DordetiaLog.d(TAG, "录制文件不存在");
		}
		try {
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucc;
	}

	public String saveThumbnail(Bitmap btmp, String path) {
		String pictureThumbnailPath = "";
		// Saves the frame at quality 75 and uploads whatever path savePathbyBitmap returns, with
		// the fixed transfer id "thumbnail". A null result skips the upload and is returned as
		// null.
		pictureThumbnailPath = BitMapHelper.savePathbyBitmap(btmp, path, 75);
		if (pictureThumbnailPath != null) {
			transferFile(
					pictureThumbnailPath.substring(0,
							pictureThumbnailPath.lastIndexOf("/")),
					pictureThumbnailPath.substring(
							pictureThumbnailPath.lastIndexOf("/") + 1,
							pictureThumbnailPath.length()),
					0, "thumbnail");
		}
		return pictureThumbnailPath;
	}

	public void sendMessage(boolean isTxt) {
		String body = messageEditor.getText().toString();
		// Text over 150 characters stops a text send. For a file send, the text is dropped and the
		// file still goes out.
		if (body.length() > 150) {
			Toast.makeText(fragment.getActivity(), "请发送不多于150个字的短信",
					Toast.LENGTH_SHORT).show();
			if (isTxt) {
				return;
			}
			body = "";
		}

		// A file picked before any peer was set falls back to savedNumber, and that peer's whole
		// history is drawn first.
		if (!isTxt && chatAddress.isEmpty()) {
			// 新建消息时使用保存的号码作为聊天对象
			if (!savedNumber.isEmpty()) {
				chatAddress = savedNumber;
				Cursor chatCursor = dbHelper.getAllInformation(chatAddress);
				if (chatCursor.moveToNext()) {
					chatCursor.moveToFirst();
					while (!chatCursor.isAfterLast()) {
						appendMessage(chatCursor, false, false);
						chatCursor.moveToNext();
					}
				}
				chatCursor.close();// 消息关闭游标
			}
		}
		String time = chatAddress;
		// One send per ";"-separated number: "1001;1002" sends twice. The tag is cleared only
		// after the loop, so every recipient gets the same file. A group send then closes the
		// activity.
		String[] numbers = time.split(";");
		int len = numbers.length;
		for (int i = 0; i < len; i++) {
			String oneNumber = numbers[i];
			sendToNumber(oneNumber, isTxt, body);
		}
		messageEditor.setTag(null);

		if (chatAddress.contains(";")) {
			fragment.getActivity().finish();
		}
	}

	/**
	 * Sends one message to one number. For a file send, any editor text goes out first as its own
	 * SMS. The tag path then picks the MIME kind: a trailing ":audio" marks a recording, and
	 * otherwise the type comes from the extension. An empty file shows a toast and returns before
	 * any row is inserted. Files become "picture_send_0_"-style rows uploaded under their row id;
	 * text is sent through sendSpecialSms, which returns the row id.
	 */
	private void sendToNumber(String singleNumber, boolean isTxt, String body) {// 向单个号码发送消息
		Object msgTag = messageEditor.getTag();
		String mimeType = "text/plain";
		SipPhone sipPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();

		if (!isTxt) {
			if (body != null && !body.equals("")) {// 插入发送文本数据
				long msg_Id = sipPhone.sendSpecialSms(singleNumber, body,
						"normalMessage", false, 0, 0, 0);
				Cursor s_cursor = dbHelper.getInformationById(msg_Id);
				if (s_cursor.moveToNext()) {
					appendMessage(s_cursor, false, false);
				}
				s_cursor.close();
				messageEditor.getText().clear();

			}
			if (msgTag != null) {
				body = (String) msgTag;
				if (body.contains(":audio")) {// 录音文件
					body = body.replace(":audio", "");
					mimeType = "audio";
				} else {// 若是文件类型，修改其mimetype中的值
					String itmpType = CommonUtil.getMIMEType(body);
					if (itmpType.contains("video")) {
						mimeType = "video";
					} else if (itmpType.contains("picture")) {
						mimeType = "picture";
					} else {
						mimeType = "file";
					}
				}
				filePath = body;
				fileName = body.substring(body.lastIndexOf("/") + 1);
				long filelen = (new File(filePath)).length();
				if (filelen == 0) {
					Toast.makeText(fragment.getActivity(), fileName + "为空文件，不支持发送，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				} else {
					mimeType += "_send_0_";
				}
			}
		}
		// 短信插入到会话界面
		long newMsgId = 0;
		if (mimeType.contains("image/jpeg") || mimeType.contains("file")
				|| mimeType.contains("audio") || mimeType.contains("video")
				|| mimeType.contains("picture")) {// 发送文件
			long timeStamp = System.currentTimeMillis();
			// The unique key hashes the own number, the peer and the send timestamp with SHA-1. If
			// hashing throws, the unhashed string is kept.
			String ukey = BackResult.phone + singleNumber + timeStamp;
			try {
				ukey = CommonUtil.sha1(ukey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			newMsgId = dbHelper.insertInformation(singleNumber, singleNumber,
					2, mimeType, body, timeStamp,
					false, 0, 0, 0, true, ukey, 1, null);
			// 上传文件
			transferFile(body.substring(0, body.lastIndexOf("/")), fileName,
					0, newMsgId + "");
		} else {// 发送文本
			newMsgId = sipPhone.sendSpecialSms(singleNumber, body,
					"normalMessage", false, 0, 0, 0);// 发送信息接口
			messageEditor.getText().clear();
		}
		// 消息添加
		Cursor cursor = dbHelper.getInformationById(newMsgId);
		if (cursor != null && cursor.moveToNext()) {
			appendMessage(cursor, false, false);
		}
		cursor.close();
	}

	/**
	 * Maps the page's kind codes to a MIME kind: 12/13 video, 14/15 picture, 4/5 audio, 2/3 file,
	 * anything else text. A file-type forward inserts one send row per recipient and uploads the
	 * same local path. A text forward sends through SIP. Neither is drawn on the current page.
	 */
	public void forwardMessage(long id, String myType, String sip_names) {// 本地转发处理

		Cursor cursor = dbHelper.getInformationById(id);
		String destinatioAddress = "";
		long newMsgId = 0;
		String mimeType = "text/plain";
		if (cursor.moveToNext()) {
			String body = cursor.getString(cursor
					.getColumnIndex("CONTENT"));
			if (myType.equals("12") || myType.equals("13")) {
				mimeType = "video";
			} else if (myType.equals("14") || myType.equals("15")) {
				mimeType = "picture";
			} else if (myType.equals("4") || myType.equals("5")) {
				mimeType = "audio";
			} else if (myType.equals("2") || myType.equals("3")) {
				mimeType = "file";
			}
			String[] numbers = sip_names.split(";");
			if (mimeType.contains("picture") || mimeType.contains("video")
					|| mimeType.contains("audio") || mimeType.contains("file")) {
				mimeType += "_send_0_";
				for (int i = 0; i < numbers.length; i++) {
					destinatioAddress = numbers[i];
					newMsgId = insertSentMessage(destinatioAddress, mimeType,
							body);
					transferFile(
							body.substring(0, body.lastIndexOf("/")),
							body.substring(body.lastIndexOf("/") + 1,
									body.length()), 0,
							newMsgId + "");
				}
			} else {// 文本
				for (int i = 0; i < numbers.length; i++) {
					destinatioAddress = numbers[i];
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.sendSpecialSms(destinatioAddress, body,
									"normalMessage", false, 0, 0, 0);// 发送信息接口
				}
			}
		}
		cursor.close();
	}

	private long insertSentMessage(String destinatioAddress, String mimeType,
			String body) {
		long timeStamp = System.currentTimeMillis();
		// After inserting, the row's identity is set to its own id as text.
		long sms_Id = dbHelper.insertInformation(destinatioAddress,
				destinatioAddress, 2, mimeType, body,
				timeStamp, false, 0, 0, 0, true, "", 1, null);
		dbHelper.updateInformationIdentitying(sms_Id, sms_Id + "");
		return sms_Id;
	}

	// 清除聊天信息
	private void clearChatView() {
		// Removes every message element from the page. loadHistory calls this before redrawing.
		loadUrl(chatWebView, "javascript:rmMessageDiv()");
	}

	// 转换为JavaScript字符串字面量中的转义形式
	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private String stripExtension(String filename) {
		// Cuts at the last dot: "a.b.txt" gives "a.b". A name without a dot is returned unchanged.
		if (filename.contains(".")) {
			return filename.substring(0, filename.lastIndexOf("."));
		} else {
			return filename;
		}
	}

	// 文件名获取后缀名
	private String getExtension(String filename) {
		// Returns the text after the last dot: "a.b.txt" gives "txt" and "a." gives "". A name
		// without a dot gives "".
		if (filename.contains(".")) {
			return filename.substring(filename.lastIndexOf(".") + 1,
					filename.length());
		} else {
			return "";
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Any text shows the send button in place of "+", and clearing the editor brings "+"
			// back.
			if (s.length() > 0) {// 有输入内容时显示发送按钮，否则显示+号
				moreButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On release the keyboard is forced up. If showSoftInput reports success, the media panel
		// is collapsed. Returning false lets the EditText handle the touch as well, for example to
		// place the cursor.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 弹出键盘时收起多媒体选择区域
			if (inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED)) {
				fileSelectLayout.setVisibility(View.GONE);
				moreButton.setSelected(false);
			}
		}
		return false;
	}

	/**
	 * Finds the anchor row by scanning backward from the newest row. Mode 0 appends positions
	 * anchor-1 down to anchor-pageStep, newest first, with autoDown true so media rows draw. An
	 * anchor at 15 yields 14 to 5. If the anchor is not found, the position stays 0 and mode 0
	 * loads nothing. No rows means closeLoding; otherwise pullDownAction runs.
	 */
	private void loadMoreMessages(int i, long baseId) {
		chatCursor = dbHelper.getAllInformation(chatAddress);

		// 查找锚点消息的位置
		int chatpostion = 0;
		if (chatCursor.moveToNext()) {
			chatCursor.moveToLast();
			while (!chatCursor.isBeforeFirst()) {
				if (chatCursor.getLong(chatCursor
						.getColumnIndex("_id")) == baseId) {
					chatpostion = chatCursor.getPosition();
					break;
				}
				chatCursor.moveToPrevious();
			}
		}

		int count = 0;
		if (i == 0) {// 向上拖动 前N条
			for (int j = 1; j < pageStep + 1; j++) {
				if (chatCursor.moveToPosition(chatpostion - j)) {
					appendMessage(chatCursor, true, false);
					count++;
				}
			}
		} else if (i == 1) {// 向下拖动 后n条
			for (int j = 1; j < pageStep + 1; j++) {
				if (chatCursor.moveToPosition(chatpostion + j)) {
					appendMessage(chatCursor, true, false);
					count++;
				}
			}
		}
		if (count == 0) {// 无数据可显示
			// 通知页面关闭loding提示层
			loadUrl(chatWebView, "javascript:closeLoding()");
		} else {
			loadUrl(chatWebView, "javascript:pullDownAction()");
		}
		chatCursor.close();
	}

	/**
	 * 在详情页删除消息
	 */
	private void deleteMessage(String url, WebView webView) {
		// The id starts eight characters after the last "?" and ends before the last "&", so the
		// parameter name plus "=" must be exactly seven characters: "?abcdef=61&" gives 61. Any
		// transfer still running is stopped before the row and its element are deleted. A
		// thumbnail row stops the ".jpg" name, not the video.
		String sms_Id = url.substring(url.lastIndexOf("?") + 8,
				url.lastIndexOf("&"));
		SipInformation sipInformation = dbHelper
				.getSipInformationById(Long.parseLong(sms_Id));
		if (sipInformation != null) {
			String mime_type = sipInformation.getMime_type();
			String content = sipInformation.getContent();
			if (mime_type.contains("download")) {// 停止下载
				stopTransfer(
						content.substring(content.lastIndexOf("/") + 1,
								content.length()), 1, sms_Id);
			} else if (mime_type.contains("send")) {// 停止上传
				stopTransfer(
						content.substring(content.lastIndexOf("/") + 1,
								content.length()), 0, sms_Id);
			} else if (mime_type.contains("thumbnail")) {
				// 停止缩略图下载
				stopTransfer(content.substring(content.lastIndexOf("/") + 1,
						content.lastIndexOf(".")) + ".jpg",
						1, sms_Id);
			}

			dbHelper.deleteInformationById(Long.parseLong(sms_Id));
			loadUrl(webView, "javascript:deleteDiv(" + sms_Id + ")");
		}
	}

	/**
	 * @param url
	 *            复制指定id的消息文本到剪贴板
	 */
	private void copyMessage(String url) {
		// The id lies between the first "=" and the next "&". Prefixing "A" before trim and then
		// dropping it removes only trailing whitespace: "  hi \n" is copied as "  hi".
		String id = url.split("=")[1].split("&")[0];
		Cursor cursor = dbHelper.getInformationById(Long.parseLong(id));

		if (cursor.moveToNext()) {
			String content = cursor.getString(cursor
					.getColumnIndex("CONTENT"));
			cursor.close();
			// 系统剪切版处理
			ClipboardManager clipboard = (ClipboardManager) fragment
					.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(("A" + content).trim().substring(1));
		}
	}

	/**
	 * 开始下载文件
	 */
	private void downloadFile(long id) {
		// Creates only the last level of the download folder if it is missing. Names longer than
		// 87 characters are refused with a toast. Otherwise the row is reset to download step 0
		// with no flag, videos show their progress view and plain files a 0% view, and the
		// download starts. Other types load "", so only the transfer starts.
		SipInformation sipInformation = dbHelper.getSipInformationById(id);
		if (sipInformation != null) {
			File destFile = new File(JsoaConst.DOWNLOAD_FILE_PATH);
			if (!destFile.exists()) {// 文件目录不存在，创建文件夹
				destFile.mkdir();
			}
			String filePath = sipInformation.getContent();
			String mimeType = sipInformation.getMime_type();
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
					filePath.length());
			if (fileName.length() > 87) {
				Toast.makeText(fragment.getActivity(), "文件名过长，不支持下载",
						Toast.LENGTH_SHORT).show();
			} else {
				dbHelper.updateMimetypeById(id, "download", 0L, "");
				fileBaseName = stripExtension(fileName);
				fileExtension = getExtension(fileName);
				String cmd = "";
				if (mimeType.contains("video")) {// 视频显示
					cmd = buildShowScript(id);
				} else if (mimeType.contains("file")) {
					cmd = buildFileRecvScript(0, filePath, fileBaseName,
							fileExtension, chatAddress, id, false);
				}
				loadUrl(chatWebView, cmd);
				transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
						1, id + "");
			}
		}

	}

	/*
	 * 取消下载
	 */
	private void cancelDownload(long smsId, WebView webView) {
		// A row already at step 100 cannot be cancelled. Otherwise the transfer stops and
		// "userCancel" is stored with the reached step, so a later history draw shows the
		// cancelled state. Video then updates its operation button; anything else shows the cancel
		// reason.
		SipInformation sipInformation = dbHelper.getSipInformationById(smsId);
		if (sipInformation != null) {
			String mime_type = sipInformation.getMime_type();

			String[] type_array = mime_type.split("_");
			long ftpDownloadfileNumber = Long.parseLong(type_array[2]);
			String filePath = sipInformation.getContent();
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());

			if (ftpDownloadfileNumber == 100) {
				Toast.makeText(fragment.getActivity(), "已不能取消下载",
						Toast.LENGTH_SHORT).show();
				DordetiaLog.d(TAG, "取消下载时，文件 " + fileName + " 已下载完成");
			} else {
				stopTransfer(fileName, 1, smsId + "");
				// 保存取消状态
				dbHelper.updateMimetypeById(smsId, "download",
						ftpDownloadfileNumber, "userCancel");

				String cmd = "";
				if (mime_type.contains("video")) {
					cmd = buildOperationScript(smsId + "", "cancelDownload");
				} else {
					cmd = "javascript:cancelDownlondFile(" + smsId
							+ ",\"用户取消下载\")";
				}
				loadUrl(webView, cmd);
			}
		}
	}

	/**
	 * Restarts the download under the id text taken from the URL, keeps the stored step and clears
	 * the failure flag. Video updates its button. Any other type redraws the progress view at the
	 * kept step.
	 */
	private void retryDownload(long smsId, String shoId) {
		SipInformation sipInformation = dbHelper.getSipInformationById(smsId);
		if (sipInformation != null) {
			String filePath = sipInformation.getContent();
			fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			transferFile(JsoaConst.DOWNLOAD_FILE_PATH, fileName,
					1, shoId + "");
			// 保留上次进度，清除失败状态
			String mimeType = sipInformation.getMime_type();
			String[] state_array = mimeType.split("_");
			String fileNumber = state_array[2];
			long ftpDownloadfileNumber = Long.parseLong(fileNumber);
			dbHelper.updateMimetypeById(smsId, "download",
					ftpDownloadfileNumber, "");

			String cmd = "";
			if (mimeType.contains("video")) {
				cmd = buildOperationScript(smsId + "", "againDownload");

			} else {
				fileBaseName = stripExtension(fileName);
				fileExtension = getExtension(fileName);
				String sidNumber = sipInformation.getSender_group();

				cmd = buildFileRecvScript(Integer.parseInt(fileNumber),
						filePath, fileBaseName, fileExtension, sidNumber, smsId,
						false);
			}
			loadUrl(chatWebView, cmd);
		}
	}

	/*
	 * 文件发送时“取消”处理功能
	 */
	private void cancelUpload(long smsId, WebView webView) {
		// The upload counterpart of cancelDownload. A row at step 100 is refused. Video and
		// picture update their operation button; other files show the cancel reason.
		SipInformation sipInformation = dbHelper.getSipInformationById(smsId);
		if (sipInformation != null) {
			String mime_type = sipInformation.getMime_type();
			String content = sipInformation.getContent();
			String fileName = content.substring(
					content.lastIndexOf("/") + 1, content.length());
			String[] type_array = mime_type.split("_");
			long ftpUploadfileNumber = Long.parseLong(type_array[2]);

			if (ftpUploadfileNumber == 100) {
				Toast.makeText(fragment.getActivity(), "已不能取消上传",
						Toast.LENGTH_SHORT).show();
				DordetiaLog.d(TAG, "取消上传时，文件 " + fileName + " 已上传成功");
			} else {
				stopTransfer(fileName, 0, smsId + "");
				dbHelper.updateMimetypeById(smsId, "send",
						ftpUploadfileNumber, "userCancel");
				String cmd = "";
				if (mime_type.contains("video") || mime_type.contains("picture")) {// 视频、图片取消上传处理
					cmd = buildOperationScript(smsId + "", "cancelUpload");
				} else {
					cmd = "javascript:cancelSendFile(" + smsId + ",\"用户取消上传\")";
				}
				loadUrl(webView, cmd);
			}
		}
	}

	/*
	 * 文件上传失败后重新上传
	 */
	private void retryUpload(long smsId) {
		// Re-uploads from the stored path, keeps the reached step and clears the flag. Video and
		// picture switch their button; other files redraw the send view with the original time and
		// server id.
		SipInformation sipInformation = dbHelper.getSipInformationById(smsId);
		if (sipInformation != null) {
			String filePath = sipInformation.getContent();
			transferFile(
					filePath.substring(0, filePath.lastIndexOf("/")),
					filePath.substring(filePath.lastIndexOf("/") + 1,
							filePath.length()), 0,
					smsId + "");

			String mimeType = sipInformation.getMime_type();
			String[] state_array = mimeType.split("_");
			String fileNumber = state_array[2];
			long ftpUploadfileNumber = Long.parseLong(fileNumber);
			dbHelper.updateMimetypeById(smsId, "send",
					ftpUploadfileNumber, "");// 清除上次的失败状态

			String cmd = "";
			if (mimeType.contains("video") || mimeType.contains("picture")) {// 视频、图片重发
				cmd = buildOperationScript(smsId + "", "againUpload");
			} else {
				fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.length());
				fileBaseName = stripExtension(fileName);
				fileExtension = getExtension(fileName);
				String sidNumber = sipInformation.getSender_group();
				String orderBy = dateFormat.format(Long.parseLong(sipInformation
						.getDate()));
				String serverMsgId = sipInformation.getServer_msg_id();
				cmd = buildFileSendScript(Integer.parseInt(fileNumber), filePath,
						fileBaseName, fileExtension, sidNumber, smsId, orderBy,
						serverMsgId, false);
			}
			loadUrl(chatWebView, cmd);
		}
	}

	// 录音相关
	private Runnable stopRecordTask = new Runnable() {
		// Removed from the handler in stopRecording together with volumeUpdateTask.
		@Override
		public void run() {
			stopRecording(); // 停止录音
		}
	};

	/**
	 * Touch coordinates are compared with positions from getLocationInWindow, so the events passed
	 * in must use window coordinates. A press inside the talk area while idle starts recording. A
	 * release in the area, with y below its top and x within its width, sends the file. Any other
	 * release discards the recording. While recording, every event switches between the mic icon
	 * and the cancel area. Always returns false.
	 */
	public boolean handleTalkTouch(MotionEvent event) {
		// 点击“按住说话”的触摸处理

		if (!Environment.getExternalStorageDirectory().exists()) {
			// 检查SD卡
			Toast.makeText(fragment.getActivity(), "No SDCard", Toast.LENGTH_LONG)
					.show();
		} else {
			if (isTalkMode) {
				System.out.println("1");
				// 录音模式执行分支
				int[] topLocation = new int[2];// 按住说话按钮的位置
				talkLayout.getLocationInWindow(topLocation);
				int _width = talkLayout.getWidth();
				int _height = talkLayout.getHeight();
				int _y = topLocation[1];
				int _x = topLocation[0];
				int[] deleteAreaLocation = new int[2];
				deleteArea.getLocationInWindow(deleteAreaLocation);
				int delArea_y = deleteAreaLocation[1];
				int delArea_x = deleteAreaLocation[0];
				// 按下--开始录音
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& recordState == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						// 检查SD卡
						Toast.makeText(fragment.getActivity(), "No SDCard",
								Toast.LENGTH_LONG).show();
						return false;
					}
					System.out.println("2");
					// 判断按下的位置是否在按住说话的区域内
					if (event.getY() > _y && event.getY() < (_y + _height)
							&& event.getX() > _x
							&& event.getX() < (_x + _width)) {
						System.out.println("3");
						talkLayout
								.setBackgroundResource(R.drawable.bt_enter_bg_down);// 按键效果
						recordPopup.setVisibility(View.VISIBLE);
						loadingHint.setVisibility(View.VISIBLE);
						recordingHint.setVisibility(View.GONE);
						tooShortHint.setVisibility(View.GONE);
						// For the first 300 ms the loading hint shows; then the recording hint
						// replaces it, unless a too-short result is already on screen.
						handler.postDelayed(new Runnable() {
							// 300ms后切换到录音中提示
							@Override
							public void run() {
								if (!recordTooShort) {
									loadingHint.setVisibility(View.GONE);
									recordingHint.setVisibility(View.VISIBLE);
								}
							}
						}, 300);

						micIcon.setVisibility(View.VISIBLE);// 默认显示
						deleteArea.setVisibility(View.GONE);
						recordStartTime = System.currentTimeMillis();// 起始录音时间

						// 设定本地录制文件name
						recordFileName = StringUtil
								.makeFileHeadName(System.currentTimeMillis())
								+ ".mp3";
						startRecording(recordFileName);// 开始录音

						recordState = 2;// 标记正在录音中
					}
				}
				// 手指抬起，语音录制处理
				else if (event.getAction() == MotionEvent.ACTION_UP
						&& recordState == 2) {

					System.out.println("4");
					talkLayout.setBackgroundResource(R.drawable.bt_enter_bg_normal);
					if (event.getY() > _y && event.getX() > _x
							&& event.getX() < (_x + _width)) {
						// 录音按钮范围内发送文件
						recordingHint.setVisibility(View.GONE);
						stopRecording();// 结束录音
						recordEndTime = System.currentTimeMillis();
						recordState = 1;
						// 判定是否是过短音频
						int time = (int) ((recordEndTime - recordStartTime) / 1000);
						if (time < 1) {
							recordTooShort = true;
							loadingHint.setVisibility(View.GONE);
							recordingHint.setVisibility(View.GONE);
							tooShortHint.setVisibility(View.VISIBLE);
							new File(JsoaConst.DOWNLOAD_AUDIO_PATH
									+ File.separatorChar + recordFileName).delete();

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									tooShortHint.setVisibility(View.GONE);
									recordPopup.setVisibility(View.GONE);
									recordTooShort = false;
								}
							}, 500);
							return false;
						} else {
							// 文件名前加上录音时长（秒）
							File recordedFile = new File(
									JsoaConst.DOWNLOAD_AUDIO_PATH
											+ File.separatorChar
											+ recordFileName);
							// Renames to "<seconds>_<name>": 3 seconds makes "3_" plus
							// recordFileName. Incoming and outgoing voice bubbles show that
							// leading number. The media entry's duration is given in milliseconds,
							// 3000 here.
							String recordFilePath = JsoaConst.DOWNLOAD_AUDIO_PATH
									+ File.separatorChar
									+ time
									+ "_"
									+ recordFileName;
							recordedFile.renameTo(new File(recordFilePath));
							String displayName = recordFileName.substring(0,
									recordFileName.lastIndexOf("."));
							// 登记录音文件，时长以毫秒为单位
							ImageManager.addAudio(fragment.getActivity().getContentResolver(),
									displayName, recordFileName,
									recordFilePath, "audio/aac",
									(time * 1000L));

							// The ":audio" suffix tells sendToNumber to send this path as a voice
							// message instead of deriving a type from its extension.
							messageEditor.setTag(recordFilePath + ":audio");// 将录制文件存储到消息中

							sendMessage(false);

						}
					} else {
						// 录音按钮范围外，取消本次录音
						recordPopup.setVisibility(View.GONE);
						micIcon.setVisibility(View.VISIBLE);
						deleteArea.setVisibility(View.GONE);
						stopRecording();
						recordState = 1;
						// 删除录制文件
						File reDir = new File(JsoaConst.DOWNLOAD_AUDIO_PATH);
						if (!reDir.exists()) {
							reDir.mkdirs();
						}
						File recordedFile = new File(
								JsoaConst.DOWNLOAD_AUDIO_PATH
										+ File.separatorChar + recordFileName);
						if (recordedFile.exists()) {
							recordedFile.delete();
						}
					}
				}
				// Runs for every event while recording, including moves. Inside the button the mic
				// icon shows; outside it the cancel area shows, and it is highlighted and animated
				// when the finger is over it.
				if (recordState == 2) {// 语音录制进行中
					if (event.getY() > _y && event.getX() > _x
							&& event.getX() < (_x + _width)) {// 滑动处mic图标显示
						micIcon.setVisibility(View.VISIBLE);
						deleteArea.setVisibility(View.GONE);
						deleteArea.setBackgroundResource(0);
					} else {
						// 移出按钮区域，显示取消区域
						Animation anim = AnimationUtils.loadAnimation(
								fragment.getActivity(), R.anim.cancel_rc);
						Animation anim2 = AnimationUtils.loadAnimation(
								fragment.getActivity(), R.anim.cancel_rc2);
						System.out.println("5");
						micIcon.setVisibility(View.GONE);
						deleteArea.setVisibility(View.VISIBLE);
						deleteArea
								.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
						if (event.getY() >= delArea_y
								&& event.getY() <= delArea_y
										+ deleteArea.getHeight()
								&& event.getX() >= delArea_x
								&& event.getX() <= delArea_x
										+ deleteArea.getWidth()) {
							// 滑到取消区域时的背景处理
							deleteArea
									.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
							cancelIcon.startAnimation(anim);
							cancelIcon.startAnimation(anim2);
						}
					}
				}
			}
		}

		return false;
	}

	// 开始录音
	private void startRecording(String fileName) {
		// Starts the recorder and the first volume poll after 300 ms. Exceptions are only printed,
		// and the caller still marks the state as recording.
		try {
			audioRecorder.start(fileName);
			handler.postDelayed(volumeUpdateTask, 300);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 结束录音
	private void stopRecording() {
		// Removes the pending callbacks before stopping, so no volume poll reads a stopped
		// recorder. If stopping throws, the recorder is released.
		try {
			handler.removeCallbacks(stopRecordTask);
			handler.removeCallbacks(volumeUpdateTask);
			audioRecorder.stop();
			volumeIcon.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			audioRecorder.release();
			e.printStackTrace();
		}
	}

	private Runnable volumeUpdateTask = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every 300 ms until stopRecording removes it.
			double maxAmp = audioRecorder.getAmplitude();// 获取到最大幅度
			updateVolumeIcon(maxAmp);
			handler.postDelayed(volumeUpdateTask, 300);
		}
	};

	// 根据音量大小更新音量图标
	private void updateVolumeIcon(double maxAmp) {
		// Uses the whole-number part of the amplitude in pairs: 0 and 1 give amp1, and so on up to
		// 10 and 11 for amp6. Anything else, including 12 and above, gives amp7. 7.9 truncates to
		// 7 and gives amp4.
		switch ((int) maxAmp) {
		case 0:
		case 1:
			volumeIcon.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volumeIcon.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volumeIcon.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeIcon.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volumeIcon.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeIcon.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeIcon.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/*
	 * 返回键处理
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Returns true when the key is consumed, first by WebView history and then by closing the
		// media panel. Otherwise it calls the activity's onBackPressed and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chatWebView.canGoBack()) {// 针对webView_chat界面的返回
				chatWebView.goBack();
				return true;
			} else if (fileSelectLayout.getVisibility() == View.VISIBLE) {
				// 首先关闭可见的子视图，再关闭其自身短信界面
				fileSelectLayout.setVisibility(View.GONE);
				moreButton.setSelected(false);
				return true;
			} else {
				fragment.getActivity().onBackPressed();
			}
		}
		return false;
	}

	@Override
	public void onSendMsgStatus(final long id, final int state) {
		// The listener may call from another thread, so the page update is posted to uiHandler.
		// Only state 5, failure, changes the page. The id must fit in an int because it goes
		// through Integer.parseInt.
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (state == 5) {// 添加短信发送失败提示
						String cmd = "javascript:messageFail("
								+ Integer.parseInt(String.valueOf(id)) + ")";
						loadUrl(chatWebView, cmd);
					}
				}
			});
		}
	}

	@Override
	public void onReceiveMsg(final String number, final String smsBodyMimetaype, 
			final String content, final long time,
			final long id) {
		DordetiaLog.d(TAG, "接收到消息或文件。。。");
		// Runs on the UI handler. Only messages whose number, or whose group before "-", equals the
		// current chatAddress are drawn.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// chatAddress is read when the task runs on the UI thread, not when the callback
				// arrives, so a chat closed in between draws nothing.
				if (!"".equals(chatAddress) && number.split("-")[0].equals(chatAddress)) {
					handleReceivedMessage(id, smsBodyMimetaype, time,
							content, null);
				}

			}
		});
	}

	@Override
	public void onFileTransport(final String fileName, final int updown, final int status,
			final String collection, final long mid) {
		// The row is looked up when the task runs, and unknown rows are ignored. updown 1 is a
		// download and 0 an upload. A null collection becomes "" so that the state checks
		// downstream can call equals and contains.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				SipInformation sipInformation = null;
				if (dbHelper != null) {
					sipInformation = dbHelper.getSipInformationById(mid);
				}
				if (sipInformation != null) {
					if (updown == 1) {// 下载
						updateDownloadStep(sipInformation, mid, fileName, status,
								collection == null ? "" : collection);
					} else if (updown == 0) {// 上传
						updateSendStep(sipInformation, mid, fileName, status,
								collection == null ? "" : collection);
					}
				}
			}
		});
	}

	// 输入选择状态
	public void setInputMode(int isJsonMode) {
		// Always returns to the text editor and stores the mode in the "+" button's tag. Only mode
		// 0 resets the button image.
		moreButton.setTag(isJsonMode);
		talkLayout.setVisibility(View.GONE);// 移除录音的area
		messageEditor.setVisibility(View.VISIBLE);
		if (isJsonMode == 0) {
			moreButton.setImageResource(R.drawable.chat_more);
		}
	}

	// 重置“+”按钮
	public void resetMoreButton() {
		// Tag 0 records the plain state of the "+" button.
		moreButton.setImageResource(R.drawable.chat_more);
		moreButton.setTag(0);// 设定此时“+”按钮状态
	}

	private void openAddContacts(String url) {
		Intent intent = new Intent(fragment.getActivity(),
				AddContactsActivity.class);
		// The id is the text between the first "=" and the last "&", and the type is the text
		// after the last "=": "...?id=61&type=14" gives 61 and 14. The result returns under
		// request code 7 for forwardMessage.
		intent.putExtra("id",
				url.substring(url.indexOf("=") + 1, url.lastIndexOf("&")));
		intent.putExtra("type", url.substring(url.lastIndexOf("=") + 1));
		fragment.startActivityForResult(intent, 7);
	}

	// 滚动条滑动到底部
	private void scrollToBottom() {
		// Runs goBottom on the page after a 300 ms delay on uiHandler.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String cmd = "javascript:goBottom()";
				loadUrl(chatWebView, cmd);
			}
		}, 300);
	}

	/**
	 * Draws a message that has just arrived, using the timestamp from the callback and the sender
	 * from the stored row. Text becomes an incoming bubble; files wait for a click; video shows
	 * state "4" with its ".jpg" thumbnail path; pictures and voice start at step 0. Unlike
	 * appendMessage, this method starts no download. serverMsgId is null here, so the page
	 * receives the text "null".
	 */
	private void handleReceivedMessage(long rowId, String smsBodyMimetaype,
			long currentTimeStamp, String content, String serverMsgId) {
		dbHelper.updateReadById(rowId, true);
		String orderBy = dateFormat.format(currentTimeStamp);
		SipInformation sipInformation = dbHelper.getSipInformationById(rowId);
		if (sipInformation != null) {
			String senderGroup = sipInformation.getSender_group();
			String chatObjectSipName = SipUtil.matchSipName(senderGroup);
			if (smsBodyMimetaype.contains("text")) {
				insertAudioMessage(rowId, chatObjectSipName, orderBy,
						StringUtil.lineBreakManage(content), serverMsgId, false,
						false);
			} else {
				String cmd = "";
				fileName = content.substring(content.lastIndexOf("/") + 1,
						content.length());
				if (smsBodyMimetaype.contains("file")) {
					fileExtension = getExtension(fileName);
					cmd = "javascript:fileIncoming(\"" + escapeJs(fileName) + "\",\""
							+ escapeJs(fileExtension) + "\",\"" + escapeJs(chatObjectSipName)
							+ "\"," + rowId + ",\"" + escapeJs(orderBy) + "\",\""
							+ escapeJs(serverMsgId) + "\",\"" + false + "\")";
				} else if (smsBodyMimetaype.contains("video")) {
					String fileType = fileName.split("_")[0];
					String thumbnailName = content.substring(0,
							content.lastIndexOf("."))
							+ ".jpg";
					cmd = buildVideoScript(chatObjectSipName, rowId + "",
							"13", thumbnailName,
							fileName, fileType, "4",
							orderBy, "0", "0", serverMsgId, false);
				} else if (smsBodyMimetaype.contains("picture")) {
					cmd = buildPictureScript(chatObjectSipName, rowId + "",
							"15", content,
							fileName, "0", orderBy, "0", serverMsgId, false);
				} else if (smsBodyMimetaype.contains("audio")) {
					String showFileName = fileName.split("_")[0];
					cmd = "javascript:insertContent(\"" + escapeJs(chatObjectSipName)
							+ "\",5,\"" + escapeJs(showFileName) + "\",\"" + escapeJs(orderBy)
							+ "\",\"" + rowId + "-unread-" + 0 + "\",\"" + escapeJs(serverMsgId)
							+ "\",\"" + false + "\")";
				}
				loadUrl(chatWebView, cmd);// 接收文件信息到会话界面

			}
		}
	}

	/**
	 * 文件下载状态实时处理
	 */
	private void updateDownloadStep(SipInformation sipInformation, long rowId,
			String fileName, int ftpStep, String state) {
		// Download progress for one row. Files show a reason when the callback state holds a
		// failure flag and the step is not 100; otherwise progress is shown with negative steps
		// raised to 0. Video failure is read from the stored MIME type, not from the callback
		// state; on completion the video's name is set. Pictures with a negative step redraw as
		// failed. Voice reacts only at 100.
		DordetiaLog.d(TAG, "updateDownloadStep id :" + rowId + "，fileName："
				+ fileName + "，state：" + ftpStep);
		String smsType = sipInformation.getMime_type();

		if (smsType.contains("file")) {
			String cmd = "";
			if (!state.equals("") && state.contains("ftpLoginFail")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"连接不到服务器\")";
			} else if (!state.equals("") && state.contains("userCancel")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"用户取消下载\")";
			} else if (!state.equals("") && state.contains("noSpaceLeft")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"内存空间不足\")";
			} else if (!state.equals("") && state.contains("networkException")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"网络异常\")";
			} else if (!state.equals("") && state.contains("inexistence")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"文件不存在\")";
			} else if (!state.equals("") && state.contains("downloadException")
					&& ftpStep != 100) {
				cmd = "javascript:cancelDownlondFile(" + rowId + ",\"下载异常\")";
			} else {
				String filePath = sipInformation.getContent();
				String sidNumber = sipInformation.getSender_group();
				fileBaseName = stripExtension(fileName);
				fileExtension = getExtension(fileName);
				cmd = buildFileRecvScript(ftpStep < 0 ? 0 : ftpStep, filePath,
						fileBaseName, fileExtension, sidNumber, rowId, false);
			}
			loadUrl(chatWebView, cmd);
		} else if (smsType.contains("video")) {
			if (smsType.contains("thumbnail")) {
				loadUrl(chatWebView, buildThumbnailScript(ftpStep, rowId));
			} else {
				if (!smsType.contains("ftpLoginFail")
						&& !smsType.contains("userCancel")
						&& !smsType.contains("networkException")
						&& !smsType.contains("downloadException")) {
					// While no failure flag is stored, only the progress is updated. At step 100,
					// or on a "success" state, the page also receives the video's name.
					loadUrl(chatWebView, buildNStepScript(rowId, ftpStep));
					if (ftpStep == 100 || "success".equals(state)) {
						// 下载完成后设置视频名称
						loadUrl(chatWebView, buildVideoNameScript(rowId, fileName));
					}
				} else {// 文件下载取消，显示取消视频界面
					String fileType = fileName.split("_")[0];
					String filePath = sipInformation.getContent();
					String filePath_U = filePath.substring(0,
							filePath.lastIndexOf(".")) + ".jpg";

					String orderBy = dateFormat.format(Long.parseLong(sipInformation
							.getDate()));
					String serverMsgId = sipInformation.getServer_msg_id();
					String cmd = buildVideoScript(chatDisplayName, rowId + "",
							"13",
							filePath_U, fileName, fileType,
							"1", orderBy,
							ftpStep + "", "100", serverMsgId, false);
					loadUrl(chatWebView, cmd);
				}
			}
		} else if (smsType.contains("picture")) {
			String cmd = "";
			if (ftpStep < 0) {// 图片接收失败
				String orderBy = dateFormat.format(Long.parseLong(sipInformation
						.getDate()));
				String filePath = sipInformation.getContent();
				String serverMsgId = sipInformation.getServer_msg_id();
				cmd = buildPictureScript(chatDisplayName, rowId + "",
						"15", filePath,
						fileName, "1", orderBy, ftpStep + "", serverMsgId, false);
			} else {
				cmd = buildPicScript(ftpStep, rowId);
			}
			loadUrl(chatWebView, cmd);
		} else if (smsType.contains("audio") && ftpStep == 100) {
			loadUrl(chatWebView, buildVoiceLoadScript(rowId));
		}
	}

	private void updateSendStep(SipInformation sipInformation, long rowId,
			String fileName, int ftpStep, String state) {
		DordetiaLog.d(TAG, "updateSendStep id :" + rowId + "，fileName："
				+ fileName + "，state：" + ftpStep);
		String smsType = sipInformation.getMime_type();
		// Upload progress for one row, mirroring updateDownloadStep. Failures of video and picture
		// are read from the stored MIME type; file failures come from the callback state. Voice
		// updates only once the step reaches 100.
		if (smsType.contains("file")) {// 文件显示
			String cmd = "";
			if (!state.equals("") && state.contains("ftpLoginFail")
					&& ftpStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"连接不到服务器\")";
			} else if (!state.equals("") && state.contains("userCancel")
					&& ftpStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"用户取消上传\")";
			} else if (!state.equals("") && state.contains("inexistence")
					&& ftpStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"文件不存在\")";
			} else if (!state.equals("") && state.contains("networkException")
					&& ftpStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"网络异常\")";
			} else if (!state.equals("") && state.contains("sendException")
					&& ftpStep != 100) {
				cmd = "javascript:cancelSendFile(" + rowId + ",\"上传异常\")";
			} else {// 更新上传进度
				String filePath = sipInformation.getContent();
				String sidNumber = sipInformation.getSender_group();
				String serverMsgId = sipInformation.getServer_msg_id();
				String orderBy = dateFormat.format(Long.parseLong(sipInformation
						.getDate()));
				fileBaseName = stripExtension(fileName);
				fileExtension = getExtension(fileName);
				cmd = buildFileSendScript(ftpStep < 0 ? 0 : ftpStep, filePath,
						fileBaseName, fileExtension, sidNumber, rowId, orderBy,
						serverMsgId, false);
			}
			loadUrl(chatWebView, cmd);
		} else if (smsType.contains("video")) {
			String cmd = "";
			if (smsType.contains("ftpLoginFail")
					|| smsType.contains("userCancel")
					|| smsType.contains("networkException")
					|| smsType.contains("sendException")) {
				String fileType = fileName.split("_")[0];
				String filePath = sipInformation.getContent();
				String filePath_U = filePath.substring(0,
						filePath.lastIndexOf(".")) + ".jpg";
				String sidNum = sipInformation.getSender_group();
				String orderBy = dateFormat.format(Long.parseLong(sipInformation
						.getDate()));
				String serverMsgId = sipInformation.getServer_msg_id();
				cmd = buildVideoScript(sidNum, rowId + "",
						"12",
						filePath_U, fileName, fileType,
						"1", orderBy,
						ftpStep + "", "", serverMsgId, false);
			} else {
				cmd = buildNStepScript(rowId, ftpStep);
			}
			loadUrl(chatWebView, cmd);// 执行cmd命令
		} else if (smsType.contains("picture")) {
			String cmd = "";
			if (smsType.contains("ftpLoginFail")
					|| smsType.contains("userCancel")
					|| smsType.contains("networkException")
					|| smsType.contains("sendException")) {// 发送失败的处理
				String sidNum = sipInformation.getSender_group();
				String filePath = sipInformation.getContent();
				String orderBy = dateFormat.format(Long.parseLong(sipInformation
						.getDate()));
				cmd = buildPictureScript(sidNum, rowId + "",
						"14", filePath,
						fileName, "1", orderBy, ftpStep + "",
						sipInformation.getServer_msg_id(), false);
			} else {
				cmd = buildPicNStepScript(rowId, ftpStep);
			}
			loadUrl(chatWebView, cmd); // 执行cmd命令
		} else if (smsType.contains("audio") && ftpStep == 100) {// 语音发送成功
			loadUrl(chatWebView, buildVoiceSendScript(rowId)); // 执行cmd命令
		}
	}

	// 构建接收文件的显示语句
	private String buildFileRecvScript(int step, String filePath,
			String baseName, String extension, String sid, long rowId,
			boolean autoDown) {
		// Progress view for a received file. Every string is escaped; step and rowId are passed as
		// bare numbers.
		return "javascript:fileRecvResultRight(" + step + ",\""
				+ escapeJs(filePath) + "\",\"" + escapeJs(baseName) + "\",\"" + escapeJs(extension)
				+ "\",\"" + escapeJs(sid) + "\"," + rowId + ",\"" + autoDown + "\")";
	}

	private String buildFileSendScript(int step, String filePath,
			String baseName, String extension, String sid, long rowId,
			String orderBy, String serverMsgId, boolean autoDown) {
		// Progress view for a sent file, which also carries the display time and the server
		// message id.
		return "javascript:fileSendResultRight(" + step + ",\""
				+ escapeJs(filePath) + "\",\"" + escapeJs(baseName) + "\",\"" + escapeJs(extension) + "\",\""
				+ escapeJs(sid) + "\"," + rowId + ",\"" + escapeJs(orderBy) + "\",\"" + escapeJs(serverMsgId)
				+ "\",\"" + autoDown + "\")";
	}

	private String buildThumbnailScript(int step, long rowId) {
		// Thumbnail progress for a received video row.
		return "javascript:changeThumbnailNStep(\"" + rowId + "\"," + step + ")";
	}

	private String buildShowScript(long rowId) {
		// Shows the progress view for a video download that has just started.
		return "javascript:showNStep(" + rowId + ")";
	}

	private String buildNStepScript(long rowId, int ftpStep) {
		// Video progress. Both the row id and the step are passed as quoted strings.
		return "javascript:changeNStep(\"" + rowId + "\",\""
				+ ftpStep + "\")";
	}

	private String buildVideoNameScript(long rowId, String fileName) {
		return "javascript:setVideoName(\"" + rowId + "\",\"" + escapeJs(fileName) + "\")";
	}

	private String buildPicScript(int step, long rowId) {
		// Picture download progress for one row.
		return "javascript:changePic(\"" + rowId + "\",\"" + step + "\")";
	}

	private String buildPicNStepScript(long rowId, int ftpStep) {
		// Picture upload progress for one row.
		return "javascript:changePicNStep(\"" + rowId + "\",\"" + ftpStep + "\")";
	}

	private String buildVoiceLoadScript(long rowId) {
		// Called once a received voice file reaches 100%.
		return "javascript:changeVoiceLoadStyle(" + rowId + ")";
	}

	private String buildVoiceSendScript(long rowId) {
		// Called once a sent voice file reaches 100%.
		return "javascript:changeSendVoiceStatus(" + rowId + ")";
	}

	// 构建显示图片部分代码，类型"15"为接收的图片，其余为发送的图片
	private String buildPictureScript(String sidNumber, String rowId, 
			String type, String filePath, String filePath2,
			String showState, String orderBy, String ftpStep, 
			String serverMsgId, boolean autoDown) {
		// The escaped path is passed as filePath and the display name as filePath2. rowId and type
		// are not escaped, so callers pass digit strings only. showState goes only into the send
		// variant.
		String cmd;
		sidNumber = escapeJs(sidNumber);
		filePath = escapeJs(filePath);
		filePath2 = escapeJs(filePath2);
		orderBy = escapeJs(orderBy);
		ftpStep = escapeJs(ftpStep);
		serverMsgId = escapeJs(serverMsgId);
		if (type.equals("15")) {
			cmd = "javascript:receivePictureMessage(\"" + sidNumber
					+ "\",\"" + rowId + "\",\"" + type + "\",\"" + filePath + "\",\""
					+ filePath2 + "\",\"" + orderBy + "\",\""
					+ ftpStep + "\",\"" + serverMsgId + "\",\"" + autoDown + "\")";
		} else {
			cmd = "javascript:insertPictureMessage(\"" + sidNumber + "\",\""
					+ rowId + "\",\"" + type + "\",\"" + filePath + "\",\""
					+ filePath2 + "\",\"" + showState + "\",\"" + orderBy + "\",\""
					+ ftpStep + "\",\"" + serverMsgId + "\",\"" + autoDown + "\")";
		}
		return cmd;
	}

	private String buildVideoScript(String sidNum, String rowId, String type,
			String filePath, String videoName, String fileType, String state,
			String orderBy, String ftpDownloadStep, String showPercent,
			String serverMsgId, boolean autoDown) {

		// Every argument except autoDown is escaped. Type "12" marks a sent video and "13" a
		// received one.
		String cmd = "javascript:instertVideoMessage(\"" + escapeJs(sidNum) + "\",\"" + escapeJs(rowId)
				+ "\",\"" + escapeJs(type) + "\",\"" + escapeJs(filePath) + "\",\"" + escapeJs(videoName)
				+ "\",\"" + escapeJs(fileType) + "\",\"" + escapeJs(state) + "\",\"" + escapeJs(orderBy)
				+ "\",\"" + escapeJs(ftpDownloadStep) + "\",\"" + escapeJs(showPercent) + "\",\""
				+ escapeJs(serverMsgId) + "\",\"" + autoDown + "\")";
		return cmd;
	}

	private String buildOperationScript(String rowId, String operationType) {
		return "javascript:changeOperationBtn(" + rowId + ",\""
				+ operationType + "\")";
	}

	public void onHidden() {
		// 空实现
	}

	@Override
	public void onKeyBoardStateChange(int state) {
		DordetiaLog.d(TAG, "键盘state:" + state);
		// Only these two state codes scroll the page to the bottom; all others are only logged.
		if (state == -3 || state == -2) {
			scrollToBottom();// 滚动条置底
		}
	}

	/**
	 * Always uses the remote folder "/opt/pic". Direction 0 uploads and 1 downloads, and the id is
	 * a row id as text or "thumbnail". Nothing happens when no "sms" implementation is registered.
	 */
	private void transferFile(String localDir, String fileName, int direction,
			String id) {
		FtpFileTransImpl impl = getFtpFileTransImpl();
		if (impl != null) {
			impl.transFile(localDir, "/opt/pic", fileName, direction, id,
					new FileTransManager.GeneralFtpListenser());
		}
	}

	private boolean isFileTransferring(String localDir, String fileName,
			int direction, String id) {
		FtpFileTransImpl impl = getFtpFileTransImpl();
		// Returns false when no implementation is registered, so the caller then starts the
		// download.
		return impl != null ? impl.isInFtbList(localDir, "/opt/pic", fileName,
				direction, id) : false;
	}

	private void stopTransfer(String fileName, int direction, String id) {
		FtpFileTransImpl impl = getFtpFileTransImpl();
		if (impl != null) {
			impl.stopTransFile(fileName, direction, id);
		}
	}

	/**
	 * Every transfer on this screen goes through the implementation registered under "sms".
	 */
	private FtpFileTransImpl getFtpFileTransImpl() {
		return FileTransManager.getFtpFileTransImpl("sms");
	}

	/**
	 * Page calls arrive off the UI thread, so every WebView call here goes through runOnUiThread.
	 */
	public class VoiceJsBridge {// 网页调用的方法

		// API 17 起网页可调用的方法需要@JavascriptInterface注解
		@JavascriptInterface
		public void playVoiced(final int baseId) {
			// 切换播放时清除上一条语音的播放状态
			if (playingVoiceId != 0 && baseId != playingVoiceId) {
				// Copied into a final local for the posted task, because playingVoiceId is
				// overwritten just below.
				final int previousVoiceId = playingVoiceId;
				fragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String execJAs = "javascript:clearvoiceMessageTimeout("
								+ previousVoiceId + ")";
						loadUrl(chatWebView, execJAs);
					}
				});
			}
			// Set before playback is attempted, so a failed play still counts as the current
			// voice.
			playingVoiceId = baseId;// 记录当前id
			Cursor cr = dbHelper.getInformationById(baseId);
			cr.moveToNext();
			String filePath = cr.getString(cr
					.getColumnIndex("CONTENT"));// 获取存储地址
			String mimeType = cr.getString(cr
					.getColumnIndex("MIME_TYPE"));
			cr.close();
			File recordedFile = new File(filePath);
			if (!recordedFile.exists() || recordedFile.length() == 0) {
				Toast.makeText(fragment.getActivity(), "找不到该语音",
						Toast.LENGTH_SHORT).show();
				DordetiaLog.d(TAG, "语音文件不存在或是文件为空文件");
				// A missing or empty file is still marked read, so the page stops showing it as a
				// new voice. The play attempt below then fails inside the try block and is only
				// printed.
				if (!mimeType.contains("read")) {
					dbHelper.updateMimetypeById(baseId,
							"download", 100L,
							"read");
				}
			}
			try {
				// reset() returns the shared player to its idle state, which setDataSource needs
				// when the player is reused.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// 标记为已读
				if (!mimeType.contains("read")) {
					dbHelper
							.updateMimetypeById(baseId,
									"download", 100L,
									"read");
				}
				fragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String execJA = "javascript:getBaseIdInVoice(" + baseId
								+ ")";
						loadUrl(chatWebView, execJA);
					}
				});
				// The listener is replaced on each play and captures this call's baseId, so
				// completion clears the right bubble. The activity is checked first in case the
				// screen has already gone.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (fragment != null && fragment.getActivity() != null) {
							fragment.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String execJA = "javascript:clearvoiceMessageTimeout("
											+ baseId + ")";
									loadUrl(chatWebView, execJA);// 播放完成后清除播放状态
								}
							});
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void log(String msg) {
			// Forwards page log text to the app log with a prefix, so page output can be told
			// apart.
			DordetiaLog.d(TAG, "webHtml5："+msg);
		}
	}
}
