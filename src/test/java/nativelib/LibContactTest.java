package nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evrovan.valdatra.framework.bigram.ContactInfoForC;
import com.evrovan.valdatra.framework.bigram.ContactNative;
import com.evrovan.valdatra.framework.bigram.NameMatchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibContactTest {

    private static final ContactInfoForC[] CONTACTS = {
            new ContactInfoForC(0, "\u5f20\u4e09", new String[] {"13800001111"}),
            new ContactInfoForC(1, "Ann Lee", new String[] {"010-555", "5551234"}),
    };

    @Test
    public void typedLettersOrKeysMatchARunOfTheNameByPinyinPrefixes() {
        int letters = ContactNative.newContactStack(ContactNative.openContactDB(CONTACTS));
        ContactNative.queryContact(letters, 'z', false);
        ContactNative.queryContact(letters, 'h', false);
        Object[] hits = ContactNative.queryContact(letters, 's', false);
        assertEquals(1, hits.length);
        NameMatchData zhangSan = (NameMatchData) hits[0];
        assertEquals(0, zhangSan.getContactId());
        assertArrayEquals(new int[] {0}, zhangSan.getHitIndex());
        assertArrayEquals(new int[] {2}, zhangSan.getHitLength());
        assertEquals(0, ContactNative.queryContact(letters, 'x', false).length);
        assertEquals(1, ContactNative.deleteContactOne(letters, false).length);

        int keys = ContactNative.newNinePadStack(ContactNative.openNinePadDB(CONTACTS));
        ContactNative.queryContact(keys, '5', false);
        Object[] lee = ContactNative.queryContact(keys, '3', false);
        assertEquals(1, lee.length);
        assertArrayEquals(new int[] {4}, ((NameMatchData) lee[0]).getHitIndex());
    }

    @Test
    public void typedDigitsFindNumbersContainingThemAsContactAndNumberIndex() {
        int stack = ContactNative.newNumberStack(ContactNative.openNumberDB(CONTACTS));
        ContactNative.queryNumber(stack, '5', false);
        ContactNative.queryNumber(stack, '5', false);
        assertArrayEquals(new int[] {(1 << 8), (1 << 8) | 1}, ContactNative.queryNumber(stack, '5', false));
        assertArrayEquals(new int[] {(1 << 8) | 1}, ContactNative.queryNumber(stack, '1', false));
        ContactNative.clearNumber(stack);
        assertArrayEquals(new int[] {0}, ContactNative.queryNumber(stack, '8', false));
    }
}
