package com.sg.valdatra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evrovan.valdatra.app.blacklist.ShareMessageConfig;
import com.evrovan.valdatra.app.region.data.RegionDatabase;
import com.evrovan.valdatra.app.region.data.RegionDatabaseSource;
import com.evrovan.valdatra.app.search.express.model.ExpressLookup;
import com.evrovan.valdatra.app.search.express.model.ExpressModelProvider;
import com.evrovan.valdatra.app.search.fare.FareInfoProvider;
import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.app.util.SettingsDatabase;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.broadcast.LocalBroadcaster;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.database.ValdatraDatabase;
import com.evrovan.valdatra.core.event.EventBus;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.storage.PreferenceStore;
import com.evrovan.valdatra.core.task.BlockService;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.task.TaskManager;
import com.evrovan.valdatra.framework.bigram.ContactIndexManager;
import com.evrovan.valdatra.framework.bigram.ContactSearchLoader;
import com.evrovan.valdatra.framework.bigram.ContactSearchProvider;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistry;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistryImpl;
import com.evrovan.valdatra.framework.download.UpdateXmlReader;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.filter.NumberTypeCache;
import com.evrovan.valdatra.framework.network.DefaultNetworkMonitor;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.phonefilter.CallFilterManager;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore2;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.ContactManager;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneEntryRepository;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.app.freecall.record.CallRecordService;
import com.evrovan.valdatra.framework.telephony.call.CallQueueImpl;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.region.RegionProvider;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.CodecSourceBase;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.framework.blocked.BlockedCallRepository;
import com.evrovan.valdatra.framework.blocked.BlockedDataHub;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.SmsRepository;
import com.evrovan.valdatra.framework.contact.ContactSync;
import com.evrovan.valdatra.framework.contact.FeedLoader;
import com.evrovan.valdatra.framework.cronus.define.SyncDataTypes;
import com.evrovan.valdatra.framework.cronus.service.DataSyncManager;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncManager;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.MarkService;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CodecProvider;
import com.evrovan.valdatra.framework.o.RemoteConfig;
import com.evrovan.valdatra.framework.o.ValueLookup;
import com.evrovan.valdatra.framework.passport.PassportManager2;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.report.ReportManager;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.telephony.DrawableCache;
import com.evrovan.valdatra.framework.telephony.YellowNumberService;
import com.evrovan.valdatra.framework.telephony.bloom.BloomUpdater;
import com.evrovan.valdatra.framework.telephony.bloom.NumberTagService;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.framework.telephony.call.DefaultCallOperator;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;
import com.evrovan.valdatra.framework.telephony.callstore.NumberQueryService;
import com.evrovan.valdatra.framework.telephony.callstore.OfficialNumberManager;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerManager;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerService;
import com.sg.quaririo.ServiceRegister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The program's Application: before any screen, receiver or service runs, it fills ServiceLocator
 * with every service the code asks for by class, in the order that classes reading services in
 * static fields need (the executor, the settings and the counters first, as app.util.TaskExecutor,
 * SharedPrefs, ScoreActivity, ShowCountStore and MarkManager read them when they load).
 */
public class ValdatraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceLocator locator = ServiceLocator.getInstance();
		locator.attach(this);

		TaskExecutor executor = new TaskExecutor();
		locator.register(TaskExecutor.class, executor);
		locator.register(TaskManager.class, executor);
		locator.register(BlockService.class, executor);
		locator.register(KeyValueStore.class, new PreferenceStore(this, "valdatra_settings"));

		LocalBroadcaster broadcaster = new LocalBroadcaster(this);
		locator.register(Broadcaster.class, broadcaster);
		locator.register(EventBus.class, broadcaster);

		ValdatraDatabase database = new ValdatraDatabase(this);
		locator.register(DatabaseProvider.class, database);
		locator.register(CounterStore.class, new SettingsDatabase(database));
		locator.register(BlockTagRegistry.class, new BlockTagRegistryImpl(database));
		locator.register(CallRecordService.class, new CallRecordService(database));

		final NetworkMonitor network = new DefaultNetworkMonitor(this);
		locator.register(NetworkMonitor.class, network);
		// The monitor tells its listeners of every change of connection.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				network.checkNetwork(false);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		RegionQuery regions = new RegionProvider();
		locator.register(RegionQuery.class, regions);
		NumberLookup numbers = new PhoneNumberParser(regions);
		locator.register(NumberLookup.class, numbers);
		locator.register(TelephonyHost.class, new CallQueueImpl());
		ContactService contacts = new ContactManager(this, numbers);
		locator.register(ContactService.class, contacts);
		// The black list answers under PhoneFilterApi, the white list under PhoneFilterManager.
		locator.register(PhoneFilterApi.class, new CallFilterManager(database, numbers, contacts));
		locator.register(PhoneFilterManager.class, new PhoneFilterManager(database, numbers, contacts));
		locator.register(SearchIndexProvider.class, new ContactSearchProvider(contacts));
		locator.register(ContactSearchLoader.class, new ContactSearchLoader(this, contacts, numbers));

		// Data sets that ship with the app and can be replaced by downloads, each under its record.
		CallLogSource yellowPages = new PhoneEntryRepository(UpdateXmlReader.getItem("yp_nums"));
		locator.register(CallLogSource.class, yellowPages);
		locator.register(ContactIndexManager.class, new ContactIndexManager(yellowPages, broadcaster));
		locator.register(KeywordStore.class, new KeywordStore2(UpdateXmlReader.getItem("keyword")));
		locator.register(ContactNameService.class, new NumberTypeCache(UpdateXmlReader.getItem("client_num")));
		locator.register(ShareMessageConfig.class, new ShareMessageConfig(UpdateXmlReader.getItem("black_share")));
		locator.register(RegionDatabaseSource.class, new RegionDatabase(UpdateXmlReader.getItem("region")));
		locator.register(ExpressLookup.class, new ExpressModelProvider(UpdateXmlReader.getItem("express_model")));
		locator.register(FareInfoProvider.class, new FareInfoProvider(this));

		// Caller ID, marks, sync, reports and settings from the server, each on its request of
		// RequestRegistry; the services that follow the network are told of its changes.
		CodecProvider http = new CodecProvider();
		locator.register(HttpClient2.class, http);
		locator.register(CodecSourceBase.class, http);
		PassportManager2 passport = new PassportManager2(request("passport"));
		locator.register(PassportService2.class, passport);
		MarkService marks = new MarkService(network, numbers, http, executor, request("markUpload"),
				request("mark"), request("markStat"), database, 100);
		locator.register(CallLogManager.class, marks);
		CallInfoLookup officials = new OfficialNumberManager(UpdateXmlReader.getItem("official_tel"));
		locator.register(CallInfoLookup.class, officials);
		PartnerService partners = new PartnerManager(UpdateXmlReader.getItem("partner"), database,
				new HashMap<Integer, Integer>());
		locator.register(PartnerService.class, partners);
		BloomUpdater tags = new BloomUpdater(request("bloom"));
		locator.register(NumberTagService.class, tags);
		locator.register(CallInfoCache.class, new NumberQueryService(request("numQuery"), executor, officials,
				numbers, http, locator.getService(KeyValueStore.class), partners, marks, network, database));
		locator.register(DrawableCache.class, new YellowNumberService(UpdateXmlReader.getItem("yn_nums")));
		locator.register(CallOperator.class, new DefaultCallOperator());
		locator.register(CallLogDao.class, new BlockedDataHub(new BlockedCallRepository(database), new SmsRepository(database)));
		locator.register(FeedLoader.class, new ContactSync(request("contactBackupInfo"),
				request("contactBackupFetch"), request("contactBackupUpload")));
		DataSyncManager sync = new DataSyncManager(request("sync"), passport);
		locator.register(IDataSyncManager.class, sync);
		CallFilterManager blackList = (CallFilterManager) locator.getService(PhoneFilterApi.class);
		sync.registerDataSyncService(SyncDataTypes.KEY_DATATYPE_BLACKLIST, blackList);
		sync.registerDataSyncService(SyncDataTypes.KEY_DATATYPE_MARK, marks);
		passport.addLoginCallback(blackList);
		passport.addLoginCallback(marks);
		ReportManager reports = new ReportManager(RequestRegistry.getInstance().getItem(RequestRegistry.uploadReport).getUrl(), database,
				executor, "report_upload_time", 60 * 60 * 1000L);
		locator.register(ReportSink.class, reports);
		RemoteConfig remoteConfig = new RemoteConfig(request("remoteCommand"), request("keySwitch"),
				Arrays.asList("recommend_out_pop", "recommend_out_clear", "callshow_use_toast", "flurry_remote"),
				new ArrayList<String>(), locator.getService(KeyValueStore.class));
		locator.register(ValueLookup.class, remoteConfig);
		network.addListener(marks);
		network.addListener(tags);
		network.addListener(sync);
		network.addListener(reports);
		network.addListener(remoteConfig);

		database.markCurrent();
		ServiceRegister.getInstance().init(this);
	}

	/** The request name's settings, whose address RequestRegistry gives each time it is asked for. */
	private static LocationProvider request(final String name) {
		return new LocationProvider(null) {
			@Override
			public AppInfo getUrl() {
				return RequestRegistry.getInstance().getItem(name).getUrl();
			}
		};
	}
}
