/*
 * Sorts an ArrayList of Node in place by a comparator. Ranges of nine or more elements use
 * quicksort with a median-of-three pivot, and smaller ranges use insertion sort. Pending ranges
 * are kept as (left, right) index pairs on a static int stack instead of recursing. The larger
 * side of each partition is pushed and the smaller side is handled next, which keeps the stack
 * shallow. An empty or one-element list goes straight through the insertion step and returns.
 */
package com.dravitix;

import java.util.ArrayList;
import java.util.Comparator;

public class QuickSorter {

    /**
     * Holds up to 32 pending (left, right) pairs, and is zeroed at the start of every sort.
     */
    public static final int[] partitionStack = new int[64];

    @SuppressWarnings("unchecked")
    public static void sortList(final ArrayList<Node> list, final Comparator c) {
        final int last = list.size() - 1;
        for (int i = 0; i < partitionStack.length; ++i) {
            partitionStack[i] = 0;
        }
        int tos = -1;
        int l = 0;
        int r = last;
        while (true) {
            if (r - l > 7) {
                // median-of-three pivot, stored at l + 1
                int next = l + 1;
                // For l = 0 and r = 9 the middle index is 4. It is swapped to l + 1, then three
                // compare-and-swaps order positions l, l + 1 and r so that list[l] <= pivot <=
                // list[r]. Those two ends then stop both scans below without bounds checks.
                final int i2 = l + r >> 1;
                Node tmp = list.get(i2);
                list.set(i2, list.get(next));
                list.set(next, tmp);
                if (c.compare(list.get(l), list.get(r)) > 0) {
                    tmp = list.get(l);
                    list.set(l, list.get(r));
                    list.set(r, tmp);
                }
                if (c.compare(list.get(next), list.get(r)) > 0) {
                    tmp = list.get(next);
                    list.set(next, list.get(r));
                    list.set(r, tmp);
                }
                if (c.compare(list.get(l), list.get(next)) > 0) {
                    tmp = list.get(l);
                    list.set(l, list.get(next));
                    list.set(next, tmp);
                }
                final Node pivot = list.get(next);
                int i3 = l + 1;
                int j = r;
                while (true) {
                    ++i3;
                    if (c.compare(list.get(i3), pivot) >= 0) {
                        do {
                            --j;
                        } while (c.compare(list.get(j), pivot) > 0);
                        if (j < i3) {
                            break;
                        }
                        tmp = list.get(i3);
                        list.set(i3, list.get(j));
                        list.set(j, tmp);
                    }
                }
                // The pivot moves into slot j, which leaves l..j-1 no greater than it and i3..r no
                // smaller.
                list.set(next, list.get(j));
                list.set(j, pivot);
                final int size = r - i3 + 1;
                final int size2 = j - l;
                // Pushing the larger side and continuing on the smaller one keeps the number of
                // stacked pairs near log2 of the list size.
                if (size >= size2) {
                    partitionStack[++tos] = i3;
                    partitionStack[++tos] = r;
                    r = j - 1;
                }
                else {
                    partitionStack[++tos] = l;
                    partitionStack[++tos] = j - 1;
                    l = i3;
                }
            }
            else {
                for (int i4 = l + 1; i4 <= r; ++i4) {
                    final Node tmp2 = list.get(i4);
                    int j2;
                    for (j2 = i4 - 1; j2 >= l; --j2) {
                        if (c.compare(list.get(j2), tmp2) <= 0) {
                            break;
                        }
                        list.set(j2 + 1, list.get(j2));
                    }
                    list.set(j2 + 1, tmp2);
                }
                // An empty stack means every range is sorted.
                if (tos == -1) {
                    break;
                }
                r = partitionStack[tos--];
                l = partitionStack[tos--];
            }
        }
    }
}
