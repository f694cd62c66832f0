package okhttp3;

import java.io.File;
import java.io.FileNotFoundException;

import javax.annotation.Nullable;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public abstract class RequestBody {
    @Nullable
    public abstract MediaType contentType();

    public abstract void writeTo(BufferedSink bufferedSink) throws FileNotFoundException;

    public long contentLength() throws FileNotFoundException {
        // -1 means the length is unknown. Bodies that know their size override this.
        return -1;
    }

    public static RequestBody create(@Nullable final MediaType contentType, final ByteString content) {
        return new RequestBody() {
            @Override
            @Nullable
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return (long) content.size();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                sink.write(content);
            }
        };
    }

    public static RequestBody create(@Nullable MediaType contentType, byte[] content) {
        // Sends the whole array: offset 0, count content.length.
        return create(contentType, content, 0, content.length);
    }

    public static RequestBody create(@Nullable final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        // Rejects a range outside the array. For example, offset 8 with count 4 on a 10-byte array
        // fails here, before any body is built.
        Util.checkOffsetAndCount((long) content.length, (long) offset, (long) byteCount);
        return new RequestBody() {
            @Override
            @Nullable
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return (long) byteCount;
            }

            @Override
            public void writeTo(BufferedSink sink) {
                // The caller's array is kept, not copied here, so changes made to it before
                // writing alter what is sent.
                sink.write(content, offset, byteCount);
            }
        };
    }

    public static RequestBody create(@Nullable final MediaType contentType, final File content) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            @Nullable
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // This is read from the file on every call, and it is 0 for a missing file. If the
                // file changes before writeTo, the length and the bytes written can differ.
                return content.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws FileNotFoundException {
                Source source = null;
                try {
                    // A new source is opened on each call, so the body can be written more than
                    // once. It is closed in finally even when writeAll throws.
                    source = Okio.source(content);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }
}
