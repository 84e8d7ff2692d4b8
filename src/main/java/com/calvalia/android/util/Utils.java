/*
 * Static helpers for UTC timestamps, storage paths and sizes in MiB, MD5 hex digests, email checks
 * and purchase SKUs.
 */
package com.calvalia.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Patterns;

import com.calvalia.android.model.Node;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utils{
    private static final String TAG = Utils.class.getSimpleName();

    private static final String PATTERN_UPDATE_DATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * One formatter shared by every call; the static block below fixes its zone to UTC.
     */
    private static final SimpleDateFormat UPDATE_DATE_PARSER = new SimpleDateFormat(PATTERN_UPDATE_DATE, Locale.US);
    static{
        UPDATE_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String getCurrentDate(){
        String currentDate = null;
        try{
            Calendar cal = Calendar.getInstance();
            Date time = cal.getTime();
            currentDate = UPDATE_DATE_PARSER.format(time);
        }
        catch(Exception e){
            UiUtils.exception(TAG, e, "getCurrentDate");
        }
        // Null only if formatting threw; otherwise a UTC "yyyy-MM-dd HH:mm:ss" string of 19
        // characters.
        return currentDate;
    }

	public static String getStorage(Context context){
		return context.getFilesDir().toString();
	}

	public static String getExternalStorage(){
        return Environment.getExternalStorageDirectory().toString();
	}

	public static String md5(final String s){
		final String MD5 = "MD5";
		try{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			// getBytes uses the platform default charset, so non-ASCII input hashes by that
			// encoding; a null input throws here and the method returns null.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuilder hexString = new StringBuilder("");
			for(byte digestByte : messageDigest){
				// Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff"; byte
				// 10 gives "a", padded below to "0a", so the result is always 32 characters.
				String hex = Integer.toHexString(0xFF & digestByte);
				while(hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			return hexString.toString();
		}
		catch(Exception e){
			Log.e("ichannelsports", " Utils md5: " + s, e);
		}
		return null;
	}

	public static int getStorageSize(Context context){
        String state = Environment.getExternalStorageState();
        // Returns 0 unless external storage is mounted, though the size measured is that of the
        // internal files directory from getStorage.
        if(Environment.MEDIA_MOUNTED.equals(state)){
            StatFs stat = new StatFs(getStorage(context));
            // Doubles avoid int overflow; 262144 blocks of 4096 bytes is 1073741824 bytes, and
            // dividing by 1048576 gives 1024 MiB, with any fraction cut off by the int cast.
            double sdAvailSize = (double)stat.getBlockCount() * (double)stat.getBlockSize();
			return((int)(sdAvailSize / 1048576));
		}
		return 0;
	}

	public static int getStorageFreeSpace(Context context){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
            StatFs stat = new StatFs(getStorage(context));
			// Same as getStorageSize but counts only available blocks, in whole MiB.
			double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
			return((int)(sdAvailSize / 1048576));
		}
		return 0;
	}

	public static boolean isValidEmail(CharSequence target){
		return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

    /**
     * Example: node id 42 gives "package_sd_42" or "package_hd_42"; the node must not be null.
     */
    public static String getSkuForPurchase(Node node, boolean isSd){
        if(isSd){
            // Sd
            return "package_sd_" + node.getId();
        }
        else{
            // HD
            return "package_hd_" + node.getId();
        }
    }
}
