package nativelib;

import com.evrovan.valdatra.framework.bigram.NameMatchData;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for libcontact.so, the dialler's contact search library (no .so is in the tree),
 * doing the work ContactNative's callers show; pinyin comes from pinyin4j. A database is built from
 * names (Strings, or objects with a String field "name" and a String[] field "numbers", read as the
 * library reads them); a stack holds the query typed so far over one database.
 * <ul>
 * <li>Text database: typed letters match a run of the name's characters, each character taking a
 * prefix of its spelling (a Chinese character: its pinyin; any other: itself), so "zs" and
 * "zhangs" both find 张三.</li>
 * <li>Nine-pad database: the same, with the typed keypad digits matched against the spellings' keys.</li>
 * <li>Number database: typed digits found anywhere in a number; a hit is (entry index &lt;&lt; 8) | number
 * index.</li>
 * </ul>
 */
public final class LibContact {

    private static final int TEXT = 0;
    private static final int NINE_PAD = 1;
    private static final int NUMBER = 2;
    private static final String KEYS = "22233344455566677778889999";

    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static final Map<Integer, Database> DATABASES = new HashMap<Integer, Database>();
    private static final Map<Integer, Stack> STACKS = new HashMap<Integer, Stack>();

    private LibContact() {
    }

    private static final class Database {
        final int kind;
        final List<String[][]> spellings = new ArrayList<String[][]>();
        final List<String[]> numbers = new ArrayList<String[]>();

        Database(int kind) {
            this.kind = kind;
        }
    }

    private static final class Stack {
        final Database database;
        final StringBuilder query = new StringBuilder();

        Stack(Database database) {
            this.database = database;
        }
    }

    public static int openTextDatabase(Object[] entries) {
        return open(TEXT, entries);
    }

    public static int openNinePadDatabase(Object[] entries) {
        return open(NINE_PAD, entries);
    }

    public static int openNumberDatabase(Object[] entries) {
        return open(NUMBER, entries);
    }

    public static synchronized void closeDatabase(int handle) {
        DATABASES.remove(handle);
    }

    /** A new stack over the database, or 0 when there is no such database. */
    public static synchronized int newStack(int database) {
        Database db = DATABASES.get(database);
        if (db == null) {
            return 0;
        }
        int handle = NEXT_HANDLE.getAndIncrement();
        STACKS.put(handle, new Stack(db));
        return handle;
    }

    public static synchronized void clearStack(int stack) {
        Stack s = STACKS.get(stack);
        if (s != null) {
            s.query.setLength(0);
        }
    }

    public static synchronized void destroyStack(int stack) {
        STACKS.remove(stack);
    }

    /** Appends ch to the stack's query and returns the names it matches. */
    public static Object[] appendName(int stack, char ch) {
        return matchNames(push(stack, ch));
    }

    /** Drops the query's last character and returns the names the rest matches. */
    public static Object[] deleteName(int stack) {
        return matchNames(pop(stack));
    }

    public static int[] appendNumber(int stack, char ch) {
        return matchNumbers(push(stack, ch));
    }

    public static int[] deleteNumber(int stack) {
        return matchNumbers(pop(stack));
    }

    private static synchronized int open(int kind, Object[] entries) {
        Database db = new Database(kind);
        if (entries != null) {
            for (Object entry : entries) {
                String name = entry instanceof String ? (String) entry : (String) field(entry, "name");
                String[] numbers = entry instanceof String ? null : (String[]) field(entry, "numbers");
                db.spellings.add(kind == NUMBER ? null : spell(name, kind == NINE_PAD));
                db.numbers.add(numbers == null ? new String[0] : numbers);
            }
        }
        int handle = NEXT_HANDLE.getAndIncrement();
        DATABASES.put(handle, db);
        return handle;
    }

    private static Object field(Object entry, String name) {
        if (entry == null) {
            return null;
        }
        try {
            return entry.getClass().getField(name).get(entry);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static synchronized Stack push(int stack, char ch) {
        Stack s = STACKS.get(stack);
        if (s != null) {
            s.query.append(Character.toLowerCase(ch));
        }
        return s;
    }

    private static synchronized Stack pop(int stack) {
        Stack s = STACKS.get(stack);
        if (s != null && s.query.length() > 0) {
            s.query.setLength(s.query.length() - 1);
        }
        return s;
    }

    /** For each character of the name, the ways it may be spelt (empty for one that can't be typed). */
    private static String[][] spell(String name, boolean keys) {
        if (name == null) {
            return new String[0][];
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String[][] result = new String[name.length()][];
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            Set<String> ways = new LinkedHashSet<String>();
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                for (String way : pinyin) {
                    ways.add(way.replace("u:", "v"));
                }
            } else if (Character.isLetterOrDigit(c)) {
                ways.add(String.valueOf(Character.toLowerCase(c)));
            }
            List<String> spelt = new ArrayList<String>();
            for (String way : ways) {
                spelt.add(keys ? toKeys(way) : way);
            }
            result[i] = spelt.toArray(new String[0]);
        }
        return result;
    }

    private static String toKeys(String spelling) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < spelling.length(); i++) {
            char c = spelling.charAt(i);
            keys.append(c >= 'a' && c <= 'z' ? KEYS.charAt(c - 'a') : c);
        }
        return keys.toString();
    }

    private static Object[] matchNames(Stack stack) {
        List<Object> matches = new ArrayList<Object>();
        if (stack == null || stack.query.length() == 0 || stack.database.kind == NUMBER) {
            return matches.toArray();
        }
        String query = stack.query.toString();
        for (int index = 0; index < stack.database.spellings.size(); index++) {
            String[][] name = stack.database.spellings.get(index);
            for (int start = 0; start < name.length; start++) {
                boolean[] used = new boolean[name.length];
                if (consume(name, start, query, 0, used)) {
                    matches.add(toMatch(index, used, query.length()));
                    break;
                }
            }
        }
        return matches.toArray();
    }

    /** Whether the query from position q on is typed by the characters from position at on, each taking a prefix of one of its spellings. */
    private static boolean consume(String[][] name, int at, String query, int q, boolean[] used) {
        if (q == query.length()) {
            return true;
        }
        if (at == name.length) {
            return false;
        }
        for (String way : name[at]) {
            for (int take = Math.min(way.length(), query.length() - q); take > 0; take--) {
                if (query.regionMatches(q, way, 0, take) && consume(name, at + 1, query, q + take, used)) {
                    used[at] = true;
                    return true;
                }
            }
        }
        return false;
    }

    private static NameMatchData toMatch(int index, boolean[] used, int matched) {
        List<int[]> runs = new ArrayList<int[]>();
        for (int i = 0; i < used.length; i++) {
            if (used[i]) {
                if (!runs.isEmpty() && runs.get(runs.size() - 1)[0] + runs.get(runs.size() - 1)[1] == i) {
                    runs.get(runs.size() - 1)[1]++;
                } else {
                    runs.add(new int[] {i, 1});
                }
            }
        }
        int[] starts = new int[runs.size()];
        int[] lengths = new int[runs.size()];
        for (int i = 0; i < runs.size(); i++) {
            starts[i] = runs.get(i)[0];
            lengths[i] = runs.get(i)[1];
        }
        return new NameMatchData(index, starts, lengths, matched);
    }

    private static int[] matchNumbers(Stack stack) {
        if (stack == null || stack.query.length() == 0) {
            return new int[0];
        }
        String digits = stack.query.toString();
        List<Integer> hits = new ArrayList<Integer>();
        for (int index = 0; index < stack.database.numbers.size(); index++) {
            String[] numbers = stack.database.numbers.get(index);
            for (int n = 0; n < numbers.length && n < 256; n++) {
                if (numbers[n] != null && numbers[n].contains(digits)) {
                    hits.add((index << 8) | n);
                }
            }
        }
        int[] result = new int[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = hits.get(i);
        }
        return result;
    }
}
