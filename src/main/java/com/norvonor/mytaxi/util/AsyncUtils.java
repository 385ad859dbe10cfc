/*
 * Wraps one shared asynchronous HTTP client behind static get, post and download helpers. JSON
 * requests go through a private handler that maps the library's many success and failure callbacks
 * onto the two methods of AsyncCallback, passing along the caller's request code. Only a
 * JSON-object reply counts as success; array or plain-text replies and every failure become fail.
 * The client subclass gives each request its own HTTP context layered over the shared one.
 */
package com.norvonor.mytaxi.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求: 服务器返回JSON对象时回调success, 其余(无网络, 非JSON)都回调fail
 */
public class AsyncUtils {

	/**
	 * 每个请求用自己的HttpContext(取不到的值再找共用的): 同时进行的请求共用一个时, 会拿到别的请求已释放的连接
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// Attributes this request writes stay in its own context, so concurrent requests no
			// longer see each other's values.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Both methods receive the request code given to get or post, so one callback object can tell
	 * several requests apart.
	 */
	public interface AsyncCallback {
		void success(int requestCode, JSONObject object);

		void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
	}

	public static void post(Context context, String url, RequestParams params, int requestCode, AsyncCallback callback) {
		client.post(context, url, params, new Handler(requestCode, callback));
	}

	public static void get(Context context, String url, int requestCode, AsyncCallback callback) {
		client.get(context, url, new Handler(requestCode, callback));
	}

	/**
	 * 下载文件(图片, 安装包)
	 */
	public static void saveImg(String url, AsyncHttpResponseHandler handler) {
		// The caller's handler is used as given, so the reply skips the JSON mapping and
		// AsyncCallback entirely.
		client.get(url, handler);
	}

	private static class Handler extends JsonHttpResponseHandler {
		private int requestCode;
		private AsyncCallback callback;

		Handler(int requestCode, AsyncCallback callback) {
			this.requestCode = requestCode;
			this.callback = callback;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			callback.success(requestCode, response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			// A JSON array on a success status is reported as fail, with the HTTP status but no
			// throwable and no error body.
			callback.fail(requestCode, statusCode, headers, null, null);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// Non-JSON text on a success status also becomes fail, and the text itself is dropped.
			callback.fail(requestCode, statusCode, headers, null, null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			callback.fail(requestCode, statusCode, headers, throwable, errorResponse);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			// Error bodies that are arrays or text are dropped; only a JSON-object error body
			// reaches the callback.
			callback.fail(requestCode, statusCode, headers, throwable, null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			callback.fail(requestCode, statusCode, headers, throwable, null);
		}
	}
}
