/*
 * Drains a Reader or InputStream to its end into memory with commons-io CopyUtils and returns the
 * result as a String or byte array. A null argument throws NullPointerException at once, and the
 * given stream is left open for the caller to close.
 */
package com.fenmedor.util.io;

import org.apache.commons.io.CopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

public final class StreamUtils
{

    static public String toString(Reader reader) throws IOException
    {
        if (reader == null)
            throw new NullPointerException();
        StringWriter w = new StringWriter();
        CopyUtils.copy(reader, w);
        return w.toString();
    }

    static public String toString(InputStream is, String charsetName) throws IOException
    {
        if (is == null)
            throw new NullPointerException();
        return new String(toByteArray(is), charsetName);
    }

    static public String toString(InputStream is) throws IOException
    {
        if (is == null)
            throw new NullPointerException();
        // Without a charset the bytes are decoded with the platform default encoding.
        return new String(toByteArray(is));
    }

    static public byte[] toByteArray(final InputStream is) throws IOException
    {
        if (is == null)
            throw new NullPointerException();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CopyUtils.copy(is, baos);
        return baos.toByteArray();
    }

}
