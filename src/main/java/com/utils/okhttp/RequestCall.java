/*
 * Runs one built request and routes each stage of it to a Callback. execute takes the shared
 * client from HttpClient, forks it when a timeout is set, wraps any body so upload progress can be
 * reported, and enqueues the call. parseNetworkResponse runs on OkHttp's thread; inProgress,
 * onResponse, onError and onAfter are posted to the main looper. onBefore is the one stage called
 * straight on the thread that calls execute. HttpClient.initClient must have run before execute,
 * which uses that client directly.
 */
package com.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.utils.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A built request: runs it on OkHttp's threads and hands the outcome to the callback on the main
 * thread (onBefore, inProgress while the body goes out, then onResponse or onError, then onAfter).
 */
public class RequestCall {
    private final Request request;
    /**
     * Timeouts in milliseconds; 0, the default, keeps the shared client's own value.
     */
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    /**
     * Always 0 and passed to every callback method, so callbacks can't tell calls apart by it.
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public void execute(final Callback callback) {
        OkHttpClient client = HttpClient.getClient();
        // A new client is built only when some timeout is set; newBuilder shares the original's
        // pool and dispatcher, so only the chosen timeouts differ.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        callback.onBefore(request, id);
        // Bodyless requests such as GETs go as they are; otherwise the body is swapped for the
        // counting wrapper so inProgress fires.
        Request sent = request.body() == null ? request
                : request.newBuilder().method(request.method(), counting(request.body(), callback)).build();
        client.newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an exception so it takes the same onError
                    // path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // Parsing happens here, before the switch to the main thread; a parse
                    // exception also goes to onError.
                    final Object result = callback.parseNetworkResponse(response, id);
                    // onResponse and onAfter share one posted runnable, so onAfter runs right
                    // after onResponse.
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    // The body must be fully read inside parseNetworkResponse, since it is closed
                    // here before onResponse runs.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts onError and onAfter together, so a failed call ends with onAfter just as a successful
     * one does.
     */
    private void sendError(final Callback callback, final Call call, final Exception e) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Wraps the body so that each chunk written reports the share sent through inProgress. */
    private RequestBody counting(final RequestBody body, final Callback callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Read once before writing, so every progress report uses the same total.
                final long total = contentLength();
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    // Counts bytes across write calls; a fresh sink is made on each writeTo, so a
                    // repeated write starts again from 0.
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Writes first, then counts, so progress reflects bytes already passed on.
                        super.write(source, byteCount);
                        written += byteCount;
                        // Share of the body sent so far: 16,384 of 65,536 bytes gives 0.25.
                        final float progress = written * 1.0f / total;
                        // Each chunk posts its own runnable, so a large body can bring many
                        // progress calls to the main thread.
                        onMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, id);
                            }
                        });
                    }
                });
                body.writeTo(out);
                // Flushing pushes the last buffered bytes through the counting sink, so the final
                // report covers the whole body.
                out.flush();
            }
        };
    }
}
