package com.dravitix;

/**
 * Told when a node is done (Node.notifyListener), e.g. the pool that the node came from.
 */
public interface ActorListener {
    void consume(Object object);
}
