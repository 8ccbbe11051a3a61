/*
 * Single-method callback handed one String through receive.
 */
package com.dravitix;

public interface StringCallback {
    void receive(final String p0);
}
