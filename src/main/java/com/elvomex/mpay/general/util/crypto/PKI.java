package com.elvomex.mpay.general.util.crypto;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * The cryptographic operations a merchant and the pay server use. BasePKI holds the<br>
 * common part; RSAPKI and DESPKI hold the algorithm.
 */
public interface PKI {

	Certificate getCert(KeyStore ks, String account) throws Exception;

	X509Certificate getCertFromfile(String certified) throws Exception;

	String encrypt(String text, X509Certificate cert, int DEBUG) throws Exception;

	String decrypt(String text, KeyStore ks, String passwd, int DEBUG) throws Exception;

	String genSig(String text, KeyStore ks, String passwd, int DEBUG) throws Exception;

	boolean verifySig(String text, String base64sig, X509Certificate cert, int DEBUG) throws Exception;

	String base64Encode(String source) throws Exception;

	byte[] encrypt(byte text[], String passwd) throws Exception;

	byte[] decrypt(byte text[], String passwd) throws Exception;
}
