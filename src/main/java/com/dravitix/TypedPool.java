package com.dravitix;

/**
 * Pool that builds its objects from their class's no-argument constructor. Nodes it makes get
 * this pool as listener, so notifyListener() hands them back.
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
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
