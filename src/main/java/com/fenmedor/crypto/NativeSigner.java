/*
 * Loads the nativesigner library when the class initializes, checks that it reports the same
 * version as Version, then calls OpenSSLInit; signing itself is done by the native Sign method.
 */
package com.fenmedor.crypto;

public class NativeSigner {
    public static final String Version = "1,0,0,2";
	private int	ErrorCode = 0; // 0 for no error

	static
	{
		System.loadLibrary("nativesigner");

        // A mismatch throws, so class initialization fails before OpenSSLInit is reached.
        final String strVersion = getNativeVersion();
        if (!strVersion.equals(Version))
   	        throw new RuntimeException ("NativeSigner Java class/dll not match: class version: " + Version + ", dll version: " + strVersion);

		OpenSSLInit(); // initialize OpenSSL from the Java layer
	}

	public static native String getNativeVersion();
	static native void OpenSSLInit();
	static native void OpenSSLTerm();

	public int GetErrorCode()	{ return ErrorCode; }

	//////////////////////////////////////////////////////////////////////////
	// Public
	
	public native String Sign(String strCert, String strKey, String strPassword, byte[] pbData, int nFlags);

}
