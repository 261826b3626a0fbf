/*
 * Binds rows of a shipment-history cursor to list items and, while binding, refreshes each shown
 * number from the remote client in the background. newView inflates a row and stores a
 * HistoryViewHolder as its tag, and bindView fills that holder from the name, company, number,
 * status and statusinfo columns. A per-number timestamp map limits how often each number is
 * queried. A fetched record goes to the listener's onExpressFetched, and a result with status 1
 * triggers onUpdated so the owner can reload the cursor.
 */
package com.evrovan.valdatra.app.search.express;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteClient;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

public class HistoryAdapter extends CursorAdapter {

	/**
	 * onExpressFetched receives each non-null record a remote query returns. onUpdated fires only
	 * after a query that was not canceled and whose result status is 1.
	 */
	public static interface HistoryListener {
		public void onUpdated();
		public void onExpressFetched(ExpressRecord record);
	}

	/**
	 * Set as the tag of the clicked note button, so the note listener can tell which row's name
	 * and number the click came from.
	 */
	public class ItemTag {
		public String name;
		public String number;

		public ItemTag(String name, String number) {
			this.name = name;
			this.number = number;
		}
	}

	private View.OnClickListener noteClickListener;
	private HistoryListener listener;
	/**
	 * 300000 ms, the minimum gap between two remote queries for the same number.
	 */
	private final long expireMillis = 5 * 60 * 1000;
	private Cursor cursor;
	private ExpressRemoteClient repository;
	private NetworkState networkState;
	/**
	 * Maps a number to the time its last remote query was started. The entry is written before the
	 * task runs, so rebinding during a pending query does not submit it again.
	 */
	private Map<String, Long> lastQueried;

	/**
	 * The network state object is fetched once here and asked isConnected on every bind.
	 */
	public HistoryAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		this.cursor = cursor;
		this.repository = ExpressRemoteClient.getInstance();
		this.lastQueried = new HashMap<String, Long>();
		this.networkState = ServiceLocator.getInstance()
				.get(NetworkMonitor.class).getNetworkStatus();
	}

	public static HistoryAdapter create(Context context, Cursor cursor) {
		return new HistoryAdapter(context, cursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		if(this.cursor != null && !this.cursor.isClosed()) {
			this.cursor.close();
		}
		this.cursor = cursor;
	}

	public class HistoryViewHolder {
		public LinearLayout lineNumber;
		public TextView textNumber;
		public LinearLayout lineNote;
		public TextView textNote;
		public LinearLayout lineStatus;
		public TextView textStatus;
		public TextView company;
		public View btnNote;
	}

	public void setNoteClickListener(View.OnClickListener l) {
		this.noteClickListener = l;
	}

	public void setListener(HistoryListener listener) {
		this.listener = listener;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		HistoryViewHolder holder = (HistoryViewHolder) view.getTag();

		// Columns are looked up by name on each bind, so the cursor must provide name, company,
		// number, status and statusinfo.
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String company = cursor.getString(cursor.getColumnIndex("company"));
		final String number = cursor.getString(cursor.getColumnIndex("number"));
		final int status = cursor.getInt(cursor.getColumnIndex("status"));
		final String statusInfo = cursor.getString(cursor.getColumnIndex("statusinfo"));

		holder.lineNumber.setVisibility(View.VISIBLE);
		holder.textNumber.setText(number);
		holder.textStatus.setText(statusInfo);
		holder.company.setText(company);

		if (TextUtils.isEmpty(name)) {
			holder.lineNote.setVisibility(View.GONE);
		} else {
			holder.textNote.setText(name);
			holder.lineNote.setVisibility(View.VISIBLE);
		}
		// The status line is hidden when the info is null, empty or only whitespace, e.g. "  ".
		if (statusInfo != null && !TextUtils.isEmpty(statusInfo.trim())) {
			holder.lineStatus.setVisibility(View.VISIBLE);
		} else {
			holder.lineStatus.setVisibility(View.GONE);
		}
		// Status 5 is drawn in the highlight color and every other status in the default color.
		if (status == 5) {
			holder.textStatus.setTextColor(Color.parseColor("#3caa00"));
		} else {
			holder.textStatus.setTextColor(Color.parseColor("#828282"));
		}

		// A new listener is created on each bind so that it captures this row's values; a recycled
		// view would otherwise report an earlier row.
		holder.btnNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noteClickListener != null) {
					v.setTag(new ItemTag(name, number));
					noteClickListener.onClick(v);
				}
			}
		});

		// Query each number remotely at most once per expireMillis, and only while connected
		long checkTime = lastQueried.containsKey(number) ? lastQueried.get(number) : 0;
		long currentTime = System.currentTimeMillis();
		// Example: a number queried at time T and rebound at T + 120000 gives a gap of 120000,
		// which is not above 300000, so no query runs. A number never queried reads 0 and passes
		// the time test. Rows with status 3 are never queried.
		if (currentTime - checkTime > expireMillis
				&& (status != 3)
				&& networkState.isConnected()) {

			lastQueried.put(number, currentTime);

			BackgroundTask<Boolean> updateTask = new BackgroundTask<Boolean>() {

				@Override
				protected Boolean doWork() throws Exception {
					return query();
				}

				@Override
				protected void onCompletion(Boolean result, Throwable e,
						boolean canceled) {
					onResult(result, e, canceled);
				}

				// A null result counts as no update, and only status 1 is reported as success.
				protected Boolean query() throws Exception {
					ExpressRemoteClient.ExpressQueryResult result = repository.queryExpressDetail(number, company, "user");
					if(result == null) {
						return false;
					}
					if (result.record != null && listener != null) {
						listener.onExpressFetched(result.record);
					}
					return result.status == 1;
				}

				protected void onResult(Boolean result, Throwable e, boolean canceled) {
					// Nothing is signalled when the task was canceled, when doWork threw and left
					// the result null, or when the result is false.
					if (!canceled && result != null) {
						if(result && listener != null) {
							listener.onUpdated();
						}
					}
				}
			};

			TaskExecutor.getInstance().submit(updateTask);
		}
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		HistoryViewHolder holder = new HistoryViewHolder();
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.search_express_history_item, parent, false);
		holder.company = (TextView) view.findViewById(R.id.search_express_history_item_company);
		holder.btnNote = view.findViewById(R.id.search_express_history_item_btn_note);
		holder.lineNote = (LinearLayout) view.findViewById(R.id.search_express_history_line_note);
		holder.textNote = (TextView) view.findViewById(R.id.search_express_history_item_text_note);
		holder.lineNumber = (LinearLayout) view.findViewById(R.id.search_express_history_line_number);
		holder.textNumber = (TextView) view.findViewById(R.id.search_express_history_item_number);
		holder.lineStatus = (LinearLayout) view.findViewById(R.id.search_express_history_line_status);
		holder.textStatus = (TextView) view.findViewById(R.id.search_express_history_item_status);
		view.setTag(holder);
		return view;
	}
}
