package com.dordetia.jsoa.sip.core;

import java.text.ParseException;

import javax.sip.address.SipURI;
import javax.sip.address.URI;

import gov.nist.javax.sip.address.AddressFactoryImpl;

/**
 * A SIP account or peer: user, password, server domain and port, as a SipURI. Built from
 * "sip:user:password@host", "user@domain" or (user, domain).
 */
public class SipProfile {
	private static final int DEFAULT_PORT = 5060;

	private SipURI uri;
	private String userName;
	private String password;
	private String domain;
	private int port = DEFAULT_PORT;
	private String protocol = "UDP";
	private String outboundProxy;

	private SipProfile() {
	}

	/**
	 * The profile URI (with the port when it is not 5060). Callers may change it in place.
	 */
	public SipURI getUri() {
		return uri;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The server host the account registers with.
	 */
	public String getSipDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * Outbound proxy host, or null when the server is reached directly.
	 */
	public String getOutboundProxy() {
		return outboundProxy;
	}

	public static class Builder {
		private static final AddressFactoryImpl ADDRESS_FACTORY = new AddressFactoryImpl();
		private final SipProfile profile = new SipProfile();
		private final SipURI uri;

		/**
		 * @param uriString "sip:user:password@host", "user@host" or a full SIP URI
		 */
		public Builder(String uriString) throws ParseException {
			if (!uriString.startsWith("sip:") && !uriString.startsWith("sips:")) {
				uriString = "sip:" + uriString;
			}
			URI parsed = ADDRESS_FACTORY.createURI(uriString);
			if (!(parsed instanceof SipURI)) {
				throw new ParseException(uriString + " is not a SIP URI", 0);
			}
			uri = (SipURI) parsed;
			profile.domain = uri.getHost();
			if (uri.getPort() > 0) {
				profile.port = uri.getPort();
			}
		}

		public Builder(String userName, String serverDomain) throws ParseException {
			uri = ADDRESS_FACTORY.createSipURI(userName, serverDomain);
			profile.domain = serverDomain;
		}

		public Builder port(int port) {
			profile.port = port;
			return this;
		}

		/**
		 * Moves the password out of the URI and puts a non-default port into it.
		 */
		public SipProfile build() throws ParseException {
			profile.password = uri.getUserPassword();
			uri.setUserPassword(null);
			profile.userName = uri.getUser();
			if (profile.port != DEFAULT_PORT) {
				uri.setPort(profile.port);
			}
			profile.uri = uri;
			return profile;
		}
	}
}
