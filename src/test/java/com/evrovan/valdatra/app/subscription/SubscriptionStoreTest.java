package com.evrovan.valdatra.app.subscription;

import com.evrovan.valdatra.app.subscription.dao.SubscriptionDao;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 38: the store of SMS subscriptions, on the database the Application registers. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStoreTest {

    private static SubscribeItem item(String title, long time) {
        SubscribeItem item = new SubscribeItem();
        item.title = title;
        item.desc = title + " desc";
        item.icon_url = "http://127.0.0.1/" + title + ".png";
        item.act = "inn://app.subscription.SubscriptionListActivity";
        item.recev_time = time;
        item.unread = 1;
        return item;
    }

    @Test
    public void savedItemsStayUnreadUntilAllAreMarkedRead() {
        SubscriptionDao dao = new SubscriptionDao(ServiceLocator.getInstance().getService(DatabaseProvider.class));
        dao.insert(item("weather", 1000L));
        dao.insert(item("flight", 2000L));

        List<SubscribeItem> unread = dao.queryUnread();
        assertEquals(2, unread.size());
        SubscribeItem first = unread.get(0);
        assertEquals("weather", first.title);
        assertEquals("weather desc", first.desc);
        assertEquals("http://127.0.0.1/weather.png", first.icon_url);
        assertEquals("inn://app.subscription.SubscriptionListActivity", first.act);
        assertEquals(1000L, first.recev_time);

        dao.markAllRead();
        assertEquals(0, dao.queryUnread().size());
        List<SubscribeItem> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals(0, all.get(1).unread);
    }
}
