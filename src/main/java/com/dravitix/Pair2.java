/*
 * Mutable holder for two values of independent types.
 */
package com.dravitix;

public class Pair2 <T0, T1> {
    public T0 first;
    public T1 second;

    public Pair2(T0 firstValue, T1 secondValue){
        first=firstValue;
        second=secondValue;
    }
}
