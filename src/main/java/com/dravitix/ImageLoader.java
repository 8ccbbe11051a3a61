/*
 * Builds a request one call at a time and passes it to Glide, keeping the placeholder, error
 * resource and URL in fields until a terminal call uses them. With a view, load starts the request
 * at once; with a Context, it waits for into or setCallback. invalidate clears Glide's disk cache
 * and memory cache for the whole app, not one URL.
 */
package com.dravitix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads network images in the chained style its callers use, handing the work on to Glide.
 * with(ImageView)...load(url) loads into that view at once; with(Context).load(url) waits for
 * into(), setCallback() or invalidate().
 */
public class ImageLoader {
    private final Context context;
    private final ImageView view;
    /**
     * A value of 0 means none, and into leaves that option off the request.
     */
    private int placeholder, error;
    private String url;

    private ImageLoader(Context context, ImageView view) {
        this.context = context;
        this.view = view;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context, null);
    }

    public static ImageLoader with(ImageView view) {
        return new ImageLoader(view.getContext(), view);
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        error = resId;
        return this;
    }

    public ImageLoader load(String url) {
        this.url = url;
        // Any placeholder or error set after this call has no effect on the request already
        // started.
        if (view != null) {
            into(view);
        }
        return this;
    }

    /** Glide keeps no groups or tags: requests are tied to their target. */
    public ImageLoader group(String group) {
        return this;
    }

    public ImageLoader tag(String tag) {
        return this;
    }

    /**
     * The request is not switched to bitmaps: into always loads a Drawable, and only setCallback
     * decodes a Bitmap.
     */
    public ImageLoader asBitmap() {
        return this;
    }

    public void into(ImageView target) {
        // Glide ties the request to the view's lifecycle and drops any earlier request on the same
        // view.
        RequestBuilder<Drawable> request = Glide.with(target).load(url);
        if (placeholder != 0) request = request.placeholder(placeholder);
        if (error != 0) request = request.error(error);
        request.into(target);
    }

    public void setCallback(final LoadCallback<Bitmap> callback) {
        // Placeholder and error resources are not used here. The callback gets either (null,
        // bitmap) or (exception, null).
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onCompleted(null, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onCompleted(new Exception("load failed: " + url), null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Drops the cached images, so the next load of the URL fetches it again. */
    public void invalidate() {
        // Glide requires clearDiskCache to run off the main thread and clearMemory on it, which is
        // why the work is split between a new thread and a post to the main looper.
        final Glide glide = Glide.get(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                glide.clearMemory();
            }
        });
    }
}
