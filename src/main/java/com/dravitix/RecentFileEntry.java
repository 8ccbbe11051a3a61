/*
 * A FileEntry subtype that adds no fields or behavior; it starts with every inherited field unset.
 */
package com.dravitix;

public class RecentFileEntry extends FileEntry {

    public RecentFileEntry() {
        super();

    }
}
