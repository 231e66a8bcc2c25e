/*
 * Buffers a download by letting an InputStream read straight into its own byte array and writing
 * whole batches to the wrapped stream, so no intermediate copy is made. readFromInputStream fills
 * the buffer, flushing it first when a read would not fit and again when the source returns no
 * data. flush() and getFlushedBytesNum share the running count of bytes already passed on.
 */
package com.vivo.upgradelibrary.download;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BufferedOutputStreamNotCopy extends FilterOutputStream {

    public static final String TAG = "BufferedOutputStreamNotCopy";
    public static final int SD_FAILED = -100;

    protected byte buf[];
    protected int count;

    protected long flushed_bytes = 0;
    private int PAGE_SIZE = 4096;
    public BufferedOutputStreamNotCopy(OutputStream out, int size) {
        super(out);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }

        // Rounds the size up to a multiple of 4096, e.g. 5000 becomes 8192; the default 8192 stays
        // as is.
        if(size % PAGE_SIZE != 0){
            size = (size/PAGE_SIZE+1)*PAGE_SIZE;
        }

        buf = new byte[size];

        LogPrinter.print("BufferedOutputStreamNotCopy buffer size:"+size);
    }

    public BufferedOutputStreamNotCopy(OutputStream out) {
        this (out, 8192);
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            flushed_bytes += count;
            count = 0;
        }
    }

    /**
     * A read never overruns the buffer: a len above its capacity is rejected, and a read that
     * would not fit after the current fill is preceded by a flush.
     */
    public int readFromInputStream(InputStream stream, int len) throws IOException {

        if(len > buf.length){
            throw new IOException("Are you joking me? Read too much, buffer not enough");
        }
        if(count + len > buf.length ){
            flushBuffer();
        }

        int bytes_read = stream.read(buf, count, len);


        if (bytes_read <= 0 ) {
            flushBuffer();
            LogPrinter.print(TAG,">>final flushed","download success");
        }

        if (bytes_read > 0) {
            count += bytes_read;
        }
        return bytes_read;
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public long getFlushedBytesNum(){
        return flushed_bytes;
    }

    private int roundUpToPageSize(int x) {
        return (x + PAGE_SIZE - 1) & ~(PAGE_SIZE - 1);
    }
}
