/*
 * A static xorshift-style generator with a fixed starting state, so its sequence repeats until
 * reseed or restore replaces the four words.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class XorShiftRandom {
    public static long s0;
    public static long s1;
    public static long s2;
    public static long s3;

    static {
        XorShiftRandom.s0 = 582710340L;
        XorShiftRandom.s1 = 456829375L;
        XorShiftRandom.s2 = 581338441L;
        XorShiftRandom.s3 = 457882012L;
    }

    public static void reseed() {
        XorShiftRandom.s1 = MathUtils.random(Long.MAX_VALUE);
        XorShiftRandom.s2 = MathUtils.random(Long.MAX_VALUE);
        XorShiftRandom.s3 = MathUtils.random(Long.MAX_VALUE);
        XorShiftRandom.s0 = MathUtils.random(Long.MAX_VALUE);
    }

    /**
     * The array order is s1, s2, s3, s0, the order in which nextLong passes words along; the array
     * needs at least four elements.
     */
    public static void restore(final long[] array) {
        XorShiftRandom.s1 = array[0];
        XorShiftRandom.s2 = array[1];
        XorShiftRandom.s3 = array[2];
        XorShiftRandom.s0 = array[3];
    }

    // Xorshift step over the four-word state
    public static long nextLong() {
        // The oldest word s1 is mixed with its own left shift masked to the low 32 bits. The words
        // then move down one slot, and that mix combined with s0 becomes the new s0.
        final long n = XorShiftRandom.s1;
        final long n2 = n ^ (n << 11 & 0xFFFFFFFFL);
        XorShiftRandom.s1 = XorShiftRandom.s2;
        XorShiftRandom.s2 = XorShiftRandom.s3;
        final long s3 = XorShiftRandom.s0;
        XorShiftRandom.s3 = s3;
        return XorShiftRandom.s0 = (n2 ^ n2 >> 8 ^ (s3 ^ s3 >> 19));
    }

    public static long nextPositiveInt() {
        return nextInRange(1L, 4294967295L);
    }

    public static long nextInRange(final long n, final long n2) {
        return n + nextLong() % (n2 - n);
    }

    public static float nextFloat() {
        return nextLong() % 1000000.0f / 1000000.0f;
    }
}
