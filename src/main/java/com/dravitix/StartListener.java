/*
 * Single-method callback for being told that a start has happened.
 */
package com.dravitix;

public interface StartListener {
    void onStart();
}
