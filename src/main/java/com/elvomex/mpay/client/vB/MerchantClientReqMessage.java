package com.elvomex.mpay.client.vB;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A merchant's request to the pay server: named fields, kept in the order they are set.<br>
 * toString gives the text that is encrypted and signed, as name=value pairs joined by '&amp;'.
 */
public class MerchantClientReqMessage {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public MerchantClientReqMessage set(String name, String value) {
		fields.put(name, value);
		return this;
	}

	public String getVersion() {
		return fields.get("version");
	}

	public String getMerchantid() {
		return fields.get("merchantid");
	}

	public String getMerchant_tid() {
		return fields.get("merchant_tid");
	}

	public String getReturnurl() {
		return fields.get("returnurl");
	}

	public String getFailurl() {
		return fields.get("failurl");
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (buf.length() > 0)
				buf.append('&');
			buf.append(field.getKey()).append('=').append(field.getValue());
		}
		return buf.toString();
	}
}
