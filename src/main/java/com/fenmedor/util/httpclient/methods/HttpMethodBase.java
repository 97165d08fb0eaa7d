/*
 * Sends one request through a single HttpURLConnection to a fixed URL. The constructor parses the
 * URL and opens a connection through recycle. execute applies the verb in requestMethod, which
 * subclasses set before it runs, then connects and returns the status code. The header and body
 * accessors all read that same connection, and recycle swaps in a fresh one so the object can run
 * again.
 */
package com.fenmedor.util.httpclient.methods;

import org.apache.commons.io.CopyUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpMethodBase implements HttpMethod {

	protected HttpURLConnection conn = null;
	protected URL url = null;
	protected String requestMethod = "GET";

	/**
	 * A malformed URL and a failure to open the connection both become an IllegalArgumentException
	 * with no message, so callers can't tell them apart.
	 */
	public HttpMethodBase( String url ) {
		try {
			this.url = new URL(url);
			// use recycle to create a new connection for following request to
			// same url.
			recycle();
		} catch ( MalformedURLException e ) {
			throw new IllegalArgumentException();
		} catch ( IOException e ) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#recycle()
	 */
	public void recycle() throws IOException {
		// disconnect from previous connection
		if ( conn != null ) {
			// A used HttpURLConnection rejects new request settings, so each run needs a fresh one
			// from openConnection.
			conn.disconnect();
		}
		// create a connection to url
		conn = (HttpURLConnection) url.openConnection();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getHost()
	 */
	public String getHost() {
		return url.getHost();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getPath()
	 */
	public String getPath() {
		return url.getPath();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getPort()
	 */
	public int getPort() {
		// Gives -1 when the URL names no port, not the scheme's default port.
		return url.getPort();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#execute()
	 */
	public int execute() {
		try {
			conn.setRequestMethod(requestMethod);

			// enable both reading the response and writing a request body.
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// connect to the url.
			conn.connect();

			// Reading the status code completes the exchange, so headers and body can be read
			// after this returns.
			return conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure, including a refused connection, is printed and reported as 0, which
			// is never a real HTTP status.
			return 0;
		}
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#setRequestHeader(java.lang.String,
	 *      java.lang.String)
	 */
	public void setRequestHeader( String header, String value ) {
		// Takes effect only between recycle and execute, since the connection accepts request
		// properties only until it connects.
		conn.setRequestProperty(header, value);
	}

	/**
	 * 
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getResponseHeader(java.lang.String)
	 */
	public String getResponseHeader( String header ) {
		return conn.getHeaderField(header);
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getResponseBodyAsStream()
	 */
	public InputStream getResponseBodyAsStream() throws IOException {
		return conn.getInputStream();
	}

	public String getResponseBodyAsString() throws IOException {

		System.out.println(new StringBuffer("encoding:").append(
				conn.getContentEncoding()).toString());
		InputStream is = conn.getInputStream();

		StringBuffer buf = new StringBuffer();
		if ( is != null ) {
			// The reader decodes with the platform default charset, not any charset the response
			// declares.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader( is )
			);

			// lines are joined without line separators
			String line = reader.readLine();
			while ( line != null ) {
				buf.append(line);
				line = reader.readLine();
			}
		}
		return buf.toString();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#getResponseBodyAsByteArray()
	 */
	public byte[] getResponseBodyAsByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The copy runs to end of stream, so the whole body is held in memory.
		CopyUtils.copy(conn.getInputStream(), baos);
		return baos.toByteArray();
	}

	/**
	 * @see com.fenmedor.util.httpclient.methods.HttpMethod#releaseConnection()
	 */
	public void releaseConnection() {
		// recycle must run before this object is executed again.
		conn.disconnect();
	}

}
