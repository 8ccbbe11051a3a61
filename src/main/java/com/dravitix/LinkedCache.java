/*
 * LinkedEntryMap that also indexes its nodes in a HashMap, so lookups go by hash while put and
 * remove keep both structures in step.
 */
package com.dravitix;

import java.util.HashMap;
import java.util.Map;

public class LinkedCache<K, V> extends LinkedEntryMap<K, V> {

    // fields
    private HashMap<K, LinkedEntryMap.LinkedNode<K, V>> map = new HashMap<K, LinkedEntryMap.LinkedNode<K, V>>();

    // search map
    @Override
    protected LinkedEntryMap.LinkedNode<K, V> findNode (K key) {
        return map.get(key);
    }

    // add to map
    @Override
    public V put (K key, V value) {
        // A present key keeps its value: put returns that value unchanged, and returns null only
        // after adding a node.
        LinkedEntryMap.LinkedNode<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        } else {
            map.put(key, addNode(key, value));
        }
        return null;
    }

    // delete from map
    @Override
    public V remove (K key) {
        V result = super.remove(key);
        map.remove(key);
        return result;
    }

    public boolean containsKey (K key) {
        return map.containsKey(key);
    }

    public Map.Entry<K, V> ceil (K key) {
        if (containsKey(key)) {
            // Returns the entry linked before this key's node, or null for an absent key.
            return map.get(key).prev;
        }
        return null;
    }
}
