/*
 * Parses an X.509 CRL from a byte stream into a set of FSCRLEntry wrappers around revoked serial
 * numbers, then answers membership queries against that set. Lookups build a new FSCRLEntry, so
 * the match depends on its content-based equals and hashCode.
 */
package com.fenmedor.util.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CRLUtils {

	public static Set parseCrl2HashSet(ByteArrayInputStream ins) throws CertificateException,CRLException , IOException{
		// A list with no revoked entries gives an empty set, never null.
		Set crlSet = Collections.synchronizedSet(new HashSet());
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		CRL crl = cf.generateCRL(ins);
		// getRevokedCertificates returns null rather than an empty set when the list has no
		// entries, hence this check.
		if(crl != null && ((X509CRL) crl).getRevokedCertificates() != null){
			Iterator it= ((X509CRL) crl).getRevokedCertificates().iterator();
			while (it.hasNext()) {
				X509CRLEntry x509crlEntry = (X509CRLEntry) it.next();
				byte[] reasonExt = x509crlEntry.getExtensionValue("2.5.29.21");
				// 吊销原因码为8的条目不计入吊销列表
				if(reasonExt != null && reasonExt[reasonExt.length-1] == 8 ){
					continue;
				}
				FSCRLEntry oneCrlentry = new FSCRLEntry(x509crlEntry
						.getSerialNumber().toByteArray());
				crlSet.add(oneCrlentry);
			}
		}
		return crlSet;
	}
	
	/**
	 * The serial must be in the same byte form that parseCrl2HashSet stored, which is
	 * BigInteger.toByteArray output.
	 */
	public static boolean isSerialRevoked (Set crl,byte[] serial){
		FSCRLEntry entry = new FSCRLEntry(serial);
		if(crl.contains(entry)){
			return true;
		}
		return false;
	}
	
}
