package com.evrovan.valdatra.message.control.inbox;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.incoming.IncomingSmsHandler;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class MessageControl extends AsyncTask<Void, Object, Integer> {

	public static interface Listener {
		public void onProgress(Object result);

		public void onFinish(int total);
	}

	private Listener listener;
	private boolean reportMode;

	public MessageControl(boolean report, Listener listener) {
		super();
		this.reportMode = report;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return doScan(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		notifyProgress((MessageBlockRecord[]) values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyFinished(result);
	}

	protected Integer doScan(Void... params) {
		return scanInbox();
	}

	protected void notifyProgress(MessageBlockRecord... result) {
		if (this.listener != null) {
			this.listener.onProgress(result);
		}
	}

	protected void notifyFinished(Integer result) {
		if (this.listener != null) {
			this.listener.onFinish(result);
		}
	}

	public static class MessageBlockRecord {
		public String address;
		public String body;
		public int score;
		public int messageId;
		public int threadId;
		public int type;
		public int protocol;
		public int flags;

		public MessageBlockRecord(String address, String body, int type, int protocol, int score,
					  int flags, int threadId, int messageId) {
			this.address = address;
			this.body = body;
			this.type = type;
			this.protocol = protocol;
			this.score = score;
			this.flags = flags;
			this.threadId = threadId;
			this.messageId = messageId;
		}
	}

	private int scanInbox() {
		int total = 0;

		final IncomingSmsHandler handler = ServiceLocator
				.getInstance().getService(IncomingSmsHandler.class);
		Cursor cursor = queryInbox();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String address = cursor.getString(cursor
							.getColumnIndexOrThrow("address"));
					int messageId = cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
					int threadId = cursor.getInt(cursor
							.getColumnIndexOrThrow("thread_id"));
					if (reportMode) {
						PhoneNumberInfo info = PhoneCallHelper2
								.getTelephonyService()
								.lookupByNumber(address);
						String body = cursor.getString(cursor
								.getColumnIndexOrThrow("body"));
						BlockResult result = handler.checkBlock(info,
								body, 101);

						if (result.block) {
							total++;
							publishProgress(new MessageBlockRecord[] { new MessageBlockRecord(info
									.getNumber(), body, 101, 0,
									result.reason, 0, threadId, messageId) });
						}
					} else {
						if (isSpam(address)) {
							total++;
							publishProgress(new MessageBlockRecord[] {});
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return total;
	}

	private Cursor queryInbox() {
		try {
			ContentResolver resolver = ServiceLocator.getInstance()
					.getApplication().getContentResolver();
			String[] projection = { "_id", "thread_id", "address", "body",
					"date" };
			return resolver.query(Uri.parse("content://sms/inbox"), projection,
					null, null, "date desc");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private boolean isSpam(String address) {
		final ContactNameService service = ServiceLocator
				.getInstance().getService(ContactNameService.class);
		return service.isSpam(address);
	}
}
