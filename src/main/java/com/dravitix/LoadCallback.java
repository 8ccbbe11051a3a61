package com.dravitix;

/**
 * Called once when an ImageLoader request ends: the result, or the exception when it failed.
 */
public interface LoadCallback<T> {
    void onCompleted(Exception e, T result);
}
