/*
 * Plain RSA with PKCS#1 v1.5 padding applied directly to the payload, with no session key, plus
 * SHA1withRSA signing and verifying in the same form as DESPKI. Because the whole text goes
 * through one RSA operation it has to fit in a single block: with a 2048-bit key that is at most
 * 256 − 11 = 245 bytes.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * This class has implementations for cryptographic operations involving RSA algorithm
 *
 */
public class RSAPKI extends BasePKI {
	
	private Logger logger;
	
	public RSAPKI(){
		logger = Logger.getLogger(getClass());
	}

	public byte[] encrypt(byte text[], X509Certificate cert, int DEBUG) throws Exception{
		// No provider is named, so the JCA picks the first installed provider that supports this
		// transformation.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		byte buf[] = cipher.doFinal(text);
		return buf;
	}
	
	public byte[] encrypt(byte text[], String passwd) throws Exception {
		return new byte[0];
	}
	
	public byte[] decrypt(byte text[], KeyStore ks, String password, int DEBUG) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The key comes from getPrivatekey, which returns the key of the last alias in the
		// keystore.
		cipher.init(Cipher.DECRYPT_MODE, this.getPrivatekey(ks, password));
		byte out[] = cipher.doFinal(text);
		return out;
	}
	
	public byte[] decrypt(byte text[], String passwd) throws Exception {
		return new byte[0];
	}
	
	public boolean verifySig(byte text[], byte sig[], X509Certificate cert, int DEBUG) throws Exception{
		if(cert == null){
			if(DEBUG>0)
				logger.debug("x509 cert is null");
			throw new Exception("Certificate is null");
		}
		if(DEBUG>0)
			System.out.println(cert.getSigAlgName());
		
		// "BC" resolves only because BasePKI registered BouncyCastle when it loaded.
		Signature sigEng = Signature.getInstance("SHA1withRSA","BC");
		sigEng.initVerify(cert);
		sigEng.update(text);
		return sigEng.verify(sig);
	}
	
	public byte[] genSig(byte text[], KeyStore ks, String passwd, int DEBUG) throws Exception {
		Signature sigEng = Signature.getInstance("SHA1withRSA","BC");
		sigEng.initSign(this.getPrivatekey(ks, passwd));
		ByteArrayInputStream is = new ByteArrayInputStream(text);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		while(bis.available()!=0){
			int len = bis.read(buffer);
			sigEng.update(buffer, 0, len);
		}
		bis.close();
		is.close();
		
		return sigEng.sign();
	}
}
