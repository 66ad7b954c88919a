package com.elvomex.mpay.general.util.crypto;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 for BasePKI, in place of sun.misc.BASE64Decoder, which Java 9+ and Android lack.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) {
		return Base64.decode(text);
	}
}
