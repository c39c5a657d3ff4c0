/*
 * Runs one HttpRequest through an Apache HttpClient and keeps the response so its body can be read
 * afterwards. execute sends the request and returns the status code, and getResponseEntity is
 * called after it; it returns null if execute has not run or the response has no entity.
 */
package com.valvifen.lib.http;

import android.util.Log;

import com.valvifen.lib.http.impl.client.BasicHttpClient;
import com.valvifen.lib.http.methods.HttpRequest;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class AndroidHttp {
	private static final String TAG = AndroidHttp.class.getName();

	private HttpClient mHttpClient;
	private HttpRequest mRequest;
	private HttpResponse mHttpResponse;

	public AndroidHttp(HttpRequest request) {
		super();
		this.mRequest = request;
		mHttpClient = BasicHttpClient.getHttpClient();
	}

	/**
	 * 运行请求
	 *
	 * @throws org.apache.http.client.ClientProtocolException
	 * @throws java.io.IOException
	 */
	public int execute() throws ClientProtocolException, IOException {
		// Stays -1 when the client returns no response; HttpRun handles -1 the same way as a
		// timeout.
		int _ResponseCode = -1;

		String method = mRequest.getMethod();

		// Only an exact "GET" is sent as GET; any other method, including null, goes out as POST.
		if ("GET".equals(method)) {
			HttpGet _HttpGet = new HttpGet(mRequest.getUrl());
			mHttpResponse = mHttpClient.execute(_HttpGet);

		} else {
			HttpPost _HttpPost = new HttpPost(mRequest.getUrl());
			if (mRequest.getEntity() != null) {
				_HttpPost.setEntity(mRequest.getEntity());
			}
			mHttpResponse = mHttpClient.execute(_HttpPost);
		}

		if (mHttpResponse != null) {
			_ResponseCode = mHttpResponse.getStatusLine().getStatusCode();
		}

		Log.d(TAG, "----------------->responseCode:" + _ResponseCode);

		return _ResponseCode;
	}

	/**
	 * 返回响应的实体数据
	 *
	 * @return
	 */
	public HttpEntity getResponseEntity() {
		if (mHttpResponse != null && mHttpResponse.getEntity() != null) {
			return mHttpResponse.getEntity();
		}
		Log.w(TAG, "httpResponse is null");
		return null;
	}

}
