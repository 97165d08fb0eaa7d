package com.fenmedor;

public class p11api
{
	private static int refcount = 0;

    public static final String VERSION = "1,0,0,3";
    private int nErrorCode = 0;

    private int	Session;

    // Set once this instance is counted in refcount, so only counted instances uncount at finalize.
    private boolean counted = false;

    /**
     * Runs once on class load. Every native method needs the library loaded, and a version
     * mismatch makes class initialisation fail, so the class cannot be used with that library.
     */
    static
    {
        System.loadLibrary("JavaP11Api");

        String strVersion = getNativeVersion();
        if (!strVersion.equals(VERSION))
            throw new RuntimeException("NativeSigner Java class/dll not match: class version: " + VERSION + ", dll version: " + strVersion);
    }
	
    public static native String getNativeVersion();

    public p11api() throws RuntimeException
    {
        Session = 0; 

        // refcount is a static count of live instances, guarded by the class lock. Only the first
        // instance calls p11_init, and if it fails this instance is not counted.
        synchronized (p11api.class)
        {
            if (refcount == 0 && (nErrorCode = p11_init()) != 0)
                throw new RuntimeException("p11_init fail: " + nErrorCode);    
            refcount++;
            counted = true;
        }
    }

    /**
     * The last instance to be collected calls p11_final. An open session is closed first, before
     * the count drops. An instance whose constructor failed was never counted and leaves the count.
     */
    protected void finalize() throws Throwable
    {
    if(Session != 0){
    	    SessionFinal();
    }
        synchronized (p11api.class)
        {
            if (counted)
            {
                refcount--;
                if (refcount == 0)
                    p11_final();
            }
        }

        super.finalize();
    }

    public int GetErrorCode()
    {
        return nErrorCode;
    }

    private native int p11_init();
    private native int p11_final();	

    public native int SessionInit();
    public native int SessionFinal();
    public native int Login(String Pin);
    public native int Logout();
    public native int ChangePin(String oldPin,String newPin);
    public native String Sign(String keyLabel , String Pin, byte[] pbData, int iFlags);
    public native byte[] Decrypt(String keyLabel , String Pin,String enData);
}
