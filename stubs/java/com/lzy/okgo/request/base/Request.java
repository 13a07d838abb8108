/*
 * Stand-in for OkGo's base request (com.lzy.net:okgo), which no registry reachable here serves:
 * URL, tag and parameters, sent through OkGo's okhttp3 client, again on failure up to OkGo's retry
 * count.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * isReplace is taken as in OkGo's signature; a key holds one value here.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return (R) this;
    }

    /**
     * The okhttp3 request this one sends.
     */
    public abstract okhttp3.Request generateRequest();

    /**
     * Sends the request on the calling thread.
     */
    public okhttp3.Response execute() throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= OkGo.getInstance().getRetryCount(); attempt++) {
            try {
                return newCall().execute();
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Sends the request in the background; the callback's steps run on the main thread, but
     * convertResponse runs in the background.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    // Every HTTP status reaches convertResponse here, unlike OkGo, which sends 404
                    // and 5xx answers to onError without converting them.
                    response = Response.success(callback.convertResponse(execute()));
                } catch (Throwable e) {
                    response = Response.error(e);
                }
                final Response<T> result = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getException() == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private Call newCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }
}
