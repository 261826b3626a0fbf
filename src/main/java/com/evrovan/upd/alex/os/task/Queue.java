/*
 * Declares queue operations on top of Collection: add and offer to insert, element and peek to
 * inspect, poll and remove to take.
 */
package com.evrovan.upd.alex.os.task;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
                @Override
                boolean add(E o);

                E element();

                boolean offer(E o);

                E peek();

                E poll();

                E remove();
}
