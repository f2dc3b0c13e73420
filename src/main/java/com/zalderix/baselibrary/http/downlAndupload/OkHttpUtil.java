/*
 * downloadFile derives a per-call client from the shared one, adding a network interceptor that
 * wraps the response body in ProgressResponseBody, then tags the request and enqueues it with the
 * caller's callback. Each read the caller makes from the body posts current, total and done to the
 * listener on the main looper. cancleAll walks the shared dispatcher's queued and running calls
 * and cancels those whose tag equals the given one.
 */
package com.zalderix.baselibrary.http.downlAndupload;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 文件下载：进度回调在主线程，callback 留在 OkHttp 的工作线程（由调用者读写文件）
 */
public class OkHttpUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void downloadFile(Object tag, String url, final ProgressListener listener, Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // newBuilder 共用同一个 Dispatcher，cancleAll 能找到这些请求
        OkHttpClient client = sClient.newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Wrapping the body means every read made through the callback passes through the
            // counting source below.
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener, handler)).build();
        }).build();
        client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(callback);
    }

    /**
     * 取消 tag 相同的排队中和进行中的请求
     */
    public static void cancleAll(Object tag) {
        Dispatcher dispatcher = sClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            // The given tag must be non-null, since equals is called on it.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are checked too, so downloads already streaming are cancelled as well.
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final ProgressListener mListener;
        private final Handler mHandler;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, ProgressListener listener, Handler handler) {
            mBody = body;
            mListener = listener;
            mHandler = handler;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The forwarding source is made once and cached, so repeated source() calls share one
            // byte count.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        // A count of -1 marks the end of the stream and adds nothing. For example,
                        // reads of 8192 and 1808 bytes and then -1 report current 8192, 10000 and
                        // 10000, the last with done true.
                        mRead += count == -1 ? 0 : count;
                        final long current = mRead;
                        // contentLength is -1 when the server sends no length.
                        final long total = contentLength();
                        final boolean done = count == -1;
                        // 长度未知或为 0 时不报告（调用者用 contentLength 做除数）
                        if (total > 0) {
                            mHandler.post(() -> mListener.onProgress(current, total, done));
                        }
                        return count;
                    }
                });
            }
            return mSource;
        }
    }
}
