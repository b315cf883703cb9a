package com.dalronex.component.core.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

    /**
     * Gzips the body's UTF-8 bytes and returns them Base64-encoded (NO_WRAP), so that the caller
     * can carry the result as text.
     */
    public static byte[] gzipAndEncryptBody(String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(body.getBytes("UTF-8"));
        gzip.close();
        return Base64.encode(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
