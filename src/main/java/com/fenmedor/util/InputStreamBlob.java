/*
 * Read-only in-memory java.sql.Blob. The stream constructor drains its InputStream into bData.
 * length, getBytes, getBinaryStream and position then read from that array using the Blob
 * interface's 1-based positions.
 */
package com.fenmedor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * 包裝 BLOB , 這樣會全部資料實際放在 Memory 中
 */
public class InputStreamBlob implements Blob {
	// 資料總長度
	long iLen = 0;
	// 儲存資料內容
	byte[] bData = null;
	// 目前位置
	int curidx = 0;
	/**
	 * 建構子
	 */	
	public InputStreamBlob(){
		iLen  = 0;
		bData = null;
		curidx = 0;
	}
	/**
	 * Reading stops when read returns 0 or -1. If reading throws, the trace is printed and the
	 * object stays empty, with bData null and iLen 0.
	 */
	public InputStreamBlob(InputStream is){
		// 把 InputStream 複製到 byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 4096;
		byte[] sbuf = new byte[len];
		try{
			int sz = 0;
			while((sz=is.read(sbuf,0,len))>0){
				bos.write(sbuf, 0, sz);
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// 再放進去 bData 中
		bData = bos.toByteArray();
		iLen = bData.length;
	}
	public long length() throws SQLException {
		return iLen;
	}
	public byte[] getBytes(long pos, int length) throws SQLException {
		// 超過結尾時只取到最後一個 byte
		long sz = pos+length-1>iLen?iLen-pos+1:length;
		if(sz==0) return null;
		byte[] rtnData = new byte[(int) sz];
		for(int i=0;i<sz;i++){
			rtnData[i] = bData[(int) (pos-1+i)];
		}
		return rtnData;
	}
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(bData);
	}
	public long position(byte[] pattern, long start) throws SQLException {
		boolean bFound = false;
		// Each start from start-1 (0-based) up to the last index where the pattern still fits is
		// tried, comparing the first byte before the rest. A match at index i is returned as i+1;
		// no match gives -1.
		for(int i=(int) (start-1);i<=(int) iLen-pattern.length;i++){
			bFound = false;
			if(bData[i]==pattern[0]){
				bFound = true;
				for(int j=1;j<pattern.length;j++){
					if(bData[i+j]!=pattern[j]){
						bFound = false;
						break;
					}
				}
				if(bFound) return i+1;
			}
		}
		return -1;
	}
	public long position(Blob pattern, long start) throws SQLException {
		// The whole pattern Blob is copied into a byte array and the array search is reused.
		long sz  = pattern.length();
		byte[] bb = pattern.getBytes(1, (int) sz);
		return position(bb,start);
	}
	public OutputStream setBinaryStream(long pos) throws SQLException {
		return null;
	}
	public int setBytes(long pos, byte[] bytes, int offset, int len)
			throws SQLException {
		return 0;
	}
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return 0;
	}
	public void truncate(long len) throws SQLException {
	}
	public void free() throws SQLException {
	}
	public InputStream getBinaryStream(long pos, long length)
			throws SQLException {
		return null;
	}

}
