/*
 * Runs a disaster-report form that lives in a bundled HTML page inside a WebView, and links it to
 * native capture, local storage and server upload. The page talks to Java in two ways: navigations
 * caught by shouldOverrideUrlLoading start recorder, camera, gallery, file and infrared screens,
 * and the DataCollection bridge hands back the form on save or upload. Activity results come back
 * through handleActivityResult and are pushed into the page as JavaScript calls via runJs, while
 * refreshPage reloads a stored report each time the page finishes loading. Saving writes the
 * record and its file rows through DBHelper; uploading sends each file over FTP, then posts the
 * report and its file list over HTTP once every transfer has succeeded. The fields disasterId,
 * eventId and uploadStatus carry state across these steps, and handler messages move toasts and
 * the progress dialog onto the handler's thread.
 */
package com.dordetia.activity.discover.disaster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.activity.audio.SoundRecorderActivity;
import com.dordetia.activity.filetransport.FileViewActivity;
import com.dordetia.activity.video.CameraActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.image.BitMapHelper;
import com.dordetia.image.select.BaseMedia;
import com.dordetia.image.select.GridViewSelectActivity;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileOpenUtil;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.Utility;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 灾情采集
 */

public class DisasterReportPresenter implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final String logTag = "DisasterAddReportFragmentCompany";

    /**
     * 上下文中的对象
     */
    private DisasterAddReportFragment fragment;

    /**
     * 上传进度对话框
     */
    private ProgressDialog progressDialog;

    /**
     * Web控件
     */
    private WebView webView;

    /**
     * 数据采集对象
     */
    private DBHelper dbHelper;

    /**
     * Filled by refreshPage from the database; saveReport builds and uploads its own record object
     * instead of reading this one.
     */
    private DisasterRecord disasterRecord;

    /***灾情采集的id*/
    private String disasterId = "";

    /***灾情采集的上传状态*/
    private int uploadStatus = 0;

    /***选中的通话记录***/
    private String checkedRecords = "";

    /**
     * FTP存放文件夹名
     */
    private String dataFolder = "sichuanData/";

    /**
     * 上报成功
     */
    private final int MSG_UPLOAD_OK = 0;
    /**
     * Each code selects one case of handleMessage, so the values must stay distinct; only the
     * upload and error codes carry a data bundle.
     */
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_SAVE_OK = 2;
    private final int MSG_EVENT_ENDED = 3;
    private final int MSG_ALREADY_UPLOADED = 4;
    private final int MSG_NO_DATA = 5;
    private final int MSG_NO_DESCRIPTION = 6;
    private final int MSG_ERROR = 7;
    /**
     * 采集信息已被删除
     */
    private final int MSG_RECORD_DELETED = 8;
    private final int MSG_DESCRIPTION_TOO_LONG = 9;
    /** Closes the progress dialog once the server has answered or the request failed. */
    private final int MSG_CLOSE_PROGRESS = 10;

    /**
     * Launch values copied from the fragment arguments by loadArguments; each stays null when its
     * key is absent, and initWebView appends only the non-null ones to the page URL. eventId can
     * later be filled from the page's JSON, and refreshPage uses it to find a stored report.
     */
    private String eventId, dataId, ipPort, jsId, jsType, flag, status, oldStatus, pageType;

    //复选框的选中状态
    private boolean checked = false;
    /**
     * 文件传输回调监听
     */
    private FileTransferCallback callback;

    /**
     * 界面处理程序
     */
    private Handler handler = new Handler() {

        // The handler is built with the no-argument constructor, so it runs on the looper of the
        // thread that creates the presenter; the JavaScript bridge, the upload thread and network
        // callbacks send it messages instead of touching dialogs or toasts themselves.
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The response must be JSON with a Boolean success field; anything else throws and
                // is only printed, with no toast. On success the report is marked state 1 in the
                // database and uploadStatus is set to 1, which makes the next save from the page
                // ask for confirmation; then the global listener is told to refresh and the screen
                // is closed. On failure a failureMessage is shown if present, and the return skips
                // the generic failure toast.
                case MSG_UPLOAD_OK:// 上传成功
                    Bundle data = msg.getData();
                    String res = data.getString("res");
                    try {
                        JSONObject object = new JSONObject(res);
                        boolean success = (Boolean) object.get("success");
                        if (success) {
                            disasterId = data.getString("disasterId");
                            dbHelper.updateDisasterState(Long.parseLong(disasterId), 1);
                            DordetiaLog.d(logTag, "上传成功！");
                            uploadStatus = 1;
                            CmaSipPhoneHelper.getInstance().getGlobalListener().onDataRefresn(1);
                            showToast("上传成功");
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().onBackPressed();

                            }
                            break;
                        }
                        if (!success) {
                            if (object.has("failureMessage")) {
                                String msgContent = (String) object.get("failureMessage");
                                showToast(msgContent);
                                return;
                            }
                        }
                        showToast("上传失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SHOW_PROGRESS:
                    showProgressDialog(fragment.getActivity());
                    break;
                case MSG_SAVE_OK:
                    showToast("保存成功");
                    break;
                case MSG_EVENT_ENDED:
                    showToast("该事件已完结");
                    break;
                case MSG_ALREADY_UPLOADED:
                    showToast("已上传");
                    break;
                case MSG_NO_DATA:
                    showToast("未采集信息");
                    break;
                case MSG_NO_DESCRIPTION:
                    showToast("请填写现场描述");
                    break;
                case MSG_ERROR:
                    Bundle bundle = msg.getData();
                    String error = bundle.getString("error");
                    // The id is read from the bundle, but only the message is shown.
                    long id = bundle.getLong("id");
                    showToast(error);
                    break;
                case MSG_RECORD_DELETED:
                    showToast("采集信息已被删除");
                    break;
                case MSG_DESCRIPTION_TOO_LONG:
                    showToast("描述超过500字了，请修改");
                    break;
                default:
                    // MSG_CLOSE_PROGRESS (or any other unlisted what value) dismisses the dialog
                    // and drops the reference.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    break;
            }
        }

    };

    /**
     * Only stores the fragment; the other fields are filled later by createView and by the page's
     * callbacks.
     */
    public DisasterReportPresenter(DisasterAddReportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * loadArguments must run before initWebView because the page URL is built from the argument
     * fields; initWebView also assigns dbHelper, which refreshPage needs once the page has
     * finished loading.
     */
    public View createView(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(R.layout.data_collection, group, false);
        loadArguments();
        initWebView(view);
        return view;
    }

    private void loadArguments() {
        // Each key is copied only if present, so a missing key leaves the field at its previous
        // value: null for the strings, or the empty disasterId.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("disasterId")) {
                disasterId = bundle.getString("disasterId");
            }
            if (bundle.containsKey("eventId")) {
                eventId = bundle.getString("eventId");
            }
            if (bundle.containsKey("dataId")) {
                dataId = bundle.getString("dataId");
            }
            if (bundle.containsKey("ip_port")) {
                ipPort = bundle.getString("ip_port");
            }
            if (bundle.containsKey("jsId")) {
                jsId = bundle.getString("jsId");
            }
            if (bundle.containsKey("jsType")) {
                jsType = bundle.getString("jsType");
            }
            if (bundle.containsKey("flag")) {
                flag = bundle.getString("flag");
            }
            if (bundle.containsKey("pageType")) {
                pageType = bundle.getString("pageType");
            }
            if (bundle.containsKey("status")) {
                status = bundle.getString("status");
            }
            if (bundle.containsKey("oldStatus")) {
                oldStatus = bundle.getString("oldStatus");
            }
        }
    }

    private void initWebView(View view) {
        // 获取Web控件
        webView = (WebView) view.findViewById(R.id.data_web);
        // webView启用JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 加载网页
        String file = "file:///android_asset/addMessageSiChuan.html" + "?";

        // Each non-null value is appended as-is with a leading ampersand, so the query begins with
        // ?&. For example, jsId 7 and eventId e1 with everything else null gives
        // addMessageSiChuan.html?&id=7&eventId=e1.
        file = file + (jsId != null ? "&id=" + jsId : "") +
                (eventId != null ? "&eventId=" + eventId : "") +
                (dataId != null ? "&dataId=" + dataId : "") +
                (ipPort != null ? "&ip=" + ipPort : "") +
                (jsType != null ? "&type=" + jsType : "") +
                (BackResult.phone != null ? "&sip=" + BackResult.phone : "") +
                (flag != null ? "&flag=" + flag : "") +
                (status != null ? "&status=" + status : "") +
                (pageType != null ? "&pageType=" + pageType : "") +
                (oldStatus != null ? "&oldStatus=" + oldStatus : "");

        webView.loadUrl(file);

        // The page reaches showInfoFromJs through the JavaScript object named DataCollection.
        webView.addJavascriptInterface(new JsBridge(), "DataCollection");
        setupWebViewClient();
        dbHelper = DBHelper.getInstance();
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private void showToast(String msg) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Methods marked JavascriptInterface are called by the WebView on its own background thread,
     * which is why dialogs are posted to the handler and outcomes are reported as handler
     * messages.
     */
    private class JsBridge {

        /**
         * Receives the form as a JSON object string and the attached files as a JSON array string.
         * When the report is already uploaded (uploadStatus 1), a confirmation is posted to the
         * handler; its positive button saves on that thread, and its negative button goes to this
         * presenter's onClick, which only dismisses. Otherwise the save runs directly on the
         * bridge thread.
         */
        @JavascriptInterface
        public void showInfoFromJs(final String json, final String fileStr, final String records) {

            DordetiaLog.e(logTag, "json:" + json + ",fileStr:" + fileStr + ",records:" + records);
            if (uploadStatus == 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(fragment.getActivity().getString(R.string.upload_again))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveReport(json, fileStr, records);

                            }
                        })
                        .setNegativeButton("取消", DisasterReportPresenter.this)
                        .show();
                    }
                });
            } else {
                saveReport(json, fileStr, records);
            }
        }

        /**
         * Checks run in a fixed order: no files gives MSG_NO_DATA, then an empty description, then
         * one over 500 characters (501 fails, 500 passes). With no operationType nothing happens.
         * The record is saved before the files because saveDisasterRecord sets disasterId, which
         * saveDisasterFiles parses as the owning id. A parse error in either JSON string is only
         * printed.
         */
        private void saveReport(String json, String fileStr, String records) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = new JSONArray(fileStr);
                String desInfo = Utility.getJsonString(object, "des_info");
                if (array.length() == 0) {
                    handler.sendEmptyMessage(MSG_NO_DATA);
                } else if (desInfo.equals("")) {
                    handler.sendEmptyMessage(MSG_NO_DESCRIPTION);
                } else if (desInfo.length() > 500) {
                    handler.sendEmptyMessage(MSG_DESCRIPTION_TOO_LONG);
                } else {
                    String operationType = Utility.getJsonString(object, "operationType");
                    if (operationType != null) {
                        String jsonEventId = Utility.getJsonString(object, "eventId");
                        // An eventId from the launch arguments wins; the page's eventId is used
                        // only when the argument one is missing or not valid text.
                        if (!AppUtil.isValidText(eventId) && AppUtil.isValidText(jsonEventId)) {
                            eventId = jsonEventId;
                        }
                        final DisasterRecord record = saveDisasterRecord(object, desInfo);
                        final List<DisasterFILE> disasterFILEList = saveDisasterFiles(array);
                        DordetiaLog.d(logTag, "disasterFILEList：" + (disasterFILEList.size() > 0 ? disasterFILEList.size() : record.getDESINFO()));
                        // An empty file list, for example when the first array element fails to
                        // parse, is reported as a deleted record.
                        if (disasterFILEList.size() <= 0) {
                            handler.sendEmptyMessage(MSG_RECORD_DELETED);
                        } else {
                            // contains is used and save is tested first, so an operationType
                            // containing both words is treated as a save.
                            if (operationType.contains("save")) {
                                handler.sendEmptyMessage(MSG_SAVE_OK);
                            } else if (operationType.contains("upload")) {
                                String filepath = disasterFILEList.get(0).getFILEPATH();
                                // The page's progress bar is labelled with the first file's name
                                // after its last slash; /sdcard/x/a.jpg gives a.jpg.
                                String js = "javascript:showProgress(" + jsString(filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length())) + ")";
                                runJs(webView, js);
                                // The upload leaves the calling thread at once; the new thread
                                // gets a Looper before the transfers start, and uploadFiles
                                // receives an empty route prefix and the disasterId just set by
                                // the save.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Looper.prepare();
                                        uploadFiles(record, disasterFILEList, "", disasterId);
                                    }
                                }).start();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only request code 5 builds an intent, opening SoundRecorderActivity with an .mp3 name; the
     * only caller in this class passes 5.
     */
    private void startRecording(int requestCode) {
        // Without mounted external storage only a toast is shown and nothing starts.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast("没有SD卡");
        } else {

            String fileName = "";
            Intent intent = null;

            switch (requestCode) {
                case 5: {
                    intent = new Intent(fragment.getActivity(), SoundRecorderActivity.class);
                    fileName = ".mp3";
                }
                break;
                default:
                    break;
            }

            // The target is the audio download directory, created if missing, plus a
            // timestamp-based head name and the extension; the same path goes into EXTRA_OUTPUT,
            // the filePath extra and the WebView tag.
            String SaveDirPath = JsoaConst.DOWNLOAD_AUDIO_PATH + File.separatorChar;
            File file = new File(SaveDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String name = StringUtil.makeFileHeadName(System.currentTimeMillis());
            String filename = name + fileName; // 得到文件名
            String filePath = SaveDirPath + filename; // 得到文件全路径
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(filePath)));

            webView.setTag(filePath);
            intent.putExtra("filePath", filePath);
            intent.putExtra("exit_after_record", true);

            if (fragment.getActivity() != null) {
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Dispatches on request code only: 5 recorder, 6 file picker, 101 camera, 102 gallery, 104
     * infrared photo, plus 7 for call records. A null data intent is what skips a case. Each
     * accepted result ends as a JavaScript call that adds an item to the page.
     */
    @SuppressWarnings("static-access")
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5: {// 语音采集
                if (data != null) {
                    try {
                        // The recorder returns a content URI, resolved to a file path through its
                        // _data column; any failure here is caught and logged.
                        String audioFilePath = getFilePathFromUri(data.getData());
                        File file = new File(audioFilePath);
                        DordetiaLog.d(logTag, "audioFilePath:" + audioFilePath);
                        if (file.exists()) {
                            webView.setTag(audioFilePath);
                            addFile(audioFilePath, null);
                        } else {
                            DordetiaLog.d(logTag, "文件不存在");
                        }
                    } catch (Exception e) {
                        DordetiaLog.e(logTag, "PICKUP_AUDIO:", e);
                    }
                } else {
                    DordetiaLog.d(logTag, "录音数据不存在");
                }
            }
            break;
            case 6: {// 其他文件采集
                if (data != null) {
                    String filepath = data.getExtras().getString("filepath");
                    File file = new File(filepath);
                    // An existing file is added to the page without a thumbnail.
                    if (!file.exists()) {
                        DordetiaLog.d(logTag, "文件不存在");
                    } else {
                        addFile(filepath, null);
                    }
                }
            }
            break;
            case 7: {// 通话记录
                if (data != null) {
                    // The extra holds entries split by &, each sip,id,time; for example
                    // 100,3,09:00&101,4,10:15 adds two call records, and an entry without a comma
                    // is skipped.
                    checkedRecords = data.getExtras().getString("checkedRecords");
                    if (!checkedRecords.equals("")) {
                        String[] items = checkedRecords.split("&");
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].contains(",")) {
                                String[] ids = items[i].split(",");
                                addCallRecord(ids[0], ids[1], ids[2]);
                            }
                        }
                    }
                }
            }
            break;
            case 101: {// 拍照
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String picpath = extras.getString("picpath");
                    String filepath = extras.getString("filepath");
                    // Falls back to the photo itself as thumbnail when no separate picpath is
                    // returned.
                    addFile(filepath, picpath == null ? filepath : picpath);
                } else {
                    DordetiaLog.v(logTag, "未选择图片");
                }
            }
            break;
            case 102: {// 相册
                if (data != null) {
                    // Videos get a thumbnail cut from a frame, items whose MIME type contains
                    // picture serve as their own thumbnail, and anything else is added without
                    // one; a failing video is logged and the loop goes on.
                    ArrayList<BaseMedia> medias = data.getParcelableArrayListExtra("com.dordetia.jsoa.selected_media");
                    if (medias != null && medias.size() > 0) {
                        for (BaseMedia media : medias) {
                            String path = media.getPath();
                            if (CommonUtil.getMIMEType(path).contains("video")) {
                                try {
                                    addVideoFrame(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (CommonUtil.getMIMEType(path).contains("picture")) {
                                addFile(path, path);
                            } else {
                                addFile(path, null);
                            }
                        }
                    }
                } else {
                    DordetiaLog.v(logTag, "未选择图片");
                }
            }
            break;
            case 104: {

                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String filepath = bundle.getString("filepath");
                    if (filepath != null) {
                        String thermal = bundle.getString("thermal");
                        // The infrared photo is its own thumbnail, and the thermal extra becomes
                        // the temperature shown with it, empty when absent.
                        addFileIcon(filepath, filepath, thermal == null ? "" : thermal);
                    }
                } else {
                    DordetiaLog.v(logTag, "未选择图片");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Takes a frame at the retriever's default time, writes it as a JPEG named from the video
     * path, scales that to fit within 1920 by 1080 and saves it at quality 100, then adds the
     * video with this image as thumbnail. A missing video is only logged.
     */
    private void addVideoFrame(String videopath) {
        File file = new File(videopath);
        String imagePath = "";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (file.exists()) {
            mediaMetadataRetriever.setDataSource(videopath);
            imagePath = CommonUtil.saveJPEGbyBitmap(mediaMetadataRetriever.getFrameAtTime(), videopath);
            imagePath = BitMapHelper.savePathbyBitmap(BitMapHelper.loadBitmapToFitRect(imagePath, 1920, 1080), imagePath, 100);
            addFile(file.getAbsolutePath(), imagePath);
        } else {
            DordetiaLog.d(logTag, "录制文件不存在");
        }
    }

    private void addFile(String path, String imagePath) {
        addFileIcon(path, imagePath, "");
    }

    private void addFileIcon(String path, String imagePath, String temperature) {
        String type = path.substring(path.lastIndexOf("/") + 1, path.length()).toLowerCase();
        String js = "javascript:addFileIcon(" +
                jsString(CommonUtil.getMIMEType(type).replace("/*", "")) +
                "," + "\"" + URLEncoder.encode(path) + "\"" +
                "," + jsString(imagePath) +
                "," + jsString(temperature) + ")";

        runJs(webView, js);
    }

    private void addCallRecord(String sip, String id, String time) {
        // The id is inserted without quotes, so the page receives it as a JavaScript number or
        // expression; the name shown is the one SipUtil matches for the sip value.
        String js = "javascript:addCallRecord(" + id +
                "," + jsString(SipUtil.matchSipName(sip)) +
                "," + jsString(sip) + "," + jsString(time) + ")";
        runJs(webView, js);
    }

    /**
     * Description: 将文本转换为JavaScript字符串字面量
     */
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c >= 0x80 && c != 0x2028 && c != 0x2029);
            if (plain) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private String getFilePathFromUri(Uri uri) {
        // Reads the first row of the content resolver's result for the URI and returns its _data
        // column; a null cursor or an empty result throws, which handleActivityResult catches.
        String path = null;

        Cursor cursor = fragment.getActivity().getContentResolver()
                .query(uri, null, null, null,
                        null);
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * Posts the call to the view's own queue, so loadUrl runs on the UI thread whether it is
     * called from the bridge thread, the upload thread or FTP callbacks. After release has nulled
     * webView, callers pass null and the script is dropped.
     */
    private void runJs(final WebView view, final String js) {
        if (view != null) {
            view.post(new Runnable() {

                @Override
                public void run() {
                    DordetiaLog.d(logTag, "webViewLoadUrl, cmd:" + js);
                    view.loadUrl(js);

                }
            });
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                SharedPreferences mPref = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                // With the infrared flag set, the page hides recording and shows both infrared
                // buttons.
                boolean isThermalRadiometricKelvinImage = mPref.getBoolean("isThermalRadiometricKelvinImage", false);
                if (isThermalRadiometricKelvinImage) {
                    runJs(webView, "javascript:hide_luyin()");
                    runJs(webView, "javascript:show_infraredPhoto()");
                    runJs(webView, "javascript:show_infraredVideo()");
                }
                // The shot button is hidden only when isMultimediaDisplaySetting is true and
                // multimedia_display_setting is false; any other pair leaves it shown.
                boolean canShot = mPref.getBoolean("isMultimediaDisplaySetting", false);
                if (canShot) {
                    canShot = !mPref.getBoolean("multimedia_display_setting", false);
                }
                if (canShot) {
                    runJs(webView, "javascript:hide_shot()");
                }
                // When any of eventId, dataId or ipPort was not passed in, the page is told to
                // toggle its description.
                if (eventId == null || dataId == null || ipPort == null)
                    runJs(webView, "javascript:toggleDescription()");
                // 页面加载完成后读取已保存的采集数据
                refreshPage();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DordetiaLog.e(logTag, "WebViewUrl:" + url);

                if (url.contains("app://pictureFile")
                        || url.contains("app://videoFile")) {
                } else if (url.contains("app://soundRecording")) { // 录音
                    startRecording(5);
                } else if (url.contains("returnPage")) {
                    fragment.getActivity().onBackPressed();
                } else if (url.contains("otherFile")) {
                    Intent intent = new Intent(fragment.getActivity(), FileViewActivity.class);
                    fragment.startActivityForResult(intent, 6);
                } else if (url.contains("app://preview")) {
                    String filePath = URLDecoder.decode(url.substring(url.indexOf("=") + 1, url.lastIndexOf("&")));
                    String type = url.substring(url.lastIndexOf("=") + 1);

                    if (type.contains("video")) {
                        FileOpenUtil.playVideoFile(fragment.getActivity(), filePath);
                    } else {
                        FileOpenUtil.openFile(type, filePath, fragment.getActivity(), "");
                    }

                } else if (url.contains("app://outnumber")) {
                    showOutNumberDialog();
                } else if (url.contains("app://infraredPhoto")) {
                    try {
                        Intent intPhoto = new Intent();
                        // setClassName with a context looks the class up in this app's own
                        // package; a launch failure is ignored.
                        intPhoto.setClassName(fragment.getActivity(), "com.flir.flironesdk.GLPreviewActivity");
                        fragment.startActivityForResult(intPhoto, 104);
                    } catch (Exception e) {
                        // 红外拍照界面无法启动时忽略
                    }
                } else if (url.contains("app://infraredVideo")) {
                    launchApp("com.flir.flirone", "com.flir.flirone.ui.MainActivity");
                } else if (url.contains("app://gallery")) {
                    // The number after the last = is passed to the picker as nowLength; a missing
                    // or non-numeric value gives 0.
                    int nowLength = 0;
                    try {
                        nowLength = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1, url.length()));
                    } catch (Exception e) {
                    }
                    Intent intent2 = new Intent(fragment.getActivity(), GridViewSelectActivity.class);
                    intent2.putExtra("isSelectPic", true);
                    intent2.putExtra("nowLength", nowLength);
                    fragment.startActivityForResult(intent2, 102);
                } else if (url.contains("app://shot")) {
                    Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
                    fragment.startActivityForResult(intent, 101);
                }
                return true;
            }
        });
    }

    /**
     * Starts an explicit component in another package; if it cannot be found a toast is shown
     * instead.
     */
    private void launchApp(String pkg, String cls) {
        try {
            Intent intent1 = new Intent();
            ComponentName cn = new ComponentName(pkg, cls);
            intent1.setComponent(cn);
            fragment.startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到红外应用");
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    // 刷新页面时读数据库，显示数据
    private void refreshPage() {
        // The id from the arguments is used first; otherwise a stored report is looked up by
        // eventId, and with neither the page is left empty. From here on the id must be numeric,
        // since it is parsed as a long.
        if (disasterId == null || "".equals(disasterId)) {
            if (eventId != null && !"".equals(eventId)) {
                DisasterRecord disasterRecord = dbHelper.getDisasterRecordByEventId(eventId);
                if (disasterRecord != null) {
                    disasterId = disasterRecord.getId() + "";
                }
            }
            if (disasterId == null || "".equals(disasterId)) {
                return;
            }
        }
        disasterRecord = dbHelper.getDisasterRecordById(Long.parseLong(disasterId));
        if (disasterRecord != null) {
            String desinfo = disasterRecord.getDESINFO();
            // Restoring uploadStatus from the record is what makes a later save ask whether to
            // upload again.
            uploadStatus = disasterRecord.getUPLOADSTATUS();
            String js = "javascript:setDetails(" + jsString(desinfo) + ")";
            // This runs inside onPageFinished, already on the UI thread, so loadUrl is called
            // directly rather than through runJs.
            webView.loadUrl(js);

            String js2 = "javascript:setId(\"" + disasterId + "\")";
            webView.loadUrl(js2);
        }
        // Each stored file is re-added with its thumbnail and temperature, a null temperature
        // shown as empty.
        List<DisasterFILE> disasterFILEs = dbHelper.getFilesByDisasterId(Long.parseLong(disasterId));
        if (disasterFILEs != null && disasterFILEs.size() > 0) {
            for (int i = 0; i < disasterFILEs.size(); i++) {
                String path = disasterFILEs.get(i).getFILEPATH();
                String imagePath = disasterFILEs.get(i).getFILEPICPATH();
                String temperature = disasterFILEs.get(i).getTEMPERATURE();
                if (temperature == null)
                    temperature = "";
                addFileIcon(path, imagePath, temperature);
            }
        }
    }

    /**
     * A non-empty id from the page updates that row; otherwise a new row is inserted and its id is
     * sent back with setId, so the next save updates it. Both paths stamp the current time and GPS
     * position, store upload state 0, and leave disasterId holding the report's id.
     */
    private DisasterRecord saveDisasterRecord(JSONObject object, String des_info) {
        String id = Utility.getJsonString(object, "id");
        DisasterRecord record;
        long datetime = System.currentTimeMillis();
        GPSDataModel gpsDataModel = GPSDataModel.getInstance();
        String lon = gpsDataModel.lon + "";
        String lat = gpsDataModel.lat + "";
        if (id != null && !id.equals("")) {
            record = new DisasterRecord(Long.parseLong(id), lon, lat,
                    datetime, des_info,
                    BackResult.phone,
                    BackResult.serverback, "", 0, eventId);

            dbHelper.updateDisasterRecord(record);
            disasterId = id;
        } else { // 插入，并获取id
            long uid = dbHelper.insertDisasterRecord(lon, lat, datetime,
                    des_info, BackResult.phone,
                    BackResult.serverback, 0, eventId);
            disasterId = uid + "";
            String js = "javascript:setId(\"" + disasterId + "\")";
            runJs(webView, js);
            record = new DisasterRecord(uid, lon, lat, datetime, des_info,
                    BackResult.phone,
                    BackResult.serverback, "", 0, eventId);
        }
        return record;
    }

    private List<DisasterFILE> saveDisasterFiles(JSONArray array) {
        List<DisasterFILE> disasterFILEList = new ArrayList<DisasterFILE>();
        try {
            // A local disasterId shadows the field here; the field must already be set by
            // saveDisasterRecord.
            long disasterId = Long.parseLong(this.disasterId);
            // 删除
            DBHelper.getInstance().deleteFilesByDisasterId(disasterId);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The four values arrive URL-encoded, matching the encoding addFileIcon applies to
                // paths. A JSON error stops the loop and returns only the files inserted so far.
                String filepath = URLDecoder.decode(object.getString("fileName"));
                String filepicpath = URLDecoder.decode(object.getString("filePicUrl"));
                String fileType = URLDecoder.decode(object.getString("fileType"));
                String temperature = URLDecoder.decode(object.getString("temperature"));
                // 插入文件
                long uid = dbHelper.insertDisasterFile(disasterId,
                        fileType,
                        filepath, filepicpath, temperature, 0);
                DisasterFILE disasterFILE = new DisasterFILE(uid, disasterId,
                        fileType, filepath,
                        filepicpath, temperature, 0);


                disasterFILEList.add(disasterFILE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return disasterFILEList;
    }

    /**
     * Starts one FTP transfer per file, each tagged with the report id. A failed transfer only
     * closes the page's progress bar; a successful one adds an entry to pathStateList, and the
     * report is submitted when the list size equals the file count, so it is posted only after
     * every file has succeeded.
     */
    private void uploadFiles(final DisasterRecord disasterRecord, final List<DisasterFILE> disasterFILEList, final String path, final String disasterId) {
        final List<Map<String, String>> pathStateList = new ArrayList<Map<String, String>>();

        if (disasterFILEList != null && disasterFILEList.size() > 0) {
            for (int i = 0; i < disasterFILEList.size(); i++) {

                final DisasterFILE disasterFile = disasterFILEList.get(i);
                final String filePath = disasterFile.getFILEPATH();
                final String temperature = disasterFile.getTEMPERATURE();
                transferFile(filePath, Long.parseLong(disasterId), new FileTransferCallback() {

                    @Override
                    public void onResult(boolean result, String msg) {
                        if (!result) {
                            // JS关闭等待滚动条
                            runJs(webView, "javascript:closeProgress()");

                        } else {
                            // When the returned name contains the original name, the stored path
                            // becomes the same directory plus that name; for example /sd/x/a.jpg
                            // and 123_a.jpg give /sd/x/123_a.jpg.
                            if (msg.contains(filePath.substring(filePath.lastIndexOf("/") + 1))) { // 返回的文件名包含原文件名时，更新数据库中的文件路径
                                String newPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + msg;
                                DisasterFILE file = DBHelper.getInstance().hasDisasterFile(CommonUtil.getMIMEType(filePath), filePath);
                                if (file != null) {
                                    file.setFILEPATH(newPath);
                                    DBHelper.getInstance().updateDisasterFILE(file);
                                }
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("pathState",
                                    result ? (msg + "@" + 0 + "@" + temperature) : (msg + "@" + 1
                                            + "@" + temperature));// 上传成功标记为0
                            pathStateList.add(map);

                            DordetiaLog.d(logTag, "saveFile.size():" + disasterFILEList.size() + ",successNum:" + pathStateList.size());
                            if (disasterFILEList.size() == pathStateList.size()) {

                                submitReport(disasterRecord, path, disasterId, pathStateList);

                            }
                        }


                    }
                });
            }
        }
    }

    /**
     * Description: 拼接路径和状态参数
     */
    private String appendPathState(String pathState, String path) {
        // The first argument is the new entry and the second the text built so far; entries A then
        // B give A and then A,B.
        return "".equals(path) ? pathState : path + "," + pathState;
    }

    /**
     * Joins all entries into routeAndStatus, shows the native progress dialog through the handler,
     * and posts the record's position, time, description and sip to the clueInfoAdd path on the
     * configured host and port; eventId is sent only when set. A failure or an empty reply closes
     * the dialog and reports a network error; any other reply goes to MSG_UPLOAD_OK for parsing.
     */
    private void submitReport(DisasterRecord disasterRecord, String path, String disasterId, List<Map<String, String>> pathStateList) {
        // JS关闭等待滚动条
        int len = pathStateList.size();
        if (len > 0) {
            runJs(webView, "javascript:closeProgress()");
        }
        String pathState = "";
        for (int i = 0; i < len; i++) {
            pathState = appendPathState(pathStateList.get(i).get("pathState"), pathState);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SHOW_PROGRESS;
            handler.sendMessage(msg);
        }
        final String url = "http://" + BackResult.serverback
                + ":" + BackResult.orgPort + "/cmt/user/sichuan/clueInfoAdd";
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("lon", disasterRecord.getLON());
        params.put("lat", disasterRecord.getLAT());
        params.put("dateTime", disasterRecord.getDATETIME() + "");
        params.put("desInfo", disasterRecord.getDESINFO());
        params.put("sip", disasterRecord.getSIP());
        params.put("routeAndStatus", pathState);
        if (eventId != null) {
            params.put("eventId", eventId);
        }
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                // Show and close are both messages on the same handler, so the close is handled
                // after the show sent before the request.
                handler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
                onTransferError("", "networkException", Long.parseLong(disasterId));
            }

            @Override
            public void onResponse(String response) {
                handler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
                if (!"".equals(response)) {
                    if (handler != null) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_UPLOAD_OK;
                        final Bundle bundle = new Bundle();
                        bundle.putString("res", response);
                        bundle.putString("disasterId", disasterId);
                        msg1.setData(bundle);
                        handler.sendMessage(msg1);
                    }
                } else {
                    onTransferError("", "networkException", Long.parseLong(disasterId));
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void showProgressDialog(Context context) {
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIcon(null);
            progressDialog.setTitle(context.getString(R.string.please_wait));
            progressDialog.setMessage(context.getString(R.string.collection_record_upload));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    public void onStop() {
    }

    /**
     * Clears the report id, dismisses the dialog, removes the WebView from its parent and destroys
     * it, then releases the shared report FTP instance. webView is set to null, so later runJs
     * calls drop their scripts.
     */
    public void release() {
        disasterId = "";
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        FileTransManager.releaseFtpFileTransImpl("report");
    }

    /**
     * Description: FTP传输文件
     */
    private void transferFile(String filepath,
                              long fileId, final FileTransferCallback callback) {
        // Splits the path at its last slash into local directory and name, so /sd/x/a.jpg gives
        // /sd/x and a.jpg, and uploads into dataFolder through the shared report FTP instance. The
        // id becomes the transfer tag that the error handling parses back to a long. If no
        // instance is available nothing is sent and the callback is not called.
        this.callback = callback;
        String path = filepath.substring(0, filepath.lastIndexOf("/"));

        String fileName = filepath.substring(filepath.lastIndexOf("/") + 1,
                filepath.length());
        FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("report");
        if (ftpFileTransImpl != null) {
            ftpFileTransImpl.transFile(
                    path,
                    dataFolder, fileName, 0, fileId + "",
                    new IFileTransaction.IFileTranscationListener() {

                        @Override
                        public void onTransProgressUpdate(String source,
                                                          int errorCode, String tag, int progress) {
                            // Each progress update moves the page's bar for that file, found by
                            // its name.
                            DordetiaLog.d(logTag, source + "上传进度：" + progress);

                            String js = "javascript:changeProgress("
                                    + jsString(source)
                                    + ",\""
                                    + progress + "\")";
                            runJs(webView, js);
                        }

                        @Override
                        public void onTransState(String source,
                                                 int errorCode, String tag, int direction,
                                                 String arguments) {
                            // Only the success, networkException and sendException states are
                            // handled; a failure is shown as a toast before the callback hears of
                            // it.
                            if (arguments.equals("success")) {
                                // Each transfer reports to the callback it was started with.
                                callback.onResult(true, source);
                            } else if (arguments.equals("networkException")) {
                                onTransferError(source,
                                        "networkException",
                                        Long.parseLong(tag));
                                callback.onResult(false, source);
                            } else if (arguments.equals("sendException")) {

                                onTransferError(source,
                                        "sendException",
                                        Long.parseLong(tag));
                                callback.onResult(false, source);
                            }
                        }
                    });
        }
    }

    /**
     * Maps error codes to user messages, passing unknown ones through unchanged, and sends them to
     * the handler so the toast appears on its thread whatever thread reports the error. Calls from
     * the HTTP request pass an empty source.
     */
    public void onTransferError(String source, String error, long id) {
        DordetiaLog.d(logTag, "onError-fileName:" + source + ",error:" + error + ",id:" + id);
        if (error.contains("networkException")) {
            error = "网络异常";
        } else if (error.contains("sendException")) {
            error = "上传采集信息异常";
        } else if (error.contains("inexistence")) {
            error = "采集信息已被删除";
        }
        Message msg = handler.obtainMessage();
        msg.what = MSG_ERROR;
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        bundle.putLong("id", id);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Shows a notice with a single neutral button that onClick dismisses.
     */
    private void showOutNumberDialog() {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getActivity().getString(R.string.out_number))
                .setNeutralButton(fragment.getActivity().getString(R.string.know), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 文件传输结果回调
     */
    public interface FileTransferCallback {
        /**
         * On success statu carries the name returned by the transfer; on failure, the source name.
         */
        void onResult(boolean flag, String statu);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the latest checkbox state in checked.
        checked = isChecked;
    }
}
