/*
 * Holds the start and end listener interfaces that AnimatorBuilder passes to its host.
 */
package com.dravitix;

public class Callbacks {
    public interface OnEndListener {
        void onEnd();
    }
    public interface OnStartListener {
        void onStart();
    }
}
