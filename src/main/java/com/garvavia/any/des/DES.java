/*
 * Encrypts a string for request parameters. The key text's UTF-8 bytes serve as the DES key and
 * also supply the CBC vector. The output is single-line Base64.
 */
package com.garvavia.any.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 摇看接口参数加密：DES(CBC, PKCS5, 向量取密钥前8字节) 后 Base64
 */
public class DES {
	private byte[] key;

	public DES(String key) {
		try {
			// The UTF-8 call only throws for an unsupported charset; the fallback then uses the
			// platform default encoding.
			this.key = key.getBytes("UTF-8");
		} catch (Exception e) {
			this.key = key.getBytes();
		}
	}

	public String encrypt(String input) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when fewer exist,
		// so the key text must encode to at least 8 bytes.
		DESKeySpec spec = new DESKeySpec(key);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(spec), new IvParameterSpec(spec.getKey(), 0, 8));
		byte[] data = cipher.doFinal(input.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
