/*
 * Resolves the app's storage folders for offline plugin files and migrates download records kept
 * in SqliteStore. getOfflineDirectory reads the offlineDefaultLocation preference and chooses the
 * primary or secondary external files directory; the secondary choice falls back to getPluginsDir
 * when that volume is absent, and getPluginFile joins a file name onto the result.
 * cleanDownloadCache moves completed and partial downloads into one temp folder under MD5-derived
 * names and rewrites their filePath rows. It then empties another package's folder under
 * Android/data with deleteRecursively.
 */
package com.fenrorex.app51zxw.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.android.app.App;

import java.io.File;

public class FileStorage {
	private static FileStorage instance;

	private FileStorage() {
		
		String storageRoot = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(App.getInstance().getExternalFilesDir(null)!=null){
				storageRoot = App.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp" + File.separator;
			}
		} else {
		    storageRoot=File.separator + "data" + File.separator + "data" + File.separator + "com.fenrorex.app51zxw" + File.separator;
		}
		if(storageRoot!=null){
			String imagesDirectory = storageRoot + "images" + File.separator;
			String jsonDirectory = storageRoot + "json" + File.separator;
			String tempDirectory = storageRoot + "temp" + File.separator;
		}
		
	}

	public static FileStorage getInstance() {
		if (instance == null) {
			instance = new FileStorage();
		}
		return instance;
	}

	public static void cleanDownloadCache() {
		// 将完成下载的文件保存到缓存文件夹
		SqliteStore sqliteStore = new SqliteStore(App.getInstance());
		sqliteStore.open();
		Cursor completeCursor = sqliteStore.queryAll("complete_download_msg");
		
		// The path ends with a separator, so hashed names are appended directly; mkdirs creates
		// both temp levels when they are missing.
		String offlineDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.fenrorex.app51zxw/files/temp"
				+ File.separator + "temp" + File.separator;
		File directory = new File(offlineDirectory);
		if (!directory.exists()){
    		directory.mkdirs();
    	}
		// Completed rows: a file that still exists is renamed into offlineDirectory, and filePath
		// is set to the folder only, so the full path is that folder plus the hash. Rows whose
		// file is gone are left unchanged.
		while (completeCursor.moveToNext()) {
			String id = completeCursor.getString(completeCursor.getColumnIndex("_id"));
			String nativeFileName = completeCursor.getString(completeCursor.getColumnIndex("nativeFileName"));
			String filePath = completeCursor.getString(completeCursor.getColumnIndex("filePath"));
			File downloadFile = new File(filePath);
			if(downloadFile.exists()){
				// The new name is the uppercase MD5 of nativeFileName plus the Android ID. Both
				// tables use this scheme, so a file gets the same name whichever table listed it.
				String tempFileName = AppUtils.md5Upper(nativeFileName + AppUtils.getAndroidId(App.getInstance()));
				File descFile = new File(offlineDirectory + tempFileName);
				downloadFile.renameTo(descFile);
				ContentValues values = new ContentValues();
				values.put("filePath", offlineDirectory);
				sqliteStore.updateWhere("complete_download_msg", values, "_id", new String[] { id });
			}
			
		}
		completeCursor.close();
		// 将正在下载文件保存到正在下载后文件夹
		Cursor beingCursor = sqliteStore.queryAll("being_download_msg");
		while(beingCursor.moveToNext()){
			String id = beingCursor.getString(beingCursor.getColumnIndex("_id"));
			int currentProgress = beingCursor.getInt(beingCursor.getColumnIndex("currentProgress"));
			String filePath = beingCursor.getString(beingCursor.getColumnIndex("filePath"));
			String nativeFileName = beingCursor.getString(beingCursor.getColumnIndex("nativeFileName"));
			ContentValues values = new ContentValues();
			// filePath starts out empty and is set to the new folder only when a partial file with
			// progress above 0 exists and is moved. Rows with no progress, or with a missing file,
			// end with an empty path.
			values.put("filePath", "");
			if(currentProgress > 0){
				File oldFile = new File(filePath);
				if(oldFile.exists()){
					String tempFileName = AppUtils.md5Upper(nativeFileName + AppUtils.getAndroidId(App.getInstance()));
					File newFile = new File(offlineDirectory + File.separator + tempFileName);
					oldFile.renameTo(newFile);
					values.put("filePath", offlineDirectory);
				}
			}else{
				File oldFile = new File(filePath);
				// A row with zero progress has its file deleted rather than moved.
				oldFile.delete();
			}
			sqliteStore.updateWhere("being_download_msg", values, "_id", new String[] { id });
		}
		beingCursor.close();

		// 清空旧文件夹里的数据
		String oldOfflineDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator
				+ "data" + File.separator + "com.fzs.android";
		File oldDirectoryFile = new File(oldOfflineDirectory);
		deleteRecursively(oldDirectoryFile);
	}

	public String getOfflineDirectory(){
		// A value of 0, which is also the default when the key is unset, selects primary storage;
		// any other value selects the secondary directory.
		if(PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt("offlineDefaultLocation", 0)==0){
			return getPluginsDir();
		}else{
			return getSecondaryPluginsDir();
		}
	}
	
	@SuppressLint("NewApi")
	public String getPluginsDir(){
		// Index 0 of getExternalFilesDirs is primary external storage and may be null while that
		// storage is unavailable; the else branch then builds a path by hand. The NewApi lint
		// check is suppressed because the call is guarded by the KITKAT test.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && App.getInstance().getExternalFilesDirs(null)[0]!=null){
			return App.getInstance().getExternalFilesDirs(null)[0].getAbsolutePath() + File.separator + "plugins" + File.separator + "files" + File.separator;
		}else{
			String storageRoot = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				storageRoot = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data"
						+ File.separator + "com.fenrorex.app51zxw" + File.separator + "plugins" + File.separator;
			} else {
				storageRoot = File.separator + "data" + File.separator + "data" + File.separator + "com.fenrorex.app51zxw" + File.separator;
			}
			// In the mounted fallback, storageRoot already ends in plugins/, so the result is
			// .../com.fenrorex.app51zxw/plugins/plugins/files/.
			return storageRoot + "plugins" + File.separator + "files" + File.separator;
		}
	}
	
	@SuppressLint("NewApi")
	public String getSecondaryPluginsDir(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			File[] files = App.getInstance().getExternalFilesDirs(null);
			// Index 1 exists only when a second external volume is present, and it is null while
			// that volume is unavailable; both cases, and pre-KITKAT devices, fall back to the
			// primary directory.
			if(files.length>1){							
				File secondaryDir = files[1];
				if(secondaryDir!=null){
					return secondaryDir.getAbsolutePath() + File.separator + "plugins" + File.separator + "files" + File.separator;
				}else{
					return getPluginsDir();
				}
			}else{
				return getPluginsDir();
			}
		}else{
			return getPluginsDir();
		}
	}
	
	/**
	 * context is not used; the folder is re-read from the preference on every call, so changing
	 * offlineDefaultLocation changes where later names resolve.
	 */
	public File getPluginFile(Context context, String fileName) {
		String pluginsDir = getInstance().getOfflineDirectory();
		return new File(pluginsDir, fileName);
	}
	
	/**
	 * Works depth-first: children are removed before their directory, because File.delete fails on
	 * a non-empty directory. A path that is neither a file nor a directory, such as one that does
	 * not exist, is ignored, and a null from listFiles is treated like an empty listing.
	 */
	public static void deleteRecursively (File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) { // 空目录
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
				file.delete();
			}
		}
	}
}
