/*
 * Reads the installed package's version code and the default display's pixel width and height.
 * Each method stands alone and keeps no state. The size methods take an Activity because they go
 * through its window's WindowManager.
 */
package com.galmedex.mkl.tingshu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class AppUtil {
	/**
	 *获取当前应用程序的版本号
	 *@param context
	 *@return 返回应用程序版本号，获取失败时返回空串
	 */
	public static String getVersionCode(Context context) {
		// Stays empty when the package lookup throws NameNotFoundException, so callers must treat
		// "" as unknown rather than parse it as a number.
		String versionCode = "";
		try{
			//获取packagemanager实例
			PackageManager packageManager = context.getPackageManager();
			//获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(packInfo.versionCode);//序列号
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Fills a fresh DisplayMetrics on each call and returns its widthPixels; getHeight repeats
	 * this for heightPixels.
	 */
	public static int getWidth(Activity ctx){
    	// 使用 DisplayMetrics 类获取当前设备的显示信息  
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        // getWindow().getWindowManager()获取屏幕管理器，获取默认显示器，获取显示的度量信息  
        ctx.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
        // 返回屏幕宽度（像素）  
        return  displayMetrics.widthPixels;  
    }
    public static int getHeight(Activity ctx){
		// 使用 DisplayMetrics 类获取当前设备的显示信息  
	    DisplayMetrics displayMetrics = new DisplayMetrics();  
	    // getWindow().getWindowManager()获取屏幕管理器，获取默认显示器，获取显示的度量信息  
	    ctx.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
	    // 返回屏幕高度（像素）  
	    return  displayMetrics.heightPixels;  
	}
}
