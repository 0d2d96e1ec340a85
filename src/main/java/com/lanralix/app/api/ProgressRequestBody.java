/*
 * Streams a file into an OkHttp request in 2048-byte chunks. After each chunk it works out the
 * whole-number percent sent so far, and posts it to the listener on the main thread only when it
 * has changed.
 */
package com.lanralix.app.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body over a file that reports how much of it has been written, in percent, to its
 * listener on the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final ProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // Giving the real length lets OkHttp send a Content-Length header rather than chunked
        // encoding.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Multiplying before dividing keeps precision in long arithmetic: 3000 of 10000
                // bytes gives 300000 / 10000 = 30.
                final int percent = (int) (100 * uploaded / total);
                // Repeated values are skipped, so one pass posts at most 101 updates, 0 through
                // 100.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    // percent is final so the lambda can capture it; the listener runs later on
                    // the main looper, not on the upload thread.
                    handler.post(() -> listener.onProgress(percent));
                }
            }
        }
    }
}
