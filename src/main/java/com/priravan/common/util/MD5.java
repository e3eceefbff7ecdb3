/*
 * Computes MD5 digests of byte arrays, strings and files and renders them as lowercase hex. The
 * string forms hash through the byte forms and return null when no digest could be made.
 */
package com.priravan.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算工具
 */
public class MD5 {

	// MD5加码<br/>
	public static byte[] encode(final byte[] data) {
		byte[] md5 = null;
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算后获得字节数组
			md5 = md.digest(data);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(e);
		}
		// Null when the MD5 algorithm is unavailable, so callers must check it.
		return md5;
	}

	/**
	 * MD5加码, 并返回String
	 * @param data
	 * @return
	 */
	public static String encodeToString(final String data) {
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
		// that charset.
		return encodeToString(data.getBytes());
	}

	/**
	 * MD5加码, 并返回String
	 * @param data
	 * @return
	 */
	public static String encodeToString(final byte[] data) {
		byte[] md5 = encode(data);
		if (md5 != null) {
			// 创建具有指定字节数的缓冲区
			StringBuffer md5StrBuff = new StringBuffer();
			// 把数组每一字节换成16进制连成md5字符串
			for (int i = 0; i < md5.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, and one-digit values get
				// a leading zero so each byte yields two characters: 0x0A gives 0a, and the
				// 16-byte digest gives 32 characters.
				String temp = Integer.toHexString(0xFF & md5[i]);
				if (temp.length() == 1) {
					md5StrBuff.append('0').append(temp);// 连成md5字符串
				} else {
					md5StrBuff.append(temp);
				}
			}
			return md5StrBuff.toString();
		}
		return null;
	}

	// 计算文件的MD5
	public static byte[] encode(final File in) {
		byte[] md5 = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(in);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[1024];
			int numRead = 0;
			// Reads the file in 1024-byte chunks; any failure, such as a missing file, is logged
			// and null is returned.
			while ((numRead = fis.read(buf)) > 0) {
				md.update(buf, 0, numRead);
			}
			md5 = md.digest();
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
		return md5;
	}

	/**
	 * MD5加码, 并返回String
	 * @param in
	 * @return
	 */
	public static String encodeToString(final File in) {
		byte[] md5 = encode(in);
		if (md5 != null) {
			// 创建具有指定字节数的缓冲区
			StringBuffer md5StrBuff = new StringBuffer();
			// 把数组每一字节换成16进制连成md5字符串
			for (int i = 0; i < md5.length; i++) {
				String temp = Integer.toHexString(0xFF & md5[i]);
				if (temp.length() == 1) {
					md5StrBuff.append('0').append(temp);// 连成md5字符串
				} else {
					md5StrBuff.append(temp);
				}
			}
			return md5StrBuff.toString();
		}
		return null;
	}
}
