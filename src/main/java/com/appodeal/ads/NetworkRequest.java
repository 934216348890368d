/*
 * Sends one HTTP request on a new background thread and reports the outcome through a callback. A
 * binder supplies the body bytes, turns the response bytes into the result type, and maps any
 * exception to the error type. Both setDataBinder and setCallback must therefore be called before
 * request. The callback runs on the worker thread, not on the caller's thread. The constructor's
 * requestData is not stored, because the binder produces the body.
 */
package com.appodeal.ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class NetworkRequest<RequestDataType, ResponseDataType, ErrorResultType> {

    enum Method {
        Post
    }

    interface Callback<ResponseDataType, ErrorResultType> {

        void onSuccess(ResponseDataType result, boolean isFromCache);

        void onFail(ErrorResultType error);
    }

    abstract static class RequestDataBinder<RequestDataType, ResponseDataType, ErrorResultType> {

        protected abstract byte[] obtainRequestData(NetworkRequest<RequestDataType, ResponseDataType, ErrorResultType> request) throws Exception;

        protected abstract ResponseDataType parseResponse(
                NetworkRequest<RequestDataType, ResponseDataType, ErrorResultType> request, URLConnection connection, byte[] loadedBytes) throws Exception;

        protected abstract ErrorResultType obtainError(NetworkRequest<RequestDataType, ResponseDataType, ErrorResultType> request, Exception exception);
    }

    private final String url;
    private final Method method;
    /**
     * When this is true, a response with zero bytes yields a null result and parseResponse is not
     * called.
     */
    private boolean emptyResponseAllowed;
    private RequestDataBinder<RequestDataType, ResponseDataType, ErrorResultType> dataBinder;
    private Callback<ResponseDataType, ErrorResultType> callback;

    NetworkRequest(String url, Method method, RequestDataType requestData) {
        this.url = url;
        this.method = method;
    }

    void setEmptyResponseAllowed(boolean emptyResponseAllowed) {
        this.emptyResponseAllowed = emptyResponseAllowed;
    }

    void setDataBinder(RequestDataBinder<RequestDataType, ResponseDataType, ErrorResultType> dataBinder) {
        this.dataBinder = dataBinder;
    }

    void setCallback(Callback<ResponseDataType, ErrorResultType> callback) {
        this.callback = callback;
    }

    void request() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Turns the enum name Post into the HTTP verb POST.
                connection.setRequestMethod(method.name().toUpperCase());
                // Output is always enabled, so every request writes a body.
                connection.setDoOutput(true);
                connection.getOutputStream().write(dataBinder.obtainRequestData(this));
                // For HTTP status 400 and above, getInputStream throws an IOException, which
                // reaches obtainError through the catch below.
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream loaded = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole body in 4 KB chunks until the end of the stream.
                for (int read; (read = input.read(buffer)) != -1; )
                    loaded.write(buffer, 0, read);
                byte[] loadedBytes = loaded.toByteArray();
                // isFromCache is always false here.
                callback.onSuccess(loadedBytes.length == 0 && emptyResponseAllowed
                        ? null : dataBinder.parseResponse(this, connection, loadedBytes), false);
            } catch (Exception exception) {
                // Catches failures from connecting, from the binder and from onSuccess itself, so
                // an exception thrown inside onSuccess also leads to onFail.
                callback.onFail(dataBinder.obtainError(this, exception));
            }
        }).start();
    }
}
