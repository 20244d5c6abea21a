/*
 * Stand-in for the SIP library's proxy configuration: the account a core registers
 * (identity "sip:user@domain" and the proxy address, which is never contacted here).
 */
package org.linphone.core;

public class LinphoneProxyConfig {
	private final String identity;
	private final String proxy;

	public LinphoneProxyConfig(String identity, String proxy) {
		this.identity = identity;
		this.proxy = proxy;
	}

	public String getIdentity() {
		return identity;
	}

	public String getProxy() {
		return proxy;
	}
}
