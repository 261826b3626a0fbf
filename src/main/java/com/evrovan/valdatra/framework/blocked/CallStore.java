/*
 * Operations on stored blocked calls, with queries narrowed by raw SQL WHERE fragments and a
 * separate new-call notification count.
 */
package com.evrovan.valdatra.framework.blocked;

import java.util.ArrayList;

public interface CallStore {
    boolean insertCallIfNew(String phoneNumber, String phoneName, long date, long ringTime, String remark,
                            int newFlag);

    ArrayList<BlockedItem> listCalls(String clause);

    void markAllRead();

    void clearCalls(String clause);

    int countCallsWhere(String clause);

    int countNewCalls();

    int countNewCallsWhere(String clause);

    void deleteCall(BlockedItem item);

    int getNewCallCount();

    void resetNewCallCount();

    /**
     * These two return a WHERE fragment to pass into the clause methods; they run no query
     * themselves.
     */
    String phoneNumberFilter(String keyword);

    String regionFilter(String keyword);
}
