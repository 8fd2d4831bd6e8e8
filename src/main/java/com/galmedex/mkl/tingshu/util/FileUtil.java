/*
 * Deletes and inspects files on disk, mainly the picture cache at MyApplication.TAG/piccache under
 * external storage, and splits path strings.
 */
package com.galmedex.mkl.tingshu.util;

import android.os.Environment;
import android.util.Log;

import com.galmedex.mkl.tingshu.base.MyApplication;

import java.io.File;

public class FileUtil {
	
	/**
	 *@Description : 清理图片缓存
	 */
	public static void clearCache() {
		File appSdCardDir = new File(Environment.getExternalStorageDirectory(), MyApplication.TAG + File.separator + "piccache");
		deleteFile(appSdCardDir);
	}

	/**
	 *@Description 递归，删除指定文件或文件夹及子目录下文件
	 */
	public static void deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory; a missing
		// file is left alone.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// listFiles() returns null when the folder cannot be read; its children are then left.
				File childDir[] = file.listFiles();
				for (int i = 0; childDir != null && i < childDir.length; i++) {
					deleteFile(childDir[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 *@Description 获取文件夹下直接子项的个数，不是文件夹时返回0
	 */
	public static int getFileSize(File file) {
		int fileSize = 0;
		if (file.isDirectory()) {
			
			/* 直接罗列文件夹下所有文件 */
			File files[] = file.listFiles();
			fileSize = files == null ? 0 : files.length;
		} else if (file.isFile()) {
			return fileSize;
		}
		return fileSize;
	}
	public static File getFile(String path){
		File f = null;
		f = new File(path);
		// Returns the File only for an existing regular file; directories and missing paths give
		// null.
		if(f.isFile()){
			Log.i(MyApplication.TAG,"getFile return file");
			return f;
		}else{
			Log.i(MyApplication.TAG,"getFile return null");
			return null;
		}
	}
	/**
	 * 获取文件路径
	 * @param path
	 * @return
	 */
	public static String getFilePath(String path){
		if(path==null){
			return new String();
		}else{
			// Drops the first four characters, so "abcd/x.mp3" gives "/x.mp3"; a string shorter
			// than four throws StringIndexOutOfBoundsException.
			return path.substring(4);
		}
	}
	/**
	 * 获取文件名
	 * @param path
	 * @return
	 */
	public static String getFileName(String path){
		if(path==null){
			return new String("nothing");
		}else{
			// With no slash, lastIndexOf gives -1, so the whole string is returned; "a/b/c.mp3"
			// gives "c.mp3".
			return path.substring(path.lastIndexOf("/")+1);
		}
	}
}
