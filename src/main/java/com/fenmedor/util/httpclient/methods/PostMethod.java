package com.fenmedor.util.httpclient.methods;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * POST that sends its parameters as an application/x-www-form-urlencoded body.
 */
public class PostMethod extends HttpMethodBase {

	/**
	 * Keys are unique; adding a key again replaces its value, and HashMap gives no order.
	 */
	private Map map = new HashMap();

	public PostMethod( String url ) {
		super(url);
		requestMethod = "POST";
	}

	/**
	 * Add parameter with key value pair.
	 * 
	 * @param key
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	public void addParameter( String key, String value ) {
		map.put(key, value);
	}

	public int execute() {
		try {
			// A failure to connect is printed and gives 0, as for any I/O failure.
			conn.setRequestMethod(requestMethod);

			// enable both reading the response and writing the request body.
			conn.setDoInput( true );
			conn.setDoOutput( true );

			// connect to the url.
			conn.connect();
		} catch (ProtocolException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		StringBuffer buf = new StringBuffer();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(
				new OutputStreamWriter( conn.getOutputStream() )
			);
		} catch (IOException e1) {
			e1.printStackTrace();
			return 0;
		}
		// build the url-encoded form body: key=value joined by '&'
		Iterator it = map.keySet().iterator();
		// The first pair is written without a leading '&'; e.g. {a=1, b=x y} gives "a=1&b=x+y" in
		// some order.
		if ( it.hasNext() ) {
			String key = (String) it.next();
			// Keys and values are URL-encoded with the platform default charset.
			buf.append(
				new StringBuffer( URLEncoder.encode( String.valueOf( key ) ) ).append( "=" )
						.append(
							URLEncoder.encode( (String) map.get( key ) )
						).toString()
			);
		}
		while ( it.hasNext() ) {
			String key = (String) it.next();
			buf.append(
				new StringBuffer( "&" ).append( URLEncoder.encode( String.valueOf( key ) ) )
						.append( "=" ).append(
							URLEncoder.encode( (String) map.get( key ) )
						).toString()
			);
		}

		writer.write( buf.toString() );
		writer.flush();
		// Closing the writer ends the request body before the response code is read.
		writer.close();

		// read the response code.
		int code = 0;
		try {
			// Stays 0 if reading the response code fails.
			code = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}
}
