/*
 * Reads whole files into byte arrays or strings and writes byte arrays to files, with String-path
 * overloads that wrap the name in a File and delegate. Copying goes through commons-io CopyUtils
 * into in-memory buffers, so each file is held fully in memory, and the file stream is closed in a
 * finally block after the copy.
 */
package com.fenmedor.util.io;

import com.fenmedor.util.CharsetNames;
import com.fenmedor.util.codec.Base64Utils;
import org.apache.commons.io.CopyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

public final class FileUtils
{
    /**
     * The stream is copied inside the try, so it is closed even when the copy fails.
     */
    static public byte[] readFileToByteArray(File file) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try
        {
            CopyUtils.copy(in, baos);
            return baos.toByteArray();
        } finally
        {
            if (in != null)
                in.close();
        }
    }

    static public byte[] readFileToByteArray(String fileName) throws IOException
    {
        return readFileToByteArray(new File(fileName));
    }

    static public String readFileToString(File file, String charsetName) throws IOException
    {
        // A null charset falls back to the CharsetNames default encoding, which the one-argument
        // overloads and readBase64FileToByteArray rely on.
        if (charsetName == null)
            charsetName = CharsetNames.getDefaultEncodingName();
        StringWriter sw = new StringWriter();
        InputStreamReader ins = new InputStreamReader(new FileInputStream(file), charsetName);        
        try
        {
            CopyUtils.copy(ins,sw);
            return sw.toString();
        }finally
        {
            if (ins != null)
                ins.close();
        }
    }

    static public String readFileToString(String filename, String charsetName) throws IOException
    {
        return readFileToString(new File(filename), charsetName);
    }  

    static public String readFileToString(File file) throws IOException
    {
        return readFileToString(file, null);
    }

    static public String readFileToString(String filename) throws IOException
    {
        return readFileToString(new File(filename));
    }

    static public byte[] readBase64FileToByteArray(File file) throws IOException
    {
        // The whole file is read as text in the default encoding, then decoded from Base64 into
        // bytes.
        return Base64Utils.decode(readFileToString(file, null));
    }

    static public byte[] readBase64FileToByteArray(String fileName) throws IOException
    {
        return readBase64FileToByteArray(new File(fileName));
    }

    static public void writeToFile(final byte[] bin, final File file) throws IOException
    {
        // FileOutputStream creates the file or truncates an existing one, so its old content is
        // replaced by bin.
        OutputStream os = new FileOutputStream(file);
        final ByteArrayInputStream bIn = new ByteArrayInputStream(bin);
        try
        {
            CopyUtils.copy(bIn, os);
            os.flush();
        } finally
        {
            if (os != null)
                os.close();
            if (bIn != null)
                bIn.close();
        }
    }

    static public void writeToFile(final byte[] bin, final String fileName) throws IOException
    {
        writeToFile(bin, new File(fileName));
    }
    
}
