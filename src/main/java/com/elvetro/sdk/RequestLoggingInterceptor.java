/*
 * OkHttp interceptor that logs each request's URL, headers, method and body, then passes the
 * request on unchanged.
 */
package com.elvetro.sdk;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;

import com.elvetro.sdk.util.Logger;

final class RequestLoggingInterceptor implements Interceptor {

    public final Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                // writeTo copies the body into the buffer, and readUtf8 later consumes it for the
                // log line.
                request.body().writeTo(buffer);
            }
            Logger.log(String.format("%n%n%s: URL: %s %nHeader: %s Method: %s %nBody: %s%n%n", "RequestInterceptor", request.urlString(), request.headers().toString(), request.method(), buffer.readUtf8()));
            return chain.proceed(request);
        } catch (Exception e) {
            Logger.log(String.format("Error occurred while sending http request due to %s", e.toString()));
            // Rethrowing passes on both logging and network failures; precise rethrow lets the
            // method still declare only IOException.
            throw e;
        }
    }
}
