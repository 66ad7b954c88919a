package com.elvomex.mpay.client.vB;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.util.crypto.PKI;
import com.elvomex.mpay.general.util.crypto.PKIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * This is the API for the merchant. With this merchant can implement his payment
 * operations.<br>
 * These methods have operations like encrypting request message, generating<br>
 * signature, decrypting pay server's response and verifying its signature.<br>
 * These methods should only be used by merchants.
 *
 */
public class Merchant {

	private String merchantid;
	private String merchant_tid;
	private KeyStore keystore;
	private String keystore_password;
	private PKI pki;
	private X509Certificate merclientcert;
	private X509Certificate mpayservercert;
	
	/**
	 * By creating a merchant object, in which it contains all the necessary Infromation<br>
	 * for a Merchant to do Payments.<br>
	 * 
	 * @param merchantid	The id represent the merchant
	 * @param merchant_tid	The terminal id of the merchant
	 * @param serverCertFile	Path of the pay server's certificate file
	 * @param clientCertFile	Path of the merchant's PKCS12 keystore file
	 * @param keystore_password	Password of the merchant's keystore
	 * @throws MerchantException
	 */
	public Merchant(String merchantid, String merchant_tid, String serverCertFile, String clientCertFile, String keystore_password)
		throws MerchantException {

		try {
			this.keystore_password = keystore_password;
			this.merchantid = merchantid;
			this.merchant_tid = merchant_tid;

			// get keystore
			if(!new File(serverCertFile).exists())
				throw new MerchantException("Server cert file can not be found. Input: " + serverCertFile, 197);
			if(!new File(clientCertFile).exists())
				throw new MerchantException("Client cert file can not be found. Input: " + clientCertFile, 197);
			FileInputStream finstream = new FileInputStream(clientCertFile);
			try {
				this.keystore = KeyStore.getInstance("PKCS12");
				this.keystore.load(finstream, keystore_password.toCharArray());
			} finally {
				finstream.close();
			}
			this.pki = PKIFactory.create(PKIFactory.DES);
			this.merclientcert = (X509Certificate)pki.getCert(keystore, "merchant"+merchantid+merchant_tid);
			this.mpayservercert = (X509Certificate)pki.getCertFromfile(serverCertFile);

		} catch (MerchantException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MerchantException(e, "Merchant Object creation failed: "+e.toString(), 196);
		}
	}
	
	/**
	 * Encrypt merchant's request message. A base64 encoded header is put<br>
	 * in front of the encrypted message and the result is hex encoded.<br>
	 * 
	 * @param msg The message a customer wants to pay for
	 * @return String the encrypted message in hex format
	 * @throws MerchantException
	 */
	public String encrypt(MerchantClientReqMessage msg)
		throws MerchantException {
		try{			
			System.out.println("msg: " + msg.toString());
			String encmsg = pki.encrypt(msg.toString() , mpayservercert, 0);
			String encmsg_header = msg.getVersion() + ";" + msg.getMerchantid() + ";" 
								+ msg.getMerchant_tid() + ";" + byte2hex(msg.getReturnurl()) + ";" 
								+ byte2hex(msg.getFailurl());
			System.out.println("encmsg_header: " + encmsg_header);
			encmsg_header = pki.base64Encode(encmsg_header);
			encmsg = encmsg_header + ",,;" + encmsg;
			
			encmsg = byte2hex(encmsg);
			return encmsg;
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new MerchantException(e, 187);
		}
	}
	
	/**
	 * Decrypt Pay Server's response<br>
	 * @param body the message in hex format that<br>
	 * will be decrypted.<br>
	 * @return MerchantClientRspMessage<br>
	 * @throws MerchantException<br>
	 *
	 */
	public MerchantClientRspMessage decrypt(String body)
		throws MerchantException {
		try{
			body = hex2byte(body);
			String decmsg = pki.decrypt(body, keystore, keystore_password, 0);
			
			return new MerchantClientRspMessage(decmsg);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new MerchantException(e, 187);
		}
	}
	
	/**
	 * Generate Signature of message<br>
	 * @param msg MerchantClientReqMessage<br>
	 * @return string the signature<br>
	 * @throws MerchantException<br>
	 */
	public String sign(MerchantClientReqMessage msg)
		throws MerchantException {
		
		try{
			String sig = byte2hex(pki.genSig(msg.toString(), keystore, keystore_password, 0));
			
			return sig;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MerchantException(e, 187);
		}
	}
	
	/**
	 * Verify Signatrue<br>
	 * @param msg MerchantClientRspMessage<br>
	 * @param sig String<br>
	 * @return boolean<br>
	 * @throws MerchantException<br>
	 */
	public boolean verifySig(MerchantClientRspMessage msg, String sig)
		throws MerchantException {
		try{
			sig = hex2byte(sig);
			return pki.verifySig(msg.toString(), sig, mpayservercert, 0);
		} catch (Exception e) {
			throw new MerchantException(e, 187);
		}
	}
	
	/**
	 * Get serial number in merchant's certificate. This method should only be used<br>
	 * by merchant because the serial number is different dependent on the merchant's<br>
	 * certificate.<br>
	 * @return the serial number as a decimal string
	 */
	public String getCertserial(){
		return merclientcert.getSerialNumber().toString();
	}
	
	
	/**
	 * Convert bytes to string, the byte array will be transfered as hex base<br>
	 * 
	 * @param bs the byte array to be transformed<br>
	 * @return String string result of the processing<br>
	 * @throws Exception<br>
	 */
	private String byte2hex(byte[] bs)
		throws Exception{
		
		if((bs == null) || (bs.length <= 0))
			return "";
		StringBuffer buf = new StringBuffer(bs.length*2);
		
		for(int i=0; i< bs.length; i++){
			
			byte tmp1 = (byte)(((bs[i]) >> 4) & 0x0f);
			if( tmp1 > 9)
				tmp1 += 0x37;	
			else	
				tmp1 += 0x30;	

			buf.append((char)tmp1);
			
			byte tmp2 = (byte)((bs[i]) & 0x0f);
			if( tmp2 > 9)
				tmp2 += 0x37;
			else	
				tmp2 += 0x30;
			
			buf.append((char)tmp2);
		}
		return new String(buf);
	}
	
	
	public String byte2hex(String str)
		throws Exception{
		return byte2hex(str.getBytes());
	}
	/**
	 * Converts hex characters back to a byte array<br>
	 * 
	 * @param c hex characters of the response message from pay server<br>
	 * @return Byte byte array result of the input<br>
	 */
	private byte[] hex2byte(byte c[]){
		int i = 0;
		if(c == null || c.length == 0)
			return null;
		byte b[] = new byte[c.length];
		int j = 0;
		for(i = 0; i < c.length; i++)
		{
			byte nibble;
			if(c[i] >= '0' && c[i] <= '9')
				nibble = (byte)(c[i] - '0');
			else
			if(c[i] >= 'a' && c[i] <= 'f')
				nibble = (byte)((c[i] - 'a') + 10);
			else
			if(c[i] >= 'A' && c[i] <= 'F')
				nibble = (byte)((c[i] - 'A') + 10);
			else
			if((nibble = (byte)(c[i] - '0')) > 15)
				nibble = 0;
			if(i % 2 != 0)
			{
				b[j] = (byte)(b[j] | nibble);
				j++;
			} else
			{
				b[j] = nibble;
				b[j] = (byte)(b[j] << 4);
			}
		}

		byte result[] = new byte[j];
		System.arraycopy(b, 0, result, 0, j);
		return result;
	}
	
	private String hex2byte(String str){
		if(str == null || str.length() == 0)
			return "";
		byte[] b = hex2byte(str.getBytes());
		StringBuffer buf = new StringBuffer(b.length);
		for(int i=0; i< b.length; i++){
			buf.append((char)b[i]);
		}
		return buf.toString();
	}
}
