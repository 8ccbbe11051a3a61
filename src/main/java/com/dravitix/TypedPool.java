package com.dravitix;

/**
 * Pool that builds its nodes by reflection and sets itself as their listener, so that
 * Node.notifyListener hands a node back to it.
 */
public class TypedPool<T> extends ObjectPool<T> implements ActorListener {
    public final Class<T> type;

    public TypedPool(int initialCapacity, Class<T> type) {
        super(initialCapacity);
        this.type = type;
    }

    @Override
    public T newObject() {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            if (object instanceof Node) ((Node) object).listener = this;
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
