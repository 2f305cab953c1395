/*
 * Computes the lower-case hex MD5 digest of a string.
 */
package com.misavex.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*******************************
 * 作用：请求头authorization：参数JSON的MD5
 ********************************/
public class HeaderUtils {

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String getMd5String(String str) throws UnsupportedEncodingException {
		byte[] digest;
		try {
			// getBytes("UTF-8") declares the checked exception that is passed on to callers; a
			// null str throws NullPointerException.
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking to 0..255 with %02x keeps leading zeros: byte -1 becomes "ff" and 5 becomes
			// "05".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
