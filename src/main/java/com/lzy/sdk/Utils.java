/*
 * Static helpers: dip-to-pixel conversion, three MD5 hex digests that differ only in the suffix
 * appended before hashing, an installed-app check, a numeric-string test, and a split on a literal
 * separator.
 */
package com.lzy.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * 把dip转换成px
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results: density 2.0 and 10.3 dip give
		// 21.1, so 21.
		return (int) (scale * dipValue + 0.5f);
	}

	/**
	 * 将字符串转成MD5值
	 * 
	 * @param string
	 * @return
	 */
	public static String getMD5(String string) {
		String key = null;
		// A null input becomes the text "null" plus the suffix through string concatenation
		// instead of throwing.
		string += "MD5_SALT";
		// 获取MD5加密器
		MessageDigest md5 = null;
		byte[] bytes = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			bytes = md5.digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return key;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return key;
		}
		StringBuilder ret = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			// Pads bytes below 0x10 to two digits, so 0x0a gives "0a", byte -1 gives "ff", and the
			// 16-byte digest always becomes 32 hex characters.
			if ((bytes[i] & 0xff) < 0x10) {
				ret.append("0");
			}
			ret.append(Integer.toHexString(bytes[i] & 0xff));
		}
		key = ret.toString();
		return key;
	}
	
	/**
	 * 将字符串转成MD5值
	 * 
	 * @param string
	 * @return
	 */
	public static String getMD5ForMiMiCall(String string) {
		String key = null;
		// 获取MD5加密器
		MessageDigest md5 = null;
		byte[] bytes = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// No suffix is added here, so a null input throws at getBytes.
			bytes = md5.digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return key;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return key;
		}
		StringBuilder ret = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			if ((bytes[i] & 0xff) < 0x10) {
				ret.append("0");
			}
			ret.append(Integer.toHexString(bytes[i] & 0xff));
		}
		// Integer.toHexString already emits lowercase digits, so the output has the same format as
		// getMD5's.
		key = ret.toString().toLowerCase();
		return key;
	}

	/**
	 * 检测app是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean checkAPP(Context context, String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName != null && !"".equals(packageName)) {
			try {
				// The flag also matches packages that were uninstalled but kept their data
				// directories.
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 和直播进行加密传输的字符串MD5加密
	 * 
	 * @param string
	 * @return
	 */
	public static String getMD5ForZhiBo(String string) {
		String key = null;
		// Same steps as getMD5 with a different fixed suffix.
		string += "ZHIBO_MD5_SALT";
		// 获取MD5加密器
		MessageDigest md5 = null;
		byte[] bytes = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			bytes = md5.digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return key;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return key;
		}
		StringBuilder ret = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			if ((bytes[i] & 0xff) < 0x10) {
				ret.append("0");
			}
			ret.append(Integer.toHexString(bytes[i] & 0xff));
		}
		key = ret.toString();
		return key;
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// With matches() the whole string must fit one alternative: "12", "-0.5", "0.0", "1." and
		// "-0" pass, while "012", ".5" and "+1" fail; a null str throws.
		Pattern pattern = Pattern.compile("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 按"|"拆分字符串
	 * 
	 * @param analysis
	 * @return
	 */
	public static String[] returnAnalysis(String analysis) {
		if (analysis == null) {
			return null;
		} else {
			// The separator is taken literally by split below, unlike String.split, where | is a
			// regex symbol.
			return split(analysis, "|");
		}
	}

	/**
	 * Cuts at each occurrence of the separator and keeps empty pieces: "a||b" gives a, empty, b;
	 * "a|" gives a and an empty string; a string without the separator gives itself.
	 */
	public static String[] split(String aStr, String aSplit) {
		if ((aStr == null) || (aSplit == null)) {
			return null;
		}
		List<String> lst = new ArrayList<String>();
		int index;
		while (true) {
			index = aStr.indexOf(aSplit);
			if (index == -1) {
				break;
			}
			lst.add(aStr.substring(0, index));
			aStr = aStr.substring(index + aSplit.length());
		}
		lst.add(aStr);
		return lst.toArray(new String[] {});
	}

}
