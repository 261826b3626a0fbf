/*
 * Keeps two sets of telephony listeners, plain and named, each in a thread-safe priority queue
 * ordered so that a larger getTimeoutMs value comes first. Adding skips a listener the queue
 * already contains. Reading returns a sorted array copy rather than the queue itself. Both
 * comparators share compareTimeouts, so both sets use the same ordering rule.
 */
package com.evrovan.valdatra.framework.telephony.call;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 优先级队列实现.
 * 优先级根据定义的{@code timeoutMs}值逆序排列, 值大优先.
 */
public class CallQueueImpl implements TelephonyHost {
    //fields
    private Comparator<TelephonyListener> itemOrder = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((TelephonyListener) lhs, (TelephonyListener) rhs);
        }

        // The raw compare casts both arguments to TelephonyListener before comparing, so an
        // element of any other type fails with ClassCastException.
        public int compareItems(TelephonyListener lhs, TelephonyListener rhs) {
            int lhss = lhs.getTimeoutMs();
            int rhss = rhs.getTimeoutMs();
            return compareTimeouts(lhss, rhss);
        }
    };
    /**
     * Starts with room for 10 and grows as needed. The head is always the listener with the
     * largest timeout.
     */
    private PriorityBlockingQueue<TelephonyListener> items = new PriorityBlockingQueue<TelephonyListener>(10,itemOrder);
    private Comparator<TelephonyEventListener> namedItemOrder = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareNamedItems((TelephonyEventListener)lhs, (TelephonyEventListener)rhs);
        }

        public int compareNamedItems(TelephonyEventListener lhs, TelephonyEventListener rhs) {
            int lhss = lhs.getTimeoutMs();
            int rhss = rhs.getTimeoutMs();
            return compareTimeouts(lhss, rhss);
        }
    };
    private PriorityBlockingQueue<TelephonyEventListener> namedItems = new PriorityBlockingQueue<TelephonyEventListener>(10,namedItemOrder);

    /**
     * 根据{@code timeoutMs}比较对象优先级.
     * @param timeout1 超时毫秒数1
     * @param timeout2 超时毫秒数2
     * @return 0 优先级相同,负数 timeout1较大,正数相反
     */
    private int compareTimeouts(int timeout1, int timeout2) {
        // The comparison is reversed on purpose, so larger values sort first. For example,
        // timeouts 500 and 200 give -1, so 500 comes first; 200 and 500 give 1.
        int result;
        if(timeout1 < timeout2) {
            result = 1;
        }else if(timeout1 == timeout2) {
            result = 0;
        }else {
            result = -1;
        }
        return result;
    }

    @Override
    public synchronized void addNamedItem(TelephonyEventListener e) {
        // The contains check and the add happen under the object lock, so two calls made through
        // this method cannot both add the same listener (matched by equals).
        if(!namedItems.contains(e)) {
            namedItems.add(e);
        }
    }

    @Override
    public synchronized TelephonyEventListener[] getNamedItems() {
        // A PriorityBlockingQueue's toArray keeps only the heap order, not a sorted order, so the
        // copy is sorted before it is returned.
        TelephonyEventListener[] result = namedItems.toArray(new TelephonyEventListener[0]);
        Arrays.sort(result,namedItemOrder);
        return result;
    }

    @Override
    public synchronized void addItem(TelephonyListener e) {
        if(!items.contains(e)) {
            items.add(e);
        }
    }

    @Override
    public synchronized TelephonyListener[] getItems() {
        TelephonyListener[] result = items.toArray(new TelephonyListener[0]);
        Arrays.sort(result,itemOrder);
        return result;
    }
}
