/*
 * Something that yields an integer checksum, collected and read by ObjectRegistry.
 */
package com.dravitix;

public interface Fingerprintable {
    void consume(final Object p0);

    int checksum();
}
