package com.elvomex.mpay.general.util.crypto;

/**
 * Creates the PKI for a type: RSA alone, or DES with an RSA-encrypted key.
 */
public class PKIFactory {

	public static final int RSA = 1;
	public static final int DES = 4;

	public static PKI create(int type) {
		switch (type) {
		case RSA:
			return new RSAPKI();
		case DES:
			return new DESPKI();
		default:
			throw new IllegalArgumentException("Unknown PKI type: " + type);
		}
	}
}
