/*
 * Holds filter entries in the whitelistEx table through WhitelistExDao and mirrors them into four
 * in-memory FilterRule sets, chosen by each entry's remark. onInitialize clears the sets and
 * reloads them. save, update and remove write the table and then call setUnInited under the object
 * lock. isBlockedWithType consults the rules only when checkInit returns true, tries them in list
 * order and stops at the first match.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class PhoneFilterManager extends AbstractInitializable implements PhoneFilterApi
{
	/**
	 * Incremented only by save, not by update or remove; consumeChangeCount reads it and zeroes it
	 * in one atomic step.
	 */
	private AtomicInteger changeCounter;
	private DatabaseProvider database;
	private WhitelistExDao whitelistExDao;
	public PhoneFilterManager(DatabaseProvider database, NumberLookup NumberLookup, ContactService contactService)
	{
		this.changeCounter = new AtomicInteger(0);
		this.rules = new ArrayList<FilterRule>();
		this.database = database;
		this.whitelistExDao = new WhitelistExDao(database);
		this.numberFilter = new NumberFilter(NumberLookup);
		this.regionFilter = new RegionFilter(NumberLookup, contactService);
		this.regionMainFilter = new RegionMainFilter(NumberLookup, contactService);
		this.regexFilter = new RegexFilter(NumberLookup, contactService);
		// List order is evaluation order: number, regionmain, region, then regex.
		rules.add(this.numberFilter);
		rules.add(this.regionMainFilter);
		rules.add(this.regionFilter);
		rules.add(this.regexFilter);
	}

	@Override
	public void onInitialize() throws Exception
	{
		reloadAll();
	}

	/**
	 * Clearing first keeps a reload from adding every rule twice.
	 */
	private void reloadAll()
	{
		clearAll();
		Iterator<BlacklistEntry> it$ = loadEntries().iterator();
		while (it$.hasNext()) dispatchEntry(it$.next());
	}

	private void dispatchEntry(BlacklistEntry entry)
	{
		// 'number' and 'contact' share numberFilter; a remark that matches none of the five names
		// is dropped without error.
		if (entry.remark.equals("number") || entry.remark.equals("contact"))
		{
			this.numberFilter.addRule(entry);
		}
		else if (entry.remark.equals("region"))
		{
			this.regionFilter.addRule(entry);
		}
		else if (entry.remark.equals("regex"))
		{
			this.regexFilter.addRule(entry);
		}
		else if(entry.remark.equals("regionmain"))
		{
			this.regionMainFilter.addRule(entry);
		}
	}

	private ArrayList<BlacklistEntry> loadEntries()
	{
		return this.whitelistExDao.listAll();
	}

	private void clearAll()
	{
		this.numberFilter.clearRules();
		this.regionFilter.clearRules();
		this.regexFilter.clearRules();
		this.regionMainFilter.clearRules();
	}

	@Override
	public void onClearInitedState()
	{
		clearAll();
	}

	@Override
	public boolean isBlockedWithType(PhoneNumberInfo phoneNumberInfo, int type)
	{
		// When checkInit is false, the number is reported as not blocked.
		synchronized (this)
		{
			if (checkInit()) return isBlockedUnsafe(phoneNumberInfo, type);
			return false;
		}
	}

	@Override
	public boolean isBlocked(PhoneNumberInfo phoneNumberInfo)
	{
		// Passes type 3 to every rule.
		return this.isBlockedWithType(phoneNumberInfo, 3);
	}

	@Override
	public void remove(String phone)
	{
		// Empty or null numbers are ignored; the table write runs outside the lock and only the
		// state change runs inside it.
		if (!TextUtils.isEmpty(phone))
		{
			this.whitelistExDao.deleteByPhone(phone);
			synchronized (this)
			{
				setUnInited();
			}
		}
	}

	@Override
	public void save(BlacklistEntry entry)
	{
		if (entry == null) return;
		this.changeCounter.incrementAndGet();
		this.whitelistExDao.save(entry);
		synchronized (this)
		{
			setUnInited();
		}
	}

	@Override
	public void update(BlacklistEntry entry)
	{
		if (entry == null) return;
		this.whitelistExDao.update(entry);
		synchronized (this)
		{
			setUnInited();
		}
	}

	@Override
	public ArrayList<BlacklistEntry> listAll()
	{
		return loadEntries();
	}

	@Override
	public BlacklistEntry find(String phone)
	{
		// An empty or null number returns null without running a query.
		return !TextUtils.isEmpty(phone) ? this.whitelistExDao.findByPhone(phone) : null;
	}

	@Override
	public int consumeChangeCount()
	{
		// For example, after three saves this returns 3, and 0 on the next call.
		return this.changeCounter.getAndSet(0);
	}

	@Override
	public int count()
	{
		return this.whitelistExDao.count();
	}

	/**
	 * Takes no lock itself; isBlockedWithType calls it while holding this object's monitor, which
	 * is the same lock the setUnInited callers take.
	 */
	private boolean isBlockedUnsafe(PhoneNumberInfo phoneNumberInfo, int type)
	{
		Iterator<FilterRule> it$ = this.rules.iterator();
		while (it$.hasNext()) if (it$.next().matches(phoneNumberInfo, type)) return true;
		return false;
	}

	@Override
	public boolean isNumberBlocked(String number)
	{
		// Resolves the number through the NumberLookup registered in ServiceLocator, not the one
		// passed to the constructor.
		return isBlocked(ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(number));
	}

	private NumberFilter numberFilter;
	private RegexFilter regexFilter;
	private ArrayList<FilterRule> rules;
	private RegionFilter regionFilter;
	private RegionMainFilter regionMainFilter;

	@Override
	public boolean isAllowed(PhoneNumberInfo phoneNumberInfo, int type)
	{
		return isBlockedWithType(phoneNumberInfo, type);
	}

	@Override
	public void addRecord(PhoneNumberInfo phoneNumberInfo, String startLine, String endLine, int typeBlocked, String strBody)
	{
	}

	@Override
	public void markHandled(PhoneNumberInfo phoneNumberInfo, int type)
	{
	}
}
