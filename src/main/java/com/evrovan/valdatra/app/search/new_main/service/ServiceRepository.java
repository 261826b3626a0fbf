/*
 * Caches the main page's services, modules, display-all groups and searchable entries, and serves
 * them through one shared instance. Every public getter first calls refresh, which asks
 * MainUpdater for its record and, when the record's amountValue exceeds the last one seen,
 * rebuilds all caches from the current MainPage. Rebuilding and reading both hold lock, so a
 * reader never sees a half-filled cache. Getters that return lists hand back the cached lists
 * themselves, which a later rebuild clears and refills.
 */
package com.evrovan.valdatra.app.search.new_main.service;

import android.util.SparseArray;

import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPage;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPageModule;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceEntity;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceGroup;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.search.MainUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceRepository {
	private Map<String, List<ServiceEntity>> serviceListsByType;
	private SparseArray<ServiceEntity> servicesByIndex;
	private Map<String, MainPageModule> modulesByType;
	private List<SearchEntry> searchableEntries;
	private List<ServiceGroup> groups;
	private static final ServiceRepository instance = new ServiceRepository();
	private Object lock;
	/**
	 * With this start value, a record reporting -100 or less never triggers a load, while any
	 * larger value loads on the first call.
	 */
	private long lastVersion = -100;

	public static ServiceRepository getInstance() {
		return instance;
	}

	private ServiceRepository() {
		lock = new Object();
		serviceListsByType = new HashMap<String, List<ServiceEntity>>();
		servicesByIndex = new SparseArray<ServiceEntity>();
		modulesByType = new HashMap<String, MainPageModule>();
		searchableEntries = new ArrayList<SearchEntry>();
		groups = new ArrayList<ServiceGroup>();
	}

	public List<ServiceEntity> getServicesByIndexes(int[] indexes) {
		List<ServiceEntity> ret = null;
		// Null or empty indexes return null rather than an empty list, so callers must check.
		if (indexes != null && indexes.length > 0) {
			refresh();
			synchronized (lock) {
				ret = new ArrayList<ServiceEntity>();
				for (int index : indexes) {
					try {
						// SparseArray.get yields null for an index no entity registered, so the
						// result can hold null entries at those positions.
						ret.add(servicesByIndex.get(index));
					} catch (Exception e) {
					}
				}
			}
		}
		return ret;
	}

	private void refresh() {
		MainUpdater updater = ServiceLocator.getInstance().get(MainUpdater.class);
		SmsRecord record = updater.getRecord();
		// 版本更新，获取新的缓存
		if (lastVersion < record.amountValue()) {
			lastVersion = record.amountValue();
			ActMarker marker = updater.getAct();
			// If the act is not a MainPage, lastVersion has still advanced, so that version is not
			// retried and the old caches stay.
			if (marker instanceof MainPage) {
				MainPage page = (MainPage) marker;
				synchronized (lock) {
					serviceListsByType.clear();
					modulesByType.clear();
					servicesByIndex.clear();
					groups.clear();
					searchableEntries.clear();
					// Each service is keyed by its own index field; a failure in one step is
					// printed and skipped so one bad entry does not abort the rebuild.
					for (ServiceEntity entity : page.service_list) {
						try {
							servicesByIndex.put(entity.index, entity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (entity.searchable != 0) {
								SearchEntry searchEntry = new SearchEntry();
								searchEntry.description = entity.entity.icon.desc;
								searchEntry.entity = entity.entity;
								searchEntry.useIconInSearch = entity.use_icon_in_search != 0;
								searchableEntries.add(searchEntry);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						for (ServiceGroup group : page.display_all.categories) {
							groups.add(group);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获取新的modules列表
					for (MainPageModule module : page.modules) {
						if (module.service_index_list != null) {
							List<ServiceEntity> list = new ArrayList<ServiceEntity>();
							for (int i : module.service_index_list) {
								try {
									// Module indexes are 1-based positions in service_list, so
									// index 1 picks the first element; an out-of-range index
									// throws and is skipped.
									list.add(page.service_list[i-1]);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							serviceListsByType.put(module.type, list);
						}
						// Modules without an index list are still registered, so getModule finds
						// them while getServicesByType returns null for their type.
						modulesByType.put(module.type, module);
					}
				}
			}
		}
	}

	public List<ServiceEntity> getServicesByType(String type) {
		refresh();
		synchronized (lock) {
			return serviceListsByType.get(type);
		}
	}
	
	public List<SearchEntry> search(String text) {
		refresh();
		synchronized (lock) {
			List<SearchEntry> ret = new ArrayList<SearchEntry>();
			List<SearchEntry> searchableEntries = getSearchableEntries();
			for(int i = 0 ;i < searchableEntries.size();i++) {
				SearchEntry entity = searchableEntries.get(i);
				// Matching is a plain substring test, so it is case-sensitive and an empty text
				// matches every entry.
				if(entity.description.contains(text)) {
					ret.add(entity);
				}
			}
			return ret;
		}
	}
	
	public List<SearchEntry> getSearchableEntries() {
		refresh();
		synchronized (lock) {
			return searchableEntries;
		}
	}

	public MainPageModule getModule(String type) {
		refresh();
		synchronized (lock) {
			return modulesByType.get(type);
		}
	}

	public List<ServiceGroup> getGroups() {
		refresh();
		synchronized (lock) {
			return groups;
		}
	}
}
