package com.dordetia.utils.http;

/**
 * Http 请求的回调，OkHttpUtil 在主线程调用
 */
public abstract class CallBackUtil {

    public abstract void onFailure(Exception e);

    public abstract void onResponse(Object response);

    /**
     * 返回字符串的回调：可以重写 onResponse(Object) 或 onResponse(String)，响应体为空时是 ""
     */
    public static abstract class CallBackString extends CallBackUtil {

        @Override
        public void onResponse(Object response) {
            onResponse((String) response);
        }

        public void onResponse(String response) {
        }
    }
}
