package com.cyrotix.common;

import java.util.Date;

/**
 * One cookie a server set: its name and value, and the domain, path and expiry it is limited to.
 */
public class Cookie {

	private String name;
	private String value;
	private String domain;
	private String path;
	private Date expiryDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * Whether this cookie goes with a request to host and path at the given time.
	 */
	public boolean matches(String host, String requestPath, Date now) {
		if (expiryDate != null && expiryDate.before(now)) {
			return false;
		}
		if (domain != null && domain.length() > 0) {
			String bare = domain.startsWith(".") ? domain.substring(1) : domain;
			if (host == null || !(host.equals(bare) || host.endsWith("." + bare))) {
				return false;
			}
		}
		return path == null || path.length() == 0 || (requestPath != null && requestPath.startsWith(path));
	}
}
