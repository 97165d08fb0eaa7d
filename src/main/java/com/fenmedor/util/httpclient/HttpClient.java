package com.fenmedor.util.httpclient;

import com.fenmedor.util.httpclient.methods.HttpMethod;

import java.io.IOException;

/**
 * Minimal client that keeps one JSESSIONID per instance and replays it as a cookie on later
 * requests.
 */
public class HttpClient {

	private boolean enableSession = true;
	private String sessionid = null;

	/**
	 * Gets whether session is enabled.
	 * 
	 * @return true if session is enabled
	 */
	public boolean isEnableSession() {
		return enableSession;
	}

	/**
	 * Sets whether session is enabled or not. This option is set to true by
	 * default. If session is enabled, the sessionid is obtained from the
	 * response cookie for the first time, and reuse that cookie in following
	 * requests. This ultimately enables http session.
	 * 
	 * @param enable
	 *            set enable session
	 */
	public void setEnableSession( boolean enable ) {
		this.enableSession = enable;
	}

	/**
	 * Executes the specified method object.
	 * 
	 * @param method
	 *            the method to execute
	 * @return the response code returned by the method
	 */
	public int executeMethod( HttpMethod method ) throws IOException {

		// recycle method to reuse method.
		method.recycle();
		// The cookie is sent only after an earlier response supplied a session id, so the first
		// request never carries one.
		if ( enableSession && sessionid != null ) {
			method.setRequestHeader("Cookie",
					new StringBuffer("JSESSIONID=").append(sessionid)
							.toString());
		}
		int res = method.execute();
		// The session id is captured once; a later Set-Cookie with a new JSESSIONID is ignored
		// while one is held.
		if ( enableSession && sessionid == null ) {
			// extract cookie from response header to get session id.
			String cookie = method.getResponseHeader("Set-Cookie");
			if ( cookie != null ) {
				int index = cookie.indexOf("JSESSIONID=");
				if ( index >= 0 ) {
					// 11 is the length of "JSESSIONID=", so start points at the first character of
					// the value.
					int start = index + 11;
					int end = cookie.indexOf(";", start);
					// Without a following ';' the value runs to the end of the header.
					if ( end < 0 ) {
						end = cookie.length();
					}
					sessionid = cookie.substring(start, end);
				}
			}
		}
		return res;
	}
}
