package sdk.crash.report.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts what is written through it, for a writer that stops past maxSize.
 */
public class SizeLimitedStream extends OutputStream {
    public final OutputStream out;
    public final long maxSize;
    public long size;

    public SizeLimitedStream(OutputStream out, long maxSize) {
        this.out = out;
        this.maxSize = maxSize;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        size++;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
