/*
 * Builds the Retrofit ApiService once, on first use, with Gson and RxJava 2 support. While a
 * ProgressHandle is set, a network interceptor wraps each response body so reading it reports
 * the bytes read to that handle.
 */
package com.jalrotro.kommander.http;

import com.jalrotro.kommander.AppConst;
import com.jalrotro.kommander.http.helper.ProgressHandle;
import com.jalrotro.kommander.utils.GsonUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily built ApiService for the whole process, together with a process-wide progress
 * handle that applies to every request made through it. service() is synchronized, so concurrent
 * first calls still build the client only once. The handle is read per response inside the network
 * interceptor, so setHandle affects responses that arrive after the call, not bodies already
 * wrapped. Progress is counted as the caller reads the body, through a counting source placed
 * under Okio's buffer.
 */
public class Api {
    /**
     * volatile because the interceptor reads it on the thread running the call while setHandle may
     * be called from any other thread.
     */
    private static volatile ProgressHandle sHandle;
    /**
     * Guarded by the class lock taken in service().
     */
    private static ApiService sService;

    public static synchronized ApiService service() {
        if (sService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response response = chain.proceed(chain.request());
                            // Read into a local once, so a concurrent setHandle(null) cannot clear
                            // it between the null check and the wrap.
                            ProgressHandle handle = sHandle;
                            // With no handle, or a response without a body, the response passes
                            // through unwrapped.
                            if (handle == null || response.body() == null) return response;
                            return response.newBuilder()
                                    .body(new ProgressResponseBody(response.body(), handle))
                                    .build();
                        }
                    })
                    .build();
            // Retrofit requires the base url to end with '/'.
            String baseUrl = AppConst.BASE_URL.endsWith("/") ? AppConst.BASE_URL : AppConst.BASE_URL + "/";
            // Gson converts request and response bodies, and the RxJava 2 adapter lets ApiService
            // methods return RxJava 2 types.
            sService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.defaultGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return sService;
    }

    /**
     * null stops progress reporting for responses that arrive afterwards.
     */
    public static void setHandle(ProgressHandle handle) {
        sHandle = handle;
    }

    /**
     * Passes the body through unchanged and counts what is read from it.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        /**
         * The handle captured when this body was wrapped; later setHandle calls do not change it
         * for this body.
         */
        private final ProgressHandle handle;
        /**
         * Made on the first source() call and reused, so the byte count carries across reads
         * instead of restarting.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressHandle handle) {
            this.body = body;
            this.handle = handle;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // Delegated, so the max reported to the handle is the length the server declared, or
            // -1 when unknown.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source delegate) {
            return new ForwardingSource(delegate) {
                // Running total for this body; for example, reads of 8192 and then 1000 bytes
                // report 8192 and then 9192.
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not added, so the total never drops by
                    // one on the final read.
                    if (read != -1) bytesRead += read;
                    // Called on every read, including the last one that returns -1 with done true;
                    // a body that is never read to its end never reports done.
                    handle.onProgress(bytesRead, contentLength(), read == -1);
                    return read;
                }
            };
        }
    }
}
