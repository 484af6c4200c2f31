/*
 * Requests enter through three addRequestToQueue overloads that fill in a default tag and cache
 * flag and end on the shared Volley queue; cancelPendingRequest cancels by tag. The image loader
 * uses that same queue and an LRUBitmapCache. The cache is also kept as the CacheListener that
 * clearAllCacheImages and removeImageByUrl act on, so those calls only work once getImageLoader
 * has created it, which the constructor does.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalvivio.client.android.app.orderahead.api.cache.CacheListener;
import com.jalvivio.client.android.app.orderahead.api.cache.LRUBitmapCache;

/**
 * Process-wide holder of one Volley queue and one image loader. The application context of the first
 * getInstance call is kept, and later context arguments are ignored.
 */
public class RequestManager
{

    public static final String TAG_NAME = RequestManager.class.getSimpleName();

    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    private static RequestManager instance;

    private static Context context;

    private CacheListener cacheListener;

    private RequestManager(Context ctx)
    {
        // The static context must be set first, because getRequestQueue builds the queue from it.
        RequestManager.context = ctx.getApplicationContext();

        requestQueue = getRequestQueue();

        imageLoader = getImageLoader();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RequestManager getInstance( Context context )
    {
        if( instance == null )
        {
            instance = new RequestManager( context );
        }
        return instance;
    }

    public <T> void addRequestToQueue( Request<T> request )
    {
        addRequestToQueue( request, TAG_NAME );
    }

    public <T> void addRequestToQueue( Request<T> request, String tag )
    {
        addRequestToQueue( request, tag, false );
    }

    public <T> void addRequestToQueue( Request<T> request, String tag, boolean ignoreCache )
    {

        // A null or empty tag falls back to TAG_NAME, so cancelPendingRequest(TAG_NAME) cancels
        // every request added without a tag.
        request.setTag( TextUtils.isEmpty( tag ) ? TAG_NAME : tag );

        // This only disables caching; false leaves the request's own cache setting as it was.
        if( ignoreCache )
        {
            request.setShouldCache( false );
        }

        RequestQueue queue = getRequestQueue();
        queue.add( request );
    }

    public void cancelPendingRequest( Object tag )
    {
        // A null tag or missing queue is ignored instead of being passed to Volley.
        if( requestQueue != null && tag != null )
            requestQueue.cancelAll( tag );
    }

    public void clearAllCacheImages()
    {
        if (cacheListener != null) {
            cacheListener.clear();
        }
    }

    public ImageLoader getImageLoader()
    {
        if( imageLoader == null )
        {
            LRUBitmapCache lruBitmap = LRUBitmapCache.getInstance( null );
            cacheListener = (CacheListener)lruBitmap;
            imageLoader = new ImageLoader( getRequestQueue(), lruBitmap );
        }

        return imageLoader;
    }

    public RequestQueue getRequestQueue()
    {
        if( requestQueue == null )
        {
            requestQueue = Volley.newRequestQueue( context.getApplicationContext() );
        }

        return requestQueue;
    }

    public void removeImageByUrl( String url ) {

        if ( null !=  cacheListener && null != url) {
            cacheListener.invalidateBitmap( url );
        }
    }
}
