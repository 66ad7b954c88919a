package com.elvomex.mpay.general.util.crypto;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 for BasePKI, in place of sun.misc.BASE64Encoder, which Java 9+ and Android lack.
 */
public class BASE64Encoder {

	public String encode(byte buf[]) {
		return Base64.toBase64String(buf);
	}
}
