/*
 * Runs queued HTTP requests one at a time on a background thread and reports each result through
 * OnHttpRunCallBack. sendRequest enqueues a request and starts a worker if none is running; run
 * takes each request, tries it up to MAX_RETRY_COUNT times, and then asks whetherCloseThread to
 * drop the worker once the queue is empty. The loop stops when mThread no longer points at the
 * running thread. Callbacks run on the worker thread, not the caller's.
 */
package com.valvifen.lib.http;

import android.content.Context;
import android.util.Log;

import com.valvifen.lib.http.methods.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * valvifen 负责进行所有的http 请求 包含get和post两种请求
 * <p>
 * 持有请求队列的引用 一直处于等待状态 当添加有请求的时候就直接开始请求
 * <p>
 * 请求之后直接回调
 *
 */
public class HttpRun implements Runnable {

	private static final String TAG = HttpRun.class.getSimpleName();

	/**
	 * One first attempt plus two retries.
	 */
	private static final int MAX_RETRY_COUNT = 3;

	private RequestQueue mRequestQueue;
	private Thread mThread = null;

	private OnHttpRunCallBack mOnHttpRunCallBack;

    public HttpRun(Context context, OnHttpRunCallBack onHttpRunCallBack) {
        super();
        // Each instance owns its own queue and worker thread.
        mRequestQueue = new RequestQueue();
        mOnHttpRunCallBack = onHttpRunCallBack;
    }

	/**
	 * 添加请求
	 */
	public void sendRequest(HttpRequest request) {
		sendRequest(request, false);
	}

	public synchronized void sendRequest(HttpRequest request, boolean isStream) {
		if (request != null) {
			// The flag travels with the request and decides, in run, which onResponseSuccess
			// overload is called.
			request.setStream(isStream);
		}
		mRequestQueue.put(request);
		// A worker thread is created on the first request, and again once the last one stopped.
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

    @Override
    public void run() {
        //  当且仅当请求队列中所有的请求都处理完毕后，才会停止 (whetherCloseThread then clears mThread)
        while (mThread == Thread.currentThread()) {
            // Null items are skipped without any callback.
            Object item = mRequestQueue.take();
            if (item != null) {
                HttpRequest request = (HttpRequest) item;
                // One AndroidHttp serves every attempt at this request, so getResponseEntity reads
                // the latest attempt's response.
                AndroidHttp mAndroidHttp = new AndroidHttp(request);
                //  执行请求，若失败需要重复执行MAX_RETRY_COUNT次
                for (int times = 0; times < MAX_RETRY_COUNT; ) {
                    Log.d(TAG, "--->send request:" + request.getUrl());

                    int _ResponseCode = -1;
                    try {
                        _ResponseCode = mAndroidHttp.execute();
                    } catch (ClientProtocolException e) { //  请求出错，直接结束不再尝试
                        Log.e(TAG, "Http Protocol Error: " + e.toString());
                        _ResponseCode = 0;
                    } catch (IOException e) {
                        Log.e(TAG, "Http IO Error: " + e.toString());
                        _ResponseCode = 0;
                        if (e instanceof SocketTimeoutException) {
                            // A timeout (6001) is retried; any other IO or protocol error gives 0
                            // and ends the request.
                            _ResponseCode = 6001;
                        }
                    }

                    times++; //  记录请求次数，如果超过MAX_RETRY_COUNT则表示本次请求失败

                    //  根据返回的_ResponseCode判断请求是否成功
                    if (_ResponseCode == 0) {  //当出现协议或IO错误的时候直接放弃此次请求
                        // No onResponseError call is made for code 0, so the listener hears
                        // nothing about this request.
                        Log.d(TAG, "stop request,please check problem about request!");
                        whetherCloseThread();
                        break;
                    }

                    if (_ResponseCode == 200) {   //正常返回响应
                        boolean _Result = true;

                        InputStream _InputStream = null;
                        try {
                            if (request.isStream()) {    //响应是二进制流数据
                                Log.d(TAG, "stream response:--->");
                                _InputStream = mAndroidHttp.getResponseEntity().getContent();
                                // The stream is closed in the finally block as soon as this
                                // callback returns, so the listener must read it inside the call;
                                // the length is negative when the server sent none.
                                mOnHttpRunCallBack.onResponseSuccess(request, _InputStream, mAndroidHttp.getResponseEntity().getContentLength());
                            } else {  //响应是字符串类型数据，并且字符编码是UTF-8
                                mOnHttpRunCallBack.onResponseSuccess(request, EntityUtils.toString(mAndroidHttp.getResponseEntity(), "utf-8"));

                            }
                        } catch (Exception e) {  //http状态返回正常，但在解析响应内容的时候失败了
                            Log.e(TAG, "response success,but parse error:" + e.toString() + ",request try again!");
                            _Result = false;
                        } finally {
                            if (_InputStream != null) {
                                try {
                                    _InputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                _InputStream = null;
                            }
                        }

                        if (_Result) {
                            whetherCloseThread();
                            break;
                        }  //出现解析异常，此次请求也超时异常一样，继续执行，直到尝试次数到达MAX_RETRY_COUNT为止
                        // 6000 reports a body that could not be read or a callback that threw; the
                        // attempt then counts as a failure and is retried.
                        _ResponseCode = 6000;
                        mOnHttpRunCallBack.onResponseError(request, _ResponseCode);
                    } else {
                        if (_ResponseCode == 6001 || _ResponseCode == -1) {  //访问超时或没有响应
                            mOnHttpRunCallBack.onResponseError(request, _ResponseCode);
                        } else {
                            try {
                                // Any other status is also reported and retried: a 500 on every
                                // attempt produces three onResponseError calls.
                                mOnHttpRunCallBack.onResponseError(request, _ResponseCode);
                                // The error body, if any (a 204 or 304 has none), is closed so the
                                // next attempt can reuse the connection.
                                InputStream is = mAndroidHttp.getResponseEntity() == null ? null
                                        : mAndroidHttp.getResponseEntity().getContent();
                                if (is != null) {
                                    is.close();
                                    is = null;
                                }

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // After the third failed attempt, times is 3, the for condition ends the
                    // retries, and the worker may close.
                    if (times == MAX_RETRY_COUNT) {  //最后一次尝试也失败了，与成功时一样判断是否关闭线程
                        whetherCloseThread();
                    }
                }
            }
        }
    }

    /**
	 * Comment<b>whetherCloseThread</b>
	 * <p>
	 * 是否需要关闭线程
	 */
	private synchronized void whetherCloseThread() {
		// Shares a lock with sendRequest, so a request queued after this check finds mThread null
		// and starts a new worker, while the old loop exits.
		if (mRequestQueue.getSize() == 0) {
			mThread = null;
		}

	}

	/**
	 * OnHttpRunCallBack 回掉的提供给监听器的回调类型
	 */
	public interface OnHttpRunCallBack {

		/**
		 * Called with the body decoded as UTF-8 for non-stream requests.
		 */
		void onResponseSuccess(HttpRequest mRequest, String message);

		/**
		 * Called for stream requests; iStream is closed once this returns.
		 */
		void onResponseSuccess(HttpRequest mRequest, InputStream iStream, long length);

		/**
		 * errorCode is an HTTP status, -1 for no response, 6000 for an unreadable body or 6001 for
		 * a timeout; it can arrive once per attempt.
		 */
		void onResponseError(HttpRequest mRequest, int errorCode);

	}

}
