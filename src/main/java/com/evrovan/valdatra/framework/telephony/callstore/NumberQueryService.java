/*
 * Resolves a phone number to caller information by trying local sources first and a remote HTTP
 * lookup after, then hands the result to callers either directly or through callbacks run on a
 * TaskExecutor. Each lookup starts by resolving the raw string into a PhoneNumberInfo through
 * NumberLookup, and the other helpers work on that object. Every result travels as a Pair of
 * CallerInfo and an integer category, and the remote step ORs 0x800 into the category. A one-shot
 * flag in the KeyValueStore decides whether an asynchronous request runs the short
 * contacts-plus-cache task or the full local, cache and remote task. Business results may get
 * pictures from the partner service or from a URL that is downloaded into a single cache
 * directory.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.bloom.NumberTagService;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NameOnlyInfo;
import com.evrovan.valdatra.framework.telephony.model.PhotoCallInfo;
import com.evrovan.valdatra.framework.telephony.model.SearchResult;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerService;

import java.net.URI;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Serves the CallInfoCache interface; each instance owns its own NumberInfoStore, CallerInfoParser
 * and pending-number queue, while every other collaborator is passed in.
 */
public class NumberQueryService implements CallInfoCache {

	/**
	 * Computed once, when the class loads, from ServiceLocator's data directory, so ServiceLocator
	 * must already be set up before this class is first used.
	 */
	private static final String picCacheDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "employee_pic");

    /**
     * Only read through isOnline, which decides whether remote steps run and which error code a
     * null result reports.
     */
    private NetworkMonitor accountManager;
	private LocationProvider locationProvider;
    private KeyValueStore prefs; //用来记录查询标志位
	/**
	 * Besides loading pictures, this service fills in partner data for business results from the
	 * remote lookup and looks up partners by owner and id.
	 */
	private PartnerService photoLoader; //用来请求图片数据
	private CallInfoLookup localLookup;
	private NumberLookup numberParser;
	private HttpClient2 httpClient;
	private NumberInfoStore cloudCache;
	private TaskExecutor taskExecutor;
	private CallLogManager sourceProvider;
	private CallerInfoParser resultMerger;
    /**
     * A ConcurrentLinkedQueue because deleteInfo can add numbers from any thread, and
     * getPendingNumbers hands the same live queue to callers.
     */
    private Queue<String> pendingNumbers;

    public NumberQueryService(LocationProvider locationProvider,
			TaskExecutor taskExecutor, CallInfoLookup localLookup,
			NumberLookup numberParser, HttpClient2 httpClient,
			KeyValueStore prefs, PartnerService photoLoader, CallLogManager sourceProvider,
			NetworkMonitor accountManager, DatabaseProvider dbProvider) {
		this.accountManager = accountManager;
		this.locationProvider = locationProvider;
		this.prefs = prefs;
		this.photoLoader = photoLoader;
		this.localLookup = localLookup;
		this.numberParser = numberParser;
		this.httpClient = httpClient;
		// The cache store must exist before resultMerger is built on the next lines, because the
		// parser is given this same store.
		this.cloudCache = new NumberInfoStore(dbProvider);
		this.taskExecutor = taskExecutor;
		this.sourceProvider = sourceProvider;
        this.resultMerger = new CallerInfoParser(numberParser, cloudCache);
        this.pendingNumbers = new ConcurrentLinkedQueue<>();
	}

    @Override
    public CallerInfo getHandleByNumber(String number, long flags) {
        // An empty or null number gives null at once, before any lookup or network call.
        if (TextUtils.isEmpty(number))
            return null;
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        return queryResolved(pni, flags);
    }

    @Override
    public CallerInfo obtainHandle(String number, long flags) {
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        // Skips every local source and goes straight to the server without location; queryRemote
        // always builds a Pair, so this returns its first, which may be null.
        Pair<CallerInfo, Integer> oldResult = queryRemote(pni, false, 0, 0, flags);
        if (oldResult != null)
            return oldResult.first;
        return null;
    }

    private CallerInfo queryResolved(PhoneNumberInfo pni, long flags) {
        // The local chain runs first; a local pair with a null first, such as (null, 0) when
        // nothing matched, falls through to the remote query.
        Pair<CallerInfo, Integer> result = findPairByNumber(pni.getOriginalNumber(), flags);
        if (result != null && result.first !=null)
            return result.first;

        // This call blocks on the HTTP request, so queryResolved and getHandleByNumber must not
        // run on a thread that cannot wait for the network.
        Pair<CallerInfo, Integer> oldResult = queryRemote(pni, false, 0, 0, flags);
        if (oldResult != null)
            return oldResult.first;

        return null;
    }

    /**
     * 先以本地方式查询号码信息，再以远程方式查询号码信息
     * @param number
     * @param flags
     * @param callback
     */
    @Override
    public void requestNearby(String number, long flags,
                                   LookupCallback callback, double lat, double lon) {
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        // Reading the flag also clears it, so a flag value of 1 sends exactly one request to the
        // short task and every later request goes to the full QueryTask until the flag is set
        // again.
        boolean shouldQueryNearby = consumeQueryFlag();
        if(shouldQueryNearby) {
            dispatchCallback(pni, callback);
            return;
        }
        queryNumberLocated(pni, flags, lat, lon, callback);
    }

    /**
     * 异步查询本地信息并传递给Callback
     * @param number
     */
    private void dispatchCallback(PhoneNumberInfo number, LookupCallback callback) {
        // RemoteQueryTask only reads contacts and the server cache, so the lat and lon given to
        // requestNearby are not used on this path.
        this.taskExecutor.execute(new RemoteQueryTask(number, callback));
    }

    private boolean isOnline() {
        return accountManager.getNetworkStatus().isConnected();
    }

    /**
     * 先以本地方式查询号码信息，再以远程方式查询号码信息
     * @param number
     * @param flags
     * @param callback
     */
    private void queryNumberLocated(PhoneNumberInfo number, long flags, double lat, double lon,
                                    LookupCallback callback) {
        taskExecutor.execute(new QueryTask(number, flags, callback, lat, lon));
    }

    /**
     * 检查查询的标志位，并复位
     * @return 标志位为1时返回true
     */
    private boolean consumeQueryFlag() {
        // A missing key reads as -1, the same value resetQueryFlag writes, so only a stored 1
        // makes this return true.
        int flag = prefs.getInt("key_query_flag", -1);
        boolean needReturnNearBy = (flag == 1);
        resetQueryFlag();
        return needReturnNearBy;
    }

    /**
     * A null pair reports code -2 when online and -1 when offline. A pair with no caller info
     * always reports -2 with its category. Only a pair that carries info is passed through without
     * an error code. A number nothing is known about is answered with a bare CallerInfo of it.
     */
    private void notifyResult(PhoneNumberInfo number, Pair<CallerInfo, Integer> result, LookupCallback callback) {
        if (result == null) {
            callback.onLookupResultWithCount(new CallerInfo(number), 0, isOnline() ? -2 : -1);
        } else if (result.first != null) {
            callback.onLookupResult(result.first, result.second);
        } else {
            callback.onLookupResultWithCount(new CallerInfo(number), result.second, -2);
        }
    }

    /**
     * 查询号码信息，依次查询通讯录、缓存、通话记录等本地数据。
     * @param number 需要查询的号码
     * @param flags 查询标志位
     * @return
     */
    @Override
    public Pair<CallerInfo, Integer> findPairByNumber(String number, long flags) {
        if (TextUtils.isEmpty(number))
            return null;
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        return findPairByHandle(pni, flags);
    }

    /**
     * 首次尝试在本地查询号码
     * @param number 待查询的号码
     * @return 如果本地有数据则返回，否则结果的first为null
     */
    private Pair<CallerInfo, Integer> queryLocal(PhoneNumberInfo number,
                                                 long flags, boolean needResult) {
        // Unlike findPairByHandle, this chain skips the server cache and the tag directory;
        // QueryTask checks those itself afterwards so it can report them as progress.
        Pair<CallerInfo, Integer>  result = new Pair<>(null, 0);
        if (TextUtils.isEmpty(number.getNumber())) {
            return result;
        }

        //1.优先查询本地通讯录
        boolean partnerEnabled = (1L & flags) != 0;
        PhotoCallInfo callerInfo = queryCloudRecord(number, partnerEnabled);
        if (callerInfo != null) {
            result = new Pair<CallerInfo, Integer>(callerInfo,
                    64);
            return result;
        }

        //2.查询号码分组信息
        CountCallerInfo countInfo =  queryPictureInfo(number);
        // queryPictureInfo marks every group result as enabled, so when needResult is true the
        // group entry is passed over and the lookup falls through to call records; with needResult
        // false the group entry is taken with category 256.
        if (countInfo != null && !(countInfo.isEnabled() && needResult)) {
            result = new Pair<CallerInfo, Integer>(countInfo,
                    256);
        } else {

            //3.查询本地缓存通话记录：
            CallStatus histCall = findLocalRecord(number, flags);
            if (histCall != null) {
                result = new Pair<CallerInfo, Integer>(histCall,
                        128);
            } else {

                //4.查询本地黑名单：
                CallerInfo remarkInfo = buildRemarkResult(number);
                // Number types 3 and 4 both produce a NameOnlyInfo, but only type 4 is flagged as
                // spam, so a type 3 number leaves the result at (null, 0).
                if (remarkInfo != null && ((NameOnlyInfo) remarkInfo).isSpam()) {
                    result = new Pair<>(remarkInfo,  0);
                }
            }
        }
        return result;
    }

    /**
     * 查询号码的本地标记
     * @param pni 号码信息
     * @return 查询结果
     */
    private CallerInfo queryDirectory(PhoneNumberInfo pni) {
        // Asks NumberTagService for a tag on the parsed number; a null or empty tag yields null,
        // otherwise a SearchResult labelled with the tag.
        CallerInfo result;
        String tag = ServiceLocator.getInstance()
                        .getService(NumberTagService.class)
                        .lookup(pni.getNumber());

        if (!TextUtils.isEmpty(tag)) {
            SearchResult searchResult = new SearchResult(pni);
            searchResult.setLabel(tag);
            result = searchResult;
        }else {
            result = null;
        }
        return result;
    }

    @Override
    public Pair<CallerInfo, Integer> parsePairFromJson(JSONObject json, String number, long flags) {
        try {
            PhoneNumberInfo pni = numberParser.lookupByNumber(number);
            // Flag bits 0x20 and 0x40 are passed to the parser as its last two switches, the same
            // mapping used by queryRemote and queryDirectCache.
            return resultMerger.buildPair(json, pni.getNumber(), true, true, true,
                    (0x20L & flags) != 0,
                    (0x40L & flags) != 0);
        } catch (Exception e) {
            // Any exception from number lookup or JSON parsing is swallowed and the method returns
            // null.
            ;    //解析出错时返回空值
        }
        return null;
    }


    /**
     * 向远程服务器查询号码信息
     * @param number 需要查询的号码
     * @param source 是否附带经纬度
     * @param lat 纬度值
     * @param lon 经度值
     */
    private Pair<CallerInfo, Integer> queryRemote(PhoneNumberInfo number,
                                                  boolean source, double lat,
                                                  double lon, long flags) {
        Pair<CallerInfo, Integer> responsePair;
        JSONObject jsonObject = null;
        CallerInfo callerInfo = null;
        // The request carries the parsed number and a "rece" or "dial" marker taken from
        // CallStateStore's current incoming state at the time of the call.
        RequestBuilder builder = new RequestBuilder(locationProvider.getUrl());
        builder.appendParam("num", number.getNumber())
                .appendParam("qt", CallStateStore.getInstance().isIncomingCall() ? "rece" : "dial");
        // Coordinates are added only when source is true; QueryTask sets it from flag bit 0x10,
        // and every other caller passes false.
        if(source) {
            builder.appendParam("lat", String.valueOf(lat));
            builder.appendParam("lon", String.valueOf(lon));
        }
        builder.appendParam("modian", "1");
        jsonObject = httpClient.getJsonDefault(builder.build(), 2);
        // getJsonDefault may yield no JSON; the parser's result is then checked for null before
        // its first is read.
        responsePair = resultMerger.buildPair(jsonObject, number.getNumber(), true, true, true,
                (0x20L & flags) != 0, (0x40L & flags) != 0);
        if (responsePair != null) {

            callerInfo = responsePair.first;
        }

        // Only business results flagged as businesses are replaced by the partner service's filled
        // copy, and that copy is what the later steps mark and return.
        if (callerInfo instanceof BusinessCallerInfo &&
                ((BusinessCallerInfo) callerInfo).isBusiness()) {
            //商户号码需补充商户信息：
            callerInfo = photoLoader.fillPartner((BusinessCallerInfo) callerInfo, false);
        }

        if (callerInfo != null) {

            // Source 2 marks remote results, while queryDirectCache marks cache results with
            // source 1.
            callerInfo.setSource(2);

            // The raw response is kept on the result only when flag bit 0x20 is set.
            if ((0x20L & flags) != 0)
                callerInfo.setRawJson(jsonObject);
        }

        // The remote bit is ORed into whatever category the parser reported, so a parsed category
        // of 64 comes back as 64 | 0x800 = 2112, and a null parse result gives 2048 on its own.
        return new Pair<>(callerInfo,
                responsePair != null ? responsePair.second | 0x800 :
                                              2048);
    }

    /**
     * Despite its name, this reads the address book through ContactService; a null display name
     * means no contact and returns null.
     */
    private PhotoCallInfo queryCloudRecord(PhoneNumberInfo number, boolean partnerEnabled) {
        PhotoCallInfo callerInfo = null;

        ContactService service = ServiceLocator.getInstance()
                .getService(ContactService.class);

        // 本地通讯录中有的联系人：
        String name = service.getDisplayName(number);
        if (name != null) {
            callerInfo = new PhotoCallInfo(number);
            callerInfo.setTitle(name);
            if (partnerEnabled) {
                // The photo is looked up by the contact's display name, not by number, and only
                // when the caller asked for it with flag bit 0x1.
                Bitmap photo = service.getContactPhoto(name);
                callerInfo.setIcon(photo);
            }
        }
        return callerInfo;
    }

    private CallerInfo buildRemarkResult(PhoneNumberInfo number) {
        NameOnlyInfo callerInfo = null;
        // Only types 3 and 4 from the parsed number produce a result; every other type returns
        // null.
        int numberType = number.getType();
        if (numberType == 4 || numberType == 3) {
            callerInfo = new NameOnlyInfo(number);
            callerInfo.setLabel(number.getRegion());
            callerInfo.setSpam(numberType == 4);
            callerInfo.setValue("\u5982\u975e\u56fd\u5916\u4eb2\u53cb\u6765\u7535\uff0c\u8bf7\u8c28\u9632\u8bc8\u9a97");
        }
        return callerInfo;
    }

    private CountCallerInfo queryPictureInfo(PhoneNumberInfo number) {
        CountCallerInfo CountCallerInfo = null;
        // A group found in the call-log manager gives a CountCallerInfo carrying the group tag,
        // with spam set when the group's mark type equals 1.
        CallLogGroup group = sourceProvider.findGroup(number);
        if (group != null) {
            CountCallerInfo = new CountCallerInfo(number);
            CountCallerInfo.setMarkLabel(group.getTag());
            CountCallerInfo.setEnabled(true);
            CountCallerInfo.setSpam(group.getMarkType() == 1);
        }

        return CountCallerInfo;
    }

    /**
     * 直接返回本地数据库中存储的缓存数据
     * @param number 号码信息
     * @param flags 查询缓存时的标志位
     * @return  返回查询到的本地缓存
     */
    private CallerInfo queryDirectCache(PhoneNumberInfo number,
                                                         long flags) {
        CallerInfo callerInfo = null;

        // Only a stored CacheRecord leads to parsing; no record means null, without touching the
        // partner service.
        CacheRecord nir = findCloudRecord(number);

        if (nir != null) {
             // Flag bit 0x8 controls both the parser's count switch and whether a partner avatar
             // is copied back below.
             boolean returnCount = (8L & flags) != 0;
            //解析本地数据库中的数据：
            callerInfo = resultMerger.parseFromRecord(nir,false, returnCount,
                    (0x20L & flags) != 0,
                    (0x40L & flags) != 0);
            if (callerInfo instanceof BusinessCallerInfo) {
                BusinessCallerInfo bcInfo = (BusinessCallerInfo) callerInfo;
                if (!TextUtils.isEmpty(bcInfo.getPartnerIcon())
                        && bcInfo.getAvatar() == null) {
                    // A business entry that names a partner icon but has no avatar triggers a
                    // partner lookup by owner and partner id; the avatar is copied only when
                    // returnCount is true, otherwise the lookup result is dropped.
                    BusinessCallerInfo infoWithPhoto = photoLoader
                            .lookupPartner(bcInfo.getOwner(),
                                    bcInfo.getPartnerId(), returnCount);
                    if (infoWithPhoto != null && returnCount) {
                        bcInfo.setAvatar(infoWithPhoto.getAvatar());
                    }
                }
            }

            //如果结果不为空则设置其来源：
            if (callerInfo != null)
                callerInfo.setSource(1);

        }

        return callerInfo;
    }

    private CacheRecord findCloudRecord(PhoneNumberInfo number) {
        //查询服务器缓存：
        return cloudCache.queryInfo(number);
    }


    /**
     * 复位异步查询时进行的查询号码标志位
     */
    private void resetQueryFlag() {
        // Writing -1 makes the next consumeQueryFlag return false unless something stores 1 again.
        prefs.putInt("key_query_flag", -1);
    }

    private CallStatus findLocalRecord(PhoneNumberInfo number, long flags) {
        // The flags argument is not used; the call-record lookup depends only on the parsed
        // number.
        return localLookup.queryCallerInfo(number);
    }

    @Override
    public CallStatus getLocalInfo(String number, long flags) {
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        return findLocalRecord(pni, flags);
    }

    /**
     * 通过已解析的号码信息查询，依次查询通讯录、缓存、通话记录等本地数据。
     * @param pni 需要查询的号码
     * @param flags 查询标志位
     * @return
     */
    @Override
    public Pair<CallerInfo, Integer> findPairByHandle(PhoneNumberInfo pni, long flags) {

        // Unlike queryLocal, this chain also consults the server cache and the tag directory, and
        // any group match is accepted regardless of its enabled state.
        Pair<CallerInfo, Integer> result = new Pair<>(null, 0);
        if (TextUtils.isEmpty(pni.getNumber())) {
            return result;
        }

        //1.首先查询本地通讯录：
        boolean partnerEnabled = (1L & flags) != 0;
        PhotoCallInfo callerInfo = queryCloudRecord(pni, partnerEnabled);
        if (callerInfo != null) {
            result = new Pair<CallerInfo, Integer>(callerInfo,
                    64);
            return result;
        }

        //2.查询号码分组信息：
        CountCallerInfo countInfo =  queryPictureInfo(pni);
        if (countInfo != null)
            result = new Pair<CallerInfo, Integer>(countInfo,
                    256);
        else {
            //3.优先查询服务器缓存：
            CallerInfo cacheInfo = queryDirectCache(pni, flags);
            if (cacheInfo != null) {
                result = new Pair<CallerInfo, Integer>(cacheInfo,
                        1024);
            } else {
                //4.若服务器无缓存，则查询本地通话记录：
                CallStatus histCall = findLocalRecord(pni, flags);
                if (histCall != null) {
                    result = new Pair<CallerInfo, Integer>(histCall,
                            128);
                } else {

                    //5.查询本地黑名单：
                    CallerInfo remarkInfo = buildRemarkResult(pni);
                    if (remarkInfo != null && ((NameOnlyInfo) remarkInfo).isSpam()) {
                        result = new Pair<>(remarkInfo,  0);
                    } else {

                        //6.查询黄页数据：
                        CallerInfo locResult = queryDirectory(pni);
                        if (locResult != null) {
                            result = new Pair<>(locResult,
                                    8192);
                        } else {
                            //7.未查询到任何信息：
                            result = new Pair<>(null, 0);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 构造图片缓存文件的路径
     * @param key 图片地址
     * @return  保存的路径
     */
    private String buildPicKey(String key) {
        // The file name is the MD5 of the URL's bytes in the platform default charset, so the same
        // URL always maps to the same path.
        return FilePaths.joinPath(picCacheDir, HashUtil.md5(key.getBytes()));
    }

    private Bitmap downloadPicture(String key) {
        Bitmap result = null;
        NetworkMonitor account = ServiceLocator
                .getInstance().getService(NetworkMonitor.class);
        byte[] bytes = null;

        //从网络上获取大头贴信息：
        if (account.getNetworkStatus().isConnected()) { //如果无网络的话，再加载也没太大意思。。。
            HttpClient2 client2 = ServiceLocator.getInstance()
                    .getService(HttpClient2.class);
            try {
                // Any failure while building the URI or fetching leaves bytes null, and the method
                // then returns null without touching the cache directory.
                bytes = client2.getBytesWithTimeout(new URI(key), 7000, new HttpCallback());
            } catch (Exception e){
                e.printStackTrace();
            }

            // The instance lock keeps concurrent downloads from interleaving the delete, write and
            // decode steps on the shared picture directory.
            synchronized (NumberQueryService.this) {
                if (bytes != null && bytes.length != 0) {
                    // deleteDirectory is called on the whole picture directory before the new file
                    // is written, so the write lands in that directory fresh after each successful
                    // download.
                    FileUtils.deleteDirectory(picCacheDir);
                    FileUtils.writeBytes(buildPicKey(key), bytes);
                    result = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length);
                }
            }
        }

        return result;
    }

    @Override
    public void dispatchResult(final CallerInfo result, long flags, final IconLoadListener listener) {
        // A null result or listener returns at once without scheduling anything, so the listener
        // is called only when both are present.
        if (result == null || listener == null)
            return;

        taskExecutor.execute(new Runnable() {
            Bitmap photo;
            @Override
            public void run() {
                // Only business results can get a picture; any other result reaches the listener
                // with a null photo.
                if (result instanceof BusinessCallerInfo) {
                    BusinessCallerInfo bcInfo = (BusinessCallerInfo) result;
                    String picUrl = bcInfo.getPicUrl();
                    String iconKey = bcInfo.getPartnerIcon();
                    // A picture URL wins over a partner icon key; the icon is loaded only when the
                    // URL is null or empty.
                    if (!TextUtils.isEmpty(picUrl))
                        photo = downloadPicture(picUrl);
                    else if (!TextUtils.isEmpty(iconKey)) {
                        photo = photoLoader.loadIcon(iconKey);
                    }
                }
                // The listener is called on the executor thread in every case, even when the
                // download or icon load produced nothing.
                listener.onIconLoaded(result, photo);
            }
        });
    }

    /**
     * 将号码加入待处理队列，已存在时不重复加入
     * @param number
     */
    @Override
    public void deleteInfo(String number) {
        // The contains check keeps one entry per number, but check and add are separate calls on
        // the concurrent queue.
        if (!pendingNumbers.contains(number))
            pendingNumbers.add(number);
    }

    @Override
    public Queue<String> getPendingNumbers() {
        // Returns the live queue itself, so callers that poll it remove numbers from this
        // service's queue.
        return pendingNumbers;
    }

    @Override
    public boolean isNumberCached(String number) {
        // Answers from contacts, group marks and the spam remark only, without reading the server
        // cache or call records.
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);

        String name = ServiceLocator.getInstance()
                .getService(ContactService.class)
                .getDisplayName(pni);

        if (!TextUtils.isEmpty(name)) {
            return true;
        }

        if (queryPictureInfo(pni) != null) {
            return true;
        }

        CallerInfo callerInfo = buildRemarkResult(pni);
        // A type 3 number yields a NameOnlyInfo that is not spam, so it gives false here.
        return callerInfo != null && ((NameOnlyInfo)callerInfo).isSpam();
    }

    @Override
    public CacheRecord getInfoByNumber(String number) {
        PhoneNumberInfo pni = numberParser.lookupByNumber(number);
        // Returns the stored record as is, without parsing it into a CallerInfo or marking a
        // source.
        return findCloudRecord(pni);
    }

    //异步查询号码信息，先通知本地结果，在线时再进行远程查询
    private class QueryTask extends BackgroundTask {

        /**
         * Flags from the request, reused for the local chain, the cache parse, the remote query
         * and any follow-up query started from this task.
         */
        private long queryFlags;
        private PhoneNumberInfo number;
        private LookupCallback callback;
        private double lat;
        private double lon;

        @Override
        protected Object doWork() throws Exception {
            return runQuery();
        }

        @Override
        protected void onCompletion(Object result, Throwable throwable, boolean cancelled) {
            handleCompletion((Pair<CallerInfo, Integer>) result, throwable, cancelled);
        }

        @Override
        protected void onProgress(Object result, int current, int algoStep) {
            handleProgress((Pair<CallerInfo, Integer>) result, current, algoStep);
        }

        public QueryTask(PhoneNumberInfo number, long flags, LookupCallback
                callback, double lat, double lon) {
            this.number = number;
            this.queryFlags = flags;
            this.callback = callback;
            this.lat = lat;
            this.lon = lon;
        }

        protected Pair<CallerInfo, Integer> runQuery() throws Exception {
            // needResult is true here, so group marks flagged as enabled do not end the local
            // chain.
            Pair<CallerInfo, Integer> local = queryLocal(number, queryFlags, true);
            int category = 0;

            if (local != null) {
                category |= local.second;
                if (local.first != null) {
                    if (local.first instanceof CallStatus) {
                        // A call record is first tried as a partner reference; if that gives
                        // nothing, the call record itself is returned as the local result.
                        Pair<CallerInfo, Integer> batch = resolveBatch((CallStatus)local.first, category);
                        if (batch != null)
                            return batch;
                    } else if (local.first instanceof BusinessCallerInfo) {
                        BusinessCallerInfo bci = (BusinessCallerInfo) local.first;
                        // A business result without an avatar is still returned at once, while a
                        // background remote query may deliver a second answer through the callback
                        // later.
                        if (bci.getAvatar() == null)
                            queryCacheAsync(bci.getOwner());
                    }

                    return local;
                }
            }

            // Cache and tag hits are sent as progress so the caller sees them before the remote
            // query, which may then replace them on completion.
            CallerInfo cached = queryDirectCache(number, queryFlags);
            if (cached != null) {
                Log.i("FlurryService", "cache:" + cached.toString());
                // The values 30 and 100 go to setProgress as the current and second progress
                // arguments; handleProgress passes both on without using them.
                setProgress(new Pair<>(cached, category), 30, 100);
            } else {
                CallerInfo info = queryDirectory(number);
                if (info != null) {
                    Log.i("FlurryService", "bloom:" + info.toString());
                    // The tag result's category gets 0x2000 added, while a cache hit keeps the
                    // category gathered from the local step.
                    setProgress(new Pair<>(info, category | 0x2000), 30, 100);
                }
            }

            // Offline, the task completes with null, which notifyResult reports with an error code
            // after checking connectivity again at that moment.
            if (!isOnline()) {
                return null;
            } else {
                Pair<CallerInfo, Integer> callerInfoIntegerPair = queryRemote(number, (queryFlags & 0x10L) != 0,
                        lat, lon, queryFlags);
                // When the cache already answered, an empty remote answer becomes null so
                // completion takes notifyResult's null-pair branch instead of the empty-info
                // branch.
                if (cached != null &&  (callerInfoIntegerPair == null || callerInfoIntegerPair.first == null))
                    callerInfoIntegerPair = null;
                return callerInfoIntegerPair;
            }
        }

        protected void handleCompletion(Pair<CallerInfo, Integer> result, Throwable throwable, boolean cancelled) {
            Log.i("FlurryService", "callshow--onCompletion");
            // Completion and progress both go through notifyResult, so the same callback can
            // receive several answers for one request.
            notifyResult(number, result, callback);
        }

        protected void handleProgress(Pair<CallerInfo, Integer> result, int current, int algoStep) {
            Log.i("FlurryService", "callshow--onProgress");
            notifyResult(number, result, callback);
        }

        private void queryCacheAsync(final PhoneNumberInfo number) {
            // Offline, nothing is queued and the caller keeps only the answer it already got.
            if (isOnline()) {
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Pair<CallerInfo, Integer> result = queryRemote(number,false, 0, 0, queryFlags);
                        if (callback != null) {
                            // The remote answer is reposted with a 40 ms delay through the
                            // executor, after the answer returned by runQuery.
                            taskExecutor.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyResult(number, result, callback);
                                }
                            }, 40L);
                        }
                    }
                });
            }
        }

        private Pair<CallerInfo, Integer> resolveBatch(CallStatus status, int category) {
            Pair<CallerInfo, Integer> result = null;
            try {
                // The call record's second value is read as a partner reference of the form "B:"
                // followed by a count, e.g. "B:12" gives a partner lookup with 12.
                String key = status.getSecond();
                if (!TextUtils.isEmpty(key) && key.startsWith("B:")) {
                    int count = Integer.parseInt(key.substring(2));
                    // A count of zero or below, or text without the "B:" prefix, returns null so
                    // the plain call record is used.
                    if (count > 0) {
                        BusinessCallerInfo bci = photoLoader.lookupPartner(status.getOwner(), count, true);
                        if (bci != null) {
                            if (bci.getAvatar() == null)
                                queryCacheAsync(status.getOwner());
                            result = new Pair<>((CallerInfo)bci, category);
                            return result;
                        } else
                            queryCacheAsync(status.getOwner());
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return result;
        }



    }

    //仅查询本地通讯录及缓存的后台任务
    private class RemoteQueryTask extends BackgroundTask {

        /**
         * Short task used when the one-shot query flag was set: it reads contacts and the server
         * cache only and never goes to the network.
         */
        private PhoneNumberInfo number;
        private LookupCallback callback;

        @Override
        protected Object doWork() throws Exception {
            return runQuery();
        }

        @Override
        protected void onCompletion(Object result, Throwable throwable, boolean cancelled) {
            handleCompletion((CallerInfo) result, throwable, cancelled);
        }

        public RemoteQueryTask(PhoneNumberInfo number, LookupCallback callback) {
            this.number = number;
            this.callback = callback;
        }

        protected CallerInfo runQuery() throws Exception {
            // Contacts are read without a photo, and the cache is parsed with flags 0, so no
            // count, raw data or partner avatar is requested.
            CallerInfo result = queryCloudRecord(number, false);
            if (result == null)
                result = queryDirectCache(number, 0);
            return result;
        }

        protected void handleCompletion(CallerInfo result, Throwable throwable, boolean cancelled) {
            // A miss on both sources is still reported as a bare CallerInfo, so the callback
            // always receives a non-null result.
            if (result == null)
                result = new CallerInfo(number);
            // Category 0 is used whatever source answered, and the non-null first always makes
            // notifyResult call onLookupResult.
            Pair<CallerInfo, Integer> pair = new Pair<>(result, 0);
            notifyResult(number, pair, callback);
            // Fields are cleared after the single notification so the finished task holds no
            // reference to the number or callback.
            number = null;
            callback = null;
        }
    }
}
