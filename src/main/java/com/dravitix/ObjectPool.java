package com.dravitix;

import com.badlogic.gdx.utils.Array;

/** A pool of reusable objects with an optional maximum capacity.
 * @param <T>
 */
public abstract class ObjectPool<T> implements Fingerprintable {
    /** Objects available to be retrieved from the pool */
    public final Array<T> freeObjects;

    /** Maximum number of objects that will be pooled. */
    public final int maxCapacity;

    /** High water mark */
    public int peakCount;

    /**
     * Reports the largest number of objects ever held free at once.
     */
    public @Override int checksum() {
        return peakCount;
    }

    /** Creates a pool with the specified initial capacity and no maximum. */
    public ObjectPool (int initialCapacity) {
        this(initialCapacity, Integer.MAX_VALUE);
    }

    /** Creates a pool with the specified initial capacity and maximum capacity.
     * @param initialCapacity The initial size of the pool.
     * @param maxCapacity The maximum size of the pool. When the capacity is
     * reached, objects are free to be GC. Use Integer.MAX_VALUE for no maximum. */
    public ObjectPool (int initialCapacity, int maxCapacity) {
        // An unordered array, so the order of free objects is not kept.
        freeObjects = new Array(false, initialCapacity);
        this.maxCapacity = maxCapacity;
    }

    abstract public T newObject ();

    /** Returns an object from this pool. The object may be new (from {@link #newObject()}) or reused (previously
     * {@link #free(Object) freed}). */
    public T obtain () {
        // Returns the most recently freed object first and creates a new one only when none is
        // free.
        return freeObjects.size == 0 ? newObject() : freeObjects.pop();
    }

    /** Puts the specified objects in the pool, making them eligible to be returned by {@link #obtain()}. The pool can grow
     * to the maximum capacity and then new objects will be discarded.
     * If the object implements {@link Poolable}, {@link Poolable#reset()} is called on it. */
    public void free (T object) {
        if (object == null) throw new IllegalArgumentException("object cannot be null.");
        // Once maxCapacity objects are held free, further ones are dropped and left to the garbage
        // collector.
        if (freeObjects.size < maxCapacity) {
            freeObjects.add(object);
            peakCount = Math.max(peakCount, freeObjects.size);
        }
        // reset() runs even on objects that were just dropped.
        if (object instanceof Poolable) ((Poolable)object).reset();
    }

    /** Removes all free objects from this pool. */
    public void clear () {
        freeObjects.clear();
    }

    @Override
    public void consume(Object object) {
        // Because of erasure this cast is unchecked. An object of another type is accepted here
        // and fails only where it is later used as T.
        free((T) object);
    }

    public interface Poolable {

        /**
         * Resets the object for reuse. Object references should be nulled and fields may be set to default values.
         */
        void reset ();
    }

}
