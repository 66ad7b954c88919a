/*
 * Hybrid encryption: encrypt makes a fresh DESede session key on each call, encrypts the payload
 * with it, wraps the key with the recipient certificate's RSA public key, and returns both parts
 * Base64-encoded and joined by "||"; decrypt splits that string, unwraps the key with the
 * keystore's private key and decrypts the payload. Signatures are SHA1withRSA through the
 * BouncyCastle provider. The password-only variants return an empty array.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class DESPKI extends BasePKI {
	private Logger logger;
	private final String delimiter = "||";

	public DESPKI() {
		logger = Logger.getLogger(getClass());
	}

	public byte[] encrypt(byte text[], X509Certificate cert, int DEBUG)
			throws Exception {
		// "BC" is requested by name below, so the provider is added here if it is not installed.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		KeyGenerator kgen = KeyGenerator.getInstance("DESede", "BC");
		kgen.init(128);
		byte symmetrickey[] = kgen.generateKey().getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(symmetrickey, "DESede");
		Cipher cipher = Cipher.getInstance("DESede", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte outbuff[] = new byte[cipher.getOutputSize(text.length)];
		cipher.doFinal(text, 0, text.length, outbuff, 0);
		// Part one is the payload ciphertext and part two is the session key under RSA; Base64
		// output never contains '|', so the "||" join can be split again.
		String strforpart1 = new String(Base64.encode(outbuff));
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		outbuff = cipher.doFinal(symmetrickey);
		String strforpart2 = new String(Base64.encode(outbuff));

		StringBuffer sbt = new StringBuffer(strforpart1);
		sbt.append(delimiter).append(strforpart2);
		return sbt.toString().getBytes();
	}

	public byte[] encrypt(byte text[], String passwd) throws Exception {
		return new byte[0];
	}

	public byte[] decrypt(byte text[], KeyStore ks, String password, int DEBUG)
			throws Exception {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		String subject = new String(text);
		// StringTokenizer treats each character of "||" as its own delimiter and skips empty
		// tokens, so "QUJD||WFla" yields "QUJD" then "WFla"; only the first two tokens are read.
		StringTokenizer st_des = new StringTokenizer(subject, delimiter);
		byte first_crypt_text[] = Base64.decode(st_des.nextToken());
		byte second_crypt_text[] = Base64.decode(st_des.nextToken());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.DECRYPT_MODE, getPrivatekey(ks, password));
		byte symmetrickey[] = cipher.doFinal(second_crypt_text);
		SecretKeySpec skeySpec = new SecretKeySpec(symmetrickey, "DESede");
		cipher = Cipher.getInstance("DESede", "BC");
		int buffsize = first_crypt_text.length;
		// Padded decryption never yields more bytes than its ciphertext, so a buffer of the
		// ciphertext length is large enough; clearlen counts only the bytes actually written and
		// copyOf trims the space the padding took.
		byte clearbuff[] = new byte[buffsize];
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		int clearlen = cipher.update(first_crypt_text, 0, buffsize, clearbuff);
		clearlen += cipher.doFinal(clearbuff, clearlen);
		return Arrays.copyOf(clearbuff, clearlen);
	}

	public byte[] decrypt(byte text[], String passwd) throws Exception {
		return new byte[0];
	}

	public boolean verifySig(byte text[], byte sig[], X509Certificate cert,
			int DEBUG) throws Exception {
		if (cert == null) {
			if (DEBUG > 0)
				logger.debug("x509 cert is null");
			throw new Exception("Certificate is null");
		}
		if (DEBUG > 0) {
			System.out.println(cert.getSigAlgName());
		}
		Signature sign = Signature.getInstance("SHA1withRSA", "BC");
		sign.initVerify(cert);
		sign.update(text);
		return sign.verify(sig);
	}

	public byte[] genSig(byte text[], KeyStore ks, String passwd, int DEBUG)
			throws Exception {
		Signature sign = Signature.getInstance("SHA1withRSA", "BC");
		sign.initSign(getPrivatekey(ks, passwd));
		ByteArrayInputStream is = new ByteArrayInputStream(text);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte buffer[] = new byte[1024];
		// Feeds the signer in chunks of up to 1024 bytes: a 2500-byte text is read as 1024, 1024
		// and 452; an empty text skips the loop and signs no data.
		while (bis.available() != 0) {
			int len = bis.read(buffer);
			sign.update(buffer, 0, len);
		}
		bis.close();
		is.close();
		return sign.sign();
	}

}
