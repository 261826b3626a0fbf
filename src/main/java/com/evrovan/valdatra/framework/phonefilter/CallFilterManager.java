/*
 * Decides whether a number is blocked by running it through four filters. The filters are fed from
 * a blacklist store that becomes per-account once the user signs in. A separate record store backs
 * isAllowed, addRecord and markHandled. Blacklist edits call setUnInited; onInitialize reloads
 * every rule into the filters, and isBlockedWithType consults them only when checkInit passes. It
 * also acts as the blacklist's sync service: unsynced account entries go up as black##phone items,
 * remote changes are stored in the account store, and commit results mark entries synced or delete
 * them.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.cronus.define.DataSyncItem;
import com.evrovan.valdatra.framework.cronus.define.SyncOperation;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncService;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CallFilterManager extends AbstractInitializable implements PassportManager.LoginCallback, IDataSyncService, PhoneFilterApi{

	private DatabaseProvider database;

	/**
	 * initRuleStore switches this between the device-wide store and the signed-in account's store;
	 * the sync methods cast it to BlacklistUserDao.
	 */
	private BlacklistDao ruleStore;
	/**
	 * Record store behind isAllowed, addRecord and markHandled; save also removes a number from
	 * it.
	 */
	private WhitelistDao blockManager;
	private NumberFilter numberFilter;
	private RegionFilter regionFilter;
	private RegionMainFilter regionMainFilter;
	private RegexFilter regexFilter;
	/**
	 * Counts calls to save since the last consumeChangeCount; removals and updates are not
	 * counted.
	 */
	private AtomicInteger changeCount = new AtomicInteger(0);

	private final String BLACKLIST = "black";
	private final String WHITELIST = "white";
	/**
	 * A sync id is the list type, this delimiter, then the phone, as in black##12345.
	 */
	private final String DELIMITER = "##";

	/**
	 * Checked in insertion order and the first match returns true, so the order changes only which
	 * filter answers, not the result.
	 */
	private ArrayList<FilterRule> filters = new ArrayList<FilterRule>();
	private PassportService2 accountSrv;
	
	public CallFilterManager(DatabaseProvider database, NumberLookup phoneParser, ContactService exclusionChecker) {
		this.database = database;
		this.accountSrv = ServiceLocator.getInstance().getService(PassportService2.class);
		// The store is chosen from the sign-in state at construction, before the filters are
		// built.
		initRuleStore();

		blockManager = new WhitelistDao(database);
		numberFilter = new NumberFilter(phoneParser);
		regionFilter = new RegionFilter(phoneParser, exclusionChecker);
		regionMainFilter = new RegionMainFilter(phoneParser, exclusionChecker);
		regexFilter = new RegexFilter(phoneParser, exclusionChecker);

		filters.add(numberFilter);
		filters.add(regionMainFilter);
		filters.add(regionFilter);
		filters.add(regexFilter);
	}
	
	/** A signed-in account keeps its own list (the one cloud sync backs up), as the marks do. */
	public void initRuleStore(){
		ruleStore = accountSrv.isLoggedIn() ? new BlacklistUserDao(database, accountSrv) : new BlacklistDao(database);
	}

	private void reloadRules() {
		// Filters are emptied first so that a reload never keeps rules from removed entries.
		clearFilters();
		for (BlacklistEntry rule : getRules()) {
			distributeRule(rule);
		}
	}

	private void clearFilters() {
		numberFilter.clearRules();
		regionFilter.clearRules();
		regexFilter.clearRules();
		regionMainFilter.clearRules();
	}

	private void distributeRule(BlacklistEntry rule) {
		// Rules are routed by their remark: "number" and "contact" both go to exact-number
		// matching, and any other remark is dropped.
		if (rule.remark.equals("number") || rule.remark.equals("contact")) {
			numberFilter.addRule(rule);
		} else if (rule.remark.equals("region")) {
			regionFilter.addRule(rule);
		} else if (rule.remark.equals("regex")) {
			regexFilter.addRule(rule);
		} else if (rule.remark.equals("regionmain")) {
			regionMainFilter.addRule(rule);
		}
	}

	private ArrayList<BlacklistEntry> getRules() {
		return ruleStore.listAll();
	}

	/*
	 * bloc手机类型为3，则拦截所以类型
	 * bloc为1，则当且仅当拦截的对象类型为1时才拦截
	 * ...
	 */
	@Override
	public boolean isBlockedWithType(PhoneNumberInfo number, int type) {
		// The same lock is taken by the edit methods around setUnInited and is held while
		// checkInit runs and the filters are read.
		synchronized (this) {
			
			// When checkInit fails, no filter is consulted and the number is reported as not
			// blocked.
			if(checkInit())
			{
				for (FilterRule filter : filters) {
					if (filter.matches(number, type)) {
						return true;
					}
				}
				
			}
		}

		return false;
	}

	@Override
	public void onInitialize() {
		reloadRules();
	}

	@Override
	public void onClearInitedState() {
		clearFilters();
	}

	@Override
	public void save(BlacklistEntry entry) {
		if (entry != null) {
			// Blacklisting a number removes it from the record store when it is present there with
			// type 2.
			if(blockManager.exists(entry.phoneNumber, 2)){
				blockManager.deleteByPhone(entry.phoneNumber);
			}
			// The count goes up before the store call, so a save that throws still counts.
			changeCount.incrementAndGet();
			ruleStore.save(entry);
			synchronized (this) {
				setUnInited();
			}
		}
	}

	@Override
	public void remove(String number) {
		if (!TextUtils.isEmpty(number)) {
			ruleStore.deleteByPhone(number);
			synchronized (this) {
				setUnInited();
			}
		}
	}

	@Override
	public void update(BlacklistEntry newEntry) {
		if (newEntry != null) {
			ruleStore.update(newEntry);
			synchronized (this) {
				setUnInited();
			}
		}
	}

	@Override
	public ArrayList<BlacklistEntry> listAll() {
		return getRules();
	}

	@Override
	public BlacklistEntry find(String number) {
		// A null or empty number returns null without touching the store.
		return !TextUtils.isEmpty(number) ? ruleStore.findByPhone(number) : null;
	}

	@Override
	public int consumeChangeCount() {
		// Returns the saves made since the previous call and resets the count to 0 in one atomic
		// step, so no save is reported twice.
		return changeCount.getAndSet(0);
	}

	@Override
	public boolean isBlocked(PhoneNumberInfo number) {
		// Filters accept a rule whose type is 3 or equals the type asked for, so passing 3 matches
		// only rules whose blockedType is 3.
		return isBlockedWithType(number, 3);
	}

	@Override
	public boolean isNumberBlocked(String number) {
		NumberLookup lookup = ServiceLocator.getInstance().getService(NumberLookup.class);
		// The raw string goes through NumberLookup, the same path FilterRule.addRule uses for
		// stored rules.
		PhoneNumberInfo numInfo = lookup.lookupByNumber(number);
		return isBlocked(numInfo);
	}

	@Override
	public int count() {
		return ruleStore.count();
	}

	//判断是否已经存在记录
	@Override
	public boolean isAllowed(PhoneNumberInfo number, int type) {
		return blockManager.exists(number.getNumber(), type);
	}
	//在数据库中增加改拦截记录
	@Override
	public void addRecord(PhoneNumberInfo number, String operator, String label, int type, String name) {
		try {
			// Failures are printed and swallowed, so the caller gets no signal.
			blockManager.addIfAbsent(number.getNumber(), operator, label, type, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//来电处理
	@Override
	public void markHandled(PhoneNumberInfo number, int type) {
		// Existence is checked with the type, but removal goes by phone alone.
		if(blockManager.exists(number.getNumber(), type)){
			blockManager.deleteByPhone(number.getNumber());
		}
	}

	@Override
	public void onDataSyncUpdate(List<DataSyncItem> remoteData) {
		// Each id is type##phone: a number the account blocked comes back, one it removed goes.
		BlacklistUserDao store = (BlacklistUserDao) ruleStore;
		for (DataSyncItem e : remoteData) {
			String[] de = e.getDataId().split(DELIMITER);
			// Skips ids that are not black entries or that have no phone part.
			if (de.length < 2 || !TextUtils.equals(de[0], BLACKLIST)) {
				continue;
			}
			if (TextUtils.equals(e.getOperation(), SyncOperation.OPER_DELETE)) {
				store.deleteForUser(de[1]);
			} else if (store.findUserByPhone(de[1]) == null) {
				// A remote entry is stored as a "number" rule with blockedType 3, the item's time
				// as both timestamp and lastModify, an insert operation and sync state 1.
				store.save(new UserBlacklistEntry(0, de[1], "", "", 3, e.getLastModify(), "number", e.getLastModify(),
						SyncOperation.OPER_INSERT, 1));
			}
		}
		// The new entries reach the filters when the manager is next initialized.
		synchronized (this) {
			setUnInited();
		}
	}

	@Override
	public void onDataSyncCommitComplete(List<DataSyncItem> dataSynced) {
		
		// A null or empty list returns at once.
		if(dataSynced == null ||dataSynced.size() < 1){
			return;
		}
		Log.e("valdatra_test","onDataSyncCommitComplete: " + dataSynced.size());
		//需要更新每个同步过的数据的同步状态和删除被标记的数据
		for(DataSyncItem e : dataSynced){
			try {
				String id = "";
				id = e.getDataId();
				String[] de = id.split(DELIMITER);
				// Ids without the delimiter are skipped.
				if(de == null || de.length < 2)
					continue;
				String type = de[0];
				String phone = de[1];
				
				long lastModify = e.getLastModify();//已上传数据时的时间
				
				UserBlacklistEntry s = null;
				// Only black ids are looked up; any other type leaves s null, so the item changes
				// nothing.
				boolean isBack = TextUtils.equals(type, "black");
				if(isBack){
					s = ((BlacklistUserDao)ruleStore).findUserByPhone(phone);
				}
				Log.e("valdatra_test",e.getOperation() + ":"+ phone);
				// Applies only when the uploaded lastModify equals the local one. An upload at 100
				// is handled against a local 100; against a local 120, or an upload at 130 against
				// a local 120, it is left alone.
				if (s != null && lastModify == s.lastModify) {
					// Insert and update both mark the entry synced, while delete removes the
					// account's row.
					if(TextUtils.equals(e.getOperation(), SyncOperation.OPER_INSERT)
							|| TextUtils.equals(e.getOperation(), SyncOperation.OPER_UPDATE)){
						if(isBack){
							((BlacklistUserDao)ruleStore).updateSyncState(phone, true);
						}
					}else if(TextUtils.equals(e.getOperation(), SyncOperation.OPER_DELETE)){
						if(isBack){
							((BlacklistUserDao)ruleStore).deleteForUser(phone);
						}
					}
				}
			} catch (Exception ex) {
				// Each item is handled on its own, so one failing item does not stop the rest.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public List<DataSyncItem> getUnSyncData() {
		// Signed out, this returns null, which the manager treats as nothing to commit.
		if(accountSrv.isLoggedIn() == false){
			return null;
		}
		List<DataSyncItem> ret = new ArrayList<DataSyncItem>();
		List<UserBlacklistEntry> shouldSync = ((BlacklistUserDao)ruleStore).listUnsynced();
		for (UserBlacklistEntry unsyncedEntry : shouldSync) {
			// Content stays null: the id carries the phone, and the operation and time carry the
			// change.
			String id = BLACKLIST + DELIMITER + unsyncedEntry.phoneNumber;
			String operation = toOperation(unsyncedEntry.operation);
			DataSyncItem dataSyncItem = new DataSyncItem(id, null, operation, unsyncedEntry.lastModify);
			ret.add(dataSyncItem);
		}
		return ret;
	}

	private String toOperation(String op) {
		// A stored "add" maps to insert and "delete" to delete; anything else, including null,
		// maps to update.
		return TextUtils.equals(op, "add") ? SyncOperation.OPER_INSERT
			: TextUtils.equals(op, "delete") ? SyncOperation.OPER_DELETE : SyncOperation.OPER_UPDATE;
	}

	@Override
	public void onClearLocalData() {
		
	}
	
	@Override
	public void onLogin() {
		// The list kept before signing in moves to the account's, to be backed up.
		BlacklistDao local = new BlacklistDao(database);
		initRuleStore();
		for (BlacklistEntry entry : local.listAll()) {
			// Numbers the account already has are kept as they are; only new ones are copied in.
			if (ruleStore.findByPhone(entry.phoneNumber) == null) {
				ruleStore.save(entry);
			}
		}
		synchronized (this) {
			setUnInited();
		}
	}
}
