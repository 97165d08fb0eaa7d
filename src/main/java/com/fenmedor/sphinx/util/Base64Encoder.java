/*
 * Encodes bytes to standard Base64 text with '=' padding. The input can be a byte array or a
 * stream, and the output is either one unbroken run or newline-terminated lines. Every public
 * method splits its input into whole 3-byte groups for the private block encoder and a 0–2 byte
 * remainder for encodeFinal. The stream variants refill a fixed buffer through readFully, and a
 * short read marks the last chunk.
 */
package com.fenmedor.sphinx.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 實作 BASE64 編碼方法
 */
public class Base64Encoder {
	
    // 字元對照表
    private static final byte table[] = {
        'A','B','C','D','E','F','G','H',
	'I','J','K','L','M','N','O','P',
	'Q','R','S','T','U','V','W','X',
	'Y','Z','a','b','c','d','e','f',
	'g','h','i','j','k','l','m','n',
	'o','p','q','r','s','t','u','v',
	'w','x','y','z','0','1','2','3',
	'4','5','6','7','8','9','+','/'};

    // 編碼
    private static int encode(byte[] in, int inoff, byte[] out, 
                               int outoff, int inlen) {
	int end = inoff + inlen;
	int i = inoff, j = outoff;

	// Each pass turns 3 input bytes into 4 characters, so inlen must be a multiple of 3. For "Man"
	// (0x4D,0x61,0x6E) the table indexes are 19,22,5,46, giving "TWFu".
	while (i < end) {
	    byte b0 = in[i++];
	    byte b1 = in[i++];
	    byte b2 = in[i++];
	    // Masking with 0x3f drops the sign bits that Java's shift copies in from negative bytes.
	    out[j++] = table[(b0 >> 2) & 0x3f];
	    out[j++] = table[((b0 << 4) | ((b1 >> 4) & 0xf)) & 0x3f];
	    out[j++] = table[((b1 << 2) | ((b2 >> 6) & 0x3)) & 0x3f];
	    out[j++] = table[b2 & 0x3f];
	}
	return j - outoff;
    }
    
    private static int encodeFinal(byte[] in, int inoff,byte[] out,
                                    int outoff, int len) {
	if (len == 0) {		// no final data
	    return 0;
	}
	int i = inoff, j = outoff;
	// One leftover byte yields two characters plus "==" ("M" becomes "TQ=="). Two leftover bytes
	// yield three characters plus "=". Either way 4 characters are written.
	if (len == 1) {
	    byte b0 = in[i++];
	    out[j++] = table[(b0 >> 2) & 0x3f];
	    out[j++] = table[(b0 << 4) & 0x3f];
	    out[j++] = '=';
	    out[j++] = '=';
	} else {
	    byte b0 = in[i++];
	    byte b1 = in[i++];
	    out[j++] = table[(b0 >> 2) & 0x3f];
	    out[j++] = table[((b0 << 4) | ((b1 >> 4) & 0xf)) & 0x3f];
	    out[j++] = table[(b1 << 2) & 0x3f];
	    out[j++] = '=';
	}
	return 4;
    }
    
    // 傳回實際讀到的長度, 未滿 buffer 表示已讀到結尾
    private static int readFully(InputStream in, byte[] output) 
	throws IOException{
	int off = 0;
	int len = output.length;
	// read may return fewer bytes than asked, so this loops until the buffer is full or the stream
	// ends.
	while (len > 0) {
	    int i = in.read(output, off, len);
	    if (i == -1) {
		return off;
	    }
	    off += i;
	    len -= i;
	}
	return off;
    }

    /**
     * 將 byte[] 用 base64 編碼後輸出成 String 不含 CR/LF 
     * @param b - 原始 byte
     * @return 編碼後字串
     */
    public static String encode(byte[] b) {
	int lb = b.length % 3;
	int len = b.length - lb;
	// There is one 4-character slot per full group plus one for the padded tail. For 5 bytes, lb
	// is 2, len is 3 and outlen is 8, all of it used.
	int outlen = (b.length / 3) * 4 + 4;
	byte[] output = new byte[outlen];
	int outlen1 = encode(b, 0, output, 0, len);
	int outlen2 = encodeFinal(b, len, output, outlen1, lb);
	return new String(output, 0, outlen1+outlen2);
    }
    
    /**
     * 將 byte[] 用 base64 編碼後輸出成多行 String
     * @param b - 原始 byte
     * @param linelen - 每行字元數
     * @return 每一行都含 '\n', 包括最後一行
     */
    public static String encode(byte[] b, int linelen) {
	int len = b.length ;
	// This is the number of bytes per line; linelen 76 gives 57 bytes, which encode to 76
	// characters.
	int inlen = (linelen / 4) * 3;
	int outlen = (b.length * 4 / 3) + 4;
	// One '\n' for each full line of inlen bytes and one for the tail.
	outlen += (len / inlen) + 1;
	byte[] output = new byte[outlen];
        int inoff = 0, outoff = 0;
        // With 114 bytes and inlen 57, two full lines are written and inoff ends at 114, so the
        // tail block below is skipped. When len equals inlen exactly, this loop is skipped and the
        // single line goes through the tail path.
        if (len > inlen) {
	    int nextinoff = inlen;
	    do {
		int outlen1 = encode(b, inoff, output, outoff, inlen);
		inoff = nextinoff;
		outoff += outlen1;
		output[outoff++] = '\n';
		nextinoff += inlen;
	    } while (nextinoff <= len);
	}
	// Any remaining bytes are written as whole groups first, then the padded remainder, then the
	// closing newline. An empty array yields an empty string.
	if (inoff < len) {
	    int last = len - inoff;
	    int bl = (last / 3) * 3;
	    if (bl > 0) {
		int outlen1 = encode(b, inoff, output, outoff, bl);
		outoff += outlen1;
		inoff += bl;
	    }
	    last -= bl;
	    int outlen2 = encodeFinal(b, inoff, output, outoff, last);
	    outoff += outlen2;
	    output[outoff++] = '\n';
	}
	return new String(output, 0, outoff);
    }
    /**
     * 編碼, 無 CR/LF
     */
    public static void encode(InputStream in, OutputStream out)
	throws IOException {
	// 192 input bytes encode to exactly 256 characters, filling output with no padding.
	int inlen = 192;
	byte[] input = new byte[inlen];
	byte[] output = new byte[256];
	int len;

        // A short read only happens at the end of the stream, so only the last chunk can need
        // padding.
        while ((len = readFully (in, input)) == inlen) {
	    int outlen = encode(input, 0, output, 0, inlen);
            out.write(output, 0, outlen);
        }

	if (len > 0) {
	    int inoff = 0, outlen = 0;
            int bl = (len / 3) * 3;
            if (bl > 0) {
		outlen = encode(input, inoff, output, outlen, bl);
		inoff += bl;
            }
            len -= bl;
            outlen += encodeFinal(input, inoff, output, outlen, len);
            out.write(output, 0, outlen);
	}
    }
    
    /**
     * 編碼後每行輸出且行尾含 '\n'
     */
    public static void encode(InputStream in, OutputStream out,
			      int linelen)
	throws IOException {
	
	int inlen = (linelen / 4) * 3;
	byte[] input = new byte[inlen];
	// 多留一格給最後一行的 '\n'
	byte[] output = new byte[linelen + 1];
	int len;

        // When linelen is not a multiple of 4, each line holds (linelen/4)*4 characters.
        while ((len = readFully (in, input)) == inlen) {
	    int outlen = encode (input, 0, output, 0, inlen);
            out.write(output, 0, outlen);
	    out.write('\n');
        }

	// An empty stream writes nothing, not even a newline.
	if (len > 0) {
	    int inoff = 0, outlen = 0;
            int bl = (len / 3) * 3;
            if (bl > 0) {
                outlen = encode(input, inoff, output, outlen, bl);
                inoff += bl;
            }
	    len -= bl;
	    outlen += encodeFinal(input, inoff, output, outlen, len);
	    output[outlen++] = '\n';
            out.write(output, 0, outlen);
	}
    }
    
}
