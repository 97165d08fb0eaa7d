package com.fenmedor.crypto;

import java.util.Date;

public class FSXMLP11Crypt
{
    private int	hSignerCert = 0;
    private int	hSignerInfo = 0;
    private int 	ErrorCode;
    private String	strSignerInfo;
    private String	strSignerCert;
    private String	XMLVerifyRtnDigest;
    private String	XMLVerifyRtnCert;

    public static final  String VERSION = "1,0,0,1";

    // return value
    static public final int FS_RTN_SUCCESS			= 0;		//  success
    static public final int FS_RTN_ERROR 			= 5001;	//  not categorized error
    static public final int FS_RTN_MEMALLOC_ERROR		= 5002;	//  memory allocation failed
    static public final int FS_RTN_BUFFER_TOO_SMALL		= 5003;	//  buffer too small for output data
    static public final int FS_RTN_FUNCTION_UNSUPPORT	= 5004;	//  function not supported
    static public final int FS_RTN_INVALID_PARAM		= 5005;	//  invalid parameter
    static public final int FS_RTN_INVALID_HANDLE		= 5006;	//  invalid handle
    static public final int FS_RTN_LIB_EXPIRE			= 5007;	//  library expired

    static public final int FS_RTN_BASE64_ERROR 		= 5008;	//  base64 error

    static public final int FS_RTN_CERT_NOT_FOUND		= 5010;	//  certificate is not found
    static public final int FS_RTN_CERT_EXPIRED			= 5011;	//  certificate expired
    static public final int FS_RTN_CERT_NOT_YET_VALID	= 5012;	//  certificate not yet to become valid
    static public final int FS_RTN_CERT_EXPIRE_OR_NOT_YET_USE = 5013; //  certificate expired or not yet valid to use
    static public final int FS_RTN_CERT_DENIED			= 5014;	//  certificate is denied
    static public final int FS_RTN_CERT_NOISSUER		= 5015;	//  cannot find issuer certificate
    static public final int FS_RTN_CERT_BAD_SIGNATURE	= 5016;	//  invalid certificate signature
    static public final int FS_RTN_CERT_INVALID_KEYUSAGE= 5017;	//  invalid certificate usage
    static public final int FS_RTN_CERT_REVOKED			= 5020;	//  certificate is revoked
    static public final int FS_RTN_CERT_KEY_COMPROMISED = 5021;	//  certificate key compromised
    static public final int FS_RTN_CERT_CA_COMPROMISED	= 5022;	//  CA key compromised
    static public final int FS_RTN_CERT_AFFILIATION_CHANGED = 5023; //  certificate is not applicable any more
    static public final int FS_RTN_CERT_SUPERSEDED		= 5024;	//  certificate is superseded
    static public final int FS_RTN_CERT_CESSATION		= 5025;	//  certificate subject stop business
    static public final int FS_RTN_CERT_HOLD			= 5026;	//  certificate is on hold
    static public final int FS_RTN_CRL_EXPIRED			= 5030;	//  CRL expired
    static public final int FS_RTN_CRL_NOT_YET_VALID	= 5031;	//  CRL not yet to become valid
    static public final int FS_RTN_CRL_NOT_FOUND		= 5032;	//  CRL not found
    static public final int FS_RTN_GET_DIGEST_ERROR		= 5035;	//  get digest fail
    static public final int FS_RTN_BAD_SIGNATURE		= 5036;	//  invalid signature
    static public final int FS_RTN_BAD_CONTENT			= 5037;	//  invalid content
    static public final int FS_RTN_INVALID_CERT			= 5040;	//  invalid certificate object
    static public final int FS_RTN_INVALID_CRL			= 5041;	//  invalid CRL object
    static public final int FS_RTN_INVALID_PKCS7		= 5042;	//  invalid PKCS7 object
    static public final int FS_RTN_INVALID_KEY			= 5043;	//  invalid KEY object
    static public final int FS_RTN_INVALID_CERTREQ      = 5044;  //  invalid Certificate Request object
    static public final int FS_RTN_INVALID_FORMAT      	= 5045;  //  invalid format
    static public final int FS_RTN_OBJ_NOT_FOUND		= 5050;	//  cannot find the object
    static public final int FS_RTN_PKCS7_NO_CONTENT 	= 5051;	//  no content in PKCS7
    static public final int FS_RTN_PKCS7_NO_CERTIFICATE = 5052;	//  cannot find certificate in PKCS7
    static public final int FS_RTN_PKCS7_NO_SIGNERINFO 	= 5053;	//  cannot find SignerInfo in PKCS7
    static public final int FS_RTN_UNMATCH_CERT_KEY		= 5060;	//  key mismatch certificate
    static public final int FS_RTN_SIGN_ERROR			= 5061;	//  sign with key error
    static public final int FS_RTN_VERIFY_ERROR			= 5062;	//  verify signature error
    static public final int FS_RTN_ENCRYPT_ERROR		= 5063;	//  encrypt with key error
    static public final int FS_RTN_DECRYPT_ERROR		= 5064;	//  decrypt with key error
    static public final int FS_RTN_GENKEY_ERROR			= 5065;	//  generate key pair error
    static public final int FS_RTN_OPERATION_CANCELED	= 5070;	//  operation canceled
    // status
    static public final int   FS_FLAG_VERIFY_CRL 		     = 2;		// verify CRL

    /**
     * Flags share one int bit mask, so their values must stay distinct powers of two. For example,
     * 512 | 4096 asks for the whole chain attached with Base64 encoding.
     */
    static public final int	FS_FLAG_CERT_NOATTACH		= 256;	//  do not attach certificate when signed
    static public final int	FS_FLAG_CERT_ATTACHALL		= 512;	//  attach all certificates chain when signed

    /**
     * These three values combine as bit flags: FULL (3) is CERTCHAIN (1) together with VERIFY_CRL
     * (2), and 0 means content only.
     */
    static public final int   FS_FLAG_VERIFY_CONTENT_ONLY    = 0;  // verify pure data                         *
    static public final int   FS_FLAG_VERIFY_CERTCHAIN       = 1;  // verify signer info + certificate         *
    static public final int   FS_FLAG_VERIFY_FULL            = 3;  // verify signer info + certificate + CRL   *		
    // flag for Base64
    static public final int FS_FLAG_BASE64_ENCODE = 4096;  // Base64 encoding.
    static public final int FS_FLAG_BASE64_DECODE = 8192;  // Base64 decoding.
    // flag for detached message.
    static public final int FS_FLAG_DETACHMSG		=	16384;	// detach message
    // object type
    static public final int	FS_TYPE_CERTIFICATE		= 1;	//  certificates
    static public final int	FS_TYPE_CERTREQUEST		= 2;	//  certificate requests
    static public final int	FS_TYPE_CRL				= 3;	//  CRL
    static public final int	FS_TYPE_PKCS7			= 4;	//  PKCS7
    static public final int	FS_TYPE_SIGNERINFO		= 5;	//  signer info (subset of PKCS7)
    static public final int	FS_TYPE_PRIVATEKEY		= 6;	//  private keys
    static public final int	FS_TYPE_PUBLICKEY		= 7;	//  public keys
    static public final int	FS_TYPE_STORE			= 8;	//  certificate store
    static public final int	FS_TYPE_HASH			= 9;	//  hash 	
    static public final int	FS_TYPE_SYMKEY		    = 10;	//  symmetric key
    // symmetric encryption algorithm
    static public final int FS_ALGOR_DES			= 1;
    static public final int FS_ALGOR_3DES		= 2;
    static public final int FS_ALGOR_IDEA			= 3;
    static public final int FS_ALGOR_RC4			= 4;
    // digest algorithm
    static public final int FS_ALGOR_MD5			= 1;
    static public final int FS_ALGOR_SHA1		= 2;
    // symmetric encryption parameter
    static public final int FS_FLAG_MODE_ECB		= 16;
    static public final int FS_FLAG_MODE_CBC		= 32;
    // generate symkey parameter
    static public final int FS_FLAG_DOHASH		= 65536;
    static public final int FS_FLAG_NOHASHOI		= 131072;
    // PKCS5_PBEKey parameter
    static public final int FS_FLAG_PBKDF1		=  1; 
    static public final int FS_FLAG_PBKDF2     =  2;

    // return value
    static public final int FS_RTN_CRL_NOISSUER	 = 5401;	//	cannot find CRL issuer
    static public final int FS_RTN_OCSP_NOSIGNATURE = 5410;	//	no signature from OCSP server
    static public final int FS_RTN_OCSP_NOSIGNCERT	 = 5411;	//	cannot find OCSP response signer certificate
    static public final int FS_RTN_OCSP_NODATA				 = 5412;	//	no data from OCSP server
    static public final int FS_RTN_OCSP_UNSUPPORTRESPONSE	 = 5413;	//	OCSP response type not supported
    static public final int FS_RTN_OCSP_INVALIDRESPONSE	 = 5414;	//	invalid OCSP response
    static public final int FS_RTN_OCSP_NOMATCHCERTID = 5415;	//	certificate not match in OCSP response
    static public final int FS_RTN_OCSP_CERTSTATUS_UNKNOWN = 5416;	//	OCSP result status is unknown
    static public final int FS_RTN_OCSP_INVALIDRESPID		 = 5417;	//	invalid responder ID in OCSP response
    static public final int FS_RTN_OCSP_INVALIDRESPNONCE	 = 5418;	//	invalid nonce in OCSP response
    // OCSP query status
    static public final int FS_RTN_OCSP_RSPSTATUS_INVALIDREQUEST	= 5420;
    static public final int FS_RTN_OCSP_RSPSTATUS_INTERNALERROR	= 5421;
    static public final int FS_RTN_OCSP_RSPSTATUS_TRYLATER		= 5422;
    static public final int FS_RTN_OCSP_RSPSTATUS_SIGREQUIRED	= 5423;
    static public final int FS_RTN_OCSP_RSPSTATUS_UNAUTHORIZED	= 5424;
    static public final int FS_RTN_OCSP_RSPSTATUS_UNKNOWN		    = 5425;
    // socket
    static public final int FS_RTN_SOCKET_ERROR					= 5500;	//	socket error
    static public final int FS_RTN_SOCKET_UNKNOWN_HOST			= 5501;	//	can not resolve host name
    static public final int FS_RTN_SOCKET_CONNECT_ERROR			= 5502;	//	connect to server fail
    static public final int FS_RTN_SOCKET_SEND_ERROR			= 5503;	//	write message to server fail
    static public final int FS_RTN_SOCKET_RECV_ERROR			= 5504;	//	read message from server fail
    static public final int FS_RTN_SOCKET_CLOSED				= 5505;	//	socket closed

    // Key Usage
    static public final int FS_KU_DIGITAL_SIGNATURE    = 0x80;
    static public final int FS_KU_NON_REPUDIATION	     = 0x40;
    static public final int FS_KU_KEY_ENCIPHERMENT     = 0x20;
    static public final int FS_KU_DATA_ENCIPHERMENT    = 0x10;
    static public final int FS_KU_KEY_AGREEMENT        = 0x08;
    static public final int FS_KU_KEY_CERT_SIGN        = 0x04;
    static public final int FS_KU_CRL_SIGN			 = 0x02;
    static public final int FS_KU_ENCIPHER_ONLY		 = 0x01;
    /**
     * Bit values for the key usage mask. DECIPHER_ONLY sits in the second byte (0x8000), apart
     * from the first eight bits.
     */
    static public final int FS_KU_DECIPHER_ONLY		 = 0x8000;
    // Extended Key Usage
    static public final int FS_XKU_SSL_SERVER_AUTH     = 0x0001;
    static public final int FS_XKU_SSL_CLIENT_AUTH     = 0x0002;
    static public final int FS_XKU_EMAIL_PROTECTION    = 0x0004;
    static public final int FS_XKU_CODE_SIGN           = 0x0008;
    static public final int FS_XKU_MS_SGC              = 0x0010;
    static public final int FS_XKU_NS_SGC              = 0x0020;
    // X509 Extend Type		
    static public final int FS_TYPE_X509EXT_CRLDP             = 1; 	
    static public final int FS_TYPE_X509EXT_CERTPOLICIES      = 2;	
    static public final int FS_TYPE_X509EXT_AIA               = 3;
    static public final int FS_TYPE_X509EXT_AKI               = 4;		
    static public final int FS_TYPE_X509EXT_SKI               = 5;		
    static public final int FS_TYPE_X509EXT_BASICCONTRAINTS   = 6;	
    static public final int FS_TYPE_X509EXT_KEYUSAGE          = 7;	

    /**
     * Runs once when the class loads. Every native method needs the library loaded, and a version
     * mismatch aborts class initialisation, so the class can't be used with a different library
     * build.
     */
    static
    {
        System.loadLibrary("fsxmlp11cryptjni");

        final String strVersion = GetNativeVersion();
        if (!strVersion.equals(VERSION))
            throw new RuntimeException ("FSXMLP11CryptJNI Java class/dll not match: class version: " + VERSION + ", dll version: " + strVersion);
    }

    /**
     * Frees the signer handles only if they are nonzero. They start at 0 and are set only from
     * native code. Each handle is freed once, through this object, at a time the garbage collector
     * chooses.
     */
    protected void finalize() throws Throwable
    {
        //free native object

        if (hSignerCert != 0)
        {
            XFreeHandle(hSignerCert);
        }

        if (hSignerInfo != 0)
        {
            XFreeHandle(hSignerInfo);
        }
    }

    // get error code
    public int GetErrorCode()
    {
        return ErrorCode;
    }

    // utility
    public native static String GetNativeVersion();

    // for Encode/Decode
    public native byte[] XEncodeObject(int hObject, int nType, int nFlag);
    public native byte[] XEncodeObject(int hObject, int nType, int nFlag, byte[] bKey);
    public native int XDecodeObject(int nType, byte[] indata, int nFlag);
    public native int XDecodeObject(int nType, byte[] indata, int nFlag, byte[] bKey);

    // free returned handle
    public native void XFreeHandle(int hHandle);

    // get certificate info
    public native byte[] XCertGetSerialNumber(int hCert, int nFlag);
    public native String XCertGetSubject(int hCert, int nFlag);
    public native String XCertGetIssuer(int hCert, int nFlag);
    public native String XCertGetNotBefore(int hCert, int nFlag);
    public native String XCertGetNotAfter(int hCert, int nFlag);
    public native byte[] XCertGetDigest(int hCert, int DigestAlgor);
    public native int XCertGetPublicKey(int hCert);

    // get extension information
    public native Object XCertGetBasicConstraints(int hCert); // Need to New a BasicConstraints object
    public native Object XCertGetKeyUsage(int hCert);
    public native Object XCertGetExtendedKeyUsage(int hCert);
    public native Object XCertGetSubjectKeyIdentifier(int hCert);
    public native Object XCertGetAuthorityKeyIdentifier(int hCert); // Need to New a AuthorityKeyIdentifier object
    public native Object XCertGetCRLDistributionPoints(int hCert);

    // Create X509v3 Certificate
    public native int XCertficiateCreate();
    public native int XCertSetSerialNumber(int hCert, String strSerial);
    public native int XCertSetIssuer(int hCert, int hIssuer);
    public native int XCertSetNotBefore(int hCert, String strNotBefore);
    public native int XCertSetNotAfter(int hCert, String strNotAfter);
    public native int XCertSetSubject(int hCert, String strSubject);
    public native int XCertSetIssuer(int hCert, String strIssuer);
    public native int XCertSetPubliccKey(int hCert, int hPrivateKey);

    // Set/Get extension
    public native int XCertSetBasicConstraints(int hCert, boolean bCA , int pathLenConstraint, boolean bFlag);
    public native int XCertSetKeyUsage(int hCert, byte[] bUsage, boolean bFlag);
    public native int XCertSetExtendedKeyUsage(int hCert, byte[] bUsage, boolean bFlag);
    public native int XCertSetSubjectKeyIdentifier(int hCert, byte[] bKeyId, boolean bFlag);
    public native int XCertSetAuthorityKeyIdentifier(int hCert, Object[] objakid, boolean bFlag);
    public native int XCertSetCRLDistributionPoints(int hCert, Object strCrlDP, boolean bFlag);

    // PKCS#10 Certificate Request
    public native int XCertReqCreate();
    public native int XCertReqSetSubject(int hCertReq, String strSubject);
    public native int XCertReqSetPublicKey(int hCertReq, int hPrivateKey);
    public native String XCertReqGetSubject(int hCertReq, int nFlag);
    public native int XCertReqGetPublicKey(int hCertReq);

    // extract public key from private key
    public native int XPrivateKeyGetPublicKey(int hKey);  

    // get the SHA1 hashed of a key (in encoded/DER format)
    public native byte[] XPublicKeyHashed(int hPub);

    // get CRL info

    public native int XCRLCreate();
    public native String XCRLGetIssuer(int hCrl, int nFlag);
    public native String XCRLGetLastUpdate(int hCrl, int nFlag);
    public native String XCRLGetNextUpdate(int hCrl, int nFlag);
    public native Object XCRLGetCRLNumber(int hCrl); // Need to New a crlnumber object

    // get extension information
    public native Object XCRLGetAuthorityKeyIdentifier(int hCrl);	// Need to New a AuthorityKeyIdentifier object

    // Create CRL
    public native int XCRLSetLastUpdate(int hCrl, String strLastUpdate);
    public native int XCRLSetNextUpdate(int hCrl, String strNextUpdate);
    public native int XCRLSetIssuer(int hCrl, String strIssuer);
    public native int XCRLSetIssuer(int hCrl, int hIssuer);
    public native int XCRLSetAuthorityKeyIdentifier(int hCrl, Object[] objakid, boolean bFlag);
    public native int XCRLSetCRLNumber(int hCrl, byte[] bCRLNumber, boolean bFlag);
    public native int XCRLSortRevoked(int hCrl, int nFlag);
    public native int XCRLAddRevoked(int hCrl, String strSerial, String strRevokeTime, int RevokedReason);
    public native int XCRLAddRevoked(int hCrl, int hCert, String strRevokeTime, int RevokedReason);
    public native int XCRLRevokedCount(int hCrl);
    public native Object XCRLGetRevokedInfo(int hCrl, int nFlag);
    public native Object XCRLRevoked(int hCrl, String strSerial);
    public native Object XCRLRevoked(int hCrl, int hCertificate);

    // Creating a PKCS#7 object
    public native int XPKCS7Create();
    // Add a certificate to/from PKCS#7
    public native int XPKCS7AddCertificate(int hPkcs7, int hCert);
    // get the number of certificates
    public native int XPKCS7GetCertCount(int hPkcs7); 
    // get the nIndex'th certificate, note that nIndex must be in the range "0" to XPKCS7GetCertCount() -1
    public native int XPKCS7GetCert(int hPkcs7, int nIndex); 
    // get the first certificate in PKCS#7
    public native int XPKCS7GetUserCertificate(int hPkcs7);

    // get number of signerinfo in PKCS#7
    public native int XPKCS7GetSignerInfoCount(int hPkcs7);
    // get the specific signerinfo
    public native int XPKCS7GetSignerInfo(int hPkcs7, int nIndex);
    // get the signer certificate from PKCS7 using the signerinfo
    public native int XPKCS7GetSignerCertificate(int hPkcs7, int hSignerInfo); 
    // get the certificate chain for verifying digital signature
    public native int XPKCS7GetCertChain(int hPkcs7);
    public native byte[] XPKCS7GetContent(int hPkcs7);

    // load certificate/CRL from a file to a store
    public native int XLoadStore(String strFileName, String strPassword);
    // add a certificate into a store
    public native int XAddCertToStore(int hStore, int hCert);
    // add a CRL to a store
    public native int XAddCRLToStore(int hStore, int hCrl); 

    // Sign an X.509 Certificate
    public native int XSignObject(int hObject, int hSigningCert, int nFlag);
    public native int XVerifyObject(int hObject, int hStore, int nFlag);

    // perform a pure sign (non PKCS7) on some data with a key
    public native byte[] XPureSign(int hKey, byte[] data, int nFlag);
    public native int XPureVerify(int hKey, byte[] data, byte[] signature, int nFlag);

    // check if the requested usage is permitted
    public native static void XCheckKeyUsage(int hCert);
    public native int XCheckKeyPair(int hKey, int hCert); 

    // get user password (This is platform dependence)
    public native static String readPassword();

    // PKCS7 Signed Data
    public native int XPKCS7Sign(int hPriKey, int hSignCert, int hStore, byte[] sInData, int nFlag);
    public native int XPKCS7Verify(int hPriKey, int hPkcs7, byte[] sInData, String strRtnContent, int nFlag, int kukey, int attime);
    // PKCS7 Encrypt
    public native byte[] XPKCS7Encrypt(int hEncCert, byte[] sInData, int nFlag);		
    public native byte[] XPKCS7Decrypt(int hDecCert, int hPriKey, byte[] cipher, int nFlag);

    // utility
    public native String PKCS7Sign(String strCert,
                                   String strKey,
                                   String strKeyPass,
                                   int hStore,
                                   byte[] pbData,
                                   int nFlag,
                                   int nReserved);
    /**
     * Same as the native overload with nReserved set to 0.
     */
    public String PKCS7Sign(String strCert,
                            String strKey,
                            String strKeyPass,
                            int hStore,
                            byte[] pbData,
                            int nFlag)
    {
        return PKCS7Sign(strCert,
                         strKey,
                         strKeyPass,
                         hStore,
                         pbData,
                         nFlag,
                         0);
    }

    /**
     * Here attime is passed straight through. For the overloads that take a Date, it is a count of
     * seconds since the epoch, with 0 when no Date is given.
     */
    public native int PKCS7Verify(int hStore,
                                  String strPKCS7,
                                  byte[] sInData,
                                  String strSubject,
                                  int nFlag,
                                  int kukey,
                                  int attime);
    /**
     * Passes kukey as 0 and hands nTime to the native call unchanged, so it must already be in the
     * epoch-seconds form the Date overload builds.
     */
    public int PKCS7Verify(int hStore,
                           String strPKCS7,
                           byte[] sInData, 
                           String strSubject,
                           int nFlag, 
                           int nTime)
    {
        return PKCS7Verify(hStore,
                           strPKCS7,
                           sInData,
                           strSubject,
                           nFlag,
                           0,
                           nTime);
    }

    /**
     * Returns a field that only native code writes. It stays null until a native call fills it.
     */
    public String GetSignerInfo()
    {
        return strSignerInfo;
    }
    
    public String GetSignerCert()
    {
        return strSignerCert;
    }

    /**
     * Returns null until native code sets a signer info handle, and otherwise encodes it with flag
     * 0 on each call.
     */
    public byte[] XGetSignerInfo()
    {
        if (hSignerInfo == 0)
            return null;
        else
            return XEncodeObject(hSignerInfo, FS_TYPE_SIGNERINFO, 0);

    }

    /**
     * Returns null until native code sets a signer certificate handle, and otherwise encodes it as
     * a certificate with flag 0 on each call.
     */
    public byte[] XGetSignerCert()
    {
        if (hSignerCert == 0)
            return null;
        else
            return XEncodeObject (hSignerCert, FS_TYPE_CERTIFICATE, 0);
    }
   
    // shorter form without key usage
    public int PKCS7Verify(int hStore,
                           String strPKCS7,
                           byte[] sInData, 
                           String strSubject,
                           int nFlag, 
                           Date vTime)
    {
        return PKCS7Verify(hStore,
                           strPKCS7,
                           sInData,
                           strSubject,
                           nFlag,
                           0,
                           vTime);
    }

    /**
     * The native verify takes the time as whole seconds since the Unix epoch in an int. A null
     * Date passes 0, and milliseconds are dropped. Example: a Date of 1500000000123 ms passes
     * 1500000000. Times after early 2038 go past the int range and wrap negative.
     */
    public int PKCS7Verify(int hStore,
                           String strPKCS7,
                           byte[] sInData, 
                           String strSubject,
                           int nFlag,
                           int kukey, 
                           Date vTime)
    {
        int nTime;

        if (vTime == null)
            nTime = 0;
        else
            nTime = (int)(vTime.getTime() / 1000);

        return PKCS7Verify(hStore,
                           strPKCS7,
                           sInData,
                           strSubject,
                           nFlag, 
                           kukey, 
                           nTime);
    }

    // PKCS7 Encrypt/Decrypt
    public native String PKCS7Encrypt(String strCertFile,
                                      byte[] plain,
                                      int nFlag,
                                      int nReserved);

    /**
     * Same as the native overload with nReserved set to 0.
     */
    public  String PKCS7Encrypt(String strCertFile, 
                                byte[] plain, 
                                int nFlag)
    {
        return PKCS7Encrypt(strCertFile,
                            plain,
                            nFlag,
                            0);
    }

    public native byte[] PKCS7Decrypt(String strCertFile, 
                                      String strKeyFile,
                                      String strKeyPass, 
                                      String strPKCS7, 
                                      int nFlag,
                                      int nReserved);

    /**
     * Same as the native overload with nReserved set to 0.
     */
    public byte[] PKCS7Decrypt(String strCertFile, 
                               String strKeyFile, 
                               String strKeyPass, 
                               String strPKCS7, 
                               int nFlag)
    {
        return PKCS7Decrypt (strCertFile, 
                             strKeyFile,
                             strKeyPass,
                             strPKCS7,
                             nFlag,
                             0);
    }

    // Online Certificate Status Protocol (OCSP).
    public native int OCSPVerifyCert(String strCert,
                                     String strIssuer,
                                     String strConn,
                                     String strCAPath,
                                     String strCAFile,
                                     String strResponderCert,
                                     String strConn2);
    
	
    public native int XOCSPVerifyCert(int hCert,
                                      int hIssuer,
                                      int hPost,
                                      int hResponderCert,
                                      int hConn,
                                      String strConn2);

    // XML Signature
    public native byte[] FSXMLP11Crypt_XSign(byte[] strXML,
                                             byte[] strDSig,
                                             String strDigest,
                                             int nreDSig,
                                             int nFlag); // Sign XML

    public native int FSXMLP11Crypt_XVerify(byte[] strXML,
                                            byte[] pbSign,
                                            int nFlag);

    /**
     * Both values are written only by native code, so they stay null until a native call sets
     * them.
     */
    public String GetXMLVerifyDigest()					{ return XMLVerifyRtnDigest; }
    public String GetXMLVerifyCert()						{ return XMLVerifyRtnCert; }

    // Generate SymKey for symmetric encryption

    public native int XGenerateKey(int nKeyType,
                                   String strInput,
                                   byte[] bReserved,
                                   int nReserved,
                                   int nFlag);

    // symmetric encryption/decryption

    public native int XEncryptInit(int hCipher, byte[] bKey);
    public native int XEncryptUpdate(int hCipher, byte[] sInData, int nOffset, int nInLen, byte[] sOutData, int nOutOff);
    public native int XEncryptFinal(int hCipher, byte[] sOutData, int nOff);

    public native int XDecryptInit(int hCipher, byte[] bKey);
    public native int XDecryptUpdate(int hCipher, byte[] sInData, int nOffset, int nInLen, byte[] sOutData, int nOutOff);
    public native int XDecryptFinal(int hCipher, byte[] sOutData, int nOff);
	
    /**
     * Builds a lowercase hex string with two digits per byte, in array order. A negative byte
     * sign-extends to a long string such as "ffffff80", so only the last two digits are kept
     * ("80"). Example: {0x0A, (byte)0xFF} gives "0aff". Each step copies the whole string, so cost
     * grows with the square of the length.
     */
    public static String toHexString(byte[] s)
    {
        String str = "";
        // An empty array gives "" and a null array throws NullPointerException.
        for (int i = 0; i < s.length; i++)
        {
            String hex = Integer.toHexString(s[i]);
            int len = hex.length();
            // Integer.toHexString never pads, so a value below 16 comes back as one digit and
            // needs a leading zero.
            if (len == 1)
                hex = "0" + hex;
            else if (len > 2)
                hex = hex.substring(len-2,len);

            str = str +hex;
        }
        return str;
    }
}
