/*
 * Turns certificates into usable forms in two ways: the JCA CertificateFactory parses files or
 * byte arrays into X509Certificate objects, and the FSXMLP11Crypt native layer reads fields from
 * integer certificate handles. The handle-based methods return null for handle 0 and leave freeing
 * the handle to the caller. The exception is the String overload of getCertDigestByJNI, which
 * decodes and frees its own handle. PEM text is reduced to raw DER by stripping its markers and
 * Base64-decoding what lies between them.
 */
package com.fenmedor.util.security;

import com.fenmedor.crypto.FSXMLP11Crypt;
import com.fenmedor.util.codec.Base64Utils;
import com.fenmedor.util.io.FileUtils;
import com.fenmedor.util.tools.DateUtils;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

public final class CertificateUtils {
	
	/**
	 * 读取证书文件到X509Certificate类型中。
	 * 采用默认的证书提供者
	 * @param file 证书文件
	 * @return 证书对象
	 */
	public static X509Certificate readFileToCertificate(File file) throws CertificateException,FileNotFoundException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		FileInputStream in = new FileInputStream(file);
		try {
			// The finally block closes the stream whether parsing succeeds or throws.
			return (X509Certificate) cf.generateCertificate(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 读取证书文件到X509Certificate类型中。
	 * 采用指定的证书提供者
	 * @param file 证书文件
	 * @param provider 证书编码提供商
	 * @return 证书对象
	 */
	public static X509Certificate readFileToCertificate(File file,String provider) throws NoSuchProviderException,CertificateException,FileNotFoundException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509",provider);
		FileInputStream in = new FileInputStream(file);
		try {
			return (X509Certificate) cf.generateCertificate(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 读取字节流证书内容。
	 * 采用默认的证书提供者
	 * @param content 证书字节流
	 * @return 证书对象
	 */
	public static X509Certificate readByteArrayToCertificate(byte[] content) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(content));
	}
	
	/**
	 * 读取字节流证书内容。
	 * 采用指定的证书提供者
	 * @param content 证书字节流
	 * @param provider 证书编码提供商
	 * @return 证书对象
	 */
	public static X509Certificate readByteArrayToCertificate(byte[] content,String provider) throws CertificateException,NoSuchProviderException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509",provider);
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(content));
	}

	/**
	 * 将PEM或Base64格式的证书转换为DER字节。
	 * @param x509cert 证书的文本格式。
	 * @return DER编码的证书字节。
	 */
	public static byte[] transBase64PEMtoByteAryDer(String x509cert){
		// Trimming first lets text with leading whitespace before the BEGIN marker still match
		// startsWith.
		x509cert=x509cert.trim();
		if(x509cert.startsWith("-----BEGIN CERTIFICATE-----")){
			String begin = "-----BEGIN CERTIFICATE-----";
			String end = "-----END CERTIFICATE-----";
			int inx_begin = x509cert.indexOf(begin,0);
			int inx_end = x509cert.indexOf(end,0);
			// Takes only the text between the markers: for "-----BEGIN
			// CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----" it passes "\nMIIB\n" to the
			// decoder, and anything after the END marker is dropped.
			String b64cert =x509cert.substring(inx_begin+begin.length(), inx_end); 
			return Base64Utils.decode(b64cert);
		}else{
			return Base64Utils.decode(x509cert);
		}
	}
	
	/**
	 * 将SDK文件句柄转变为经过Base64编码的X509证书。
	 * @param ihCert SDK文件句柄。
	 * @return Base64编码的X509证书。
	 */
	public static String transJNICertToBase64(int ihCert){
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		// The native encoder returns bytes, which are turned into a String with the platform
		// default charset.
		return new String(fsp11crypt.XEncodeObject(ihCert, FSXMLP11Crypt.FS_TYPE_CERTIFICATE, FSXMLP11Crypt.FS_FLAG_BASE64_ENCODE));
	}

	/**
	 * 得到Cert NotBefore时间
	 * @param ihCert
	 * @return 时间java.util.Date
	 */
	public static Date getCertNotBeforeByJNI(int ihCert){
		// Handle 0 is treated as no certificate, so the method returns null without calling native
		// code.
		if(ihCert==0){
			return null;
		}
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		// The native time string is parsed as ASN.1 time, and a parse failure yields null rather
		// than an exception.
		String strDate = fsp11crypt.XCertGetNotBefore(ihCert, 0);
		try {
			return DateUtils.parseASN1Time(strDate);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * 得到Cert NotAfter时间
	 * @param ihCert
	 * @return 时间java.util.Date
	 */
	public static Date getCertNotAfterByJNI(int ihCert){
		if(ihCert==0){
			return null;
		}
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		String strDate = fsp11crypt.XCertGetNotAfter(ihCert, 0);
		try {
			return DateUtils.parseASN1Time(strDate);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * 由证书句柄得到证书摘要。
	 * @param ihCert 证书句柄。
	 * @return 证书摘要。
	 */
	public static byte[] getCertDigestByJNI(int ihCert){
		if(ihCert==0){
			return null;
		}
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		return fsp11crypt.XCertGetDigest(ihCert, 0);
	}
	
	/**
	 * 由X509证书得到证书摘要。
	 * @param x509cert 证书的文本格式
	 * @return 证书摘要。
	 */
	public static byte[] getCertDigestByJNI(String x509cert){
		if(x509cert==null){
			return null;
		}
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		// Starting at 0 lets the finally block tell whether a handle was ever allocated.
		int ihCert=0;
		try{
			ihCert = fsp11crypt.XDecodeObject(FSXMLP11Crypt.FS_TYPE_CERTIFICATE, x509cert.getBytes(), FSXMLP11Crypt.FS_FLAG_BASE64_DECODE);
			// Success is judged by the crypto object's last error code, not by the returned
			// handle.
			if(fsp11crypt.GetErrorCode()==FSXMLP11Crypt.FS_RTN_SUCCESS){
				return fsp11crypt.XCertGetDigest(ihCert, 0);
			}else{
				return null;
			}
		}finally{
			// Frees the handle decoded here on both the success and the error paths, including
			// after the digest has been returned.
			if(ihCert!=0){
				fsp11crypt.XFreeHandle(ihCert);
			}
		}
	}

	/**
	 * 得到证书的Subject字符串。
	 * @param ihCert 证书句柄。
	 * @return Subject字符串。
	 */
	public static String getSubjectFromX509CertByJNI(int ihCert){
		if(ihCert==0){
			return null;
		}
		FSXMLP11Crypt fsp11crypt = new FSXMLP11Crypt();
		return fsp11crypt.XCertGetSubject(ihCert, 0);
	}
	
	/**
	 * 得到Cert Subject字符串中的CN值
	 * @param ihCert
	 * @return CN值，找不到时为空字符串
	 */
	public static String getCommonNameFromX509CertByJNI(int ihCert){
		if(ihCert==0){
			return null;
		}
		String subject = getSubjectFromX509CertByJNI(ihCert);
		// Expects one name=value pair per line. For "O=Org\nCN=Server" the loop returns "Server"
		// at the second line and stops at the first CN match.
		StringTokenizer st = new StringTokenizer(subject,"\n");
		String strCN = "";
		while(st.hasMoreTokens()){
			String strPair = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(strPair,"=");
			String name = st2.nextToken();
			// The value ends at the next '=' in the line, and a line without '=' makes this call
			// throw NoSuchElementException.
			String value = st2.nextToken();
			if(name.equalsIgnoreCase("CN")){
				strCN = value;
				break;
			}
		}
		return strCN;
	}
	
	/**
	 * Manual check that decodes a Base64 certificate file into a handle, prints its subject, CN,
	 * validity timestamps and hex digest, and frees the handle in finally.
	 */
	public static void main(String[] args) throws IOException{
		FSXMLP11Crypt fs = new FSXMLP11Crypt();
		String base64Cert = FileUtils.readFileToString("D:/ESB_RA_KEY/ESB_RA_KEY.cer");
		int ihCert = 0;
		try {
			ihCert = fs.XDecodeObject(FSXMLP11Crypt.FS_TYPE_CERTIFICATE, base64Cert.getBytes(), FSXMLP11Crypt.FS_FLAG_BASE64_DECODE);
			// A zero handle means decoding failed, so the error code is printed instead.
			if (ihCert == 0) {
				System.out.println("XDecodeObject:"+fs.GetErrorCode());
				return;
			} else {
				System.out.println("Subject:" + getSubjectFromX509CertByJNI(ihCert));
				System.out.println("CN:" + getCommonNameFromX509CertByJNI(ihCert));
				System.out.println("NotBefore Timestamp:"+getCertNotBeforeByJNI(ihCert).getTime());
				System.out.println("NotAfter Timestamp:"+getCertNotAfterByJNI(ihCert).getTime());
				System.out.println("Digest:"+FSXMLP11Crypt.toHexString(getCertDigestByJNI(ihCert)));
			}
		} finally {
			if (ihCert != 0) {
				fs.XFreeHandle(ihCert);
			}
		}
	}
	
}
