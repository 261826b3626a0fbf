package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.http.HttpTransaction;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton login manager that opens a web login screen.
 */
public class RenLoginManager implements ILoginManager {

	private Context mContext;
	private String mClientId;
	private String mClientSecret;
	private static RenLoginManager sRenLoginManager;
	private String mInstanceId;
    /**
     * 人人登录回调
     */
    public static IResponseUIListener mIResponseUIListener;
	
	private RenLoginManager(Context context, String appId, String clientId, String client_secret) {
		this.mContext = context;
		this.mClientId = clientId;
		this.mClientSecret = client_secret;
		mInstanceId = MobileUtil.getInstanceId(mContext);
	}
	
	/**
	 * Only the first call's arguments are kept. Later calls return the same instance and ignore
	 * their arguments.
	 */
	public static synchronized ILoginManager getInstance(Context context, String appId, String clientId, String client_secret) {
		
		if (sRenLoginManager == null) {
			sRenLoginManager = new RenLoginManager(context, appId, clientId, client_secret);
		}
		return sRenLoginManager;
	}

	@Override
	public void login(Activity activity, IResponseUIListener listener, boolean isthird) {
		
		mIResponseUIListener = listener;
        Intent intent = new Intent(activity, WebViewLoginActivity.class);
        intent.putExtra("type", LoginManagerFactory.ProviderType.RENREN);
        activity.startActivity(intent);
        
	}


		@Override
		public void logout() {
			HttpTransaction loginoutTransaction = new HttpTransaction(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
			String sgid = PreferenceUtil.getSgid(mContext);
			// A LinkedHashMap keeps insertion order, which fixes the order of the signed string.
			// Reordering these puts changes the signature.
			HashMap<String, String> params = new LinkedHashMap<String,String>();
			String instanceId = mInstanceId;
			params.put("client_id", mClientId);
			params.put("instance_id", instanceId);
			params.put("sgid", sgid);
			// The code is computed before being added, so it never signs itself.
			String code = getParamsMD5(params);
			params.put("code", code);
			loginoutTransaction.setUrlParams(params);
			// Local login state is cleared before the request runs, whatever the server replies.
			PreferenceUtil.removeThirdPartOpenId(mContext);
			PreferenceUtil.removeUserinfo(mContext);
			PreferenceUtil.removeSgid(mContext);
			loginoutTransaction.execute();
			
		}
		/**
		 * Signs "k1=v1&k2=v2&...&secret" with MD5. For example, a=1 and b=2 with secret s give
		 * "a=1&b=2&s".
		 */
		private String getParamsMD5(HashMap<String, String> param) {
			Set<String> set = param.keySet();
			ArrayList<String> list = new ArrayList<String>(set);
			StringBuilder code = new StringBuilder();
			for(int i = 0,len=list.size(); i<len;++i){
				final String value = list.get(i);
				code.append("&" +value + "=" + param.get(value));
			}
			code.append("&" + mClientSecret);
			// Drops the leading '&' added before the first pair. An empty map still leaves
			// "secret".
			code.deleteCharAt(0);
			return CommonUtil.String2MD5(code.toString());
		}
		@Override
		public void getUserInfo(IResponseUIListener listener) {
			String userInfo = PreferenceUtil.getUserinfo(mContext);
			// An empty or missing stored value reports no content. Text that is not valid JSON
			// reports a format error.
			if(userInfo!=null&&!TextUtils.isEmpty(userInfo)){
				try {
					JSONObject json = new JSONObject(userInfo);
					listener.onSuccess(json);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
				}
				
			}else{
				listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
			}
			
		}

		@Override
		public String getSgid() {
			return PreferenceUtil.getSgid(mContext);
		}

		@Override
		public String getThirdPartOpenId() {
			return PreferenceUtil.getThirdPartOpenId(mContext);
		}
		public static LoginManagerFactory.ProviderType getProviderType() {
			return LoginManagerFactory.ProviderType.RENREN;
		}
}
