/*
 * Static helpers for an Android SDK. They cover image loading and JPEG compression to byte
 * targets, device identity and hardware lookups, network and storage queries, signing-certificate
 * fingerprints, loading resources from an APK, and size and date formatting. Most methods stand
 * alone, but a few form chains: getBitmapFromUri resolves a path with getAbsoluteImagePath and
 * then scales it with getimage, getMarketDeviceID falls back through getIMEI, getMAC and getIMSI,
 * and getDeviceInfo builds its array from getNumCores, getCpuFreq and getRAM and caches it in
 * preferences. The only mutable static state is sStatFs, which both free-space methods reuse. Many
 * methods log exceptions and return a fallback such as null, "", 0 or -1, so callers must check
 * results.
 */
package com.priravan.usercenter.single.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

public class SysUtils {
	
	public static final String TAG = "SysUtils";
	/**
	 * Values returned by getNetType; 0 means there is no available network or its type is neither
	 * mobile nor Wi-Fi.
	 */
	public static final int NET_TYPE_MOBILE = 1;
	public static final int NET_TYPE_WIFI = 2;
	public static final int ANDROID_SDK_7 = 23;
	/**
	 * Results of getNetOP, chosen from the IMSI prefix; MOB_TYPE_NULL covers an empty IMSI and any
	 * unmatched prefix.
	 */
	public static final int MOB_TYPE_NULL = 0;
	public static final int MOB_TYPE_YIDONG = 1;
	public static final int MOB_TYPE_LIANTONG = 2;
	public static final int MOB_TYPE_DIANXIN = 3;
	/**
	 * Single-bit flags (1, 2, 4, 8), so several ABIs can be combined into one int with bitwise OR.
	 */
	public static final int ABI_ARMEABI = 0x1 << 0;
	public static final int ABI_ARMEABI_V7A = 0x1 << 1;
	public static final int ABI_X86 = 0x1 << 2;
	public static final int ABI_MIPS = 0x1 << 3;
	/**
	 * Read by getCpuFreq, which returns its first line unchanged; only KERNEL_PATH gets its line
	 * split by readKernelInfo.
	 */
	private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String KERNEL_PATH = "/proc/version";
	/**
	 * Preference key under which getDeviceInfo caches its JSON array as a string.
	 */
	private static final String KEY_DEVICEINFO = "key_deviceinfo";
	private static final String STR_ABI_ARMEABI = "armeabi";
	private static final String STR_ABI_MIPS = "mips";
	private static final String STR_ABI_X86 = "x86";
	private static final String STR_ABI_ARMEABI_V7A = "armeabi-v7a";
	private static final String KEY_PROP_ABI = "ro.product.cpu.abi";
	private static final String KEY_PROP_ABI2 = "ro.product.cpu.abi2";
	/**
	 * Byte targets for re-encoded JPEGs: getimage aims for 524288 bytes and getSmallImage for
	 * 16384 bytes.
	 */
	private static final float UPLOAD_PHOTO_SIZE = 512.0f * 1024.0f;
	private static final float UPLOAD_PHOTO_SIZE_MIN = 16.0f * 1024.0f;
	/**
	 * SharedPreferences file in which getIMEI persists its fallback device id.
	 */
	public static final String PREFS_NAME = "login_info";
	
	private static final int PAYVERSIONCODE = 4000;

	/**
	 * Shared by getExternalSpace and getAvailableSpace: the first call creates it, and every later
	 * call restats it onto its own path before reading.
	 */
	private static StatFs sStatFs = null;

    
    /**
     * Resolves a content Uri to a file path through the activity's managed query, reading the DATA
     * column of the first row. Returns null when the activity is null or finishing, or when any
     * step throws, for example on a null cursor or an empty result.
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri)
            {
    	String imagePath=null;
        
    	if(context!=null && !context.isFinishing())
    	{
    		try {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.managedQuery(uri, proj, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
    		}catch (Exception e) {
    			LogUtils.e(e);
			}
    	}
        return imagePath;
    }
    
    /**
     * Decodes an image file scaled toward screen size, then re-encodes it as JPEG under
     * UPLOAD_PHOTO_SIZE. The first decode uses inJustDecodeBounds and only fills outWidth and
     * outHeight. The sample size is the larger of the integer width and height ratios: a 2160x3840
     * image on a 1080x1920 screen gives ratios 2 and 2, so inSampleSize is 2. Ratios below 1 keep
     * the value 1.
     */
    public static Bitmap getimage(Context context,String srcPath)
    {
        
    	BitmapFactory.Options opt = new BitmapFactory.Options();

    	opt.inJustDecodeBounds = true;

    	Bitmap bitmap = null;

    	bitmap = BitmapFactory.decodeFile(srcPath, opt);

    	int imageWidth = opt.outWidth;

    	int imageHeight = opt.outHeight;

    	int screenWidth = getScreenWidth(context);

    	int screenHeight =getScreenHeight(context);    	
    	
    	int Ratio = 1;

    	int widthRatio = imageWidth / screenWidth;

    	int HeightRatio = imageHeight / screenHeight;

    	if (widthRatio >= HeightRatio && widthRatio >= 1)

    	{

    		Ratio = widthRatio;

    	}

    	else if (widthRatio < HeightRatio && HeightRatio >= 1)

    	{

    		Ratio = HeightRatio;

    	}

    	opt.inSampleSize = Ratio;

		opt.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(srcPath, opt);
		// A failed decode, such as a missing file, ends here with null.
		if (bitmap == null) {
			return null;
		}
		
		 ByteArrayOutputStream bos =  new ByteArrayOutputStream();
		 
		 // A first pass at quality 100 measures the full-quality size, which decides whether any
		 // re-encoding is needed.
		 bitmap.compress(CompressFormat.JPEG, 100, bos); 

		 int length = bos.toByteArray().length;
		 
		 if (length > UPLOAD_PHOTO_SIZE) {
	            // The starting quality scales with how far the image is over target, minus one.
	            // For 1048576 bytes, (524288 / 1048576) * 100 - 1 = 49, and each retry then lowers
	            // it by 5 (44, 39, ...).
	            int option = (int) ((UPLOAD_PHOTO_SIZE / length) * 100) - 1;
	           
	           while(length > UPLOAD_PHOTO_SIZE){
	        	   // Once the quality falls below 0, the loop gives up and returns the bitmap
	        	   // decoded from the file, not any re-encoded version.
	        	   if(option < 0){
	        		   return bitmap;
	        	   }else{
	        		   bos.reset();
	        		   bitmap.compress(CompressFormat.JPEG, option, bos);
	        		   length = bos.toByteArray().length;
	        		   option = option - 5;
	        	   }
	           }
	           // The returned bitmap is decoded from the last compressed bytes, so it carries that
	           // JPEG quality loss.
	           ByteArrayInputStream isBm = new ByteArrayInputStream(
	                    bos.toByteArray());
	            bitmap = BitmapFactory.decodeStream(isBm, null, null);
	        }
		
		return  bitmap ;    	
    }
    
    
    /**
     * True when the SDK level is above minVersion, or equals it and minVerName is either empty or
     * sorts at or before Build.VERSION.RELEASE. The name check is a plain string comparison: with
     * minVersion 23 and minVerName "6.0.1" on release "6.0", compareTo is positive and the result
     * is false.
     */
    public static boolean isFirmwareSupported(int minVersion, String minVerName) {
        return Build.VERSION.SDK_INT >= minVersion &&
                (Build.VERSION.SDK_INT != minVersion || StringUtils.isEmpty(minVerName) || minVerName.compareTo(Build.VERSION.RELEASE) <= 0);
    }
    
    /**
     * Reads a system property through the hidden android.os.SystemProperties.get method by
     * reflection. Any failure is logged and yields null; otherwise the result is the value get
     * returns, converted with toString.
     */
    public static final String getSystemProperty(String key) {
        String pValue = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            pValue = m.invoke(null, key).toString();
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, e);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return pValue;
    }
    
    /** 
	 * 从文件路径读取图片，按宽度缩放并压缩到较小尺寸
	 *  
	 * @param context 
	 * @param srcPath 
	 * @return 
	 */  
	public static Bitmap getSmallImage(Context context, String srcPath) {
		
		// Follows the same decode-then-compress scheme as getimage, but samples against a fixed
		// 81dp width and compresses toward UPLOAD_PHOTO_SIZE_MIN. Unlike getimage, it catches
		// errors including OutOfMemoryError and returns whichever bitmap was last assigned.
		final BitmapFactory.Options opt = new Options();
		opt.inJustDecodeBounds = true;
		Bitmap bitmap = null;

		opt.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeFile(srcPath, opt);

		// 压缩图片
		int imageWidth = opt.outWidth;

		int widthRatio = 1;

		// The ratio is integer division of the width by the 81dp pixel size. A 1000px-wide image
		// at density 2.0 gives 81dp = 162px and 1000 / 162 = 6. Images no wider than that keep
		// ratio 1.
		if (opt.outWidth > dip2px(context, 81)) {

			widthRatio = (int) (imageWidth / dip2px(context, 81) * 1.0);

		}

		opt.inSampleSize = widthRatio;

		opt.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, opt);
			
			 ByteArrayOutputStream bos =  new ByteArrayOutputStream();
			 
			 bitmap.compress(CompressFormat.JPEG, 100, bos); 

			 int length = bos.toByteArray().length;
			 if (length > UPLOAD_PHOTO_SIZE_MIN) {
		            // The starting quality uses getimage's formula with the 16384-byte target: a
		            // 65536-byte image starts at 24 and then steps down by 5.
		            int option = (int) ((UPLOAD_PHOTO_SIZE_MIN / length) * 100) - 1;
		           while(length > UPLOAD_PHOTO_SIZE_MIN){
		        	   if(option < 0){
		        		   return bitmap;
		        	   }else{
		        		   bos.reset();
		        		   bitmap.compress(CompressFormat.JPEG, option, bos);
		        		   length = bos.toByteArray().length;
		        		   option = option - 5;
		        	   }
		           }
		           ByteArrayInputStream isBm = new ByteArrayInputStream(
		                    bos.toByteArray());
		            bitmap = BitmapFactory.decodeStream(isBm, null, null);
		        }
		} catch (OutOfMemoryError oom) {
			LogUtils.e(oom);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
		return bitmap;

	}
	
    /**
     * Chains getAbsoluteImagePath and getimage; a null path from the first step is passed to
     * getimage unchanged.
     */
    public static Bitmap getBitmapFromUri(Activity context, Uri uri){
    	
    	Bitmap bitmap=null;
    	
    	if(context!=null && !context.isFinishing())
    	{
    		String path = getAbsoluteImagePath(context, uri);
            
            bitmap = getimage(context, path);

            // 得到bitmap对象
    	}
        return bitmap;
    }
    
    /**
     * Looks up the MediaStore image row whose DATA column equals the Uri-decoded path and builds a
     * content Uri from its _ID. Returns null for a null path, no match, or a failed query.
     */
    public static Uri FilePathToUri(Context cx,String filePath){
    	
    	if(filePath!=null)
    	{
    		
    		String s = Uri.decode(filePath);
    		
    		int Ringtoneid = 0;

            ContentResolver cr = cx.getContentResolver();

            StringBuilder buff = new StringBuilder();

            // Builds the selection "(_data=?)" with a bind argument, so the path is passed as a
            // query parameter rather than pasted into the selection text.
            buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")

            .append("?").append(")");

            Cursor cur = null ;
            
            try {
				
            	cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

						new String[] { MediaStore.Images.ImageColumns._ID },

						buff.toString(), new String[] { s },

						null);

				cur.moveToFirst();

				// When several rows match, each pass overwrites the id, so the id of the last row
				// wins.
				while (!cur.isAfterLast()) {

					Ringtoneid = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);

					Ringtoneid = cur.getInt(Ringtoneid); 

					cur.moveToNext();

				}
			} catch (Exception e) {

				LogUtils.e(e);
			}
            finally
            {
            	if(cur!=null)
            	{
            		cur.close();
            	}
            }
    
		// An id of 0 means "not found": the variable starts at 0 and keeps it when no row matched
		// or the query threw.
		if (Ringtoneid != 0) {
			
			Uri uritemp =
			
			Uri.parse("content://media/external/images/media/" + Ringtoneid);
			
			LogUtils.d("query media contentPrivoider uri is " + uritemp);
			
			if(uritemp!=null)
			{
				
				return uritemp;
				
			}

		}
		
    	}
    	
		return null;
    } 
    
    /**
     * True when at least one activity can handle the intent as a default-category match, so
     * callers can test before starting it.
     */
    public static boolean isIntentAvailable(Context cx,Intent intent)
    {
        final PackageManager packageManager = cx.getPackageManager();
        List<ResolveInfo> list =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    } 

    /**
     * Defaults isHasZect to false and isHasDecimal to true.
     */
    public static String formatFileSize(long len) {
    	return formatFileSize(len, false, true);
    }
    
    public static String formatFileSize(long len,boolean isHasZect) {
        return formatFileSize(len, isHasZect, true);
    }
    
    /**
     * Formats a byte count with a unit chosen by range. Below 100KB, decimals come from integer
     * truncation followed by a float division: 5000 gives 5000*100/1024 = 488, then 4.88, so
     * "4.88KB". Zero is special-cased as "0M".
     */
    public static String formatFileSize(long len,boolean isHasZect,boolean isHasDecimal) {
        String retStr = "";
        
        DecimalFormat formatKeepTwoZero = new DecimalFormat((isHasDecimal?"#.00":"#"));
        DecimalFormat formatKeepOneZero = new DecimalFormat((isHasDecimal?"#.0":"#"));
        if (len == 0) {
        	retStr = len+ "M";
        } else if (len < 1024) {
            retStr = len + "B";
        } else if (len < 10240) {
            retStr = 1.0f * (len * 100 / 1024) / 100 + "KB";
        } else if (len < 102400) {
            retStr = 1.0f * (len * 10 / 1024) / 10 + "KB";
        } else if (len < 1024 * 1024) {
            retStr = (len / 1024) + "KB";
        } else if (len < 10 * 1024 * 1024) {
        	// With isHasZect, the value goes through DecimalFormat: 1500000 bytes gives 1.43, so
        	// "1.43M", or "1M" when isHasDecimal is false because the pattern becomes "#". Without
        	// isHasZect, the float's own toString is used.
        	if(isHasZect) {
        		retStr = formatKeepTwoZero.format(1.0f * (len * 100 / 1024 / 1024) / 100) + "M";
        	}else {
        		retStr = 1.0f * (len * 100 / 1024 / 1024) / 100 + "M";
        	}
        } else if (len < 100 * 1024 * 1024) {
        	 if(isHasZect) {
 				retStr = formatKeepOneZero.format(1.0f * (len * 10 / 1024 / 1024) / 10) + "M";
 			}else {
 				retStr = 1.0f * (len * 10 / 1024 / 1024) / 10 + "M";
 			}
        } else if (len < 1024 * 1024 * 1024) {
        	retStr = (len/ 1024 / 1024)  + "M";
        } else {
        	// Sizes of 1024MB and above are shown in G with two truncated decimals.
        	retStr = (1.0f * (len * 100 / 1024 / 1024 / 1024) / 100) + "G";
        }
        return retStr ;
    }
    
    /**
     * Returns "" when either input is empty; otherwise returns the result of Des3Util.encrypt with
     * AppSecret as the key.
     */
    public static String getEncryptStr(String st, String AppSecret)
	{
		String data_path = "";
		if(!TextUtils.isEmpty(st) && !TextUtils.isEmpty(AppSecret))
		{
			data_path = Des3Util.encrypt(st, AppSecret);
		}
		return data_path;
	}
	
	/**
	 * Version code of the host package itself, or 0 if the package lookup fails.
	 */
	public static int getAppVersionCode(Context context)
	{
		int code = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			code = info.versionCode;
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return code;
	}
	
	/**
	 * Version name of the host package, or "" if the package lookup fails.
	 */
	public static String getAppVersionName(Context context){
		String versionName = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return versionName;
	}
	
	/**
	 * The context is unused; both version values come from static fields of AzSDKParameter.
	 */
	public static int getVersion(Context context) {
		return AzSDKParameter.sPluginVersionCode;
	}
	
	public static String getVersionName(Context context) {
		return AzSDKParameter.sPlguinVersionName;
	}
	
	/**
	 * Always returns an empty string; the context is unused.
	 */
	public static String getSecondChannel(Context mContext) {
		    String value = "";
		    return value;
		}
    

    /**
     * Returns the telephony device id, or a persisted fallback when that id is empty. The fallback
     * is the value stored under "deviceId" in PREFS_NAME, created once from a fixed prefix plus
     * the MAC with colons removed: MAC "0A:1B:2C:3D:4E:5F" becomes the prefix followed by
     * "0A1B2C3D4E5F". Errors are logged, and the method returns whatever deviceId held at that
     * point.
     */
    public static String getIMEI(Context context) {
    	String deviceId = "";
    	 final TelephonyManager tm = (TelephonyManager) context
                 .getSystemService(Context.TELEPHONY_SERVICE);
    	 try{
    		 deviceId = tm.getDeviceId();
    		 if (TextUtils.isEmpty(deviceId)) {
                 SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                 deviceId = sp.getString("deviceId", "");
                 if (TextUtils.isEmpty(deviceId)) {
                     deviceId = "anz" + getMAC(context).replace(":", "");
                     // commit writes synchronously, so later calls read back and return the same
                     // fallback id.
                     sp.edit().putString("deviceId", deviceId).commit();
                 }
             }
    	 }catch(Exception e){
    		 LogUtils.e(e);
    	 }
        
        return deviceId;
    }
    
    /**
     * Normalises the subscriber id so that a null result, an empty result and a failing lookup all
     * return "".
     */
    public static String getIMSI(Context context) {
    	String imsi = "";
    	final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    	try{
    	imsi = tm.getSubscriberId();
    	}catch (Exception e) {
    		LogUtils.e(e);
    		return "";
    	}
    	
	  	if(TextUtils.isEmpty(imsi)){
	  		return "";
	  	}else{
	  		return imsi;
	  	}
    }
    
    /**
     * Takes the first non-empty value from IMEI, MAC and IMSI, in that order. If all are empty it
     * returns a fixed constant string, so the result is never empty.
     */
    public static String getMarketDeviceID(Context context){
    	String deviceId = getIMEI(context);
    	
    	if (TextUtils.isEmpty(deviceId)) {
    		deviceId = getMAC(context);
    		if (TextUtils.isEmpty(deviceId)) {
    			deviceId = getIMSI(context);
    			if(TextUtils.isEmpty(deviceId)){
    				deviceId = "000000000000000";
    			}
    		}
    	}
    	
    	return deviceId;
    }
    
    /**
     * On Marshmallow and later, first reads the hardware address of the interface named by the
     * wifi.interface property. Only if that yields nothing does it fall back to
     * WifiInfo.getMacAddress.
     */
    public static String getMAC(Context context) {
    	String mac = "";
    	try {
			if (VersionUtils.hasMarshmallow()) {
				String wifiInterface = getSystemProperty("wifi.interface");
				if (!StringUtils.isEmpty(wifiInterface)) {
					NetworkInterface nInterface = NetworkInterface.getByName(wifiInterface);
					if (nInterface != null) {
						byte[] addr = nInterface.getHardwareAddress();
						if (addr != null && addr.length > 0) {
							StringBuilder buf = new StringBuilder();
							// Each byte becomes two upper-case hex digits plus a colon, and the
							// trailing colon is removed afterwards: bytes 0x0A and 0x1B give
							// "0A:1B".
							for (byte b : addr) 
								buf.append(String.format("%02X:", b));
							if (buf.length() > 0)
								 buf.deleteCharAt(buf.length() - 1);
							mac = buf.toString();
						}
					}
				}
				
				if(!StringUtils.isEmpty(mac)) {
					return mac;
				}
			}
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wm.getConnectionInfo();
	        mac = info.getMacAddress();
	        
		} catch (Exception e) {
			LogUtils.e(e);
		}

        return mac;
    }

	public static int getNetType(Context context) {
		int netType = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				netType = NET_TYPE_MOBILE;
			else if (info.getType() == ConnectivityManager.TYPE_WIFI)
				netType = NET_TYPE_WIFI;
		}
		return netType;
	}
	
	/**
	 * Two of the matched prefixes map to MOB_TYPE_YIDONG; the checks use startsWith, so only the
	 * leading five digits matter.
	 */
	public static int getNetOP(Context context) {
		String imsi = SysUtils.getIMSI(context);
		if (!TextUtils.isEmpty(imsi)) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return MOB_TYPE_YIDONG;
			} else if (imsi.startsWith("46001")) {
				return MOB_TYPE_LIANTONG;
			} else if (imsi.startsWith("46003")) {
				return MOB_TYPE_DIANXIN;
			}
		}
		
		return MOB_TYPE_NULL;
	}
	
	public static String Cache(Context context) {
		return context.getCacheDir().getPath();
	}
	
	/**
	 * Width of the default display in pixels, or 0 when the context or its window service is null.
	 */
	public static int getScreenWidth(Context cxt) {
		int width = 0;
			if (cxt != null) {
				Object obj = cxt.getSystemService(Context.WINDOW_SERVICE);
				if(obj != null){
					WindowManager wm = (WindowManager)obj;
					if(wm != null){
					   width = wm.getDefaultDisplay().getWidth();
					}
				}
			}
		
		return width;
	}
	
	public static int getScreenHeight(Context cxt) {
		int height = 0;
		
		if (cxt != null) {
			Object obj = cxt.getSystemService(Context.WINDOW_SERVICE);
			if(obj != null){
				WindowManager wm = (WindowManager)obj;
				if(wm != null){
				     height = wm.getDefaultDisplay().getHeight();
				 }
			}
		}
	
		return height;
	}
	
	/**
	 * Builds a size string that does not depend on orientation, shorter side first: a 1920x1080
	 * landscape display gives "1080*1920".
	 */
	public static String getScreenSize(Context cxt) {
		int width = getScreenWidth(cxt), height = getScreenHeight(cxt);
		return (Math.min(width, height) + "*" + Math.max(width, height));
	}
	
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static boolean isExistSDCard(){

		 return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		 }

	/**
	 * Wi-Fi IPv4 address in dotted form, or "" when Wi-Fi is not enabled or there is no connection
	 * info.
	 */
	public static String getIP(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();

		if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
			return "";
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return "";
		}

		int ipAddress = wifiInfo.getIpAddress();

		return intToIp(ipAddress);
	}
	
	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."

		+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 81dp at density 2.0 gives 162.5,
	 * which becomes 162.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px, with the same rounding.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * True when there is no active network or it is not connected; any exception also counts as
	 * disabled. IsActiveNetwork only checks that active network info exists.
	 */
	public static boolean isNetworkDisabled(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo actNetInfo = null;
			if (cm != null) {
				actNetInfo = cm.getActiveNetworkInfo();
			}
			return actNetInfo == null || !actNetInfo.isConnected();
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Returns null when the context is null or the lookup throws.
	 */
	public static String getSimSN(Context mContext){
		String simSN = null;
		if(mContext != null){
			try {
				TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				simSN = tm.getSimSerialNumber();
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		return simSN;
	}
	
	/**
	 * Returns a fixed-size list view over the system shared library names, or null for a null
	 * context.
	 */
	@SuppressLint("NewApi")
	public static List<String> getSystemLibs(Context context) {
		List<String> systemLibs = null;
		if(context != null){
			PackageManager pm = context.getPackageManager();
			String[] libNames = pm.getSystemSharedLibraryNames();
			systemLibs = Arrays.asList(libNames);
		}
		
		return systemLibs;
	}
	
	/**
	 * 按照包名获取PackageInfo对象信息
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName) {
		// Returns null when the context is null or the package is not found;
		// GET_UNINSTALLED_PACKAGES lets the lookup also match packages whose data was kept after
		// uninstall.
		PackageInfo packageInfo = null;
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (NameNotFoundException e) {
				LogUtils.e(e);
			}
		}

		return packageInfo;
	}
	/**
	 * 将字符串转为int类型
	 * 
	 * @param value
	 * @return
	 */
	public static int stringToint(String value) {
		// Any parse failure silently yields 0, for example "12a" or a value beyond int range, as
		// do null and empty strings.
		int intValue=0;
		if(!TextUtils.isEmpty(value)){	
			try {
				intValue= Integer.valueOf(value);
			} catch (Exception e) {
				
			}
		}	
		return intValue;
	}
	
	 /**
	  * Computes a fingerprint of the signing certificates in a jar or APK. Each PKCS7 block under
	  * META-INF ending in .RSA or .DSA is parsed, and for every X.509 certificate the public key
	  * bytes and signature bytes are hex-encoded and appended to two strings. Returns
	  * "hash(key),hash(cert)" using hashCode below, or null for a null path or when nothing was
	  * collected; opening the zip can throw.
	  */
	 public static String getJarSignature(String jarFilePath) throws Exception{
		 if(jarFilePath != null){
			 String cert = "";
			 String key = "";
			 ArrayList<ZipEntry> names = new ArrayList<ZipEntry>();
			 ZipFile zf = new ZipFile(jarFilePath);
			 try {
			 X509Certificate c;
			 for(Enumeration<? extends ZipEntry> zi = zf.entries(); zi.hasMoreElements();){
				 ZipEntry ze = zi.nextElement();
				 String name = ze.getName();
				 if(name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA")))
					 names.add(ze);
			 }
			 // Sorting by upper-cased name fixes the concatenation order, so the same signed file
			 // yields the same hashes whatever the order of its zip entries.
			 Collections.sort(names, new Comparator<ZipEntry>(){
				 public int compare(ZipEntry obj1, ZipEntry obj2) {
					 if(obj1 != null && obj2 != null)
						 return obj1.getName().toUpperCase().compareTo(obj2.getName().toUpperCase());
					 else
						 return 0;
				 }
			 });
			 for(ZipEntry ze : names){
				 InputStream is = zf.getInputStream(ze);
				 try{
					 CertificateFactory cf = CertificateFactory.getInstance("X.509");
					 for(Object obj : cf.generateCertPath(is, "PKCS7").getCertificates()){
						 if(obj instanceof X509Certificate){
							 c = (X509Certificate)obj;
							 StringBuilder buf = new StringBuilder();
							 buf.setLength(0);
							 byte[] pkBytes = getPKBytes(c.getPublicKey());
							 for(int i = 0; i < pkBytes.length; i++)
								 buf.append(String.format("%02X", pkBytes[i]));
							 key += buf.toString();
							 buf.setLength(0);
							 byte[] signBytes = c.getSignature();
							 for(int i = 0; i < signBytes.length; i++)
								 buf.append(String.format("%02X", signBytes[i]));
							 cert += buf.toString();
						 }
					 }
				 }catch(CertificateException e){
					 LogUtils.e(TAG, e);
				 }finally{
					 is.close();
				 }
			 }
			 // Both strings must be non-empty; their two hashes are joined with a comma.
			 if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(cert))
				 return hashCode(key) + "," + hashCode(cert);
			 return null;
			 }finally{
				 zf.close();
			 }
		 }else
			 return null;
	 }

	 /**
	  * Picks the key material for the fingerprint: the RSA modulus or the DSA public value y, as
	  * big-endian two's-complement bytes. Returns null for any other key type.
	  */
	 private static byte[] getPKBytes(PublicKey pk){
		     if(pk instanceof RSAPublicKey) {    
		            RSAPublicKey k = (RSAPublicKey)pk;    
		            return k.getModulus().toByteArray(); 
		     } else if(pk instanceof DSAPublicKey) {    
		           DSAPublicKey k = (DSAPublicKey)pk;    
		           return k.getY().toByteArray(); 
		     }else
		    	 return null;
	 }
	 
	 // 与String.hashCode()结果相同，从最后一个字符向前累加
	 public static int hashCode(String str) {
		 // The multiplier grows by a factor of 31 each step through (m << 5) - m, and int overflow
		 // wraps. For "ab": h = 98*1, then 97*31 = 3007 is added, giving 3105. A null string
		 // returns 0.
		 if(str != null){
			 int h = 0;
			 int multiplier = 1;
			 char val[] = new char[str.length()];
			 int count = val.length;
		     str.getChars(0, count, val, 0);
			 for (int i = count - 1 ; i >= 0; i--) {
				 h += val[i] * multiplier;
				 multiplier = (multiplier << 5) - multiplier;
		        }
		        return h;
		 }else
		        return 0;
		   }
	 
	 /**
	  * Free bytes on primary external storage, or -1 on any error. The block count is cast to long
	  * before multiplying because, for example, 1,000,000 blocks of 4096 bytes is about 4.1e9,
	  * which would overflow int.
	  */
	 public static long getExternalSpace(){
		 long space = -1;

		 try {

			 String storageDirectory = Environment.getExternalStorageDirectory().getPath();

			 if (sStatFs == null) {
				 sStatFs = new StatFs(storageDirectory);
			 } else {
				 sStatFs.restat(storageDirectory);
			 }

			 space = (long)sStatFs.getAvailableBlocks() * sStatFs.getBlockSize();
			
		} catch (Exception e) {

			LogUtils.e(TAG, e);

		}

		return space;

	 }
	 
	 /**
	  * Same computation for any path; returns -1 for a null path or a failure. Each call restats
	  * the shared sStatFs onto its own path first, so a value left by getExternalSpace is never
	  * read here.
	  */
	 public static long getAvailableSpace(String path){

		 long space = -1;

		 try {

			 if(path != null){
				 if (sStatFs == null) {
					 sStatFs = new StatFs(path);
				 } else {
					 sStatFs.restat(path);
				 }

				 space = (long)sStatFs.getAvailableBlocks() * sStatFs.getBlockSize();
			 }
			 
		} catch (Exception e) {

			LogUtils.e(TAG, e);

		}

		return space;

	 }
	 
	 /**
	  * Width and height in pixels of the default display in its current orientation; unlike
	  * getScreenWidth, it does no null checks.
	  */
	 public static int[] getResolution(Context context){
		 WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 int[] res = new int[]{windowMgr.getDefaultDisplay().getWidth(),windowMgr.getDefaultDisplay().getHeight()};
		 
		 return res;
	 }
	 
	 /**
	  * Prefers ro.build.display.id, falls back to ro.modversion, and gives "" when both are null
	  * or empty.
	  */
	 public static String getRomversion() {
		 String rom = "";
		 
	     try{
	    	String modversion = getSystemProperty("ro.modversion");
	    	String displayId = getSystemProperty("ro.build.display.id");
	    	
	    	if(modversion == null || modversion.equals(""))
	    		modversion = "";
	    	
	    	if(displayId == null || displayId.equals(""))
	    		displayId = "";
	    	
	    	rom = modversion;
	    	
	    	if(!displayId.equals(""))
	    		rom = displayId;
	    	
	    	else if(displayId.equals(""))
	    			rom = modversion;
	    	 
	     }catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	    
	    return rom;     
	}
    
    //动态加载apk里面的资源
    public static Resources getAPKResources(Context pContext,String apkPath)  throws Exception
	{
		// Builds a Resources object for an APK file that need not be installed. A fresh
		// AssetManager is created and given the APK path through its hidden addAssetPath method.
		// It is then wrapped by the public Resources(AssetManager, DisplayMetrics, Configuration)
		// constructor with the caller's metrics and configuration, so lookups match the current
		// screen. Reflection failures propagate to the caller.
		String PATH_AssetManager = "android.content.res.AssetManager";  
		
		Class<?> assetMagCls = Class.forName(PATH_AssetManager);  
		   
		Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[])null);;  
		 
		Object assetMag = assetMagCt.newInstance((Object[])null);  
		    
		Class[] typeArgs = new Class[1];  
		    
		typeArgs[0] = String.class;  
		    
		Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",  
		    
		        typeArgs);  
		    
		Object[] valueArgs = new Object[1];  
		    
		valueArgs[0] = apkPath;  
		    
		assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);  
		    
		Class<Resources> c = Resources.class;
		Resources res = pContext.getResources();  
		typeArgs = new Class[3];  
		typeArgs[0] = assetMag.getClass();  
		typeArgs[1] = res.getDisplayMetrics().getClass(); 
		
		typeArgs[2] = res.getConfiguration().getClass();  
		  
		// The constructor is looked up by the runtime classes of the three arguments, so those
		// classes must match its parameter types exactly.
		Constructor<Resources> resCt = c.getConstructor(typeArgs);  
		  
		valueArgs = new Object[3];  
		
		valueArgs[0] = assetMag;  
		
		valueArgs[1] = res.getDisplayMetrics(); 
		
		valueArgs[2] = res.getConfiguration();  
		  
		Resources res1 = resCt.newInstance(valueArgs);
		
		return res1;
	}
    
    
    /**
     * Counts entries in /sys/devices/system/cpu/ named "cpu" followed by digits: cpu0 to cpu7 give
     * 8, while cpufreq or cpuidle do not match. Any exception, including one from a null listing,
     * yields 1.
     */
    public static int getNumCores() { 
        int cores;
        
        try {
            File dir = new File("/sys/devices/system/cpu/");

            class CpuFilter implements FileFilter {

                @Override
                public boolean accept(File pathname) {

                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            File[] files = dir.listFiles(new CpuFilter());
            cores = files.length;
           
        } catch (Exception e) {
           cores = 1;
        }
        
        return cores;
    }
    
    /**
     * 读取SIM卡状态
     * 
     * @param mContext
     * @return
     */
    public static int readSimCard(Context mContext) {

        // Returns the TelephonyManager SIM state constant unchanged.
        TelephonyManager tm = (TelephonyManager) mContext

        .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getSimState();

    }
    
	// 手机cpu频率
	public static String getCpuFreq() {
		// Returns the file's first line as is, or null if it cannot be read.
		return readKernelInfo(CPU_MAX_FREQ_PATH);
	}
    
    /**
     * Reads only the first line of a kernel file and closes both readers in finally. For
     * KERNEL_PATH, the line is split on whitespace and the third token kept: "Linux version 4.4.0
     * ..." gives "4.4.0". Other paths return the whole line, and failures return null.
     */
    private static String readKernelInfo(String path) {

        BufferedReader br = null;
        FileReader fr = null;
        String kernelInfo = null;
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr, 1024);
            kernelInfo = br.readLine();
            if (path.equals(KERNEL_PATH)) {
                String[] temp = kernelInfo.split("\\s+");
                if (temp.length >= 3) {
                    kernelInfo = temp[2];
                }
            }
        } catch (FileNotFoundException e) {
        	LogUtils.e(TAG, e);
        } catch (Throwable t) {
        	LogUtils.e(TAG, t);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
            	LogUtils.e(TAG, e);
            }
        }
        return kernelInfo;
    }
    
    /**
     * 获取手机RAM
     * 
     * @return
     */
    public static long getRAM() {
        long total_memory = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 1024);
            String str = br.readLine();
            // The first line of /proc/meminfo holds the total in kB as its second token; dividing
            // by 1024 and rounding gives MB, so "MemTotal: 3891234 kB" gives 3800. Failures leave
            // 0.
            total_memory = Math.round(Integer.valueOf(str.split("\\s+")[1]) / 1024f);
        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }

        return total_memory;
    }
    
    /**
     * 获取设备信息 JSONArray[cpu型号（String），核数（int），频率（String），RAM（long），屏幕密度（String），是否大屏（boolean）]
     * 
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static JSONArray getDeviceInfo(Context context) {
        // The array is computed only once; later calls parse the string cached under
        // KEY_DEVICEINFO, so configuration changes after the first call are not reflected. A
        // cached value that fails to parse returns null without being recomputed.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String cInfo = sp.getString(KEY_DEVICEINFO, null);
        JSONArray array = null;
        if (cInfo != null && cInfo.trim().length() != 0) {
            try {
                array = new JSONArray(cInfo);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        } else {
            // 机器型号
            String cpuModel = getSystemProperty("ro.board.platform");
            // 核数
            int cores = getNumCores();
            // 频率
            String freq = getCpuFreq();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A screen size field equal to 4 marks an extra-large screen; together with
            // SCREENLAYOUT_SIZE_LARGE, it sets the isPad flag.
            boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
            boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            boolean isPad = xlarge || large;
            // Element order is fixed and read by position: platform, core count, max frequency,
            // RAM in MB, density as a string, isPad.
            array = new JSONArray();
            array.put(cpuModel == null ? "" : cpuModel);
            array.put(cores);
            array.put(freq == null ? "" : freq);
            array.put(getRAM());
            array.put(String.valueOf(dm.density));
            array.put(isPad);
            Editor editor = sp.edit();
            editor.putString(KEY_DEVICEINFO, array.toString());
            editor.commit();
        }
        return array;
    }
    
    /**
     * 返回SDK jar的版本号
     * 
     * @param context
     * @return
     */
    public static int getJarVersion(Context context) {
        // Maps the known version names to integer codes. A null context or an empty name gives 0,
        // and any other non-empty name throws NullPointerException.
        if (context == null) {
            return 0;
        }
        String jarversionCode = getJarVersionName(context);
        int value = 0;
        if (!TextUtils.isEmpty(jarversionCode)) {
            if (jarversionCode.equals("3.7.0.3")) {
                value = 3703;
            } else if (jarversionCode.equals("3.7.0.2")) {
                value = 3702;
            } else if (jarversionCode.equals("3.7.0.1")) {
                value = 3701;
            } else if (jarversionCode.equals("3.7")) {
                value = 3700;
            } else {
                throw new NullPointerException("Error:not jarversionCode is null");
            }
        }
        return value;
    }
    
    /**
     * Reads a version meta-data value from a fixed activity component in the host package and
     * converts it to a string. Returns "" when the activity, its meta-data or the value is
     * missing.
     */
    public static String getJarVersionName(Context context) {
        String value = "";
        try {
            ComponentName cn = new ComponentName(context.getPackageName(),
                    "com.priravan.sdk.middle.single.manage.AgencyActivity");
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA).applicationInfo;
            Object obj = ai.metaData.get("ANZHI_SINGLE_SDK_VERSIONS");
            if(obj!=null){
                value = obj + "";
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return value;
    }
    
    /**
     * Whole days since the epoch, by integer division: 172800000 ms gives 2. The Long is converted
     * to int through its string form.
     */
    public static int getdays() {
		Long d = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
		int date = Integer.parseInt( String.valueOf(d));
		return date;
	}
    
    public static String getInside(Context mContext) {
        // Path under the app's private files directory; this method does not create the directory.
        return mContext.getFilesDir().getAbsolutePath() + "/anzhi_usercenter";
    }
    
    public static String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }
    
	/**
	 * Returns the named string from the application's meta-data, or null when the lookup fails,
	 * there is no meta-data, or the key is missing or not a string.
	 */
	public static String getmateString(Context context, String st) {
		String msg = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appInfo.metaData != null ? appInfo.metaData.getString(st) : null;
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		if (msg == null) {
			msg = null;
		}
		return msg;
	}
	
	/**
	 * Uses a usercenter folder on external storage when it is mounted, otherwise one in the cache
	 * directory, and creates it if missing; mkdir creates only the last path level.
	 */
	public static String getDir(Context mContext) {

		String adDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			adDir = Environment.getExternalStorageDirectory()+"/usercenter";
		} else {
			adDir = mContext.getCacheDir()+"/usercenter";
		}
		File logoDir = new File(adDir);
		if (!logoDir.exists()) {
			logoDir.mkdir();
		}
		LogUtils.e("adDir:" + adDir);
		return adDir;
	}
	
	/**
	 * 联网标志位
	 * @param context
	 * @return
	 */
	public static boolean IsActiveNetwork(Context context) {
		// True whenever an active network exists, even if it is not yet connected.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 从assets中的anzhikey文件读取内容
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getc(Context mContext) {
		// Concatenates every line of the asset file without separators; returns "" if the asset
		// cannot be opened or read.
		BufferedReader bufReader = null;
		try {
			InputStreamReader	inputReader = new InputStreamReader(mContext.getAssets().open("anzhikey" ));
			bufReader = new BufferedReader(inputReader);
			String line="";
			String Result = "";
			while((line = bufReader.readLine()) != null) 
				Result += line;
			return Result;
			} catch(Exception e){
				LogUtils.e(e);
			} finally {
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
			}
		return "";
	}
	
	
	/**
	 * 时间戳转ＡＵＴＯ型Ｓｔｒｉｎｇ
	 * 
	 * @param time
	 * @return
	 */
	public static String getStringDate(long time) {
		// Formats with the default time zone and locale. A time of 0 is treated as no time and
		// returns null, while a formatting error returns "". The two methods below follow the same
		// rules with coarser patterns.
		String dateString = null;
		SimpleDateFormat formatter;
		if (time == 0) {
			return null;
		}
		try {
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateString = formatter.format(time);
		} catch (Exception e) {
			LogUtils.e(e);
			return "";
		}
		return dateString;
	}
	
	
	/**
	 * 时间戳转ＡＵＴＯ型分钟Ｓｔｒｉｎｇ
	 * 
	 * @param time
	 * @return
	 */
	public static String getDateMinuteString(long time) {
		String dateString = null;
		SimpleDateFormat formatter;
		if (time == 0) {
			return null;
		}
		try {
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			dateString = formatter.format(time);
		} catch (Exception e) {
			LogUtils.e(e);
			return "";
		}
		return dateString;
	}

	/**
	 * 时间戳转日期例如2013-09-09
	 * 
	 * @param time
	 * @return
	 */
	public static String getDateString(long time) {
		String dateString = null;
		SimpleDateFormat formatter;
		if (time == 0) {
			return null;
		}
		try {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			dateString = formatter.format(time);
		} catch (Exception e) {
			LogUtils.e(e);
			return "";
		}
		return dateString;
	}
	
	/**
	 * Splits a millisecond duration into {hours, minutes, seconds}, folding whole days into the
	 * hour count: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving {25, 1, 1}. Leftover
	 * milliseconds are dropped.
	 */
	public static int[] getBeapartDate(long m){
		int nDay = (int) (m / (24 * 60 * 60 * 1000));
		int nHour = (int) (m / (60 * 60 * 1000) - nDay * 24);
		int nMinute = (int) (m / (60 * 1000) - nDay * 24 * 60 - nHour * 60);
		int nSecond = (int) (m / 1000 - nDay * 24 * 60 * 60 - nHour * 60 * 60 - nMinute * 60);
		int[] beapartdate={nDay*24+nHour,nMinute,nSecond};
		return beapartdate;
	}
	
	/**
	 * 获取外存卡和内存卡位置，根据系统版本不同，实现方法不同
	 * @param context
	 * @return 如果只有一个,则返回1条数据,否则多于1条
	 */
	public static String[] getExternalStorageDirectory(Context context){

		// Calls the hidden StorageManager.getVolumePaths by reflection. When it reports more than
		// one path, a copy of all of them is returned; otherwise, or on any failure, the result is
		// a one-element array holding the primary external storage path.
		String[] outStoragePath = new String[1];
		
		try
		{	
		
			StorageManager storageManager = (StorageManager)context.getSystemService(

					Context.STORAGE_SERVICE);

			//获取所有存储设备的方法：被标记的隐藏方法，反射获取

			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");

			getVolumePathsMethod.setAccessible(true);

			Object invoke = getVolumePathsMethod.invoke(storageManager);

			if(((String[])invoke).length > 1)

			{

				outStoragePath = new String[((String[])invoke).length];

				for(int i=0; i< ((String[])invoke).length;i++)

				{

					outStoragePath[i] = ((String[])invoke)[i];

				}

				return outStoragePath;

			}else{

				outStoragePath[0] = Environment.getExternalStorageDirectory().getAbsolutePath();

			}

			

		}catch(Exception e)
		{
			outStoragePath[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		return outStoragePath;
	}
	
	/**
	 * Returns the first writable volume whose isRemovable is false, found through hidden volume
	 * methods by reflection. Returns "" below API 14 or when no volume qualifies.
	 */
	public static String getInnerStorate(Context context) {
		if (Build.VERSION.SDK_INT >= 14) {
			Object sm=context.getSystemService(Context.STORAGE_SERVICE);
			if(sm!=null){
				Object[] svArray = ReflectUtils.invoke(Object[].class,sm.getClass(),"getVolumeList",null,sm,null);
				if (svArray!=null) {
					for (int i = 0; i <svArray.length; i++) {
						String path=ReflectUtils.invoke(String.class,svArray[i].getClass(),"getPath",null,svArray[i],null);
						if (!FileUtils.isWriteable(path)) {
							LogUtils.w("path read only:"+path);
							continue;
						}else {
							LogUtils.i("path:"+path);
							
							if (!ReflectUtils.invoke(boolean.class,svArray[i].getClass(),"isRemovable",null,svArray[i],null)) {	 //内部存储
								return path;
							}
						}
					}
				}
			}
		}
		return "";
	}
	
	/**
	 *  获取支付版本号，
	 */
	public static Object getPversionCode() {
		// The int constant is returned boxed as an Integer inside the Object return type.
		return PAYVERSIONCODE;
	}
	
	/**
	 * Returns {sdcardPath, internalPath}; either may be null, and each gets a trailing slash when
	 * withSlash is set. On API 14 and later, each writable volume is sorted by isRemovable, and a
	 * later volume of the same kind overwrites an earlier one. Below API 14, only the SD card slot
	 * is filled, from the primary external directory.
	 */
	public static String[] getStoragePath(Object storageManager, boolean withSlash){
		String sdcardPath = null,internalPath = null;
		if (Build.VERSION.SDK_INT >= 14) {
			Object sm= storageManager;
			if(sm!=null){
				Object[] svArray = ReflectUtils.invoke(Object[].class,sm.getClass(),"getVolumeList",null,sm,null);
				if (svArray!=null) {
					for (int i = 0; i <svArray.length; i++) {
						String path=ReflectUtils.invoke(String.class,svArray[i].getClass(),"getPath",null,svArray[i],null);
						if (!FileUtils.isWriteable(path)) {
							LogUtils.w("path read only:"+path);
							continue;
						}else {
							LogUtils.i("path:"+path);
							
							if (ReflectUtils.invoke(boolean.class,svArray[i].getClass(),"isRemovable",null,svArray[i],null)) {	//SD卡
								sdcardPath = path + (withSlash?"/":"");
							}else {	 //内部存储
								internalPath = path + (withSlash?"/":"");
							}
						}
					}
				}
			}
		}else if (SystemUtils.isSDCardAvailable() ){
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+(withSlash?"/":"");
			// The SD card path is dropped when it is not writable or when
			// SystemUtils.getAvailableSpace reports less than 1024 for it.
			if(!StringUtils.isEmpty(sdcardPath) && (!FileUtils.isWriteable(sdcardPath) || SystemUtils.getAvailableSpace(sdcardPath)<1024)){
				sdcardPath = null;
			}
		}
		LogUtils.i("sdcardPath:"+sdcardPath);
		LogUtils.i("internalPath:"+internalPath);
		return new String[]{ sdcardPath,internalPath};
	}
}
