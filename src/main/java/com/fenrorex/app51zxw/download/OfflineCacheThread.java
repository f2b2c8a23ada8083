/*
 * Decrypts a local encrypted video file on a background thread into the app-private file
 * cache.flv, then hands that file to the playback activity. run() clears any earlier cache.flv,
 * opens the source and output streams, and passes them to writeDecoded. writeDecoded reads a
 * 7-byte header, picks a key through FileDecodeSecretKey and lets FileDecodeHandle write the
 * decoded data. When the written file is non-empty, it posts message 1 carrying the file to the
 * activity's main handler.
 */
package com.fenrorex.app51zxw.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenrorex.app51zxw.android.activity.OfflineVideoPlaybackActivity;
import com.fenrorex.app51zxw.callback.StringCallback;
import com.fenrorex.app51zxw.model.decode.FileDecodeHandle;
import com.fenrorex.app51zxw.model.decode.FileDecodeSecretKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class OfflineCacheThread extends Thread {

	private String sourcePath;
	private Context context;
	private boolean running = false;
	private long offset = 0l;
	private int startOffset = 0;
	private File cacheFile;
	private OfflineVideoPlaybackActivity playbackActivity;

	public OfflineCacheThread(String sourcePath, Context context) {
		this.sourcePath = sourcePath;
		this.context = context;
		// The cast throws ClassCastException for any other Context, so this thread can only be
		// built from an OfflineVideoPlaybackActivity.
		playbackActivity = (OfflineVideoPlaybackActivity) context;
	}

	public void setResultListener(final StringCallback callback) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.onMessage(msg.obj.toString());
				}
			}
		};
	}

	@Override
	public void run() {
		FileOutputStream save = null;
		FileInputStream in = null;
		cacheFile = new File(context.getFilesDir().getAbsolutePath()
				+ File.separator + "cache.flv");
		// Deleting first makes each run start from an empty file, since the name cache.flv is
		// reused and VideoCacheThread writes to the same name.
		if (cacheFile.exists()) {
			context.deleteFile("cache.flv");
		}
		try {
			save = context.openFileOutput("cache.flv", Context.MODE_PRIVATE);
			File input = new File(sourcePath);
			in = new FileInputStream(input);
			// offset and startOffset are still 0 here, as nothing in this class assigns them.
			writeDecoded(in, save, this.offset,
					startOffset);
		} catch (Exception e) {
		} finally {
			closeQuietly(in);
			closeQuietly(save);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public void writeDecoded(InputStream networkStream, FileOutputStream save,
			long length, int startPosition) {
		try {
			BufferedInputStream bufferedInput = new BufferedInputStream(
					networkStream);
			BufferedOutputStream buffer = new BufferedOutputStream(save);
			// Seven bytes are read first; whether or not they match the encryption header, they
			// are still handed to exeDecode along with the rest of the stream.
			int head = 7;
			byte[] headBytes = new byte[head];
			@SuppressWarnings("resource")
			FileChannel fc = save.getChannel(); // 获得文件通道，用于接下来的写文件
			// 解码数据密钥
			FileDecodeSecretKey decodekey = FileDecodeSecretKey.getInstance();
			// 读取头部加密标识
			if (bufferedInput.read(headBytes) != -1) {
				if (!decodekey.CallEncodeHead(headBytes)) {
					// 无加密标识时使用默认密钥
					String aesKey = decodekey.getEnctype(101);
					if (aesKey != null) {
						FileDecodeHandle handle = new FileDecodeHandle();
						handle.exeDecode(null, this, aesKey, bufferedInput,
								buffer, fc, headBytes, 0);
					}
				} else {
					// 读取加密类型
					int enctype = bufferedInput.read();
					// If the type byte after the header is 0, nothing is decoded, cache.flv stays
					// empty and so no message is sent.
					if (enctype != 0) {
						String aesKey = decodekey.getEnctype(102);
						FileDecodeHandle handle = new FileDecodeHandle();
						handle.exeDecode(null, this, aesKey, bufferedInput,
								buffer, fc, headBytes, enctype);
					}
				}
			}
			buffer.flush();
			// The length is checked after the flush so that buffered bytes are counted; an empty
			// result is never reported.
			if (cacheFile.length() > 0) {
				// what=1 and obj=the absolute file reach the activity's main handler on that
				// handler's own thread.
				Message msg = playbackActivity.getMainHandler().obtainMessage(
						1, cacheFile.getAbsoluteFile());
				playbackActivity.getMainHandler().sendMessage(msg);
			}
			bufferedInput.close();
			buffer.close();
		} catch (Exception e) {

		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
