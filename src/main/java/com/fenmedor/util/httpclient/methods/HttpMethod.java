package com.fenmedor.util.httpclient.methods;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP request bound to a URL; header setters act on the connection opened by the last
 * recycle.
 */
public interface HttpMethod {

	/**
	 * Gets the hostname of the host used to execute this HTTP method.
	 * 
	 * @return host hostname
	 */
	public String getHost();

	/**
	 * Returns the request path to HTTP resource.
	 * 
	 * @return String request path
	 */
	public String getPath();

	/**
	 * Gets the remote port used to execute this HTTP method.
	 * 
	 * @return host port
	 */
	public int getPort();

	/**
	 * Execute the request.
	 * 
	 * @return int return code
	 */
	public int execute();

	/**
	 * Set request header.
	 * 
	 * @param header
	 *            header name
	 * @param value
	 *            header value
	 */
	public void setRequestHeader( String header, String value );

	/**
	 * Get value of response header.
	 * 
	 * @param header
	 *            header name
	 */
	public String getResponseHeader( String header );

	/**
	 * Recycle the request. It enables to reuse the method again and again, for
	 * example, re-execute the method, but will not reuse the opened connection
	 * 
	 * @throws IOException
	 */
	public void recycle() throws IOException;
	
	/**
	 * Return response body as input stream.
	 * 
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream getResponseBodyAsStream() throws IOException;

	/**
	 * Returns the response body as a byte array. If clients wish to handle very
	 * large or streaming responses, see {@link #getResponseBodyAsStream()}
	 * instead.
	 * 
	 * @return The full response body.
	 * @exception IOException
	 *                If an I/O (transport) error occurs.
	 */
	public byte[] getResponseBodyAsByteArray() throws IOException;

	/**
	 * Disconnect the connection. 
	 */
	public void releaseConnection();
}
