/*
 * Fetches a video's play address from the server, downloads the video from a byte offset and
 * decrypts it into the app-private file cache.flv. run() first sends 4097 to the caller's handler,
 * then calls requestPlayUrl. That method posts a signed form request, and through handleResponse
 * it stores a verified address in the static videoUrl; without that address run stops. run then
 * sends a ranged GET, reports the content length to the ProgressCallback and streams the body
 * through writeDecoded. The client, request, response, address and handler are static, so they are
 * shared by every instance and replaced by each new one; closeStreams closes the streams that
 * writeDecoded opened.
 */
package com.fenrorex.app51zxw.download;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.model.decode.FileDecodeHandle;
import com.fenrorex.app51zxw.model.decode.FileDecodeSecretKey;
import com.fenrorex.app51zxw.net.ApiClient;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class VideoCacheThread extends Thread {

	private String requestUrl;
	private int startPosition = 0;
	private Context context;
	private ProgressCallback callback;
	private boolean running = false;
	private long length = 0;
	/**
	 * Set only by handleResponse once the checkcode matches; run clears it to null first, so a
	 * failed lookup stops the download.
	 */
	public static String videoUrl;
	public static long totalBytes;
	public static HttpResponse httpResponse;
	public static HttpGet httpGet;
	public static DefaultHttpClient httpClient;
	private InputStream networkStream;
	private BufferedInputStream bufferedInput;
	/**
	 * Static, so each constructor call replaces it and all instances post to the handler given
	 * last.
	 */
	static Handler handler;

	private ArticleEntity videoInfo;
	private User currentUser;
	private User initialUser;

	public VideoCacheThread(String url, int _startPosition, Context context,
			boolean flag, ArticleEntity video, Handler handler, User curuser) {
		this.requestUrl = url;
		this.context = context;
		// The Context must implement ProgressCallback or this cast throws ClassCastException.
		this.callback = (ProgressCallback) context;
		ReentrantLock lock = new ReentrantLock();
		this.startPosition = _startPosition;
		this.videoInfo = video;
		VideoCacheThread.handler = handler;
		this.initialUser = curuser;
	}

	// 获取播放地址
	private void requestPlayUrl() {
		// A null user becomes a new User with a null id, which is then sent as userId "0".
		if (initialUser == null) {
			currentUser = new User();
			currentUser.setUserId(null);
		} else {
			currentUser = initialUser;
		}

		// 从服务器拉取视频地址
		if (AppUtils.isNetworkConnected(context)) {
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();

			String userId = currentUser.getUserId();
			if (userId == null || "".equals(userId)) {
				userId = "0";
			}
			// itemId is taken from getAuthor, netId from getRank and itemFz from getSummary, as
			// they stand.
			httpParams.add(new BasicNameValuePair("itemId", videoInfo
					.getAuthor())); // 资源id
			httpParams.add(new BasicNameValuePair("netId", "" + videoInfo
					.getRank()));
			httpParams.add(new BasicNameValuePair("userId", userId)); // 用户id
			httpParams.add(new BasicNameValuePair("reType", "0"));
			httpParams.add(new BasicNameValuePair("itemFz", videoInfo
					.getSummary()));

			// 计算签名
			String checkCode = AppUtils.md5Lower(userId + videoInfo.getAuthor()
					+ AppUtils.getVersionName() + AppUtils.getFixedToken())
					.toUpperCase();
			// um carries the current user's getUserPw value.
			httpParams.add(new BasicNameValuePair("um", currentUser
					.getUserPw()));
			// checkcode is the upper-cased MD5 of userId, item id, version name and fixed token,
			// joined in that order.
			httpParams.add(new BasicNameValuePair("checkcode", checkCode));
			// appTPW is only added for a logged-in user, meaning any id other than "0".
			if (!userId.equals("0")) {
				String tpw = AppUtils.getAppTpw();
				httpParams.add(new BasicNameValuePair("appTPW", tpw));
			}
			Log.e("decode", requestUrl);
			// postForm runs synchronously on this thread, and handleResponse parses the string it
			// returns.
			String result = ApiClient.postForm(requestUrl, httpParams);
			handleResponse(result);
		} else {
			// Without a network, message 5 is sent and videoUrl stays null, so run returns early.
			handler.sendEmptyMessage(5);
		}
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(4097);
		videoUrl = null;
		requestPlayUrl();
		if (videoUrl == null) {
			return;
		}
		File file = null;
		FileOutputStream save = null;
		DefaultHttpClient client = null;

		file = new File(context.getFilesDir().getAbsolutePath()
				+ File.separator + "cache.flv");
		if (file.exists()) {
			context.deleteFile("cache.flv");
		}
		try {
			save = context.openFileOutput("cache.flv", Context.MODE_PRIVATE);
			httpGet = new HttpGet(ServerRoute.route(videoUrl));
			// The Range header asks for everything from startPosition on; for example, 1048576
			// gives "bytes=1048576-". A partial body comes back as 206 and a whole one as 200, and
			// both are accepted below.
			httpGet.setHeader("Range", "bytes=" + startPosition + "-");

			// 连接超时设置
			client = new DefaultHttpClient();
			httpClient = client;
			// Read timeout 20000 ms, connect timeout 3000 ms.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);

			httpResponse = httpClient.execute(httpGet);
			// 4098 is sent as soon as any response arrives, before its status is checked.
			handler.sendEmptyMessage(4098);
			if (httpResponse.getStatusLine().getStatusCode() == 200
					|| httpResponse.getStatusLine().getStatusCode() == 206) {
				HttpEntity entity = httpResponse.getEntity();
				networkStream = entity.getContent();
				length = entity.getContentLength();
				// getContentLength is -1 when unknown and 0 for an empty body; both skip decoding.
				// onSize gets length minus one, so 5000 bytes reports 4999, the last byte index.
				if (length > 0) {
					callback.onSize(length - 1);
					writeDecoded(networkStream, save, length, startPosition);
				}
				networkStream.close();
			} else {
				Log.e("http",
						"-----exception------"
								+ httpResponse.getStatusLine().getStatusCode());
				callback.onSize(0);
				// The -101 message and the toast are posted to the main looper because toasts must
				// be shown on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(-101);
						ToastUtils.show(context,"网络异常，试试点击视频右上角“线路”切换网络线路");
					}
				});

			}
		} catch (IllegalArgumentException e) {
			Log.e("http", "-----exception------" + e.getMessage());
			callback.onSize(0);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(-101);
					ToastUtils.show(context,"网络异常，试试点击视频右上角“线路”切换网络线路");
				}
			});
		} catch (IOException e) {
			Log.e("http", "-----exception------" + e.getMessage());
			callback.onSize(0);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(-101);
					ToastUtils.show(context,"网络异常，试试点击视频右上角“线路”切换网络线路");
				}
			});
		}catch(Exception e){
			// Other exceptions are only logged; onSize(0) and the -101 message are not sent.
			Log.e("http", "-----exception------" + e.getMessage());
		} finally {
			if (save != null) {
				try {
					save.close();
				} catch (IOException e) {
				}
			}
			// Shutting down the connection manager releases the connection whether or not the body
			// was fully read.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/***
	 * 读取加密头并将解密后的数据写入缓存文件
	 * 
	 * @param networkStream
	 * @param save
	 * @param length
	 * @param startPosition
	 */
	public void writeDecoded(InputStream networkStream, FileOutputStream save,
			long length, int startPosition) {
		try {
			FileDecodeSecretKey decodekey;
			bufferedInput = new BufferedInputStream(networkStream);
			BufferedOutputStream buffer = new BufferedOutputStream(save);
			int head = 7;
			byte[] headBytes = new byte[head];
			FileChannel fc = save.getChannel(); // 获得文件通道，用于接下来的写文件
			// force writes any pending content to storage, and position(0) sets the channel to the
			// file start before the decoder uses it.
			fc.force(true);
			fc.position(0);
			decodekey = FileDecodeSecretKey.getInstance();
			// 读取头部加密标识
			if (bufferedInput.read(headBytes) != -1) {
				if (!decodekey.CallEncodeHead(headBytes)) {
					// 无加密标识时使用默认密钥
					String aesKey = decodekey.getEnctype(101);
					if (aesKey != null) {
						FileDecodeHandle handle = new FileDecodeHandle();
						// This thread is passed as the first argument and null as the second, the
						// reverse of OfflineCacheThread's call.
						handle.exeDecode(this, null, aesKey,
								bufferedInput, buffer, fc, headBytes, 0);
					}
				} else {
					// 读取加密类型
					int enctype = bufferedInput.read();
					// 对应加密类型的密钥
					if (enctype != 0) {
						// The key is looked up by the type byte read just after the header.
						String aesKey = decodekey.getEnctype(enctype);
						FileDecodeHandle handle = new FileDecodeHandle();
						handle.exeDecode(this, null, aesKey,
								bufferedInput, buffer, fc, headBytes, enctype);
					}
				}
			}
			buffer.flush();
			bufferedInput.close();
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void closeStreams() {
		// Streams are closed only when the interrupt flag is clear. Any exception is swallowed,
		// including the NullPointerException raised if writeDecoded has not yet created
		// bufferedInput.
		if (!this.isInterrupted()) {
			if (!this.isInterrupted()) {
				try {
					bufferedInput.close();
					networkStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void handleResponse(String result) {
		// A succeed status other than "1", or any parse error, shows the same server-error toast
		// and leaves videoUrl null.
		try {
			// 1、判断是否有数据
			if (!"1".equals(JsonUtils.getSucceedStatus(result))) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
					}
				});
			} else {
				// 0：正常播放，2：账号在其他设备登录
				String playFlag = JsonUtils.getDataString(result, "type");
				// Only type "0" and type "2" are handled; any other value does nothing, so
				// videoUrl stays null and run returns.
				if ("0".equals(playFlag)) {
					result = JsonUtils.getDataString(result, "video");
					JSONObject video = new JSONObject(result);
					// 2、根据接口返回的数据验证地址可靠性
					String checkCode = video.getString("checkcode")
							.toUpperCase();
					String userid = currentUser.getUserId();
					if (userid == null || "".equals(userid))
						userid = "0";
					// The address is accepted only when the upper-cased MD5 of user id, video URL
					// and a fixed suffix equals the server's checkcode. Upper-casing both sides
					// makes the comparison ignore case.
					String code = AppUtils.md5Lower(
							userid + video.getString("videoUrl") + "YOUR_CHECKCODE_SALT")
							.toUpperCase();
					if (!code.equals(checkCode)) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
									}
								});
					} else {
						// 3、缓存地址
						ArticleEntity model = new ArticleEntity();
						model.setVideoUrl(video.getString("videoUrl"));
						Log.e("http", video.getString("videoUrl"));
						model.setVideoTitle(video.getString("videoTitle"));
						model.setAutoplay(video.getString("videoAutoplay"));
						model.setVideoLine(video.getInt("videoLine"));

						// Setting the static videoUrl is what lets run continue to the download.
						videoUrl = model.getVideoUrl();
						callback.onProgress(model.getRank());
					}
				} else if ("2".equals(playFlag)) {
					// The saved user is cleared and onCancel2 is called; the return leaves
					// videoUrl null, so run stops.
					AppUtils.saveCurrentUser(null);
					// 直接返回
					callback.onCancel2();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							com.hjq.toast.ToastUtils.show("       当前账号已经在其他设备登录，需重新登录       ");
						}
					});
					return;
				}
			}

		} catch (Exception e) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
				}
			});
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
