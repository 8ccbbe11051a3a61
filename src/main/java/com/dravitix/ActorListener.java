package com.dravitix;

/**
 * Told when a Node is done with; the pool that made the node takes it back.
 */
public interface ActorListener {
    void consume(Object object);
}
