/*
 * Sends data-version checks and data commits for a user to the sync server and turns the replies
 * into OperationResult codes. Each public call builds a Cronus.Command holding one DataWrapper per
 * data type. execCommand wraps that command in a Body, compresses and encrypts it through
 * ProtobufInterface, posts it with the session token in a cookie, then decrypts and parses the
 * reply. The single-item overloads delegate to the collection and map forms and narrow the result
 * to the first returned wrapper.
 */
package com.evrovan.valdatra.framework.cronus.cronus;

import android.text.TextUtils;

import com.evrovan.valdatra.app.result.OperationResult;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.cronus.protolbuf.Cronus;
import com.evrovan.valdatra.framework.cronus.protolbuf.ProtobufInterface;
import com.evrovan.valdatra.framework.cronus.service.DataSyncSvcInfo;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class CronusSyncHelper implements iCronusSyncHelper {

	private final String CRONUS_UPDATE = "update";
	private final String CRONUS_COMMIT = "commit";

	/**
	 * Wrapper status strings compared with TextUtils.equals in the single-item overloads. Any
	 * other status maps to code 4, and the second one maps to code 3 only in commitChange.
	 */
	public final String CRONUS_STATUS_OK = "ok";
	public final String CRONUS_STATUS_NEEDUPDATE = "need update";

	private RequestRegistry startupConfig;
	private RequestBuilder cronusUri;
	private HttpExecutor httpExecutor;

	/**
	 * Reads the sync URL from RequestRegistry and takes the HttpExecutor from ServiceLocator once,
	 * at construction, so both must be available before a helper is created.
	 */
	public CronusSyncHelper() {
		startupConfig = RequestRegistry.getInstance();
		httpExecutor = ServiceLocator.getInstance().get(HttpExecutor.class);
		cronusUri = new RequestBuilder(startupConfig.getItem(RequestRegistry.CRONUS_URL_KEY).getUrl());
		cronusUri.setIncludeParams(false);
	}

	/**
	 * Posts the already encoded bytes as the request body with the token in a cookie and a timeout
	 * of 20 * 1000 = 20000 passed to execute. The response is returned without checking its
	 * status.
	 */
	private HttpResponse fetchResponseWithToken(URI uri, String token, byte[] data) throws IOException {
		HttpPost postRequest = new HttpPost(uri);
		postRequest.setHeader("Cookie", "hmtid=" + token);
		postRequest.setHeader("Host", "sync.service.example");
		byte[] msg = data;
		postRequest.setEntity(new ByteArrayEntity(msg));
		int timeout = 20 * 1000;
		HttpResponse response = httpExecutor.execute(postRequest, timeout);
		return response;
	}

	/**
	 * Sends the command inside a Body encoded with key 0. Only a 200 reply is read: it is
	 * decrypted, parsed as a Body, and its first command returned. Any other status, or a reply
	 * with no commands, gives null.
	 */
	private Cronus.Command execCommand(String username,
                                       String token, Cronus.Command command) throws IOException {
		Cronus.Body body = Cronus.Body.newBuilder().setUserName(username)
				.addCommandContainer(command).build();

		byte[] out = body.toByteArray();

		HttpResponse response = fetchResponseWithToken(cronusUri.build(),
				token, ProtobufInterface.encryptProto(out, 0));

		Cronus.Command cmd = null;
		int statuscode = response.getStatusLine().getStatusCode();
		if (statuscode == 200) {
			byte[] entity;
			entity = EntityUtils.toByteArray(response.getEntity());
			entity = ProtobufInterface.decryptProto(entity);
			body = Cronus.Body.parseFrom(entity);
			if (body.getCommandContainerCount() > 0) {
				cmd = body.getCommandContainer(0);

			}

		}
		return cmd;
	}

	@Override
	public OperationResult checkUpdate(String username, String sid, DataSyncSvcInfo info) {
		Collection<DataSyncSvcInfo> infoList = new ArrayList<DataSyncSvcInfo>();
		infoList.add(info);
		OperationResult result = checkUpdate(username, sid, infoList);
		if (result != null && result.code == 0) {
			// result.data holds the wrapper list whenever the collection form returns code 0.
			List<Cronus.DataWrapper> wrapperContainer = (List<Cronus.DataWrapper>) result.data;
			if (wrapperContainer != null && wrapperContainer.size() > 0) {
				Cronus.DataWrapper wrapper = wrapperContainer.get(0);
				if (wrapper != null
						&& TextUtils.equals(wrapper.getStatus(),
								CRONUS_STATUS_OK)) {
					if (wrapper.getDataChainCount() < 1) {
						result = new OperationResult(1, null);
					} else {
						result = new OperationResult(0, wrapper);
					}
				} else {
					result = new OperationResult(4, wrapper);
				}
			}
		}
		return result;
	}

	@Override
	public OperationResult checkUpdate(String username, String sid, Collection datainfo) {
		try {
			Cronus.UserDetail.Builder detail = Cronus.UserDetail.newBuilder()
					.setAccountName(username);

			// The raw Collection is read as DataSyncSvcInfo; an element of another type throws
			// ClassCastException, which the catch turns into code 2.
			Iterator<DataSyncSvcInfo> iter = datainfo.iterator();
			while (iter.hasNext()) {
				DataSyncSvcInfo info = iter.next();
				String type = info.getDataType();
				long version = info.getDataVersion();
				detail.addDataWrapperContainer(Cronus.DataWrapper.newBuilder()
						.setVersionLower(version).setDataType(type));
			}

			Cronus.User.Builder user = Cronus.User.newBuilder().setDetails(
					detail);
			Cronus.Command cmd = Cronus.Command.newBuilder()
					.setCmd(CRONUS_UPDATE).setCmdUser(user).build();
			Cronus.Command response = execCommand(username, sid, cmd);
			Cronus.UserDetail details = response.getCmdUser().getDetails();

			if (details.getDataWrapperContainerCount() < 1) {
				return new OperationResult(1, null);
			} else {
				return new OperationResult(0,
						details.getDataWrapperContainerList());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new OperationResult(2, null);
		}

	}

	@Override
	public OperationResult commitChange(String username, String sid, DataSyncSvcInfo info, Collection data) {
		Map<DataSyncSvcInfo, Collection> map = new HashMap<DataSyncSvcInfo, Collection>();
		map.put(info, data);
		OperationResult result = commitChange(username, sid, map);
		if (result != null && result.code == 0) {
			List<Cronus.DataWrapper> wrapperContainer = (List<Cronus.DataWrapper>) result.data;
			if (wrapperContainer != null && wrapperContainer.size() > 0) {
				Cronus.DataWrapper wrapper = wrapperContainer.get(0);
				if (TextUtils.equals(wrapper.getStatus(),
						CRONUS_STATUS_OK)) {
					result = new OperationResult(0,
							wrapper);
				} else if (TextUtils.equals(wrapper.getStatus(),
						CRONUS_STATUS_NEEDUPDATE)) {
					result = new OperationResult(3,
							wrapper);
				} else {
					result = new OperationResult(4, wrapper);
				}
			}
		}
		return result;
	}

	@Override
	public OperationResult commitChange(String username, String sid, Map map) {
		try {
			Cronus.UserDetail.Builder detailBuilder = Cronus.UserDetail
					.newBuilder().setAccountName(username);
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<DataSyncSvcInfo, Collection> entry = (Map.Entry<DataSyncSvcInfo, Collection>) iter
						.next();
				// The value is passed as a raw Iterable, so elements the builder cannot take throw
				// here and the method returns 2.
				detailBuilder
						.addDataWrapperContainer(
								Cronus.DataWrapper
										.newBuilder()
										.setVersionLower(
												entry.getKey().getDataVersion())
										.setDataType(
												entry.getKey().getDataType())
										.addAllDataChain((Iterable) entry.getValue()));
			}

			Cronus.User.Builder userBuilder = Cronus.User.newBuilder()
					.setDetails(detailBuilder);

			Cronus.Command cmd = Cronus.Command.newBuilder()
					.setCmd(CRONUS_COMMIT).setCmdUser(userBuilder)
					.build();

			Cronus.Command response = execCommand(username, sid, cmd);

			Cronus.UserDetail detail = response.getCmdUser().getDetails();

			if (detail.getDataWrapperContainerCount() < 1) {
				return new OperationResult(1, null);
			} else {
				return new OperationResult(0,
						detail.getDataWrapperContainerList());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, since both branches of the try return.
		return new OperationResult(2, null);

	}
}
