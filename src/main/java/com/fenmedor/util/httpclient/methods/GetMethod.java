package com.fenmedor.util.httpclient.methods;

/**
 * GET method. The class use java networking classes to implement get request.
 */
public class GetMethod extends HttpMethodBase {

	/**
	 * Sets the verb after the base constructor, which has already opened the connection.
	 */
	public GetMethod( String url ) {
		super(url);
		requestMethod = "GET";
	}
}
