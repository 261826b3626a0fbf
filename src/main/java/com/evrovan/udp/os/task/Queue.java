/*
 * Declares a Collection with queue-style insertion (add, offer) and head access (remove, poll,
 * element, peek).
 */
package com.evrovan.udp.os.task;

import java.util.Collection;

public interface Queue<E> extends Collection<E>
{
	@Override
	public boolean add(E e);
	public boolean offer(E e);
	public E remove();
	public E poll();
	public E element();
	public E peek();
}
