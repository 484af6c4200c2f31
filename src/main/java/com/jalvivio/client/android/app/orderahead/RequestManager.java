package com.jalvivio.client.android.app.orderahead;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalvivio.client.android.app.orderahead.cache.CacheListener;
import com.jalvivio.client.android.app.orderahead.cache.LRUBitmapCache;

/**
 * purpose:Holds the request queue built over Volley and the image loader backed by the bitmap cache
 */
public class RequestManager {
    public static final String TAG_NAME ="RequestManager";
    private static Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private CacheListener cacheListener;


    /**
     * purpose:construct request manager with instance of RequestQueue for making N/W connectivity
     * @param context
     */
    private RequestManager(Context context){
        // This must be set before getRequestQueue runs, because that method reads it.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
        imageLoader = getImageLoader();
    }

    /**
     * method to get instance of request manager
     * @param context
     * @return instance
     */
    public static synchronized RequestManager getInstance(Context context){
        // Only the first caller's context is used. Later context arguments are ignored.
        if(instance == null){
            instance = new RequestManager(context);
        }

        return instance;
    }

    /**
     * method that adds request in the queue
     * @param request  instance of request
     * @param <T>
     */
    public <T> void addRequestToQueue(Request<T> request){
        addRequestToQueue(request,TAG_NAME);
    }

    /**
     * method that adds request in the queue
     * @param request  instance of request
     * @param tag tag identifier for request
     * @param <T> type of request
     */
    public <T> void addRequestToQueue(Request<T> request, String tag){
       addRequestToQueue(request,tag,false);
    }

    /**
     * method that adds request in the queue
     * @param request   instance of request
     * @param tag   tag identifier for request
     * @param disableCache disable caching of the response for this request
     * @param <T> type of request
     */
    public <T> void addRequestToQueue(Request<T> request, String tag, boolean disableCache){
        // A null or empty tag falls back to TAG_NAME, so all untagged requests cancel together.
        request.setTag(TextUtils.isEmpty(tag) ? TAG_NAME : tag);

        if(disableCache){
            // A false flag leaves Volley's default caching unchanged.
            request.setShouldCache(false);
        }

        getRequestQueue().add(request);
    }

    /**
     * method that cancels all the request related to particular tag
     * @param tag tag identifier for request
     */
    public void cancelPendingRequest(Object tag){
        // A null tag is skipped because Volley's cancelAll rejects it.
        if(requestQueue != null && tag != null ){
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * method to clear cached images i.e method will invoke clear method from corresponding cache type
     */
    public void clearAllCacheImages(){
        if(cacheListener != null){
            cacheListener.clear();
        }
    }

    /**
     *  method that sets up the image cache and returns the instance of image loader
     * @return imageloader
     */
    public ImageLoader getImageLoader() {
        if(imageLoader == null){
            // The cache must also implement CacheListener or this cast throws. Setting
            // cacheListener here is what lets clearAllCacheImages and removeImageByUrl act. The
            // constructor ensures this has run.
            LRUBitmapCache cache = LRUBitmapCache.getInstance(null);
            cacheListener = (CacheListener) cache;
            imageLoader = new ImageLoader(getRequestQueue(), cache);
        }

        return imageLoader;
    }
    
    /**
     *  method that creates the request queue if needed
     * @return request queue instance
     */
    public RequestQueue getRequestQueue() {
        if(requestQueue == null){
            // The application context is used so the queue does not keep the caller's context.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * method remove the corresponding image using provided url from cache
     * @param url  for the image to be removed from cache
     */
    public void removeImageByUrl(String url){
        if(cacheListener != null && url != null){
            cacheListener.invalidateBitmap(url);
        }
    }
}
