/*
 * Keeps a newest-first string history in a static list shared by every instance; the push and pop
 * methods keep a counter in step with it.
 */
package com.dramelix.util;

import java.util.LinkedList;

public class WordHistory {
    public static LinkedList<String> history = new LinkedList<String>();
    public static int size = 0;

    public WordHistory() {
    }

    public String peekHead() {
        return history.getFirst();
    }

    public void pushHead(String s) {
        history.addFirst(s);
        size++;
    }

    public void popHead() {
        history.removeFirst();
        size--;
    }

    /**
     * Drops the oldest entry; on an empty list removeLast throws before size is decremented.
     */
    public void popTail() {
        history.removeLast();
        size--;
    }
}
