/*
 * Stores tags in the tag_block_table database table through the BaseDatabase helpers. The
 * constructor creates the table if it does not exist, so a new instance can be used at once.
 * Inserts bind tag, type and flags as arguments. Lookups by flags and deletes by type put the int
 * straight into the SQL text. Rows come back as BlockTag objects through CURSOR_MAPPER.
 */
package com.evrovan.valdatra.framework.blocktag;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class BlockTagDao extends BaseDatabase implements BaseColumns {

	private static final String CREATE_SQL = String
			.format("CREATE TABLE IF NOT EXISTS %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s INTEGER )",
					new Object[] { "tag_block_table", "_id", "tag", "type",
							"flags" });

	/**
	 * Shared mapper handed to queryList so that each cursor row becomes a BlockTag.
	 */
	public static RowMapper CURSOR_MAPPER = new RowMapper() {
		@Override
		public Object map(Cursor cursor) {
			return BlockTagDao.fromCursor(cursor);
		}
	};

	private final String UPDATE_SQL = String.format(
			"UPDATE %s SET %s=?, %s=?, %s=? WHERE %s=?", new Object[] {
					"tag_block_table", "tag", "type", "flags", "_id" });

	public BlockTagDao(DatabaseProvider provider) {
		super(provider);
		execute(CREATE_SQL);
	}

	private static BlockTag fromCursor(Cursor c) {
		// Looks each column up by name, so the query must select _id, tag, type and flags, as
		// SELECT * does here.
		return new BlockTag(c.getInt(c.getColumnIndex("_id")),
				c.getString(c.getColumnIndex("tag")),
				c.getInt(c.getColumnIndex("type")),
				c.getInt(c.getColumnIndex("flags")));
	}

	public List<BlockTag> queryByFlags(int flags) {
		// The int is formatted with %d, so for example flags 1 produces the SQL text "where
		// flags=1".
		String sql = String.format("SELECT * FROM %s where %s=%d ",
				"tag_block_table", "flags", flags);
		List<BlockTag> values = new ArrayList<BlockTag>();
		this.queryList(sql, values, CURSOR_MAPPER);
		return values;
	}

	private final String INSERT_SQL = String
			.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
					new Object[] { "tag_block_table", "tag", "type", "flags" });

	/**
	 * _id is left out of the column list, so the id held by the BlockTag is not stored and the
	 * INTEGER PRIMARY KEY column gets its value from the database.
	 */
	public void insert(BlockTag value) {
		executeWithArgs(INSERT_SQL,
				new Object[] { value.getTag(), value.getType(), value.getFlags() });
	}

	public void deleteByType(int type) {
		// Removes every row with this type, whatever its tag or flags.
		String sql = String.format("DELETE FROM %s WHERE %s=%d",
				"tag_block_table", "type", type);
		execute(sql);
	}

}
