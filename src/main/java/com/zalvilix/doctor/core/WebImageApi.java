/*
 * Downloads images through a shared WebRequest queue and hands the bytes to each caller's
 * ImageCallback. downloadImage stores a request context and queues the URL with the singleton as
 * the listener. RequestComplete or RequestError then finds that context in mContextMap, posts it
 * to showImageHandler and removes the map entry. The handler runs the callback and recycles the
 * context.
 */
package com.zalvilix.doctor.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebImageApiBase;
import com.zalvilix.lib.core.WebRequest;
import com.zalvilix.lib.utils.Reachability;

public class WebImageApi extends WebImageApiBase implements AsyncRequest {
    /**
     * Created on the first getInstance call and reused for every later one.
     */
    private static WebImageApi mInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private WebImageApi() {
    }

    public static WebImageApi getInstance() {
        if (mInstance == null) {
            mInstance = new WebImageApi();
        }
        return mInstance;
    }

    /**
     * When the current activity reports no network, nothing is queued and the callback is never
     * called.
     */
    private static void downloadImage(ImageView imageView, String imageUrl, ImageCallback imageCallback) {
        if (Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            // The returned index is handed to the queue with the URL; both completion methods
            // later look the context up in mContextMap by the object they receive.
            Integer index = makeRequestContext(imageView, imageUrl, imageCallback);
            WebImageApi api = WebImageApi.getInstance();
            WebRequest request = new WebRequest("IMAGE");
            request.queue(imageUrl, api, index);
        }
    }

    /**
     * A Handler built without a Looper argument is tied to the Looper of the thread that creates
     * the singleton. Callbacks therefore run on that thread and not on the download thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler showImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RequestContextImage requestContextImage;
            Bundle b = msg.getData();
            // On the error path no bundle is set, so getData gives an empty bundle. data then
            // keeps this 10-byte zero array and the callback still runs with it.
            byte[] data = new byte[10];
            if (b != null && b.size() > 0) {
                data = b.getByteArray("data");
            }
            requestContextImage = (RequestContextImage) msg.obj;
            ImageView imageView = requestContextImage.getImageView();
            ImageCallback imageCallback = requestContextImage.getImageCallback();
            // A bundle that holds a null array, from a completion that delivered null, skips the
            // callback.
            if (imageCallback != null && data != null) {
                imageCallback.imageLoaded(imageView, data, requestContextImage.getImageUrl());
            }
            b.clear();
            // Recycled only after its view, callback and URL have been read.
            requestContextImage.recycle();
        }
    };

    @Override
    public void RequestComplete(Object wReqInfo, Object obj) {// 图片下载完成后，交给Handler回调显示
        // Completions whose key is no longer in the map are ignored.
        if (mContextMap.containsKey(wReqInfo)) {
            RequestContextImage requestContextImage = mContextMap.get(wReqInfo);
            byte[] data = (byte[]) obj;
            Message msg = new Message();
            msg.obj = requestContextImage;
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            msg.setData(b);
            showImageHandler.sendMessage(msg);
            // The entry is removed only after the message already holds the context, so the
            // handler keeps its own reference to it.
            synchronized (WebImageApi.class) {
                mContextMap.remove(wReqInfo);
            }
        }
    }

    @Override
    public void RequestError(Object wReqInfo, int code, String errMsg) {
        // Unlike RequestComplete, this does not check containsKey before the lookup. It sends a
        // message with no data, so the handler takes the placeholder path.
        RequestContextImage requestContextImage = mContextMap.get(wReqInfo);
        Message msg = showImageHandler.obtainMessage();
        msg.obj = requestContextImage;
        showImageHandler.sendMessage(msg);
        synchronized (WebImageApi.class) {
            mContextMap.remove(wReqInfo);
        }
    }
}
