package com.elvomex.mpay.client.vB;

/**
 * The pay server's reply as decrypted by Merchant; toString gives back the text whose<br>
 * signature is verified.
 */
public class MerchantClientRspMessage {

	private final String text;

	public MerchantClientRspMessage(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
