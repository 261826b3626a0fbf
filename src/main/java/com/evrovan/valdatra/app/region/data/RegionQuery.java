/*
 * Runs raw SQL against table_region through one shared instance built on the handle from the
 * registered RegionDatabaseSource. Regions form a tree through region_parent, and root rows have
 * the parent '0'. Each query method returns an open Cursor that the caller has to close. rowMapper
 * turns a row into a RegionItem holding the name and the id.
 */
package com.evrovan.valdatra.app.region.data;

import android.database.Cursor;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class RegionQuery extends BaseDatabase {
	/**
	 * Root rows are those whose region_parent is the string '0'; the SQL is built once when the
	 * class loads.
	 */
	private static final String ROOT_REGIONS_QUERY = String.format("select * from %s where %s='%s'", "table_region", "region_parent", "0");

	// 只返回 _id 长度为 6 的子地区
	private static final String CHILDREN_BY_NAME_QUERY = String.format("select * from %s where %s in (select %s from %s where %s = ?) and LENGTH (%s) = 6",
			"table_region", "region_parent", "_id", "table_region", "region_name", "_id");

	/**
	 * The first ? is the name of the region whose children are wanted, and the second is its
	 * parent's name. A name shared by regions under different parents therefore narrows to one
	 * subtree.
	 */
	private static final String CHILDREN_BY_NESTED_NAME_QUERY = String.format("select * from %s where %s in (select %s from %s where %s = ? and %s in (select %s from %s where %s = ?))",
			"table_region", "region_parent", "_id", "table_region", "region_name", "region_parent", "_id", "table_region", "region_name");

	private static final String CHILDREN_BY_ID_QUERY = String.format("select * from %s where %s=?", "table_region", "region_parent");

	private static RegionQuery instance = null;

	private static RowMapper rowMapper = new RowMapper() {
		@Override
		public Object map(Cursor cursor) {
			// The column indexes are looked up again for each row.
			String name = cursor.getString(cursor.getColumnIndex("region_name"));
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			return new RegionItem(name, id);
		}
	};

	private RegionQuery(RegionDatabaseSource dataSource) {
		// If the source returns null, the base class gets null, and getInstance rebuilds on its
		// next call.
		super(dataSource.getDatabase());
	}

	/**
	 * Lazily created under the class lock, so every caller shares one instance; it is made again
	 * while the database it holds is missing or closed (by RegionDatabase.reset).
	 */
	public synchronized static RegionQuery getInstance() {
		if (instance == null || instance.database == null || !instance.database.isOpen()) {
			instance = new RegionQuery(ServiceLocator.getInstance().getService(RegionDatabaseSource.class));
		}
		return instance;
	}

	public Cursor queryRoots() {
		return database.rawQuery(ROOT_REGIONS_QUERY, null);
	}

	public Cursor queryChildren(String parent) {
		return database.rawQuery(CHILDREN_BY_ID_QUERY, new String[] { parent });
	}

	public Cursor queryChildrenByName(String name) {
		return database.rawQuery(CHILDREN_BY_NAME_QUERY, new String[] { name });
	}

	public Cursor queryChildrenByNestedName(String parentName, String name) {
		// The order of the arguments is swapped to match the placeholders: the child name comes
		// first, then the parent name.
		return database.rawQuery(CHILDREN_BY_NESTED_NAME_QUERY, new String[] { name, parentName });
	}

	public static class RegionItem {
		public String name;
		public String id;

		public RegionItem(String name, String id) {
			this.name = name;
			this.id = id;
		}
	}
}
