/*
 * Stores business partners in a SQLite "partner" table through BaseDatabase and keeps their icons
 * as files in a "partnerpic" directory under the data dir. Each icon file is named by the MD5 of
 * its URL. The constructor creates the table and, for databases at version 22 or older, adds the
 * rating-type and c-type columns. savePartner decides between insert, full update and base update,
 * and fetches the icon over HTTP when asked and the URL is new or has changed. The inner Partner
 * class holds one row, splits its slogan strings on SEPARATOR, and resolves its icon from the
 * cached file or from a resource id looked up in the map passed to the constructor.
 */
package com.evrovan.valdatra.framework.telephony.callstore.partner;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;

import java.net.URI;
import java.util.Map;
import java.util.Random;

public class PartnerDatabase extends BaseDatabase implements BaseColumns {

    /**
     * Maps a partner id to a drawable resource id. Partner.getIcon uses it as the fallback when no
     * icon file exists, and an id of 0 means no resource.
     */
    private Map<Integer, Integer> ratingTypes;

    public PartnerDatabase(DatabaseProvider databaseProvider, Map<Integer, Integer> providerRatingTypes) {
        super(databaseProvider);
        ratingTypes = providerRatingTypes;
        // The old version is read before createTable, so the upgrade decision reflects the
        // database as it was opened.
        int oldVer = databaseProvider.getOldVersion();
        createTable();
        // Tables from version 22 and older lack the rating type and c-type columns
        if (oldVer <= 22) {
            upgradeTable();
        }
    }

    /**
     * Partner is a non-static inner class, so it must be created through a PartnerDatabase
     * instance, whose resource map and icon loader it uses.
     */
    public Partner createPartner(int id, String name, String icon, String adSlogans, String commentSlogans, int ratable, String source, int ratingType, int cType) {
        return new Partner(id, name, icon, adSlogans, commentSlogans, ratable, source, ratingType, cType);
    }

    /**
     * Uses IF NOT EXISTS, so calling this again, as PartnerManager does after construction,
     * changes nothing.
     */
    public void createTable() {
        execute(CREATE_TABLE_SQL);
    }

    public void upgradeTable() {
        execute(String.format("ALTER TABLE %s add %s INTEGER", PARTNER_TABLE_NAME,
                COLUMN_PARTNER_RATING_TYPE));
        execute(String.format("ALTER TABLE %s add %s INTEGER", PARTNER_TABLE_NAME,
                COLUMN_PARTNER_C_TYPE));
    }

    /**
     * New ids are inserted, and the icon is downloaded if download is set. Existing ids get a full
     * update when overwrite is set, and otherwise a base update that keeps the stored slogans. For
     * an existing row, a null icon URL is compared as "", so stored null and incoming "" count as
     * unchanged and no download happens.
     */
    public void savePartner(Partner partner, boolean overwrite, boolean download) {
        Partner localpartner = queryPartner(partner.id);
        if (localpartner == null) {
            insertPartner(partner);
            if (download) {
                downloadIcon(partner.getIconUrl());
            }
        } else {
            if (overwrite) {
                updatePartner(partner);
            } else {
                updatePartnerBase(partner);
            }

            String localIconUrl = (localpartner.getIconUrl() == null ? "" : localpartner.getIconUrl());
            String partnerIconUrl = partner.getIconUrl() == null ? "" : partner.getIconUrl();
            if (download && !partnerIconUrl.equals(localIconUrl)) {
                downloadIcon(partnerIconUrl);
            }
        }
    }

    /**
     * Matches on partner_id, not on the _ID primary key. Returns null when no row matches.
     */
    public Partner queryPartner(int partnerId) {
        String sql = String.format("SELECT * FROM %s WHERE %s=%d", PARTNER_TABLE_NAME,
                COLUMN_PARTNER_ID, partnerId);
        Object obj = queryFirst(sql, partnerMapper);
        return obj == null ? null : (Partner) obj;
    }

    private void insertPartner(Partner partner) {
        // The slogans are stored as their SEPARATOR-joined form, ratable as 1 or 0, the view count
        // in the rating-type column and the click count in the c-type column.
        String sql = String.format(
                "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                PARTNER_TABLE_NAME, COLUMN_PARTNER_ID, COLUMN_PARTNER_NAME,
                COLUMN_PARTNER_ICON, COLUMN_PARTNER_ADV, COLUMN_PARTNER_PROM,
                COLUMN_PARTNER_RATABLE, COLUMN_PARTNER_SOURCE, COLUMN_PARTNER_RATING_TYPE,
                COLUMN_PARTNER_C_TYPE);
        try {
            executeWithArgs(sql, new Object[]{partner.id, partner.name, partner.iconUrl, partner.getAdSlogans(),
                    partner.getCommentSlogans(), partner.ratable ? 1 : 0, partner.getSource(),
                    partner.getViewCount(), partner.getClickCount()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePartner(Partner partner) {
        // Rewrites every column, slogans included, for the row with this partner_id.
        String sql = String.format(
                "UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?",
                PARTNER_TABLE_NAME, COLUMN_PARTNER_NAME, COLUMN_PARTNER_ICON,
                COLUMN_PARTNER_ADV, COLUMN_PARTNER_PROM, COLUMN_PARTNER_RATABLE,
                COLUMN_PARTNER_SOURCE, COLUMN_PARTNER_RATING_TYPE, COLUMN_PARTNER_C_TYPE, COLUMN_PARTNER_ID);
        executeWithArgs(sql, new Object[]{partner.name, partner.getIconUrl(), partner.getAdSlogans(), partner.getCommentSlogans(),
                partner.ratable ? 1 : 0, partner.getSource(),
                partner.getViewCount(), partner.getClickCount(), partner.getId()});
    }

    private void updatePartnerBase(Partner partner) {
        // Leaves partner_adv and partner_prom untouched, which keeps the locally stored slogans.
        String sql = String.format(
                "UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?", PARTNER_TABLE_NAME,
                COLUMN_PARTNER_NAME, COLUMN_PARTNER_ICON, COLUMN_PARTNER_RATABLE,
                COLUMN_PARTNER_SOURCE, COLUMN_PARTNER_RATING_TYPE, COLUMN_PARTNER_C_TYPE, COLUMN_PARTNER_ID);
        executeWithArgs(sql, new Object[]{partner.name, partner.getIconUrl(), partner.ratable ? 1 : 0,
                partner.getSource(), partner.getViewCount(), partner.getClickCount(), partner.getId()});
    }

    /**
     * Returns null for an empty URL, any request exception, or an empty body. The request has a
     * 7000 ms timeout. The bytes are saved before decoding, so the file is written even if
     * BitmapFactory cannot decode them and returns null.
     */
    public Bitmap downloadIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        HttpClient2 client = ServiceLocator.getInstance().getService(HttpClient2.class);
        byte[] bt = null;
        try {
            bt = client.getBytesWithTimeout(new URI(iconUrl), 7000, new HttpCallback());
        } catch (Exception e) {
        }
        if (bt == null || bt.length == 0) {
            return null;
        }
        saveIcon(iconUrl, bt);
        return BitmapFactory.decodeByteArray(bt, 0, bt.length);
    }

    private String iconDirectory() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "partnerpic");
    }

    /**
     * Shares the instance lock with loadIconFile, so these two methods never read and write an
     * icon file at the same time.
     */
    private synchronized void saveIcon(String iconUrl, byte[] iconData) {
        String dir = iconDirectory();
        FileUtils.makeDirs(dir);
        String path = iconFilePath(iconUrl);
        FileUtils.writeBytes(path, iconData);
    }

    /**
     * Returns null when no icon file exists for this URL.
     */
    private synchronized Bitmap loadIconFile(int partnerId, String iconUrl) {
        String path = iconFilePath(iconUrl);
        if (FileUtils.isFile(path)) {
            return BitmapFactory.decodeFile(path);
        } else {
            return null;
        }
    }

    private String iconFilePath(String iconUrl) {
        // The URL bytes use the platform default charset. The same URL always maps to the same
        // file, and a changed URL maps to a new one.
        return FilePaths.joinPath(iconDirectory(), HashUtil.md5(iconUrl.getBytes()));
    }

    /**
     * Used both to join slogans for storage and as the split pattern. It contains no regex
     * metacharacters, so it splits literally.
     */
    public static String SEPARATOR = "_____";

    private static final String PARTNER_TABLE_NAME = "partner";

    private static final String COLUMN_PARTNER_ID = "partner_id";
    private static final String COLUMN_PARTNER_NAME = "partner_name";
    private static final String COLUMN_PARTNER_ICON = "partner_icon";
    private static final String COLUMN_PARTNER_ADV = "partner_adv";
    private static final String COLUMN_PARTNER_PROM = "partner_prom";
    private static final String COLUMN_PARTNER_SOURCE = "partner_source";
    private static final String COLUMN_PARTNER_RATABLE = "partner_ratable";
    private static final String COLUMN_PARTNER_RATING_TYPE = "partner_rating_type";
    private static final String COLUMN_PARTNER_C_TYPE = "partner_c_type";

    /**
     * Creates eight columns. The rating-type and c-type columns are not in this statement and come
     * only from upgradeTable.
     */
    private static final String CREATE_TABLE_SQL = String.format(
            "CREATE TABLE IF NOT EXISTS %s ( %s INTEGER PRIMARY KEY, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
            PARTNER_TABLE_NAME, _ID, COLUMN_PARTNER_ID, COLUMN_PARTNER_NAME,
            COLUMN_PARTNER_ICON, COLUMN_PARTNER_ADV, COLUMN_PARTNER_PROM, COLUMN_PARTNER_RATABLE,
            COLUMN_PARTNER_SOURCE);

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column, such as the rating-type
     * or c-type column, is missing from the table.
     */
    public RowMapper partnerMapper = new RowMapper() {
        @Override
        public Object map(Cursor cursor) {
            return new Partner(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_ICON)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_ADV)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_PROM)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_RATABLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_SOURCE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_RATING_TYPE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARTNER_C_TYPE)));
        }
    };

    public class Partner {
        private int id;
        private String name;
        private String iconUrl;
        private String[] adSlogans;
        private String[] commentSlogans;
        private String source;
        private boolean ratable;
        /**
         * viewCount holds the rating type, and clickCount holds the c-type.
         */
        private int viewCount = 0;
        private int clickCount = 0;

        public Partner(int partnerId, String partnerName, String partnerIcon,
                       String partnerAdv, String partnerProm, int partnerRatable, String partnerSource,
                       int partnerRatingType, int partnerCType) {
            this.id = partnerId;
            this.name = partnerName;
            this.iconUrl = partnerIcon;
            // Null or empty input gives an empty array. split drops trailing empty strings, so
            // "a_____b_____" becomes ["a", "b"].
            adSlogans = TextUtils.isEmpty(partnerAdv) ? new String[0] : partnerAdv
                    .split(SEPARATOR);
            commentSlogans = TextUtils.isEmpty(partnerProm) ? new String[0] : partnerProm
                    .split(SEPARATOR);
            ratable = partnerRatable != 0;
            source = partnerSource;
            viewCount = partnerRatingType;
            clickCount = partnerCType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns a random ad slogan, or null when there are none.
         */
        public String pickAdSlogan() {
            return pickRandom(adSlogans);
        }

        /**
         * Returns a random comment slogan, or null when there are none.
         */
        public String pickCommentSlogan() {
            return pickRandom(commentSlogans);
        }

        public boolean isRatable() {
            return ratable;
        }

        public int getViewCount() {
            return viewCount;
        }

        public int getClickCount() {
            return clickCount;
        }

        /**
         * Returns null when neither an icon file nor a resource exists. A mapped resource must be
         * a bitmap drawable, otherwise the cast throws ClassCastException.
         */
        public BitmapDrawable getIcon() {
            BitmapDrawable iconLocalFile = null;
            Bitmap iconBmp = loadIconFile(id, iconUrl);
            if (iconBmp != null) {
                iconLocalFile = new BitmapDrawable(iconBmp);
            } else {
                // Fall back to the bundled drawable for this partner, if any
                Integer resId = ratingTypes.get(id);
                if (resId != null && resId != 0) {
                    iconLocalFile = (BitmapDrawable) ServiceLocator.getInstance().getContext().getResources().getDrawable(resId);
                }
            }
            return iconLocalFile;
        }

        private String pickRandom(String[] choices) {
            if (choices != null && choices.length > 0) {
                // A new Random is created on each call, and nextInt gives an index from 0 to
                // length minus 1.
                int pick = new Random().nextInt(choices.length);
                return choices[pick];
            } else {
                return null;
            }
        }

        public String getAdSlogans() {
            return joinSlogans(adSlogans);
        }

        public String getCommentSlogans() {
            return joinSlogans(commentSlogans);
        }

        public String getIconUrl() {
            return iconUrl;
        }

        /**
         * Every slogan is followed by SEPARATOR, the last one included, so ["a", "b"] becomes
         * "a_____b_____" and an empty array becomes "". Splitting the result gives back the same
         * array.
         */
        private String joinSlogans(String[] slogans) {
            StringBuilder sb = new StringBuilder();
            for (String slogan : slogans) {
                sb.append(slogan).append(SEPARATOR);
            }
            return sb.toString();
        }

        public String getSource() {
            return source;
        }
    }
}
