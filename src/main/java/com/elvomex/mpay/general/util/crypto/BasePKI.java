/*
 * Shared base for the PKI implementations. It registers the BouncyCastle provider when the class
 * loads, then wraps each abstract byte-array operation (encrypt, decrypt, sign, verify) in a
 * String method that Base64-encodes output or Base64-decodes input, so subclasses only deal with
 * raw bytes. It also loads X.509 certificates from a keystore, a file or a Base64 string, takes a
 * private key out of a keystore, and checks a certificate against a CA. isCertvalid records a
 * result code in instance state that getValidatecertdetails later turns into text, so the two are
 * meant to be called in that order on the same object.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;


/**
 * Common attributes for both RSA and DES PKI. This class is for some common<br>
 * methods in PKI encrypt/decrypt. And all there is implements the class PKI<br>
 *
 */
public abstract class BasePKI implements PKI {
	
	/**
	 * Result codes stored by isCertvalid and mapped to messages by getValidatecertdetails; a
	 * failed validity-period check of either kind ends up as CERT_EXPIRED.
	 */
	public static final int CERT_VALID = 0;
	public static final int INVALID_CA = 1;
	public static final int CERT_EXPIRED = 2;
	public static final int INVALID_DOMAIN_NAME = 3;
	
	static{
		// Runs once per class load; subclasses ask for the provider by the name "BC", which fails
		// unless it is registered, and adding a provider that is already installed has no effect.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Starts at 0, which equals CERT_VALID, so a fresh instance reports a valid certificate before
	 * isCertvalid has ever been called.
	 */
	private int validate_cert_errcode;
	
	public Certificate getCert(KeyStore ks, String account) throws Exception {
		// Returns null when the keystore holds no entry under this alias.
		return ks.getCertificate(account);
	}
	
	public CertPath createCertPath(Certificate[] certs) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return cf.generateCertPath(Arrays.asList(certs));
	}
	
	public String encrypt(String text, X509Certificate cert, int DEBUG) throws Exception{
		// Text becomes bytes with the platform default charset, and decrypt turns bytes back into
		// text the same way, so both ends rely on sharing that charset.
		byte buf[] = encrypt(text.getBytes(), cert, DEBUG);
		return (new BASE64Encoder()).encode(buf);
	}
	
	public String decrypt(String text, KeyStore ks, String passwd, int DEBUG) throws Exception {
		byte buf[] = decrypt((new BASE64Decoder()).decodeBuffer(text), ks, passwd, DEBUG);
		return new String(buf);
	}
	
	public String encrypt(String text, String passwd) throws Exception {
		byte buf[] = encrypt(text.getBytes(), passwd);
		return (new BASE64Encoder()).encode(buf);
	}
	
	public String decrypt(String base64text, String passwd) throws Exception {
		byte buf[] = decrypt((new BASE64Decoder()).decodeBuffer(base64text), passwd);
		return new String(buf);
	}
	
	public boolean verifySig(String text, String base64sig, X509Certificate cert, int DEBUG) throws Exception {
		byte buf[] = (new BASE64Decoder()).decodeBuffer(base64sig);
		return verifySig(text.getBytes(), buf, cert, DEBUG);
	}
	
	public boolean verifySig(byte text[], String base64sig, X509Certificate cert, int DEBUG) throws Exception{
		byte buf[] = (new BASE64Decoder()).decodeBuffer(base64sig);
		return verifySig(text, buf, cert, DEBUG);
	}
	
	public String genSig(String text, KeyStore ks, String passwd, int DEBUG) throws Exception {
		byte sig[] = genSig(text.getBytes(), ks, passwd, DEBUG);
		return (new BASE64Encoder()).encode(sig);
	}
	
	public PrivateKey getPrivatekey(KeyStore ks, String password) throws Exception {
		Key key = null;
    	// Walks every alias and overwrites key each time, so the result is the key of the last
    	// alias the enumeration yields; an empty keystore gives null, and an entry that is not a
    	// private key makes the cast throw.
    	Enumeration<String> enum_key = ks.aliases();
        while(enum_key.hasMoreElements()){
        	String alias = enum_key.nextElement();
        	key = ks.getKey(alias, password.toCharArray());
        }
		
		return (PrivateKey)key;
	}
	
	/**
	 * Get string from a X509Certificate
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public String getCertTostr(X509Certificate cert) throws Exception {
		byte bc[] = cert.getEncoded();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(bc);
		baos.close();
		bc = baos.toByteArray();
		return new BASE64Encoder().encode(bc);
	}
	
	/**
	 * Get a X509Certificate from a string in base64-encoded format
	 * @param base64_cert_str String in base64-encoded format
	 * @return
	 * @throws Exception
	 */
	public X509Certificate getCertFromstr(String base64_cert_str) throws Exception {
		// decode
		byte bc[] = (new BASE64Decoder()).decodeBuffer(base64_cert_str);
		ByteArrayInputStream bis = new ByteArrayInputStream(bc);
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(bis);
		bis.close();
		return (X509Certificate)cert;
	}
	
	public X509Certificate getCertFromfile(String certified) throws Exception {
		FileInputStream fis = new FileInputStream(certified);
	    Certificate cert;
	    try {
	    	cert = CertificateFactory.getInstance("X.509").generateCertificate(fis);
	    } finally {
	    	fis.close();
	    }
	    return (X509Certificate)cert;
	}
	
	public String base64Encode(String source) throws Exception {
		return (new BASE64Encoder()).encode(source.getBytes());
	}
	
	public String base64Decode(String source) throws Exception {
		return new String((new BASE64Decoder()).decodeBuffer(source));
	}
	
	
	public boolean isCertvalid(X509Certificate ca, X509Certificate cert) throws Exception
    {
		// -1 means no outcome yet; if verify throws anything other than SignatureException the
		// exception propagates, the code stays -1, and getValidatecertdetails answers "Unknown
		// reason".
		validate_cert_errcode = -1;
        try{
        	// Checks that cert was signed with the CA's key before looking at its dates; a
        	// signature mismatch is reported as INVALID_CA.
        	cert.verify(ca.getPublicKey());
        }
        catch(SignatureException _ex){
            validate_cert_errcode = INVALID_CA;
            return false;
        }
        catch(Exception e){
        	throw e;
        }
        
        try{
        	// Compares against the current time; a not-before date in the future and a not-after
        	// date in the past both map to CERT_EXPIRED.
        	cert.checkValidity();
        	validate_cert_errcode = CERT_VALID;
        	// TODO maybe have to add hostname in sn
        }
        catch(CertificateExpiredException _ex){
            validate_cert_errcode = CERT_EXPIRED;
            return false;
        }
        catch(CertificateNotYetValidException _ex){
            validate_cert_errcode = CERT_EXPIRED;
            return false;
        }
        catch(Exception e){
        	throw e;
        }
        
        return true;
    }
	
	public String getValidatecertdetails() {
		switch(validate_cert_errcode){
		case CERT_VALID:
			return "Certicate is valid";
		case INVALID_CA:
			return "Invalid CA";
		case CERT_EXPIRED:
			return "Certificate expired";
		case INVALID_DOMAIN_NAME:
			return "Certificate domain name";
		default:
			return "Unknown reason";
		}
	}
	
	
	public abstract byte[] encrypt(byte text[], X509Certificate cert, int DEBUG) throws Exception;

	public abstract byte[] decrypt(byte text[], KeyStore ks, String password, int DEBUG) throws Exception;
	
	public abstract byte[] genSig(byte text[], KeyStore ks, String password, int DEBUG) throws Exception;
	
	public abstract boolean verifySig(byte text[], byte sig[], X509Certificate cert, int DEBUG) throws Exception;
}
