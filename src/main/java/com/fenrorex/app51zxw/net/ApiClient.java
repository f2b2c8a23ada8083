/*
 * Sends form-encoded POST requests to server paths resolved by ServerRoute.route and returns the
 * response body as a String, or null on any non-200 status or exception. Each sender builds a
 * fresh DefaultHttpClient and appends an app_Ver pair through addAppVersion. Each one shuts the
 * client's connection manager down in finally, so no connection is reused between calls. The
 * async* methods check connectivity with the stored Context and run one of these senders on a new
 * Thread. A Handler then passes the result to a ResultCallback on the thread that called them.
 */
package com.fenrorex.app51zxw.net;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 用于与服务器交互获取数据, 返回String类型.
 */
public class ApiClient {
	/**
	 * Not used: each request keeps its own post, client and response, since requests run on
	 * several threads at once.
	 */
	static HttpResponse httpResponse;   //获取客户端响应对象 
	static HttpPost httpPost;  //HttpPost对象
	static HttpClient httpClient;   //获取 HttpClient 对象
	/**
	 * Needed only by the async* methods, for the connectivity check and the failure toasts; the
	 * static senders work without an instance.
	 */
	private Context context;

	public ApiClient (Context context){
        this.context=context;
	}
	/**
	 * post表单提交数据
	 * @param path
	 * @param params
	 * @return
	 */
	public static String postForm(String path, List<NameValuePair> params) {
		// A new client per call keeps requests from different threads apart, and the finally block
		// shuts it down whatever the outcome.
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象   
			// Adds app_Ver to the caller's own list, so the list passed in is changed; a null list
			// throws here, the catch below handles it, and the method returns null.
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  //设置参数  
            
            //client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象  
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only status 200 yields a body; a 404 or 500 response, for example, is discarded and
			// gives null, the same value an exception gives.
			int code = httpResponse.getStatusLine().getStatusCode();
            if (code == 200) {
            	httpResult = EntityUtils.toString(httpResponse.getEntity());  	
			}
            else {
				httpResult = null;
			}
		} catch (Exception e) {
			// Any failure in routing, encoding, the network or reading the body ends as null
			// instead of propagating.
			e.printStackTrace();
			httpResult = null;
		} finally {
			// Runs after the body has been read into a String, so closing the connections here
			// does not cut off the response.
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}

	/**
	 * 同一个参数提交
	 * @param path
	 * @param param
	 * @param value
     */
	public static String postPair(String path, String param, String value) {
		// Same flow as postForm, but first builds a one-element list; for example, postPair(p,
		// "id", "7") sends id=7 followed by app_Ver.
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair bnvp = new BasicNameValuePair(param, value);
			params.add(bnvp);
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  //设置参数

			//client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else {
				httpResult = null;
			}
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null", so a message is
			// always logged.
			Log.e("applog",String.valueOf(e.getMessage()));
			e.printStackTrace();
			httpResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}
	/**
	 * Receives the response body on the Handler's thread; the async variants differ in whether a
	 * null result ever reaches it.
	 */
	public interface ResultCallback
	{
		void onResult(String result);
	}
	/**
	 * Returns at once, and the callback fires later. When the device is offline only a toast is
	 * shown and the callback is never called.
	 */
	public void asyncPostForm(final String path,final List<NameValuePair> params,final ResultCallback callback) {
		if (AppUtils.isNetworkConnected(context)) {
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, normally the main thread, and the callback runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The try catches exceptions thrown by the callback and drops them, so they
					// never reach the Looper.
					try {
                        // A null result arrives as a null msg.obj and becomes a 3000 ms failure
                        // toast instead of a callback.
                        if (msg!=null&&msg.obj!=null){
                            callback.onResult(msg.obj.toString());
                        }else{
                            ToastUtils.show(context,"获取服务器数据失败,请稍后重试!",3000);
						}
					}catch (Exception e){
					}
                }
			};
	        new Thread(){
	        	public void run(){
	        		String result=postForm(path, params);
	                // what is 0 and obj carries the result, which may be null; sendMessage moves
	                // it to the Handler's thread.
	                Message msg = handler.obtainMessage(0, result);
	                handler.sendMessage(msg);
	        	}
	        }.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}

	/**
	 * 4个键值对提交
	 * @param path
	 * @param param1
	 * @param value1
	 * @param param2
	 * @param value2
	 * @return
	 */
	public static String postFourPairs(String path, String param1, String value1, String param2, String value2,
								   String param3, String value3, String param4, String value4) {
		// Same flow as postPair with four pairs kept in argument order; if one of them is named
		// app_Ver, addAppVersion adds no second one.
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair bnvp = new BasicNameValuePair(param1, value1);
			params.add(bnvp);
			BasicNameValuePair bnvp2 = new BasicNameValuePair(param2, value2);
			params.add(bnvp2);
			BasicNameValuePair bnvp3 = new BasicNameValuePair(param3, value3);
			params.add(bnvp3);
			BasicNameValuePair bnvp4 = new BasicNameValuePair(param4, value4);
			params.add(bnvp4);
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  //设置参数

			//client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else {
				httpResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}

	/**
	 * 5组参数提交
	 * @param path
	 * @param param1
	 * @param value1
	 * @param param2
	 * @param value2
	 * @param param3
	 * @param value3
	 * @param param4
	 * @param value4
     * @return
     */
	public String postFivePairs(String path, String param1, String value1, String param2, String value2,
								   String param3, String value3, String param4, String value4, String param5, String value5) {
		// An instance method, unlike postFourPairs, though it reads no instance state.
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair bnvp = new BasicNameValuePair(param1, value1);
			params.add(bnvp);
			BasicNameValuePair bnvp2 = new BasicNameValuePair(param2, value2);
			params.add(bnvp2);
			BasicNameValuePair bnvp3 = new BasicNameValuePair(param3, value3);
			params.add(bnvp3);
			BasicNameValuePair bnvp4 = new BasicNameValuePair(param4, value4);
			params.add(bnvp4);
			BasicNameValuePair bnvp5 = new BasicNameValuePair(param5, value5);
			params.add(bnvp5);
			// Compares the path as given, before ServerRoute.route. Only for that exact string is
			// a summary pair added, holding Build.BRAND and Build.MODEL joined with no separator.
			if (path.equals("https://appserv.example/offline_chk.asp")){
				params.add(new BasicNameValuePair("summary", (Build.BRAND+Build.MODEL)));
			}
			// Appended after summary, so app_Ver is the last pair unless the caller already
			// supplied one.
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  //设置参数

			//client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else {
				httpResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}
	/**
	 * 5组提交方法
	 * @param path
	 * @param param1
	 * @param value1
	 * @param param2
	 * @param value2
	 * @param param3
	 * @param value3
     * @param param4
	 * @param value4
	 * @param callback
     */
	public void asyncPostFivePairs(final String path, final String param1, final String value1, final String param2,
								   final String value2, final String param3, final String value3, final String param4,
								   final String value4, final String param5, final String value5, final ResultCallback callback) {
		// Same pattern as asyncPostForm: offline gives a toast and no callback, and a null result
		// gives a failure toast instead of a callback.
		if (AppUtils.isNetworkConnected(context)) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (msg!=null&&msg.obj!=null){
							callback.onResult(msg.obj.toString());
						}else{
							ToastUtils.show(context,"获取服务器数据失败,请稍后重试!",3000);
						}
					}catch (Exception e){
						// Unlike the other handlers, this one prints callback exceptions instead
						// of dropping them silently.
						e.printStackTrace();
					}
				};
			};
			new Thread(){
				public void run(){
					String result= postFivePairs(path, param1, value1, param2, value2, param3, value3, param4, value4, param5, value5);
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				}
			}.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}
	/**
	 * 4组提交方法
	 * @param path
	 * @param param1
	 * @param value1
	 * @param param2
	 * @param value2
	 * @param callback
     */
	public void asyncPostFourPairs(final String path, final String param1, final String value1, final String param2,
								   final String value2, final String param3, final String value3, final String param4,
								   final String value4, final ResultCallback callback) {
		// Same as asyncPostFivePairs with four pairs through the static postFourPairs; callback
		// exceptions are dropped silently.
		if (AppUtils.isNetworkConnected(context)) {			
			final Handler handler = new Handler() {				
				@Override  
				public void handleMessage(Message msg) {  
					try {
						if (msg!=null&&msg.obj!=null){
							callback.onResult(msg.obj.toString());
						}else{
							ToastUtils.show(context,"获取服务器数据失败,请稍后重试!",3000);
						}
					}catch (Exception e){
					}
		        };  
			};  
	        new Thread(){  
				public void run(){
	        		String result=postFourPairs(path, param1, value1, param2, value2, param3, value3, param4, value4);

	                Message msg = handler.obtainMessage(0, result);  
	                handler.sendMessage(msg);
	        	}
	        }.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}

	/**
	 * 1组提交方法
	 * @param path
	 * @param param1
	 * @param value1
     * @param callback
     */
	public void asyncPostPair(final String path, final String param1, final String value1, final ResultCallback callback) {
		// Single-pair form of the same pattern, running postPair on the worker thread.
		if (AppUtils.isNetworkConnected(context)) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (msg!=null&&msg.obj!=null){
							callback.onResult(msg.obj.toString());
						}else{
							ToastUtils.show(context,"获取服务器数据失败,请稍后重试!",3000);
						}
					}catch (Exception e){
					}
				};
			};
			new Thread(){
				public void run(){
					String result=postPair(path, param1, value1);

					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				}
			}.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}
	/**
	 * Unlike asyncPostForm, a null result is passed to the callback as null instead of raising a
	 * toast, so the callback must handle null itself.
	 */
	public void asyncPostFormSafe(final String path, final List<NameValuePair> params, final ResultCallback callback) {
		if (AppUtils.isNetworkConnected(context)) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
                        if (msg!=null){
							if (msg.obj==null){
								callback.onResult(null);
							}else{
								callback.onResult(msg.obj.toString());
							}
						}
					}catch (Exception e){
					}
                }
			};
	        new Thread(){
	        	public void run(){
	        		// postFormRaw also appends app_Ver, so the caller's list grows by one pair
	        		// unless it already has one.
	        		String result= postFormRaw(path, params);
	        		Message msg = handler.obtainMessage(0, result);
	                handler.sendMessage(msg);
	        	}
	        }.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}
	/**
	 * post表单提交数据
	 * @param path
	 * @param params
     * @return
     */
	public String postFormRaw(String path, List<NameValuePair> params) {
		// Same steps as the static postForm, but as an instance method.
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象   
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  //设置参数  
            
            //client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
            if (code == 200) {
            	httpResult = EntityUtils.toString(httpResponse.getEntity());  	
			}
            else {
				httpResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}
	/**
	 * 无参数异步提交方法
	 * @param path
	 * @param callback
     */
	public void asyncGet(final String path,final ResultCallback callback) {
		// Uses the same null-passing handler as asyncPostFormSafe, running postGet on the worker
		// thread.
		if (AppUtils.isNetworkConnected(context)) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
                        if (msg!=null){
							if (msg.obj==null){
								callback.onResult(null);
							}else{
								callback.onResult(msg.obj.toString());
							}
						}
					}catch (Exception e){
					}
                }
			};
	        new Thread(){
	        	public void run(){
	        		String result= postGet(path);
	        		Message msg = handler.obtainMessage(0, result);
	                handler.sendMessage(msg);
	        	}
	        }.start();
		}
		else {
			com.hjq.toast.ToastUtils.show("请开启网络数据连接!");
		}
	}

	/**
	 * Sends a POST whose form body holds only the app_Ver pair; this is the only sender here that
	 * sets timeouts.
	 */
	public String postGet(String path) {
		HttpClient httpClient = new DefaultHttpClient();   //获取 HttpClient 对象
		String httpResult;
		try {
			HttpPost httpPost=new HttpPost(ServerRoute.route(path));  //HttpPost对象
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			addAppVersion(params); // 添加app的版本参数
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  //设置参数

			// These params belong to the fresh client, so the timeouts affect only this request.
			// Connecting may take up to 5 s, and 30 s without data ends the call with null.
			HttpParams httpParameters = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 5000; // 5 seconds
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			//client.execute(httpPost) 执行HttpPost请求，再获取客户端响应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else {
				httpResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}

	/**
	 * 添加版本
	 * @param params
     */
	public static void addAppVersion(List<NameValuePair> params){
		// Linear scan for a pair already named app_Ver; if one is found the list is left as is, so
		// a caller-supplied value wins and the pair is never duplicated.
		for (NameValuePair elem : params) {
			if (elem.getName().equals("app_Ver")) {
				return;
			}
		}
		// Appended at the end, e.g. [id=7] becomes [id=7, app_Ver=version name]; the list must
		// accept add.
		params.add(new BasicNameValuePair("app_Ver", AppUtils.getVersionName()));
	}
}
