/*
 * Wraps one shared OkHttp client to send form, multipart and GET requests asynchronously and hand
 * the result back through ResultCallback or FileCallback. Each request method builds a body,
 * enqueues the call, reads the response body on OkHttp's worker thread, then posts a Runnable to
 * mainHandler so ResultCallback methods run on the main looper. postForm and postSigned first
 * write an app_Ver entry into the caller's map. The login, registration and error-report helpers
 * go through postForm, SMS code helpers through verifyCode and e-mail code helpers through
 * requestVerifyCode. Each method judges success its own way: postForm needs status.succeed equal
 * to 1, postSigned and the VerifyCode methods need a true success field, and getJson and
 * uploadImages accept any parsed object.
 */
package com.fenrorex.app51zxw.util;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.android.app.App;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class ApiClient {
	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain it.
	 */
	private static ApiClient instance;
	/**
	 * Built once in the constructor; every request method in this class enqueues its call on this
	 * client, so they share its interceptor, timeouts and connection pool.
	 */
	private OkHttpClient client;

	/**
	 * Bound to the application's main looper, so every ResultCallback call posted through it runs
	 * on the UI thread rather than on the OkHttp worker thread that delivers the response.
	 */
	Handler mainHandler = new Handler(App.getInstance().getMainLooper());

	private ApiClient() {
		
		// Connecting gives up after 10 seconds, while reading and writing may each stall for up to
		// 100 seconds; the ServerRoute interceptor is added at the application level, so it
		// applies to every call made through this client.
		client = new OkHttpClient().newBuilder().addInterceptor(new ServerRoute()).connectTimeout(10, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).build();
	}

	/**
	 * Lazily creates the instance on the first call; later calls return that same object.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * Always returns a non-null object: unparsable text and a null parse result both become an
	 * empty JSONObject. Callers can then read getBooleanValue("success") as false and take the
	 * error path instead of throwing.
	 */
	private static JSONObject parseOrEmpty(String text) {
		try {
			JSONObject jsonObject = JSON.parseObject(text);
			return jsonObject != null ? jsonObject : new JSONObject();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	

	/**
	 * Posts params as a URL-encoded form to the given path under the fixed base address. The
	 * caller's map is modified because app_Ver is put into it first, replacing any existing entry.
	 * Each value is sent as String.valueOf, so a null value goes out as the text null. A response
	 * counts as success only when status.succeed equals 1. Otherwise msg goes to onError, or the
	 * fixed unknown-error text when msg is missing or empty.
	 */
	public void postForm(String interfaceAddr, Map<String, ? super String> params, ResultCallback callback) {
		try {
			params.put("app_Ver", AppUtils.getVersionName());
			FormBody.Builder builder = new FormBody.Builder();
			for (String key : params.keySet()) {
				builder.add(key, String.valueOf(params.get(key)));
			}
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url("https://appserv.example/" + interfaceAddr).
					post(formBody).
					build();
			// enqueue returns at once; onFailure and onResponse run later on an OkHttp worker
			// thread, which is why every callback below is re-posted through mainHandler.
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError("连接服务器失败,请检查网络连接");
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						// The body is read here on the worker thread; string() consumes and closes
						// it, so only the copied text is handed to the posted Runnable.
						String text=response.body().string();
						// 请求参数可能含有登录凭据，不写入日志
						Log.e("httpClient", interfaceAddr + "_" + text);
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// A body that is not a JSON object, or one without a status
									// object, throws here. The catch below reports that as a parse
									// error with the exception message appended.
									JSONObject jsonObject = JSON.parseObject(responseText);
									if (jsonObject.getJSONObject("status").getIntValue("succeed") == 1) {
										if (callback != null) {
											callback.onSuccess(jsonObject);
										}
									} else {
										if (callback != null) {
											String message = jsonObject.getString("msg");
											if(message==null||"".equals(message)){
												message="未知错误";
											}
											callback.onError(message);
										}
									}
								} catch (Exception e) {
									if (callback != null) {
										callback.onError("数据解析错误,请检查网络连接" + e.getMessage());
									}
								}
							}
						});
					} else {
						// A non-2xx response is closed without reading its body, which releases
						// the connection; the caller gets a fixed server-failure message.
						response.close();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("服务器连接失败,请检查网络连接");
								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			// Covers anything thrown while building or enqueuing the request, for example a map
			// that rejects put or an invalid URL. The exception's own message is passed to
			// onError, still through the main thread.
			final String errorMsg = e.getMessage();
			if (callback != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.onError(errorMsg);
					}
				});
			}
		}
	}

	/**
	 * Fetches courseid/subject.srt from the subtitle address and writes it into an app/subtitle
	 * folder on external storage. callback.onDownloaded is called directly on the OkHttp worker
	 * thread, not through mainHandler, and only after the whole body has been written. Network
	 * failures, non-2xx responses and write errors are only logged, and the callback is not called
	 * for them.
	 */
	public void downloadSubtitle(final Context context, String courseid, String subject, final FileCallback callback) {
		String urlStr = "https://portal.example/m3lk/subtitles/" + courseid + "/" + subject + ".srt";
		try {
			Request request = new Request.Builder().url(urlStr).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					String msg= e.getMessage();
					Log.e("subtitle",msg);
					e.printStackTrace();
				}

				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						BufferedSink sink = null;
						try {
							String localpath = "";
							//高于android10时使用应用专属目录
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
								localpath = context.getExternalFilesDir(null).getAbsolutePath() + "/app/subtitle";
							}else{
								localpath = Environment.getExternalStorageDirectory().getPath() + "/app/subtitle";
							}

							// The local name is the last segment of urlStr, so courseid only
							// selects the remote folder; for example courseid 12 and subject a
							// give the local file a.srt.
							File file = new File(localpath, urlStr.substring(urlStr.lastIndexOf("/") + 1));

							if (!file.exists())
								file.createNewFile();

							// writeAll drains the whole response source into the file. Closing
							// before onDownloaded flushes the data, so the callback sees a
							// complete file; the finally block closes the sink when an exception
							// skips this line.
							sink = Okio.buffer(Okio.sink(file));
							sink.writeAll(response.body().source());
							sink.close();
							callback.onDownloaded(file);
						} catch (Exception e) {
							e.printStackTrace();
							String msg= e.getMessage();
							Log.e("subtitle","download fail"+msg);
						} finally {
							if (sink != null) {
								sink.close();
							}
						}
					} else {
						response.close();
					}
				}

			});
		} catch (Exception e) {
			String msg= e.getMessage();
			Log.e("subtitle",msg);

		}
	}

	/**
	 * Like postForm, but interfaceAddr is used as a complete URL and an api_Sign field is added.
	 * api_Sign is the lowercase MD5 of the local date as yyyyMMdd, the last '/'-separated segment
	 * of the address and a fixed salt. Because of the date, the same call made after local
	 * midnight carries a different sign. A response counts as success only when its success field
	 * is true.
	 */
	public void postSigned(String interfaceAddr, Map<String, ? super String> params, ResultCallback callback) {
		try {
			params.put("app_Ver", AppUtils.getVersionName());
			// String.split drops trailing empty pieces, so an address ending in '/' still signs
			// with a real name; for example "a/b/" splits into ["a","b"] and b is used.
			String[] interfaceNameArray = interfaceAddr.split("[/]");
			String apiSign = new SimpleDateFormat("yyyyMMdd").format(new Date()) + interfaceNameArray[interfaceNameArray.length - 1] + "<SIGN_SALT>";
			params.put("api_Sign", AppUtils.md5Lower(apiSign));
			FormBody.Builder builder = new FormBody.Builder();
			for (String key : params.keySet()) {
				builder.add(key, String.valueOf(params.get(key)));
			}
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url(interfaceAddr).post(formBody).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, final IOException e) {
					Log.e("httpClient", interfaceAddr + "fail_1_" + e.getMessage());
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError("连接服务器失败,请检查网络连接 "+e.getMessage());
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						final String text = response.body().string();
						Log.e("httpClient", interfaceAddr + "_" + params.toString() + "_" + text);
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = JSON.parseObject(responseText);
									// getBoolean returns a Boolean object; when success is absent
									// it is null, unboxing throws, and the catch below reports a
									// parse error.
									if (jsonObject.getBoolean("success")) {
										if (callback != null) {
											callback.onSuccess(jsonObject);
										}
									} else {
										if (callback != null) {
											String message = jsonObject.getString("msg");
											// When an expert object carries RemindedMsg, it is
											// appended to msg after a space. The unknown-error
											// text is used only when nothing was appended and msg
											// is null or empty.
											if(jsonObject.getJSONObject("expert")!=null&&jsonObject.getJSONObject("expert").getString("RemindedMsg")!=null){
												message = message + " " + jsonObject.getJSONObject("expert").getString("RemindedMsg");
											}
											if(message==null||"".equals(message)){
												message="未知错误";
											}
											callback.onError(message);
										}
									}
								} catch (Exception e) {
									if (callback != null) {
										Log.e("httpClient", e.getMessage());
										callback.onError("数据解析错误,请检查网络连接" + e.getMessage());
									}
								}
							}
						});
					} else {
						Log.e("httpClient", "fail_2_" + response.message() + "_" + interfaceAddr + "_" + params.toString());
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("服务器连接失败,请检查网络连接");
								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			final String errorMsg = e.getMessage();
			Log.e("httpClient", "fail_3_" + errorMsg);
			if (callback != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.onError(errorMsg);
					}
				});
			}
		}
	}

	/**
	 * Adds Build.BRAND and Build.MODEL joined without a separator as summary, so a brand X and
	 * model Y give XY. The raw Map is modified in place before postForm also adds app_Ver.
	 */
	public void loginNew(Map params, ResultCallback callback) {
		params.put("summary", android.os.Build.BRAND + android.os.Build.MODEL);
		postForm("login_new.asp", params, callback);
	}

	/**
	 * With a null callback, postForm skips every result branch, so the outcome of the error report
	 * is never seen by the caller.
	 */
	public void reportError(Map params) {
		postForm("err_log.asp", params, null);
	}

	/**
	 * Same summary field as loginNew, posted to a different endpoint.
	 */
	public void loginOther(Map params, ResultCallback callback) {
		params.put("summary", android.os.Build.BRAND + android.os.Build.MODEL);
		postForm("login_other.asp", params, callback);
	}

	public void registerUser(Map params, ResultCallback callback) {
		postForm("reg_new.asp", params, callback);
	}

	public void updateUser(Map params, ResultCallback callback) {
		postForm("user.asp", params, callback);
	}

	
	/**
	 * SMS code helpers pass the caller's precomputed check value straight through verifyCode,
	 * whereas the e-mail helpers use requestVerifyCode, which computes check itself.
	 */
	public void sendRegisterSmsCode(String phone, String check, ResultCallback callback) {
		verifyCode("SendSmsCodeForRegister", check, phone, callback);
	}

	
	public void sendBindSmsCode(String phone, String check, ResultCallback callback) {
		verifyCode("sendSmsCodeForBundle", check, phone, callback);
	}

	
	public void sendPasswordSmsCode(String phone, String check, ResultCallback callback) {
		verifyCode("sendSmsCodeForGetPwd", check, phone, callback);
	}

	
	/**
	 * The e-mail address is sent as both the phone and the mail field by requestVerifyCode; scene
	 * only selects the endpoint.
	 */
	public void sendUnbindEmailCode(String mail, ResultCallback callback) {
		requestVerifyCode("sendEmailCodeForUnBundle", mail, callback);
	}

	public void sendBindEmailCode(String mail, ResultCallback callback) {
		requestVerifyCode("sendEmailCodeForBundleNew", mail, callback);
	}

	
	public void sendPasswordEmailCode(String mail, ResultCallback callback) {
		requestVerifyCode("sendEmailCodeForGetPwd", mail, callback);
	}

	public void sendDeleteAccountSmsCode(String phone, String check, ResultCallback callback) {
		verifyCode("SendSmsCodeForAccountDelete", check, phone, callback);
	}
	public void sendDeleteAccountEmailCode(String mail, ResultCallback callback) {
		requestVerifyCode("SendEmailCodeForAccountDelete", mail, callback);
	}

	/**
	 * Posts a multipart form to interfaceAddr with uid, vid, a sign field and one img[] part per
	 * entry in params.pic. Each part is sent as image/jpeg from picPath under the name picName.
	 * The sign is the lowercase MD5 of a fixed prefix, salt and the current local hour as
	 * yyyyMMddHH, so it changes every hour. Any parsed response goes to onSuccess without a status
	 * check. A non-2xx response reports an underscore plus the status code, for example _500.
	 */
	public void uploadImages(final String interfaceAddr, final JSONObject params, final ResultCallback callback) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		try {
			builder.addFormDataPart("uid", params.getString("uid"));
			builder.addFormDataPart("vid", params.getString("vid"));

			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
			String dateStr = dateFormat.format(new Date());
			String sign = AppUtils.md5Lower("UpLoadImageFromRemarkNew<SIGN_SALT>" + dateStr);
			builder.addFormDataPart("sign", sign);

			// Files are only referenced here; OkHttp reads them when the body is written, so an
			// unreadable picPath surfaces later through onFailure rather than in this loop.
			JSONArray array = params.getJSONArray("pic");
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				builder.addFormDataPart("img[]", jsonObject.getString("picName"),
						RequestBody.create(MediaType.parse("image/jpeg"), new File(jsonObject.getString("picPath"))));
			}

			MultipartBody multipartBody = builder.build();
			Request request = new Request.Builder().post(multipartBody).url(interfaceAddr).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, final IOException e) {
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(e.getMessage());
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					try{
						if (response != null && response.isSuccessful()) {
							String responseText = response.body().string();
							Log.e("httpClient", interfaceAddr + "_" + params.toString() + "_" + responseText);
							if (callback != null) {
								final String responseStr = responseText;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										JSONObject jsonObject;
										try {
											jsonObject = JSON.parseObject(responseStr);
										} catch (Exception e) {
											callback.onError("数据解析错误,请检查网络连接");
											return;
										}
										callback.onSuccess(jsonObject);
									}
								});
							}
						} else {
							if (callback != null) {
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											// Only the status code is read on the main thread; the
											// body of a failed response is never consumed.
											int code = response.code();
											String msgs = "_"+code;
											callback.onError(msgs);
										}
									});
								}
						}
					}catch (IOException e){
						e.printStackTrace();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError(e.getMessage());
								}
							});
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("applog ------>图片上传异常","" + e);
		}
	}

	/**
	 * Used by downloadSubtitle; onDownloaded receives the fully written .srt file and runs on an
	 * OkHttp worker thread.
	 */
	public interface FileCallback {
		public void onDownloaded(File file);
	}

	/**
	 * Sends a GET to interfaceAddr as a full URL; any body that parses goes to onSuccess with no
	 * status check. A non-2xx response reports an empty error text instead of the fixed messages
	 * used by the POST methods.
	 */
	public void getJson(final String interfaceAddr, final ResultCallback callback) {
		try {
			Request request = new Request.Builder().url(interfaceAddr).get().build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError("连接服务器失败,请检查网络连接");
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						String text=response.body().string();
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = JSON.parseObject(responseText);
									callback.onSuccess(jsonObject);
								} catch (Exception e) {
									if (callback != null) {
										callback.onError("数据解析错误,请检查网络连接");
									}
								}
							}
						});
					} else {
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("");
								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			final String message = e.getMessage();
			if (callback != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(message);
					}
				});
			}
		}

	}
	
	/**
	 * Every ResultCallback call in this class is posted through mainHandler. onSuccess receives
	 * the parsed response object; onError receives the server's msg, a fixed message or an
	 * exception message.
	 */
	public interface ResultCallback {
		public void onSuccess(JSONObject jsonObject);

		public void onError(String errorMsg);
	}
	
	
	//获取验证码
		public void requestVerifyCode(String scene, String mobile, final ResultCallback callback) {
			// Requests a code for scene from the VerifyCode endpoint. The same address is sent as
			// both phone and mail, with check set to the lowercase MD5 of address, app version and
			// a fixed salt; uid is added only while a user is signed in. Through parseOrEmpty, an
			// unparsable body becomes an empty object and takes the error path with the
			// unknown-error text.
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("ver",AppUtils.getVersionName());
			builder.add("phone", mobile);
			builder.add("check",AppUtils.md5Lower(mobile + AppUtils.getVersionName() + "<CHECK_SALT>"));
			builder.add("mail", mobile);
			if(AppUtils.getCurrentUser()!=null){
				builder.add("uid", AppUtils.getUserId());
			} 
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url("https://portal.example/login/api/VerifyCode/"+scene).post(formBody).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					final String message = e.getMessage();
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(message);
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						String text=response.body().string();
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonObject = parseOrEmpty(responseText);
								if (jsonObject.getBooleanValue("success")) {
									if (callback != null) {
										// getIntValue gives 0 both for a missing interval and for
										// an explicit 0; either case is replaced with 120 before
										// the callback reads it.
										if(jsonObject.getIntValue("interval")==0){
											jsonObject.put("interval", 120);
										}
										callback.onSuccess(jsonObject);
									}
								} else {
									if (callback != null) {
										String message = jsonObject.getString("msg");
										if(message==null||"".equals(message)){
											message="未知错误";
										}
										callback.onError(message);
									}
								}
							}
						});
					} else {
						response.close();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("服务器连接失败,请检查网络连接");
								}
							});
						}
					}
				}
			});
		}
		
		//以给定的校验值请求手机验证码
		public void verifyCode(String scene, String check, String phone, final ResultCallback callback) {
			// Same flow as requestVerifyCode, but only phone is sent, and check is used exactly as
			// the caller supplies it, so the caller must compute it.
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("ver",AppUtils.getVersionName());
			builder.add("phone", phone);
			builder.add("check", check);
			if (AppUtils.getCurrentUser()!=null) {
				builder.add("uid",AppUtils.getUserId());
			}
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url("https://portal.example/login/api/VerifyCode/"+scene).post(formBody).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					final String message = e.getMessage();
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(message);
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						String text=response.body().string();
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonObject = parseOrEmpty(responseText);
								if (jsonObject.getBooleanValue("success")) {
									if (callback != null) {
										if(jsonObject.getIntValue("interval")==0){
											jsonObject.put("interval", 120);
										}
										callback.onSuccess(jsonObject);
									}
								} else {
									if (callback != null) {
										String message = jsonObject.getString("msg");
										if(message==null||"".equals(message)){
											message="未知错误";
										}
										callback.onError(message);
									}
								}
							}
						});
					} else {
						response.close();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("服务器连接失败,请检查网络连接");
								}
							});
						}
					}
				}
			});
		}
		
		//验证手机/邮箱删除账号验证码
		public void verifyAccountDeleteCode(String scene, String mobile,String ip,String accountDeleteCode, final ResultCallback callback) {
			// Confirms an account-deletion code. The scene DeleteAccountBySmsCode sends the
			// address as phone, and any other scene sends it as mail, together with ip, code and
			// the same MD5 check as requestVerifyCode. No uid is sent, and a successful response
			// is passed through without an interval default.
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("ver",AppUtils.getVersionName());
			builder.add("check",AppUtils.md5Lower(mobile + AppUtils.getVersionName() + "<CHECK_SALT>"));
			if(scene.equals("DeleteAccountBySmsCode")){
				builder.add("phone", mobile);
			}else{
				builder.add("mail", mobile);
			}
			builder.add("ip", ip);
			builder.add("code", accountDeleteCode);
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url("https://portal.example/login/api/VerifyCode/"+scene).post(formBody).build();
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(Call call, IOException e) {
					final String message = e.getMessage();
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(message);
							}
						});
					}
				}

				public void onResponse(Call call, okhttp3.Response response) throws IOException {
					if (response.isSuccessful()) {
						String text=response.body().string();
						final String responseText = text;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonObject = parseOrEmpty(responseText);
								if (jsonObject.getBooleanValue("success")) {
									if (callback != null) {
										callback.onSuccess(jsonObject);
									}
								} else {
									if (callback != null) {
										String message = jsonObject.getString("msg");
										if(message==null||"".equals(message)){
											message="未知错误";
										}
										callback.onError(message);
									}
								}
							}
						});
					} else {
						response.close();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onError("服务器连接失败,请检查网络连接");
								}
							});
						}
					}
				}
			});
		}
		
}
