/*
 * Inflates a whole gzip byte array in memory, copying 4096-byte chunks into a growing output
 * buffer until the stream reports its end.
 */
package com.norlavex.support.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil {

    /**
     * 解压Gzip数据
     */
    public static byte[] fromGzipData(byte[] data) throws IOException {
        // The constructor reads the gzip header, so data without one fails here with an
        // IOException.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

}
