package com.dravitix;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A linked map of entries kept in insertion order that tolerates removal while iterating.
 *
 * <p>Every iterator handed out is registered as a removal listener, so {@link #remove} moves the
 * pending iterators past the removed entry instead of causing a
 * {@link java.util.ConcurrentModificationException}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LinkedEntryMap<K, V>
        implements Iterable<Map.Entry<K, V>> {

    LinkedNode<K, V> head;

    private LinkedNode<K, V> tail;
    /**
     * Only the keys matter, so this acts as a weak set of live iterators. An iterator that is no
     * longer referenced drops out, and remove stops notifying it.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int count = 0;

    /**
     * Linear scan from the head. Returns null when no key matches.
     */
    protected LinkedNode<K, V> findNode(K key) {
        LinkedNode<K, V> current = head;

        while (current != null && !current.key.equals(key)) {
            current = current.next;
        }

        return current;
    }

    public V put(K key, V value) {
        // an existing key keeps its value, which is returned unchanged
        LinkedNode<K, V> existingNode = findNode(key);
        if (existingNode != null) {
            return existingNode.value;
        }

        addNode(key, value);
        // A null return means a new entry was appended.
        return null;
    }

    /**
     * Appends at the tail without checking for a duplicate key, so callers must look the key up
     * first, as put does.
     */
    protected LinkedNode<K, V> addNode(K key, V value) {
        LinkedNode<K, V> node = new LinkedNode<>(key, value);

        count++;

        // An empty map has neither head nor tail, so the first node becomes both.
        if (tail == null) {
            head = tail = node;
            return node;
        }

        tail.next = node;
        node.prev = tail;
        tail = node;

        return node;
    }

    public V remove(K key) {
        LinkedNode<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        count--;

        // synchronize the pending iterators if any
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> listener : iterators.keySet()) {
                listener.onNodeRemoved(node);
            }
        }

        // relink the node
        if (node.prev != null) {
            node.prev.next = node.next;
        }
        else {
            head = node.next;
        }
        if (node.next != null) {
            node.next.prev = node.prev;
        }
        else {
            tail = node.prev;
        }

        node.next = node.prev = null;

        return node.value;
    }

    /**
     * Returns the number of entries in the map.
     *
     * @return the number of entries in the map
     */
    public int size() {
        return count;
    }

    /**
     * Returns the iterator, which iterates the linked nodes in order of entry.
     *
     * @return the iterator, which iterates the linked nodes in order of entry
     */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end bound is the tail at this moment, so this iterator does not visit entries
        // appended later.
        Iterator<Map.Entry<K, V>> iterator = new AscendingIterator<K, V>(head, tail);
        iterators.put((RemovalListener<K, V>)iterator, false);
        return iterator;
    }

    /**
     * Returns the iterator, which iterates the linked nodes opposite to the order of entry.
     *
     * @return the iterator, which iterates the linked nodes in order opposite to the entry order
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // The bounds are swapped: the walk starts at the current tail and stops at the head as of
        // now.
        Iterator<Map.Entry<K, V>> iterator = new DescendingIterator<K, V>(tail, head);
        iterators.put((RemovalListener<K, V>)iterator, false);
        return iterator;
    }

    /**
     * Returns the entry iterator, which iterates the linked nodes in order of entry.
     *
     * @return the iterator, which iterates the linked nodes in order of entry
     */
    public EntryIterator entryIterator() {
        // This iterator reads the live next link on every step, so it also reaches entries
        // appended after it was created.
        EntryIterator iterator = new EntryIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Returns the first entry in the list, or null if the list is empty.
     *
     * @return the first entry in the list
     */
    public Map.Entry<K, V> firstEntry() {
        return head;
    }

    /**
     * Returns the last entry in the list, or null if the list is empty.
     *
     * @return the last entry in the list
     */
    public Map.Entry<K, V> lastEntry() {
        return tail;
    }


    @Override
    public boolean equals(Object obj) {
        // Equal only when the same entries appear in the same order. Each call registers an
        // iterator with both maps.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }

        LinkedEntryMap thatMap = (LinkedEntryMap)obj;
        if (size() != thatMap.size()) {
            return false;
        }

        Iterator<Map.Entry<K, V>> it1 = iterator();
        Iterator it2 = thatMap.iterator();

        while (it1.hasNext() && it2.hasNext()) {
            Map.Entry<K, V> e1 = it1.next();
            Object e2 = it2.next();
            if (e1 == null && e2 != null || e1 != null && !e1.equals(e2)) {
                return false;
            }
        }

        return !it1.hasNext() && !it2.hasNext();
    }

    @Override
    public int hashCode() {
        // A sum of entry hashes does not depend on order, so maps that are equal in order also
        // share a hash.
        int hashCode = 0;
        for (Map.Entry<K, V> next : this) {
            hashCode += next.hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Produces "[k1=v1, k2=v2]" in insertion order, and "[]" when empty.
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }

    interface RemovalListener<K, V> {
        void onNodeRemoved(LinkedNode<K, V> removedNode);
    }

    /**
     * Iterates from the current head onwards and also reaches entries appended after it was created.
     */
    private class EntryIterator
            implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        /**
         * Holds the entry last returned, not the one to return next.
         */
        private LinkedNode<K, V> nextNode;
        private boolean atStart = true;

        public Map.Entry<K, V> next() {
            return nextEntry();
        }

        EntryIterator() {
        }

        /**
         * Stepping back to the predecessor makes the next call follow its next link, which remove
         * then points past the removed node. With no predecessor, the iterator restarts at the new
         * head.
         */
        public void onNodeRemoved(LinkedNode<K, V> removed) {
            if (removed == nextNode) {
                nextNode = nextNode.prev;
                atStart = nextNode == null;
            }
        }

        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return nextNode != null && nextNode.next != null;
        }

        /**
         * Past the end this returns null rather than throwing.
         */
        public Map.Entry<K, V> nextEntry() {
            if (atStart) {
                nextNode = head;
                atStart = false;
            }
            else
            if (nextNode != null) {
                nextNode = nextNode.next;
            }
            else {
                nextNode = null;
            }

            return nextNode;
        }
    }

    /**
     * current is the node next() returns. end is the last node to return, inclusive.
     */
    private abstract static class BaseIterator<K, V>
            implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        public Map.Entry<K, V> next() {
            return nextEntry();
        }

        LinkedNode<K, V> end;
        LinkedNode<K, V> current;

        BaseIterator(LinkedNode<K, V> current, LinkedNode<K, V> end) {
            this.end = end;
            this.current = current;
        }

        public boolean hasNext() {
            return current != null;
        }

        /**
         * end is adjusted before current advances, so computeNext compares against the new bound.
         * Example with A, B, C ascending, current B and end C: removing C moves end to B, while
         * removing B instead moves current to C.
         */
        public void onNodeRemoved(LinkedNode<K, V> removed) {
            // Removing the only node still to visit ends the iteration.
            if (end == removed && removed == current) {
                current = end = null;
            }
            if (end == removed) {
                end = stepBackward(end);
            }
            if (current == removed) {
                current = computeNext();
            }
        }

        abstract LinkedNode<K, V> stepForward(LinkedNode<K, V> current);
        abstract LinkedNode<K, V> stepBackward(LinkedNode<K, V> current);

        /**
         * Becomes null once the node just handed out is the end bound.
         */
        private LinkedNode<K, V> computeNext() {
            LinkedNode<K, V> cur = current;

            if (cur == end || end == null) {
                cur = null;
            }
            else {
                cur = stepForward(cur);
            }
            return cur;
        }

        public Map.Entry<K, V> nextEntry() {
            Map.Entry<K, V> next;
            LinkedNode<K, V> cur = current;
            current = computeNext();
            next = cur;
            return next;
        }
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {

        AscendingIterator(LinkedNode<K, V> current, LinkedNode<K, V> end) {
            super(current, end);
        }

        LinkedNode<K, V> stepForward(LinkedNode<K, V> current) {
            return current.next;
        }

        LinkedNode<K, V> stepBackward(LinkedNode<K, V> current) {
            return current.prev;
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {

        DescendingIterator(LinkedNode<K, V> current, LinkedNode<K, V> end) {
            super(current, end);
        }

        LinkedNode<K, V> stepForward(LinkedNode<K, V> current) {
            return current.prev;
        }

        LinkedNode<K, V> stepBackward(LinkedNode<K, V> current) {
            return current.next;
        }
    }

    /**
     * Entries are immutable: key and value are final, and setValue always throws.
     */
    static class LinkedNode<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;

        LinkedNode<K, V> next, prev;

        LinkedNode(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LinkedNode)) {
                return false;
            }

            LinkedNode that = (LinkedNode)obj;
            return key.equals(that.key) && value.equals(that.value);
        }

        @Override
        public int hashCode() {
            // Follows the Map.Entry hash formula for non-null keys and values.
            return key.hashCode() ^ value.hashCode();
        }
    }
}
