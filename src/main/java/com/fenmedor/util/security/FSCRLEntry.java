/*
 * Wraps a serial byte array so it can key a hash set. Equality compares contents, and the hash
 * folds the bytes as signed ints, so {1,2} gives 33.
 */
package com.fenmedor.util.security;

import java.util.Arrays;

public class FSCRLEntry {
	byte[] serial = null;
	public FSCRLEntry(byte[] data){
		this.serial = data;
	}
	
	public boolean equals(Object obj) {
		return (Arrays.equals(this.serial, ((FSCRLEntry)obj).serial));
	}
	
	public int hashCode(){
		int hashCode = 0;
		for(int i=0;i<serial.length;i++){
			hashCode = (int) (31 * hashCode + (serial[i] & 0xffffffffL));
		}
		return hashCode;
	}
	public byte[] getSerialNumber(){
		return serial;
	}
}
