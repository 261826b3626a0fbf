/*
 * Runs login through the WeChat SDK as a process-wide singleton. login checks that the app is
 * installed and new enough, then sends a SendAuth request; callback receives the SDK's result code
 * and bundle, pulls the authorization code out of the response URL, checks the state value and
 * sends the code to the passport server, where a ResponseCallback reports to the listener that
 * login stored. getInstance builds the static iwxapi, so it must run before login or the install
 * checks. logout and getUserInfo work on locally stored data, and the nested UserInfoStore saves
 * user info and gathers accounts that other installed packages share.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.log.LogManager;
import com.evrovan.passportsdk.prefs.UserInfoPreferences;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SsoUserInfo;
import unnamed.HttpRequest;
import unnamed.BaseLoginManager;
import unnamed.ResponseCallback;
import unnamed.UserInfoComparator;

/**
 * 通行证微信登陆类
 * 
 */
public class WeiXinLoginManager extends BaseLoginManager implements IOtherSettingManager {
	/**
	 * Set once an auth request has been sent and cleared as soon as callback runs, whatever the
	 * result.
	 */
	public static boolean isLogin = false;
	private boolean isThirdLogin;
	private String instanceId;
	private Context context;
	private String appId = "";
	private String clientId;
	private String clientSecret;
	/**
	 * Shared by every method that talks to the WeChat app; assigned and registered in the
	 * constructor.
	 */
	public static IWXAPI iwxapi;

	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	public static WeiXinLoginManager sLoginManager = null;

	/**
	 * Replaced on each login; callback and parseAuthCode report through it, so a login call has to
	 * come before them.
	 */
	private IResponseUIListener responseListener;

	/**
	 * 供回调类读取应用上下文
	 */
	public static Context getAppContext(WeiXinLoginManager manager) {
		return manager.context;
	}

	/**
	 * 创建微信登录实例单例模式
	 * 
	 * @param context
	 *            上下文，用于存取sharedpreference数据和网络模块初始化
	 * @param weixinAppId
	 *            微信appid
	 * @param partnerid
	 *            未使用
	 * @param thirdAppId
	 *            第三方app在通行证申请的appid
	 * @param appSecret
	 *            第三方app在通行证注册的秘钥
	 */
	public static synchronized ILoginManager getInstance(Context context,
			String weixinAppId, String partnerid, String thirdAppId, String appSecret) {
		// The check runs inside a synchronized method, so concurrent first calls build only one
		// instance.
		if (sLoginManager == null) {
			sLoginManager = new WeiXinLoginManager(context, weixinAppId, thirdAppId,
					appSecret);
		}

		return sLoginManager;
	}

	/**
	 * 执行登录操作。该方法应用于当手机未曾登录该平台时调用
	 * 
	 * @param activity
	 *            当前activity上下文对象
	 * @param listener
	 *            当前activity的回调
	 * @param isThirdlogin
	 *            判断当前是否是第三方登陆的标示， 1第三方登陆，0非第三方登陆
	 */
	@Override
	public void login(Activity activity, IResponseUIListener listener,
			boolean isThirdlogin) {
		LogManager.getInstance(context).addProduct(TAG, "login_weixin");
		this.responseListener = listener;
		isThirdLogin = isThirdlogin;
		// Installation is checked before the version, so a missing app always reports the
		// not-installed code rather than the version error.
		if(!iwxapi.isWXAppInstalled()){
			LogManager.getInstance(context).addProduct(TAG, "login_weixin_uninstall");
			responseListener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL,"未安装微信");
			return;
		}
		
		if(!isSupportSSOLogin(activity)){
			// 微信版本不支持登陆
			LogManager.getInstance(context).addProduct(TAG, "login_weixin_not_support_sso");
			responseListener.onFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO,"微信版本太低，不支持登陆");
			return;
		}
		LogManager.getInstance(context).addProduct(TAG, "login_weixin_sso");
		// Raised only after both checks pass, just before the request is sent.
		isLogin = true;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
		// parseAuthCode rejects any response whose state differs from this value, so the two must
		// stay equal.
		req.state = "sogou_sdk";
		iwxapi.sendReq(req);
	}

	/**
	 * 微信登陆回调
	 * 
	 * @param errCode 微信返回的错误码
	 * @param resp 微信返回的数据
	 */
	public void callback(int errCode, Bundle resp) {
		// Cleared first, so the flag is down on every path, failures included.
		isLogin = false;
		switch (errCode) {
		case 0: // 成功
			// An empty code means parseAuthCode found none; the failures it detects have already
			// gone to the listener, so this branch only logs.
			String code = parseAuthCode(resp);
			if (!TextUtils.isEmpty(code)) {
				doAuthLoginRequest(code);
			} else {
				LogManager.getInstance(context).addProduct(TAG, "login_weixin_sso_succ");
			}
			break;

		case -4: // 拒绝授权
			responseListener.onFail(PassportConstant.ERR_CODE_AUTH_DENIED,
					"用户取消2");
			LogManager.getInstance(context).addProduct(TAG, "login_weixin_sso_cancel");
			break;
		case -3: // 发送失败
			responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED,
					"登陆请求失败");
			LogManager.getInstance(context).addProduct(TAG, "login_weixin_sso_fail.-3");
			break;
		case -2: // 用户取消
			responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL,
					"用户取消1");
			LogManager.getInstance(context).addProduct(TAG, "login_weixin_sso_cancel");
			break;
		// Any other result code is reported as a send failure and is not logged.
		default:
			responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED,
					"登陆请求失败");
			break;
		}
	}

	/**
	 * 解析微信登陆callback获得授权码
	 */
	private String parseAuthCode(Bundle resp) {
		// The response URL carries code and state in its query: ...?code=abc&state=S splits into
		// code=abc and state=S, which become JSON keys.
		String url = resp.getString("_wxapi_sendauth_resp_url");
		String code = "";
		if (url != null) {
			String urlParts[] = url.split("\\?");
			if (urlParts != null && urlParts.length >= 2) {
				String queryPairs[] = urlParts[1].split("&");
				// At least two pairs are required, so a query carrying only code fails here as a
				// parse error.
				if (queryPairs != null && queryPairs.length >= 2) {
					JSONObject jsonObject = new JSONObject();
					for (int i = 0; i < queryPairs.length; i++) {
						String keyValue[] = queryPairs[i].split("=");
						// Pairs that do not split into exactly two parts are skipped: "code="
						// gives one part and "a=b=c" gives three.
						if (keyValue.length == 2) {
							try {
								jsonObject.put(keyValue[0], keyValue[1]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if(jsonObject.has("state")){
						try {
							// A state mismatch reports failure and returns an empty code at once,
							// so no server request follows.
							if(!"sogou_sdk".equals(jsonObject.getString("state"))){
								responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,
										"state错误");
								return "";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObject.has("code")) {
							try {
								code = jsonObject.getString("code");
								LogManager.getInstance(context).addProduct(TAG, "login_weixin_code_succ");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,
									"code解析错误");
							LogManager.getInstance(context).addProduct(TAG, "login_weixin_code_fail");
						}
					}else{
						responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,
								"state错误");
					}
				} else {
					responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,
							"code解析错误");
				}
			} else {
				responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,
						"code解析错误");
			}
		} else {
			// A bundle without the URL key is reported as a WeChat version too old to log in.
			responseListener.onFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO,
					"微信版本太低，请升级");
		}
		return code;
	}

	/**
	 * 请求sgid获取用户信息,并登陆
	 */
	private void doAuthLoginRequest(String visitCode) {
		// The result goes to a ResponseCallback built from this manager and the listener stored by
		// login.
		HttpRequest request = new HttpRequest(context,
				PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN,
				11,
				0, new ResponseCallback(
						WeiXinLoginManager.this, responseListener));
		// LinkedHashMap keeps the parameters in insertion order.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String code = visitCode;
		String appIdType = "1";
		String instanceId = this.instanceId;
		// third_appid is filled from appId, which the constructor sets to the WeChat app id, while
		// client_id carries thirdAppId.
		String third_appid = appId;
		String isthird = isThirdLogin?"1":"0";
		params.put("tcode", code);
		params.put("appid_type", appIdType);
		params.put("client_id", clientId);
		params.put("instance_id", instanceId);
		params.put("isthird", isthird);
		params.put("third_appid", third_appid);
		request.params = params;
		request.send();
	}

	@Override
	public void logout() {
		// With a null callback nothing handles the server's answer; local data is cleared right
		// after send returns, whatever the outcome.
		HttpRequest request = new HttpRequest(context,
				PassportInternalConstant.PASSPORT_URL_LOGOUT,
				11, 0,
				null);
		String sgid = PreferenceUtil.getSgid(context);
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("client_id", clientId);
		params.put("instance_id", instanceId);
		params.put("sgid", sgid);
		// getParamsMD5 receives the map as it stands here, holding client_id, instance_id and
		// sgid, plus clientSecret, so the code entry has to be added after those three.
		params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
		request.params = params;
		request.send();
		// The stored preferences, third-party open id, user info string and sgid are all removed
		// locally.
		UserInfoStore.getInstance(context).clearPrefs();
		PreferenceUtil.removeThirdPartOpenId(context);
		PreferenceUtil.removeUserinfo(context);

		PreferenceUtil.removeSgid(context);
	}

	/**
	 * 获取用户信息
	 */
	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userinfoStr = PreferenceUtil.getUserinfo(context);
		// No stored info reports no content; a string that is not valid JSON reports a format
		// error.
		if (TextUtils.isEmpty(userinfoStr)) {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT,
					"没有用户信息");
		} else {
			try {
				JSONObject json = new JSONObject(userinfoStr);
				listener.onSuccess(json);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}
		}
	}

	/**
	 * 获取第三方openid
	 */
	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(context);
		// A missing or empty open id comes back as an empty string, never null.
		if (TextUtils.isEmpty(openId)) {
			openId = "";
		}
		return openId;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param weixinAppId
	 *            微信appid
	 * @param thirdAppId
	 *            第三方app在通行证申请的appid
	 * @param appSecret
	 *            第三方app在通行证注册的秘钥
	 */
	private WeiXinLoginManager(Context context, String weixinAppId,
			String thirdAppId, String appSecret) {
		super(thirdAppId, appSecret,context);
		// The application context is kept for later preference, SDK and network calls.
		this.context = context.getApplicationContext();
		this.appId = weixinAppId;
		this.clientId = thirdAppId;
		this.clientSecret = appSecret;
		instanceId = MobileUtil.getInstanceId(this.context);
		// createWXAPI and registerApp both use the WeChat app id, and the result replaces the
		// static iwxapi.
		iwxapi = WXAPIFactory.createWXAPI(this.context, weixinAppId, false);
		iwxapi.registerApp(weixinAppId);
	}

	/**
	 * 获取登录平台类型
	 * 
	 * @return 平台类型
	 */
	public static LoginManagerFactory.ProviderType getProviderType() {
		return LoginManagerFactory.ProviderType.WEIXIN;
	}

	/**
	 * 用户信息存储类
	 */
	public static final class UserInfoStore {
		/**
		 * Holds the context from the first getInstance call; contexts passed later are ignored.
		 */
		private Context context;

		private static UserInfoStore instance = null;

		private UserInfoStore(Context context) {
			this.context = context;
		}

		public static synchronized UserInfoStore getInstance(Context context) {
			if (instance == null) {
				instance = new UserInfoStore(context);
			}
			return instance;
		}

		public final void clearPrefs() {
			UserInfoPreferences prefs = UserInfoPreferences.getInstance(this.context);
			prefs.clearPrefs();
		}

		public final void saveUserInfo(JSONObject resultObj) {
			// A null result object saves nothing; missing fields are stored as empty strings or
			// gender 0, and large_avatar is stored under the avataurl key.
			if (resultObj != null) {
				UserInfoPreferences prefs = UserInfoPreferences.getInstance(this.context);
				Map<String, Object> userInfoMap = new HashMap<String, Object>();
				userInfoMap.put("sgid", resultObj.optString("sgid", ""));
				userInfoMap.put("userid", resultObj.optString("userid", ""));
				userInfoMap.put("uniqname", resultObj.optString("uniqname", ""));
				userInfoMap.put("avataurl",
						resultObj.optString("large_avatar", ""));
				userInfoMap.put("gender", resultObj.optInt("gender", 0));
				userInfoMap.put("accouttype",
						resultObj.optString("accouttype", ""));
				userInfoMap.put("infotime", System.currentTimeMillis()); // 存储的时间用于恢复的时候排序
				prefs.writeMap(userInfoMap);
			}
		}

		public final ArrayList<SsoUserInfo> collectSsoAccounts(
				String loginedDirUserID, UserEntity userEntity) {
			ArrayList<SsoUserInfo> infos = new ArrayList<SsoUserInfo>();
			// Every package that declares a service for this action is a candidate whose
			// preferences are read.
			Intent intent = new Intent("com.evrovan.passport.service.upload");
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
			if (resolveInfos != null && !resolveInfos.isEmpty()) {
				try {
					for (int i = 0; i < resolveInfos.size(); i++) {
						ResolveInfo resolveInfo = resolveInfos.get(i);
						String pkgName = resolveInfo.serviceInfo.packageName;
						// A context for the other package, made with CONTEXT_IGNORE_SECURITY,
						// gives access to its pkgName.pp_userinfo preferences, opened in
						// multi-process mode.
						Context externalContext = context.createPackageContext(
								pkgName, Context.CONTEXT_IGNORE_SECURITY);
						SharedPreferences preferences = externalContext
								.getSharedPreferences(
										pkgName
												+ ".pp_userinfo",
										Context.MODE_PRIVATE
												| Context.MODE_MULTI_PROCESS);
						SsoUserInfo userInfo = new SsoUserInfo();
						// Only preferences holding a userid count, and an account with sso_enable
						// set to false is skipped; a missing flag counts as enabled.
						if (preferences.contains("userid")) {
							if (!preferences.getBoolean("sso_enable", true)) {
								continue;
							}
							userInfo.accountType = EncryptTool
									.b(preferences.getString("accouttype", ""));
							userInfo.avatarUrl = EncryptTool
									.b(preferences.getString("avataurl", ""));
							// 仅在已登录时读取sgid
							if (!TextUtils.isEmpty(loginedDirUserID)) {
								userInfo.sgId = EncryptTool.b(preferences
										.getString("sgid", ""));
							}
							userInfo.nickname = EncryptTool
									.b(preferences.getString("uniqname", ""));
							userInfo.userId = EncryptTool
									.b(preferences.getString("userid", ""));
							// The infotime fallback goes through EncryptTool.a, then through
							// EncryptTool.b like the stored values, before Long.parseLong; a value
							// that does not parse throws and ends the whole scan.
							userInfo.infoTime = Long.parseLong(EncryptTool
									.b(preferences.getString("infotime",
											EncryptTool.a("0"))));
							userInfo.packageName = pkgName;
							if (userEntity != null) {
								List<String> skipList = userEntity
										.getSsoAppList();
								// A null or empty SSO app list means no filtering; otherwise a
								// package absent from the list is skipped.
								if (skipList != null && skipList.size() > 0) {
									// 过滤包
									boolean flag = false;
									for (int m = 0; m < userEntity
											.getSsoAppList().size(); m++) {
										if (pkgName.equals(userEntity
												.getSsoAppList().get(m))) {
											flag = true;
										}
									}
									// 不在sso白名单中，跳过
									if (!flag) {
										continue;
									}
								}
							}
							// 如果已经登录了，只加入同一个ID的sso账户；没登录则直接加入
							if (TextUtils.isEmpty(loginedDirUserID)
									|| loginedDirUserID.equals(userInfo.userId)) {
								addIfNewer(infos, userInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 按比较器排序后倒序
				Collections.sort(infos, new UserInfoComparator(this));
				// The final order is the reverse of the one UserInfoComparator gives.
				Collections.reverse(infos);
			}
			return infos;
		}

		/**
		 * 帮着去重
		 */
		private static void addIfNewer(ArrayList<SsoUserInfo> infos,
				SsoUserInfo userInfo) {
			// Keeps one entry per userId: an existing entry with an equal or later infoTime wins
			// and the new one is dropped, otherwise the older entry is removed and the new one
			// appended; with a stored infoTime of 100 and a new one of 200, the entry at 100 is
			// replaced.
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).userId.equals(userInfo.userId)) {
					if (infos.get(i).infoTime
							.compareTo(userInfo.infoTime) >= 0) {
						return;
					} else {
						infos.remove(i);
					}
				}
			}
			infos.add(userInfo);
		}
	}

	/**
	 * Does nothing for this provider.
	 */
	@Override
	public void setWebLoginStatus(boolean status) {
		
	}

	@Override
	public boolean isSupportSSOLogin(Activity activity) {
		// Support stays true unless the WeChat version name parses to a major.minor below 4.6: 3.9
		// and 4.5.1 are rejected, while 4.6 and 5.0 pass. Names that do not parse, or a package
		// lookup that fails, keep true; an app that is not installed gives false.
		boolean isSupport = true;
		if(iwxapi.isWXAppInstalled()){
			try {
				PackageInfo info = activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				if(info != null && !TextUtils.isEmpty(info.versionName)){
					String[] versionArr = info.versionName.split("\\.");
					if(versionArr.length >= 2 && CommonUtil.isNumeric(versionArr[0]) && CommonUtil.isNumeric(versionArr[1])){
						if(Integer.valueOf(versionArr[0]) < 4){
							// 不支持
							isSupport = false;
						}else if(Integer.valueOf(versionArr[0]) == 4 && Integer.valueOf(versionArr[1]) <= 5){
							// 不支持
							isSupport = false;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}else{
			isSupport = false;
		}
		return isSupport;
	}

	@Override
	public boolean isInstalled(Activity activity) {
		return iwxapi.isWXAppInstalled();
	}
}
