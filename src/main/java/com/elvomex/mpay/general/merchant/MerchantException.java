package com.elvomex.mpay.general.merchant;

/**
 * Thrown by the merchant API; the error code tells what failed.
 */
public class MerchantException extends Exception {

	private final int errorcode;

	public MerchantException(String message, int errorcode) {
		super(message);
		this.errorcode = errorcode;
	}

	public MerchantException(Exception e, String message, int errorcode) {
		super(message, e);
		this.errorcode = errorcode;
	}

	public MerchantException(Exception e, int errorcode) {
		super(e);
		this.errorcode = errorcode;
	}

	public int getErrorcode() {
		return errorcode;
	}
}
