/*
 * Provides a SHA-1 hex helper and RSA encryption and decryption using a public key built from the
 * Base64 text returned by JNIHelper.b(). That text is decoded and parsed in the SSH public key
 * layout, a sequence of length-prefixed fields holding the type name, the exponent and the
 * modulus.
 */
package com.evrevia.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

	public static String sha1Hex(String textData)
	{
		try
		{
			// Create SHA-1 Hash
		    MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			byte[] textBytes = textData.getBytes("UTF-8");
			digest.update(textBytes, 0, textBytes.length);

		    byte messageDigest[] = digest.digest();
	
		    // Create Hex String
		    StringBuilder hexString = new StringBuilder();
		    // Each digest byte becomes two uppercase hex digits, 40 characters in all; on any
		    // failure the input text itself is returned.
		    for (byte b : messageDigest) {
		        hexString.append(String.format("%02X", b));
		    }

		    return hexString.toString();
		}
		catch(Exception ex)
		{
			return textData;
		}
	}


	public static String rsaDecrypt(String tmp) 
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException {

		// Decrypting with the public key under PKCS#1 padding only succeeds for data produced with
		// the matching private key.
		Cipher cipher = Cipher.getInstance("RSA/none/PKCS1Padding");
		RSAPublicKeySpec publicKeySpec = RsaCipher
				.parsePublicKey(android.util.Base64.decode(JNIHelper.b().getBytes(),
						android.util.Base64.DEFAULT));
		PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
				publicKeySpec);
		cipher.init(Cipher.DECRYPT_MODE, pubKey);
		byte[] decodeedInfoData = android.util.Base64.decode(tmp, android.util.Base64.DEFAULT);
		// The decrypted bytes become a String in the platform default charset.
		String decryptedInfo = new String(cipher.doFinal(decodeedInfoData));
		return decryptedInfo;
	}

	public static String rsaEncrypt(String tmp) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException {

		Cipher cipher = Cipher.getInstance("RSA/none/PKCS1Padding");
		RSAPublicKeySpec publicKeySpec = RsaCipher.parsePublicKey(android.util.Base64.decode(JNIHelper.b().getBytes(), android.util.Base64.DEFAULT));
		PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		// NO_WRAP keeps the Base64 output on a single line.
		return new String(android.util.Base64.encode(cipher.doFinal(tmp.getBytes()), android.util.Base64.NO_WRAP));
	}

	static RSAPublicKeySpec parsePublicKey(byte[] publicKey) {

		ByteBuffer bb = ByteBuffer.wrap(publicKey);
		String header = readString(bb);
		if (!"ssh-rsa".equals(header)) {

			throw new IllegalArgumentException("Unsupported type");
		}
		BigInteger exponent = readBigInteger(bb);
		BigInteger modulus = readBigInteger(bb);
		// Any bytes left over after the modulus cause the key to be rejected.
		if (bb.hasRemaining()) {

			throw new IllegalArgumentException("Excess data");
		} else {

			// RSAPublicKeySpec takes the modulus first, the reverse of the order in the key bytes.
			return new RSAPublicKeySpec(modulus, exponent);
		}
	}

	private static String readString(ByteBuffer bb) {

		return new String(readBytes(bb));
	}

	private static BigInteger readBigInteger(ByteBuffer bb) {

		// Signum 1 reads the bytes as an unsigned magnitude, so a high bit in the first byte does
		// not make the number negative.
		return new BigInteger(1, readBytes(bb));
	}

	private static byte[] readBytes(ByteBuffer bb) {

		// Each field is a 4-byte big-endian length followed by that many bytes; for example, a
		// length of 7 followed by ssh-rsa reads as the header.
		int length = bb.getInt();
		byte[] data = new byte[length];
		bb.get(data);
		return data;
	}
}
