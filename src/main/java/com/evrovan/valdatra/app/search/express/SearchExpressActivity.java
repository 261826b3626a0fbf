/*
 * Screen for entering a shipment number, by typing or scanning, and for browsing the saved
 * history. Searching or tapping a history row opens ExpressDetailActivity, and note editing and
 * deletion go through ConfirmDialogCommon. Each launched screen uses its own request code;
 * onActivityResult routes by that code, applies changes through the DAO and reloads the history. A
 * reload runs LoadHistoryTask, which queries the DAO off the UI thread and hands the cursor to
 * HistoryAdapter. editingNumber and deletingNumber carry the chosen row's number from the dialog
 * launch to its result.
 */
package com.evrovan.valdatra.app.search.express;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.search.express.zxing.CaptureExpressActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

public class SearchExpressActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ValdatraActionBar actionBar;

	private Button scanButton;
	private EditText numberEdit;
	private View underline;
	private View btnDivider;
	private Button clearButton;
	private Button searchButton;

	private View historyFrame;
	private ListView historyList;
	private HistoryAdapter historyAdapter;
	private Cursor cursor;
	private String editingNumber;
	private String deletingNumber;

	/**
	 * These codes must stay distinct, because onActivityResult tells the four kinds of result
	 * apart by them alone.
	 */
	private final int requestScan = 100;
	private final int requestNote = 101;
	private final int requestDelete = 102;
	private final int requestDetail = 103;

	/**
	 * True while a delayed reload is queued; reloadHistory clears it.
	 */
	private boolean refreshPending = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_express_layout);
		initViews();
		initActionBar();
		initHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor last shown; showCursor keeps this field equal to the adapter's current
		// cursor.
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	protected void onResume() {
		super.onResume();
	}


	private void initViews() {
		scanButton = (Button) findViewById(R.id.search_express_scan_btn);
		scanButton.setOnClickListener(this);
		numberEdit = (EditText) findViewById(R.id.search_express_number);
		underline = findViewById(R.id.search_express_underline);
		btnDivider = findViewById(R.id.search_express_btn_divider);
		numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setFocusState(hasFocus);
			}
		});
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button and its divider appear only while the field has text.
				if (s.length() == 0) {
					clearButton.setVisibility(View.GONE);
					btnDivider.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					btnDivider.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton = (Button) findViewById(R.id.search_express_btn_clearnumber);
		clearButton.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.search_express_search);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Focus thickens the underline to 2 px and swaps its drawable; the height is set in pixels
	 * through LayoutParams. Losing focus returns it to 1 px and always hides the clear button,
	 * while gaining focus shows the button only if the field has text.
	 */
	private void setFocusState(boolean hasFocus) {
		if (hasFocus) {
			underline.setBackgroundResource(R.drawable.shape_line_focus);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) underline
					.getLayoutParams();
			params.height = 2;
			underline.setLayoutParams(params);
			if(numberEdit.getText().length() != 0) {
				clearButton.setVisibility(View.VISIBLE);
				btnDivider.setVisibility(View.VISIBLE);
			}
		} else {
			underline.setBackgroundResource(R.drawable.shape_line);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) underline
					.getLayoutParams();
			params.height = 1;
			underline.setLayoutParams(params);
			clearButton.setVisibility(View.GONE);
			btnDivider.setVisibility(View.GONE);
		}
	}

	private void initActionBar() {
		this.actionBar = (ValdatraActionBar) this.findViewById(R.id.action_bar);
		this.actionBar.bindActivity(null, this);
		this.actionBar.refresh();
		// This back path also hides the soft keyboard before closing. The hardware back key in
		// onKeyDown closes with the same animation but does not hide it.
		this.actionBar.setBackAction(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initHistory() {
		historyFrame = findViewById(R.id.search_express_history_listframe);
		historyList = (ListView) findViewById(R.id.search_express_history_list);
		// The adapter starts with no cursor, and reloadHistory at the end of this method supplies
		// the first one asynchronously.
		historyAdapter = HistoryAdapter.create(this, null);
		historyAdapter.setNoteClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's tag is the ItemTag the adapter set just before calling this
				// listener. The number is kept for onActivityResult, and the dialog opens in style
				// 4 with the current note as its text.
				editingNumber = ((HistoryAdapter.ItemTag) v.getTag()).number;
				Intent editIntent = new Intent(SearchExpressActivity.this,
						ConfirmDialogCommon.class);
				editIntent.putExtra("key_dialog_style", 4);
				editIntent.putExtra("key_single_edit_hint",
						"请输入备注名称");
				editIntent.putExtra("key_single_edit_text",
						((HistoryAdapter.ItemTag) v.getTag()).name);
				startActivityForResult(editIntent, requestNote);
			}
		});
		historyAdapter.setListener(new HistoryAdapter.HistoryListener() {
			@Override
			public void onUpdated() {
				// Coalesce several updates into one delayed reload
				if (!refreshPending) {
					refreshPending = true;
					// Example: three rows updating within two seconds queue a single reload 2000
					// ms after the first call; the later calls see refreshPending set and return.
					historyList.postDelayed(new Runnable() {
						@Override
						public void run() {
							reloadHistory();
						}
					}, 2000L);
				}
			}

			@Override
			public void onExpressFetched(ExpressRecord record) {
				// Each fetched record is stored so that the next reload shows its current state.
				ExpressHistoryDao.getInstance().saveRecord(record);
			}
		});
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemLongClickListener(this);
		historyList.setOnItemClickListener(this);
		reloadHistory();
	}

	private void reloadHistory() {
		// Clearing the flag here lets an onUpdated that arrives after this reload queue a new one.
		refreshPending = false;
		new LoadHistoryTask().execute();
	}

	private void saveNote(String name, String number) {
		// Writes the note name for this number and passes null for every other field.
		ExpressHistoryDao.getInstance().upsertRecord(name, number, null, null, null, null, null);
	}

	private void deleteExpress(String number) {
		ExpressHistoryDao.getInstance().deleteByNumber(number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_express_search:
			searchExpress();
			// When the field is empty, clearing focus resets the underline and hides the clear
			// button through setFocusState.
			if (TextUtils.isEmpty(numberEdit.getText().toString())) {
				numberEdit.clearFocus();
			}
			break;
		case R.id.search_express_btn_clearnumber:
			// Setting empty text also fires onTextChanged, which hides the clear button and its
			// divider.
			numberEdit.setText("");
			clearButton.setVisibility(View.GONE);
			break;
		case R.id.search_express_number:
			numberEdit.requestFocus();
			break;
		case R.id.search_express_scan_btn:
			Intent intent = new Intent(this, CaptureExpressActivity.class);
			startActivityForResult(intent, requestScan);
			if (TextUtils.isEmpty(numberEdit.getText().toString())) {
				numberEdit.clearFocus();
			}
			break;
		default:
			if (TextUtils.isEmpty(numberEdit.getText().toString())) {
				numberEdit.clearFocus();
			}
			break;
		}
	}

	private void searchExpress() {
		String number = this.numberEdit.getText().toString();
		// An empty number shows a toast and opens nothing. Otherwise only the number is sent, with
		// no company.
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, "运单号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ExpressDetailActivity.class);
			intent.putExtra("number", number);
			startActivityForResult(intent, requestDetail);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestScan) {
			// On success the scanned text fills the field and a search starts at once, so the
			// detail screen opens without another tap.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				numberEdit.setText(scanResult);
				searchExpress();
			}
		} else if (requestCode == requestNote) {
			if (resultCode == RESULT_OK && data != null) {
				String newName = data
						.getStringExtra("key_single_edit_result");
				// An empty or missing name leaves the note unchanged.
				if (newName != null && newName.length() > 0) {
					saveNote(newName, editingNumber);
					reloadHistory();
				}
			}
		} else if (requestCode == requestDelete) {
			// Deletion depends only on the confirm flag in the returned data, not on the result
			// code. deletingNumber was set by the long press that opened the dialog.
			if (data != null) {
				if (data.getBooleanExtra("key_confirm_result",
						false)) {
					deleteExpress(deletingNumber);
					reloadHistory();
				}
			}
		} else if (requestCode == requestDetail) {
			// Reloads whatever the result code, so the list shows the stored history as it is
			// after the detail screen closes.
			reloadHistory();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class LoadHistoryTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... nothing) {
			return queryHistory();
		}

		@Override
		protected void onPostExecute(final Cursor result) {
			showCursor(result);
		}

		protected Cursor queryHistory(Void... nothing) {
			return ExpressHistoryDao.getInstance().queryRecent();
		}

		protected void showCursor(Cursor cursor) {
			// changeCursor closes the previous cursor, and the activity field is set to the same
			// new cursor so that onDestroy closes the one in use.
			historyAdapter.changeCursor(cursor);
			SearchExpressActivity.this.cursor = cursor;
			final int count = cursor.getCount();
			historyFrame.post(new Runnable() {
				@Override
				public void run() {
					// The history frame is hidden when the query returned no rows.
					historyFrame.setVisibility(count == 0 ? View.GONE
							: View.VISIBLE);
				}
			});
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's tag is the HistoryViewHolder created in newView, and the number is read back
		// from its shown text.
		HistoryAdapter.HistoryViewHolder holder = (HistoryAdapter.HistoryViewHolder) view.getTag();
		deletingNumber = holder.textNumber.getText().toString();
		// Only a non-empty number opens the delete confirmation.
		if (deletingNumber != null && !TextUtils.isEmpty(deletingNumber)) {
			Intent deleteIntent = new Intent(SearchExpressActivity.this,
					ConfirmDialogCommon.class);
			deleteIntent.putExtra("key_message",
					"确定删除此快递单？");
			startActivityForResult(deleteIntent, requestDelete);
		}
		if (TextUtils.isEmpty(numberEdit.getText().toString())) {
			numberEdit.clearFocus();
		}
		// Returning true consumes the long press, so no plain item click fires after it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HistoryAdapter.HistoryViewHolder holder = (HistoryAdapter.HistoryViewHolder) view.getTag();
		// The number, company and note are read from the row's shown text and passed to the detail
		// screen.
		String number = holder.textNumber.getText().toString();
		String company = holder.company.getText().toString();
		String name = holder.textNote.getText().toString();
		Intent intent = new Intent(this, ExpressDetailActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("company", company);
		intent.putExtra("comment", name);
		startActivityForResult(intent, requestDetail);
		if (TextUtils.isEmpty(numberEdit.getText().toString())) {
			numberEdit.clearFocus();
		}
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the input service or the field is unavailable.
		if (manager != null && numberEdit != null) {
			manager.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
		}
	}

}
