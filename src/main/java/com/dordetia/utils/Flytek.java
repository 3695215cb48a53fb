/*
 * Drives speech synthesis as a serial queue and speech recognition through static state built on
 * the speech SDK. init must run first: it sets up the SDK utility, starts a HandlerThread and
 * creates the queue. Every queue access (tryToSpeak, onComplete and the clear in removeAllAndStop)
 * runs on that thread's handler, so no locking is needed. The head of the queue is the utterance
 * being spoken. tryToSpeak starts synthesis only when the queue was empty, and each completion
 * callback posts onComplete, which drops the head and speaks the next entry. The recognizer
 * forwards each callback to CmaSipPhoneHelper's global listener, with result fragments merged by
 * sentence number.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordetia.domian.JsoaConst;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Flytek {
    /**
     * A single background thread whose looper serialises all speech-queue work. It is replaced on
     * each init.
     */
    static HandlerThread mHandlerThread;
    public static Handler mHandler;

    /**
     * The context used to create the synthesizer and the recognizer and to build asset resource
     * paths. It is set only by init.
     */
    private static Context mApplication;

    private static final String TAG = "Flytek";

    //// 初始化数据
    public static void init(Context context) {
        mApplication = context;
        // 设置你申请的应用appid
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",");
        param.append("engine_mode=msc");
        // The parameters form one comma-separated key=value string.
        SpeechUtility.createUtility(mApplication, param.toString());

        // On re-init the old looper is quit, so speech still posted to it never runs. The queue is
        // also replaced below, which drops old tasks.
        if (null != mHandlerThread) {
            mHandlerThread.quit();
        }
        mHandlerThread = new HandlerThread("Flytek thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        queue = new LinkedList<SpeechTask>();
    }

    /**
     * Destroyed engines are set to null, so the next speak or listen recreates them lazily.
     * mHandler still points at the quit looper, so later posts are not run until init is called
     * again.
     */
    public static void unInit() {
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            mTts = null;
        }
        if (null != mIat) {
            mIat.stopListening();
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
        if (null != mHandlerThread) {
            mHandlerThread.quit();
        }
    }

    /**
     * 播放语音
     *
     * @param text 文字
     */
    public static void speak(String text) {
        // Null and empty text are filtered only here; the delayed overload posts whatever it is
        // given.
        if (text ==null || "".equals(text)) {
            return;
        }
        speak(text, 0);
    }

    public static void speak(final String text, long delayMillis) {
		// Before init, mHandler is null and the request is silently dropped.
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryToSpeak(text);
				}
			}, delayMillis);
		}
	}

	/**
	 * 播放新的语音并清楚原有播放队列和停止现有的播放
	 *
	 * @param text 文字
	 */
	public static void firstClearspeak(String text) {
		if (text ==null || "".equals(text)){
			return;
		}
		firstClearspeakDelayed(text, 0);
	}
	
	public static void firstClearspeakDelayed(final String text, long delayMillis) {
		// The clear is posted before the speech runnable on the same handler, so it runs first and
		// the new text lands in an empty queue.
		removeAllAndStop();
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryToSpeak(text);
				}
			}, delayMillis);
		}
    }

    /**
     * Index 0 is the utterance in progress, and later entries wait their turn. The queue is null
     * until init runs.
     */
    static LinkedList<SpeechTask> queue = null;

    /**
     * Read only by getResourcePath when the synthesizer is first created, so changing it later
     * does not affect an existing mTts.
     */
    public static String voicerLocal = "xiaoyan";//普通话发音人
    static SpeechSynthesizer mTts = null;

    private static void test(String text) {
        // Created and configured once. Later changes to the stream-type preference apply only
        // after unInit clears mTts.
        if (null == mTts) {
            // 合成
            mTts = SpeechSynthesizer.createSynthesizer(mApplication, mTtsInitListener);
            // 清空参数
            mTts.setParameter("params", null);
            // 根据合成引擎设置相应参数
            DordetiaLog.v(TAG, "Type cloud");
            // The local engine loads its voice data from the asset files built by getResourcePath.
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("tts_res_path", getResourcePath());
            // 设置发音人
            mTts.setParameter("voice_name", "xiaoyan");
            // 设置合成语速
            mTts.setParameter("speed", "50");
            // 设置合成音调
            mTts.setParameter("pitch", "50");
            // 设置合成音量
            mTts.setParameter("volume", "50");

            // The player stream type comes from shared preferences and falls back to "9" when
            // unset.
            SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            // 设置播放器音频流类型
            mTts.setParameter("stream_type", sp.getString("tts_stream_type", "9"));
        }

        DordetiaLog.i(TAG, "mTts.startSpeaking(");
        // A non-zero code means synthesis did not start. Calling onComplete directly removes the
        // failed head and tries the next task, so the queue keeps moving; repeated failures
        // recurse through the queue.
        int code = mTts.startSpeaking(text, mTtsListener);
        DordetiaLog.i(TAG, "appidcode --"+code);
        if (code != 0) {
            onComplete("startSpeaking error: " + code);
        }
    }

    static void tryToSpeak(String text) {
        // The head is peeked before offering. Example: while A is speaking the queue is [A];
        // speak(B) sees cur=A, appends B and returns. When A completes, onComplete removes A and
        // speaks B.
        SpeechTask cur = queue.peek();
        SpeechTask tmp = new SpeechTask(text);
        queue.offer(tmp);
        // 还没有在说 或者 说完了还没切到下一条说
        if (cur == null) {
            test(text);
            DordetiaLog.i(TAG, "tryToSpeak:speak it-" +tmp.text );
        } else {
            DordetiaLog.i(TAG, "tryToSpeak, there's task going on,so just return");
        }
    }

    /**
     * info is null for normal completion and holds error text otherwise. The size check guards
     * against a completion that arrives after removeAllAndStop has emptied the queue.
     */
    static void onComplete(String info) {
        if (info == null) {
            DordetiaLog.i(TAG, "播放完成");
        }
        else {
            DordetiaLog.i(TAG, info);
        }
        if (queue.size() > 0) {
            SpeechTask cur = queue.remove();
            DordetiaLog.i(TAG, "onComplete,remove-" + cur.text);
            SpeechTask tmp = queue.peek();
            if (tmp != null) {
                DordetiaLog.i(TAG, "onComplete,get a new task in queue - " + tmp.text);
                test(tmp.text);
            }
        }
    }

    /**
     * 初始化语音合成监听。
     */
    private static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            DordetiaLog.i(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                DordetiaLog.i(TAG, "初始化失败,错误码：" + code);
            }
        }
    };

    static class SpeechTask{
        String text;
        boolean done;

        public SpeechTask(String text){
            this.text=text;
            done=false;
        }
    }

    /**
     * 合成回调监听。
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            DordetiaLog.i(TAG, "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            DordetiaLog.i(TAG, "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            DordetiaLog.i(TAG, "继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error leaves err null, which onComplete logs as a normal finish.
            String err=null;
            if (error == null) {
				err=null;
            } else if (error != null) {
				err=error.getPlainDescription(true);
            }

			final String info = err;
			// Posted so the queue changes on the handler thread, not on whatever thread delivers
			// this callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onComplete(info);
				}
			});
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 清空队列中的内容并停止正在播放的内容
     */

    public static void removeAllAndStop() {
		// Running the clear on the handler keeps it in order with queued speech runnables. Speech
		// posted earlier whose delay has not yet elapsed still runs after the clear and starts a
		// new queue.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mTts) {
						mTts.stopSpeaking();
					}
					queue.clear();
				}
			});
		}
        
    }

    /**
     * @return true正在播放状态
     */
    public static boolean isSpeaking() {
        // Returns false until the synthesizer has been created.
        boolean flag = false;
        if (null != mTts) {
            flag = mTts.isSpeaking();
        }
        return flag;
    }

    //获取发音人资源路径
    private static String getResourcePath() {
        // Joins the common resource and the voice resource with ";", common first. For example,
        // with voicerLocal "xiaoyan" the asset names are tts/common.jet and tts/xiaoyan.jet.
        StringBuffer tempBuffer = new StringBuffer();
        //合成通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mApplication, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
        tempBuffer.append(";");
        //发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mApplication, ResourceUtil.RESOURCE_TYPE.assets, "tts/" + voicerLocal + ".jet"));
        return tempBuffer.toString();
    }

    public static void startSpeechRecognizerListener() {
        startTestIat();
    }

    public static void stopSpeechRecognizerListener() {
        stopTestIat();
    }

    // 语音听写对象
    static SpeechRecognizer mIat = null;
    // 用HashMap存储听写结果
    private static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    // 引擎类型
    private static String mEngineType = "cloud";

    /**
     * The recognizer is stopped and cancelled but kept, so the next start reuses it.
     */
    private static void stopTestIat() {
        if (null != mIat) {
            mIat.stopListening();
            mIat.cancel();

        }
    }

    /**
     * @return 是否正在云端监听
     */
    public static boolean isIatListening() {
        // The null check short-circuits, so this is false before the first start and after unInit.
        return null != mIat && mIat.isListening();
    }

    /**
     * Holds the code from the last startListening. A non-zero value is only logged.
     */
    static int ret = 0;

    private static void startTestIat() {

        // Parameters are applied only when the recognizer is created, so preference changes made
        // later take effect only after unInit.
        if (null == mIat) {
            // 初始化识别对象
            mIat = SpeechRecognizer.createRecognizer(mApplication, mTtsInitListener);
            // 设置参数
            setParam(CmaSipPhoneHelper.getInstance().getSharedPreferences());

        }
        // Cleared per session so printResult does not merge sentences from an earlier session into
        // the new text.
        mIatResults.clear();
        ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            DordetiaLog.d(TAG, "听写失败,错误码：" + ret);
        } else {
            DordetiaLog.d(TAG, "请开始说话…");
        }


    }

    /**
     * 参数设置
     */
    private static void setParam(SharedPreferences pref) {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The preference sets the accent, while the language stays fixed at zh_cn.
        String lag = pref.getString("iat_language_preference", "mandarin");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", lag);

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", pref.getString("iat_vadbos_preference", "6000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", pref.getString("iat_vadeos_preference", "2000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", pref.getString("iat_punc_preference", "0"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format", "wav");

        mIat.setParameter("asr_audio_path", JsoaConst.DOWNLOAD_FILE_PATH + "/msc/iat.wav");
    }

    /**
     * 听写监听器。
     */
    private static RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            CmaSipPhoneHelper.getInstance().getGlobalListener().onBeginOfSpeech();
        }

        @Override
        public void onError(SpeechError error) {
            // The SDK error is passed on as its description and numeric code.
            CmaSipPhoneHelper.getInstance().getGlobalListener().onError(error.getErrorDescription(),error.getErrorCode());
            // Tips：
            // 错误码：10118(您没有说话)，可能是录音机权限被禁，需要提示用户打开应用的录音权限。
            // 如果使用本地功能（语记）需要提示用户开启语记的录音权限。
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            CmaSipPhoneHelper.getInstance().getGlobalListener().onEndOfSpeech();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // printResult returns the accumulated text of every fragment in this session, not only
            // this one; isLast marks the final fragment.
            CmaSipPhoneHelper.getInstance().getGlobalListener().onResult(printResult(results),isLast);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            CmaSipPhoneHelper.getInstance().getGlobalListener().onVolumeChanged(volume,data);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            CmaSipPhoneHelper.getInstance().getGlobalListener().onEvent(eventType,arg1,arg2,obj);
        }
    };

    /**
     * Each fragment is stored under its sn, and the LinkedHashMap keeps arrival order. Example: sn
     * 1 "hello" and sn 2 "world" give "helloworld", and a later result with sn 2 replaces "world"
     * in place. Fragments without an sn share the "" key that optString returns and overwrite each
     * other.
     */
    private static String printResult(RecognizerResult results) {
        String text = SpeechResultParser.parseSpeechText(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        DordetiaLog.d(TAG, "resultBuffer:"+resultBuffer.toString());
        return  resultBuffer.toString();
    }

}
