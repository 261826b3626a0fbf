package com.sg.valdatra;

import android.app.Application;
import com.evrovan.valdatra.app.appupdate.AppUpdateConstants;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.valdatra.app.appupdate.AutoUpdateDetectService;
import com.evrovan.valdatra.app.appupdate.AutoUpdateInstalledPingback;
import com.evrovan.valdatra.app.startup.CallOperatorSelector;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.recognize.RecognizeManager;
import com.evrovan.valdatra.framework.recognize.Recognizer;
import com.evrovan.valdatra.framework.recognize.sms.SmsRecognizerImpl;
import com.dramelix.AppInitializer;
import com.dramelix.report.NetworkReportScheduler;
import com.dramelix.service.MsgService;
import com.evrovan.valdatra.app.notifications.search.SearchNotifier;
import com.evrovan.valdatra.app.subscription.SubscribeManager;
import com.evrovan.valdatra.framework.filter.RegexRules;
import com.evrovan.valdatra.framework.filter.SmsFilter;
import com.evrovan.valdatra.framework.incoming.DefaultSmsHandler;
import com.evrovan.valdatra.framework.incoming.IncomingSmsHandler;
import com.evrovan.valdatra.framework.contact.FeedLoader;
import com.evrovan.valdatra.framework.contact.ContactSync;
import com.evrovan.valdatra.framework.telephony.call.DefaultCallOperator;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.framework.cronus.define.SyncDataTypes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evrovan.valdatra.app.achievement.detail.AchievementService;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.app.blacklist.ShareMessageConfig;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.freecall.record.CallRecordService;
import com.evrovan.valdatra.app.notifications.NotificationCenter;
import com.evrovan.valdatra.app.region.data.RegionDatabase;
import com.evrovan.valdatra.app.region.data.RegionDatabaseSource;
import com.evrovan.valdatra.app.search.express.model.ExpressLookup;
import com.evrovan.valdatra.app.search.express.model.ExpressModelProvider;
import com.evrovan.valdatra.app.search.fare.FareInfoProvider;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPage;
import com.evrovan.valdatra.app.search.new_main.service.joke.entity.JokeList;
import com.evrovan.valdatra.app.search.new_main.service.news.entity.NewsList;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.app.util.SettingsDatabase;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.broadcast.LocalBroadcaster;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.database.ValdatraDatabase;
import com.evrovan.valdatra.core.event.EventBus;
import com.evrovan.valdatra.core.http.CodecSourceBase;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.HttpExecutor;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.storage.PreferenceStore;
import com.evrovan.valdatra.core.task.BlockService;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.task.TaskManager;
import com.evrovan.valdatra.framework.auth.MobileAuth;
import com.evrovan.valdatra.framework.bigram.ContactIndexManager;
import com.evrovan.valdatra.framework.bigram.ContactSearchLoader;
import com.evrovan.valdatra.framework.bigram.ContactSearchProvider;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.block.BlockLookup;
import com.evrovan.valdatra.framework.block.BlockPresetStore;
import com.evrovan.valdatra.framework.blocked.BlockedCallRepository;
import com.evrovan.valdatra.framework.blocked.BlockedDataHub;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.SmsRepository;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistry;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistryImpl;
import com.evrovan.valdatra.framework.cronus.service.DataSyncManager;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncManager;
import com.evrovan.valdatra.framework.download.CityInfoManager;
import com.evrovan.valdatra.framework.download.CityUpdater;
import com.evrovan.valdatra.framework.download.TemplateUpdater;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.download.UpdateXmlReader;
import com.evrovan.valdatra.framework.expandnumber.ExpandNumberModule;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.filter.NumberTypeCache;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.MarkService;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;
import com.evrovan.valdatra.framework.n.RatingManager;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.navigation.NavigationService;
import com.evrovan.valdatra.framework.network.AltCodecProvider;
import com.evrovan.valdatra.framework.network.CodecProvider;
import com.evrovan.valdatra.framework.network.DefaultNetworkMonitor;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.o.RemoteConfig;
import com.evrovan.valdatra.framework.o.ValueLookup;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.photo.ContactPhotoLoader;
import com.evrovan.valdatra.framework.recent.RecentTagStore;
import com.evrovan.valdatra.framework.phonefilter.CallFilterManager;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.report.ReportManager;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.search.HotWordLoader;
import com.evrovan.valdatra.framework.search.ItemsProvider;
import com.evrovan.valdatra.framework.search.JokeUpdater;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPFullAdItem;
import com.evrovan.valdatra.framework.search.AdUpdater;
import com.evrovan.valdatra.framework.search.MainUpdater;
import com.evrovan.valdatra.framework.search.NewsUpdater;
import com.evrovan.valdatra.framework.search.TaskDispatcher;
import com.evrovan.valdatra.framework.search2.HttpSearchClient;
import com.evrovan.valdatra.framework.search2.SearchService;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore2;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.tags.TagListProvider;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.ContactManager;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.DrawableCache;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneEntryRepository;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.YellowNumberService;
import com.evrovan.valdatra.framework.telephony.bloom.BloomUpdater;
import com.evrovan.valdatra.framework.telephony.bloom.NumberTagService;
import com.evrovan.valdatra.app.freecall.record.CallRecordService;
import com.evrovan.valdatra.app.phone.MissedCallRepositoryImpl;
import com.evrovan.valdatra.app.phone.PhoneInfoService;
import com.evrovan.valdatra.framework.telephony.call.CallQueueImpl;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;
import com.evrovan.valdatra.framework.telephony.callstore.NumberQueryService;
import com.evrovan.valdatra.framework.telephony.callstore.OfficialNumberManager;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerManager;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerService;
import com.evrovan.valdatra.framework.telephony.region.RegionProvider;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;
import com.sg.quaririo.ServiceRegister;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program's Application: before any screen, receiver or service runs, it fills ServiceLocator
 * with every service the code asks for by class, in the order that classes reading services in
 * static fields need (the executor, the settings and the counters first, as app.util.TaskExecutor,
 * SharedPrefs, ScoreActivity, ShowCountStore and MarkManager read them when they load).
 */
public class ValdatraApplication extends Application {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** What the remote configuration fetches: the values the code looks up through ValueLookup. */
	private static final List<String> REMOTE_COMMANDS = Arrays.asList("flurry_remote", "ShareAppendInfo");
	private static final List<String> REMOTE_SWITCHES = Arrays.asList("callshow_use_toast", "recommend_out_pop",
			"recommend_out_clear");

	/** The server request name, at the address the settings give (RequestRegistry). */
	private static LocationProvider request(String name) {
		return RequestRegistry.getInstance().getItem(name);
	}

	/** A request that a ConfigLoader repeats daily, retrying after five minutes; it keeps its last run under its name. */
	private static LocationProvider repeated(String name) {
		return new LocationProvider(request(name).getUrl(), DAY, 5 * 60 * 1000L, name);
	}

	/**
	 * Where the host ends the process (Robolectric does after each test), the work running on the
	 * executor, and on the one app.util.TaskExecutor kept from the first start, is given up to two
	 * seconds each to finish, so that none posts its result into the next start.
	 */
	@Override
	public void onTerminate() {
		ThreadPoolExecutor[] executors = {
				(ThreadPoolExecutor) ServiceLocator.getInstance().getService(TaskExecutor.class).getExecutor(),
				(ThreadPoolExecutor) com.evrovan.valdatra.app.util.TaskExecutor.getInstance().getExecutor() };
		try {
			for (ThreadPoolExecutor executor : executors) {
				for (int i = 0; i < 200 && executor.getActiveCount() > 0; i++) {
					Thread.sleep(10);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceLocator locator = ServiceLocator.getInstance();
		locator.attach(this);
		// The download banner and the update's downloads go through FileDownloader.
		FileDownloader.setup(this);

		TaskExecutor executor = new TaskExecutor();
		locator.register(TaskExecutor.class, executor);
		locator.register(TaskManager.class, executor);
		locator.register(BlockService.class, executor);
		locator.register(KeyValueStore.class, new PreferenceStore(this, "valdatra_settings"));
		PingBackReporter pingbacks = PingbackService.getInst();
		locator.register(PingBackReporter.class, pingbacks);

		LocalBroadcaster broadcaster = new LocalBroadcaster(this);
		locator.register(Broadcaster.class, broadcaster);
		locator.register(EventBus.class, broadcaster);

		ValdatraDatabase database = new ValdatraDatabase(this);
		locator.register(DatabaseProvider.class, database);
		locator.register(CounterStore.class, new SettingsDatabase(database));
		locator.register(BlockTagRegistry.class, new BlockTagRegistryImpl(database));
		locator.register(CallRecordService.class, new CallRecordService(database));
		locator.register(PhoneInfoService.class, new MissedCallRepositoryImpl(database));

		final NetworkMonitor network = new DefaultNetworkMonitor(this);
		locator.register(NetworkMonitor.class, network);
		// The monitor tells its listeners of every change of connection.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				network.checkNetwork(false);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		HttpClient2 http = new AltCodecProvider();
		locator.register(HttpClient2.class, http);
		locator.register(HttpService.class, http);
		locator.register(HttpExecutor.class, http);
		locator.register(CodecSourceBase.class, new CodecProvider());
		PassportManager passport = new PassportManager(request(RequestRegistry.tokenRefresh));
		locator.register(PassportService2.class, passport);
		locator.register(MobileAuth.class, new MobileAuth(this));

		RegionQuery regions = new RegionProvider();
		locator.register(RegionQuery.class, regions);
		NumberLookup numbers = new PhoneNumberParser(regions);
		locator.register(NumberLookup.class, numbers);
		locator.register(TelephonyHost.class, new CallQueueImpl());
		ContactService contacts = new ContactManager(this, numbers);
		locator.register(ContactService.class, contacts);
		locator.register(ContactPhotoLoader.class, (ContactPhotoLoader) contacts);
		// The black list answers under PhoneFilterApi, the white list under PhoneFilterManager.
		CallFilterManager blackList = new CallFilterManager(database, numbers, contacts);
		locator.register(PhoneFilterApi.class, blackList);
		// Cloud sync of the black list.
		DataSyncManager sync = new DataSyncManager(request(RequestRegistry.CRONUS_URL_KEY), passport);
		sync.registerDataSyncService(SyncDataTypes.KEY_DATATYPE_BLACKLIST, blackList);
		locator.register(IDataSyncManager.class, sync);
		network.addListener(sync);
		locator.register(PhoneFilterManager.class, new PhoneFilterManager(database, numbers, contacts));
		locator.register(CallLogDao.class, new BlockedDataHub(new BlockedCallRepository(database), new SmsRepository(database)));
		CallLogManager marks = new MarkService(network, numbers, http, executor, repeated("markUpload"),
				request("markAccount"), request("markLogin"), database, 100);
		locator.register(CallLogManager.class, marks);
		locator.register(VoiceMarkManager.class, (MarkService) marks);
		sync.registerDataSyncService(SyncDataTypes.KEY_DATATYPE_MARK, (MarkService) marks);
		passport.addLoginCallback(blackList);
		passport.addLoginCallback((MarkService) marks);
		network.addListener((MarkService) marks);
		// The tags the mark pop-up offers first, as the server lists them.
		TagListProvider markTags = new TagListProvider(repeated("markTags"));
		locator.register(RecentTagStore.class, markTags);
		network.addListener(markTags);
		locator.register(RatingService.class, new RatingManager(database, request("rating"), http));
		locator.register(TaskDispatcher.class, new NavigationService(request("numberSearch"), request("suggest"),
				request("navigationBlocks"), executor));
		locator.register(SearchService.class, new HttpSearchClient(this, request("search")));
		BloomUpdater bloom = new BloomUpdater(request("bloom"));
		locator.register(NumberTagService.class, bloom);
		network.addListener(bloom);
		RemoteConfig remoteConfig = new RemoteConfig(repeated("remoteCommand"), repeated("remoteSwitch"),
				REMOTE_COMMANDS, REMOTE_SWITCHES, locator.getService(KeyValueStore.class));
		locator.register(ValueLookup.class, remoteConfig);
		network.addListener(remoteConfig);
		ReportManager reports = new ReportManager(request(RequestRegistry.uploadReport).getUrl(), database, executor,
				"report_last_upload", DAY);
		locator.register(ReportSink.class, reports);
		network.addListener(reports);
		locator.register(FlurryReporter2.class, new FlurryReporter2(this, database));
		locator.register(SearchIndexProvider.class, new ContactSearchProvider(contacts));
		locator.register(ContactSearchLoader.class, new ContactSearchLoader(this, contacts, numbers));

		// Data sets that ship with the app and can be replaced by downloads, each under its record.
		PhoneEntryRepository yellowPages = new PhoneEntryRepository(UpdateXmlReader.getItem("yp_nums"));
		locator.register(CallLogSource.class, yellowPages);
		locator.register(ContactIndexManager.class, new ContactIndexManager(yellowPages, broadcaster));
		KeywordStore2 keywords = new KeywordStore2(UpdateXmlReader.getItem("keyword"));
		locator.register(KeywordStore.class, keywords);
		CallInfoLookup officialNumbers = new OfficialNumberManager(UpdateXmlReader.getItem("official_tel"));
		locator.register(CallInfoLookup.class, officialNumbers);
		// No partner icons are bundled, so every partner's icon comes from the server.
		PartnerService partners = new PartnerManager(UpdateXmlReader.getItem("partner"), database,
				new HashMap<Integer, Integer>());
		locator.register(PartnerService.class, partners);
		CallInfoCache callInfo = new NumberQueryService(request("numberQuery"), executor, officialNumbers,
				numbers, http, locator.getService(KeyValueStore.class), partners, marks, network, database);
		locator.register(CallInfoCache.class, callInfo);
		// SMS recognition (codes, trips, bills): the bundled rules first, then the server.
		com.evrovan.valdatra.framework.recognize.local.RecognizeManager recognizeRules =
				new com.evrovan.valdatra.framework.recognize.local.RecognizeManager(UpdateXmlReader.getItem("recognize"), executor, pingbacks);
		RecognizeManager recognizer = new RecognizeManager(executor, callInfo, this, recognizeRules,
				new SmsRecognizerImpl(this, request("smsRecognize"), executor, http, contacts, numbers, database, network,
						pingbacks), database, network, numbers, pingbacks);
		locator.register(Recognizer.class, recognizer);
		network.addListener(recognizer);
		locator.register(AchievementService.class, new AchievementService());
		locator.register(AuthService.class, new AuthService(this, database));
		locator.register(CallOperator.class, new DefaultCallOperator());
		locator.register(FeedLoader.class, new ContactSync(request("contactUpload"), request("contactBackup"),
				request("contactRestore")));
		YellowNumberService yellowNumbers = new YellowNumberService(UpdateXmlReader.getItem("yn_nums"));
		locator.register(DrawableCache.class, yellowNumbers);
		BlockPresetStore blockPresets = new BlockPresetStore(UpdateXmlReader.getItem("block_preset"));
		locator.register(BlockLookup.class, blockPresets);
		// The quick search's hint words, which it asks the city data to update under KSchHint.
		HotWordLoader hints = new HotWordLoader(UpdateXmlReader.getItem("KSchHint"));
		locator.register(ItemsProvider.class, hints);
		ExpandNumberModule expandNumbers = new ExpandNumberModule(UpdateXmlReader.getItem("expanded_number"));
		locator.register(ExpandNumberModule.class, expandNumbers);
		MainUpdater mainPage = new MainUpdater(UpdateXmlReader.getItem("yp_main"), MainPage.class, this);
		locator.register(MainUpdater.class, mainPage);
		AdUpdater fullAd = new AdUpdater(UpdateXmlReader.getItem("yp_full_ad"), YPFullAdItem.class);
		locator.register(AdUpdater.class, fullAd);
		// The life search's city data (home page, full-screen ad, news, jokes): the server sends each for the
		// saved city, under the keys that the search home, NewsService and JokeService ask CityInfoManager to update.
		CityUpdater cityData = new CityUpdater(repeated("cityData"), network, http, "");
		locator.register(CityInfoManager.class, cityData);
		network.addListener(cityData);
		cityData.register(mainPage);
		cityData.register(fullAd);
		NewsUpdater news = new NewsUpdater(UpdateXmlReader.getItem("kYPnews"), NewsList.class);
		locator.register(NewsUpdater.class, news);
		cityData.register(news);
		JokeUpdater jokes = new JokeUpdater(UpdateXmlReader.getItem("kYPhaha"), JokeList.class);
		locator.register(JokeUpdater.class, jokes);
		cityData.register(jokes);
		cityData.register(hints);
		NumberTypeCache clientNumbers = new NumberTypeCache(UpdateXmlReader.getItem("client_num"));
		locator.register(ContactNameService.class, clientNumbers);
		ShareMessageConfig shareMessages = new ShareMessageConfig(UpdateXmlReader.getItem("black_share"));
		locator.register(ShareMessageConfig.class, shareMessages);
		locator.register(RegionDatabaseSource.class, new RegionDatabase(UpdateXmlReader.getItem("region")));
		ExpressModelProvider expressModels = new ExpressModelProvider(UpdateXmlReader.getItem("express_model"));
		locator.register(ExpressLookup.class, expressModels);
		locator.register(FareInfoProvider.class, new FareInfoProvider(this));
		locator.register(NotificationCenter.class, new NotificationCenter(this));
		SearchNotifier searchNotifier = new SearchNotifier(this, UpdateXmlReader.getItem("search_notify"));
		locator.register(SearchNotifier.class, searchNotifier);
		locator.register(SubscribeManager.class, new SubscribeManager(this, executor, database));
		RegexRules smsRules = new RegexRules(UpdateXmlReader.getItem("regex"));

		// The data sets that ship with the app take the server's newer versions of their data as the
		// connection comes (each asked by its record's key and version).
		TemplateUpdater dataSets = new TemplateUpdater(repeated("dataUpdate"), request("dataTemplate"), network, http);
		for (RecordCache dataSet : new RecordCache[] {yellowPages, yellowNumbers, keywords, officialNumbers,
				partners, recognizeRules, blockPresets, expandNumbers, clientNumbers, shareMessages,
				expressModels, searchNotifier, smsRules}) {
			dataSets.register(dataSet);
		}
		network.addListener(dataSets);

		// Incoming SMS are checked against the lists, the contacts and the spam rules.
		locator.register(IncomingSmsHandler.class, new DefaultSmsHandler(this,
				new SmsFilter(blackList, numbers, smsRules), numbers));
		// The SMS part: its data service (the SMS tab, the chats, sending) and its start-up settings.
		MsgService messages = new MsgService(this, executor);
		locator.register(MsgService.class, messages);
		// It follows the SMS store from the start (the SMS tab re-inits it only after a pause).
		messages.init();
		new AppInitializer().init(this, true);
		// Its alive and KPI pings go out as the connection comes.
		network.addListener(new NetworkReportScheduler(this));

		// The app's own update: a daily check once three days have passed since the first start.
		KeyValueStore settings = locator.getService(KeyValueStore.class);
		if (!settings.contains(AppUpdateConstants.KEY_APP_FIRST_START_TIME)) {
			settings.putLong(AppUpdateConstants.KEY_APP_FIRST_START_TIME, System.currentTimeMillis());
		}
		network.addListener(new AutoUpdateDetectService(UpdateXmlReader.getItem("app_update")));
		new AutoUpdateInstalledPingback().checkAndPingbackAync();
		// The call-state pipeline: blocking, caller ID, marks, missed calls.
		new CallOperatorSelector(locator.getService(TelephonyHost.class)).registerListeners();

		database.markCurrent();
		ServiceRegister.getInstance().init(this);
	}
}
