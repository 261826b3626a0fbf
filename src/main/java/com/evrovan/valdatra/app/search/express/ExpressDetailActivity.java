/*
 * Shows the tracking history of one parcel number. handleIntent reads the number, an optional
 * company and a note. With a company it queries that company directly. Without one, queryByNumber
 * first asks the server which companies match, fills the drop-down menu and queries the first two
 * candidates. Successful results are saved to ExpressHistoryDao and displayed by showRecord;
 * failures fall back to the stored record or the empty tip. Each query kind keeps one task field,
 * a new query cancels the previous one, and onDestroy cancels both.
 */
package com.evrovan.valdatra.app.search.express;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi.ExpressQueryResult;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi.PackStatusResult;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteClient;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class ExpressDetailActivity extends Activity implements OnClickListener {

	/**
	 * Sent as the third argument of every queryExpressDetail call.
	 */
	private final String userType = "user";

	private TextView numberView;
	private TextView companyView;
	private TextView noteView;
	private LinearLayout numberLayout;

	private FrameLayout menuContainer;
	private RelativeLayout menuView;
	private LinearLayout menuItems;

	private String trackingNumber; // tracking number
	private String company;
	private String comment;
	private String phone;

	private Button menuButton;
	private View callArea;
	private View callButton;
	private ListView statusList;
	private LoadingEmptyTipView emptyTip = null;
	private ExpressDetailAdapter statusAdapter;

	private ValdatraActionBar actionBar;
	private LinearLayout noteLayout;
	private LayoutInflater inflater;

	/**
	 * At most one task of each kind is kept. Starting a new query cancels the old one, and both
	 * completion handlers skip all work when told they were cancelled.
	 */
	private BackgroundTask<?> companyTask;
	private BackgroundTask<?> numberTask;

	/**
	 * True while menuView is attached to menuContainer.
	 */
	private boolean menuShown = false;
	/**
	 * Read only in handleRecord, where it gates writing a failed query's record to history.
	 */
	private boolean saveToCache = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_express_detail_layout);
		initViews();
		// initViews must run first because handleIntent writes to the views and starts the first
		// query.
		handleIntent(getIntent());

		initActionBar();
	}

	@Override
	protected void onDestroy() {
		// Both pending queries are cancelled and dropped before the activity goes away.
		if (companyTask != null) {
			companyTask.cancel(true);
			companyTask = null;
		}

		if (numberTask != null) {
			numberTask.cancel(true);
			numberTask = null;
		}

		super.onDestroy();
	}

	private void initViews() {

		companyView = (TextView) findViewById(R.id.search_express_detail_item_company);
		companyView.setOnClickListener(this);
		noteView = (TextView) findViewById(R.id.search_express_detail_item_note);
		numberView = (TextView) findViewById(R.id.search_express_detail_item_number);
		noteLayout = (LinearLayout) findViewById(R.id.search_express_detail_line_note);
		numberLayout = (LinearLayout) findViewById(R.id.search_express_detail_line_number);
		statusList = (ListView) findViewById(R.id.search_express_detail_status_list);
		emptyTip = (LoadingEmptyTipView) findViewById(R.id.search_express_detail_status_empty_tip);
		emptyTip.setVgContentView(statusList);

		statusAdapter = new ExpressDetailAdapter();
		statusList.setAdapter(statusAdapter);

		menuButton = (Button) findViewById(R.id.search_express_detail_dropmenu);
		menuButton.setOnClickListener(this);
		menuContainer = (FrameLayout) findViewById(R.id.search_express_detail_menu_containter);
		// The container's id matches no case in onClick, so tapping it falls to the default branch
		// and hides the menu.
		menuContainer.setOnClickListener(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// menuView is inflated once without being attached; toggleMenu and hideMenu add and remove
		// it from menuContainer as needed.
		menuView = (RelativeLayout) inflater.inflate(
				R.layout.search_express_detail_menu, menuContainer, false);
		menuView.setOnClickListener(this);

		menuItems = (LinearLayout) menuView
				.findViewById(R.id.express_detail_menu_container);

		callArea = findViewById(R.id.search_express_detail_makecall_area);
		callButton = findViewById(R.id.search_express_detail_makecall);
		callButton.setOnClickListener(this);
	}

	/**
	 * Choosing a company other than the one shown re-queries with that company alone and
	 * showResult false, so a failure shows the empty tip rather than a stored record.
	 */
	private void showCompanyChoices(final List<String> candidates) {
		buildMenu(candidates, new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newCompany = (String) v.getTag();
				if (!newCompany.equals(companyView.getText().toString())) {
					companyView.setText(newCompany);
					emptyTip.showLoading("正在查询...");
					queryByCompany(trackingNumber, newCompany, false);
				}
			}

		});
	}

	/**
	 * Does nothing while menuButton is hidden, which is the case when buildMenu got fewer than two
	 * candidates.
	 */
	protected void toggleMenu() {
		if (menuButton.getVisibility() != View.VISIBLE) {
			return;
		}

		if (menuShown) {
			hideMenu();
		} else {
			// menuView is removed before it is added so it never has two parents; adding a view
			// that already has a parent throws.
			menuContainer.removeView(menuView);
			menuContainer.addView(menuView);
			showMenu();
		}
	}

	private void hideMenu() {
		if (menuContainer != null) {
			menuShown = false;
			menuContainer.removeView(menuView);
		}
	}

	/**
	 * The items start invisible and appear 10 ms later, scaling vertically from 90% to full height
	 * over 100 ms, anchored at the top centre.
	 */
	private void showMenu() {
		menuShown = true;
		menuItems.setVisibility(View.INVISIBLE);
		menuItems.clearAnimation();
		ViewUtil.postDelayed(menuItems, 10, new Runnable() {

			@Override
			public void run() {
				ScaleAnimation anim = new ScaleAnimation(1f, 1f, 0.9f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				anim.setDuration(100);

				menuItems.setVisibility(View.VISIBLE);
				menuItems.startAnimation(anim);
			}

		});
	}

	/**
	 * With a null list or one candidate, the drop-down button is hidden and no items are built.
	 * Each item click tags the view with its company name, passes it to the listener, then hides
	 * the menu.
	 */
	private void buildMenu(List<String> candidates, final OnClickListener listener) {
		if (candidates == null || candidates.size() <= 1) {
			menuButton.setVisibility(View.GONE);
			return;
		}
		menuButton.setVisibility(View.VISIBLE);

		for (int i = 0; i < candidates.size(); i++) {
			final String item = candidates.get(i);

			LinearLayout itemView = (LinearLayout) inflater.inflate(
					R.layout.search_express_detail_menu_item, menuItems, false);
			TextView itemTitle = (TextView) itemView
					.findViewById(R.id.express_detail_menu_title);
			itemTitle.setText(item);
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						v.setTag(item);
						listener.onClick(v);
						hideMenu();
					}
				}
			});

			// The last item hides its divider line.
			if (i + 1 == candidates.size()) {
				itemView.findViewById(R.id.express_detail_menu_spliterline)
						.setVisibility(View.GONE);
			}
			menuItems.addView(itemView);
		}
	}

	/**
	 * Reads the extras "number", "company" and "comment". Without a company, the label shows the
	 * tracking number and the number and note rows are hidden; a successful number lookup later
	 * shows the number row again.
	 */
	private void handleIntent(Intent intent) {
		trackingNumber = intent.getStringExtra("number");

		numberView.setText(trackingNumber);

		company = intent.getStringExtra("company");
		if (TextUtils.isEmpty(company)) {
			companyView.setText("运单号：" + trackingNumber);
			noteLayout.setVisibility(View.GONE);
			numberLayout.setVisibility(View.GONE);
		} else {
			companyView.setText(company);
		}

		comment = intent.getStringExtra("comment");

		noteView.setText(comment);
		// The note row is visible only when a comment is given, which overrides the GONE set in
		// the branch above.
		noteLayout.setVisibility(TextUtils.isEmpty(comment) ? View.GONE
				: View.VISIBLE);

		emptyTip.showLoading("正在查询...");
		// A known company is queried alone with showResult true, so a failure falls back to the
		// stored record. Otherwise the candidate companies are looked up first.
		if (company == null || TextUtils.isEmpty(company)) {
			queryByNumber(trackingNumber);
		} else {
			queryByCompany(trackingNumber, company, true);
		}
	}

	private void queryByCompany(final String number, String company,
			boolean showResult) {
		List<String> candidates = new ArrayList<String>();
		candidates.add(company);
		this.queryCandidates(number, candidates, showResult);
	}

	/**
	 * Asks the server which companies match the number, replacing any lookup still running.
	 */
	private void queryByNumber(final String number) {
		if (numberTask != null) {
			numberTask.cancel(true);
			numberTask = null;
		}
		numberTask = new BackgroundTask<PackStatusResult>() {

			@Override
			protected PackStatusResult doWork() throws Exception {
				return queryStatus();
			}

			@Override
			protected void onCompletion(PackStatusResult result, Throwable t,
					boolean cancelled) {
				handleStatus(result, t, cancelled);
			}

			protected PackStatusResult queryStatus() throws Exception {
				return ExpressRemoteClient.getInstance().queryPackStatus(
						number);
			}

			protected void handleStatus(PackStatusResult result, Throwable t,
					boolean cancelled) {
				if (!cancelled) {
					// Status 1 with a list means candidates were found. Anything else, including a
					// thrown error that leaves result null, shows the stored record.
					if (result != null && result.status == 1
							&& result.results != null) {
						showCompanyChoices(result.results);
						numberLayout.setVisibility(View.VISIBLE);
						// At most the first two candidates are queried: [A, B, C] queries A and
						// then B, and a single candidate is used as it is.
						List<String> candidates = result.results != null
								&& result.results.size() > 1 ? result.results
								.subList(0, 2) : result.results;
						queryCandidates(number, candidates, false);
					} else {
						showCachedRecord();
					}
				}
			}
		};
		if (numberTask != null) {
			TaskExecutor.getInstance().execute(numberTask);
		}
	}

	private void showCachedRecord() {
		showRecord(ExpressHistoryDao.getInstance().findByNumber(trackingNumber));
	}

	/**
	 * Fills the views from a record: company label, trace list, the empty tip when there are no
	 * traces, and the call area when the status text holds a mobile number. A null record shows
	 * only the empty tip.
	 */
	private void showRecord(ExpressRecord record) {
		if (record != null) {
			companyView.setText(record.getCompany());
			numberLayout.setVisibility(View.VISIBLE);
			statusAdapter.setItems(record.getTraces());
			statusAdapter.notifyDataSetChanged();
			if (statusAdapter.getCount() == 0) {
				emptyTip.showEmpty();
			} else {
				emptyTip.hideAll();
			}
			String tempPhone = extractPhone(record.getStatusInfo());
			// When no number is found, phone keeps any earlier value but the call area is hidden,
			// so it cannot be dialled.
			if (tempPhone != null && !TextUtils.isEmpty(tempPhone)) {
				phone = tempPhone;
				callArea.setVisibility(View.VISIBLE);
			} else {
				callArea.setVisibility(View.GONE);
			}
		} else {
			emptyTip.showEmpty();
		}
	}

	/**
	 * Runs queryRemote in a BackgroundTask and handles the outcome in handleRecord, after
	 * cancelling any company query still running.
	 */
	private void queryCandidates(final String number,
			final List<String> candidates, final boolean showResult) {
		if (companyTask != null) {
			companyTask.cancel(true);
			companyTask = null;
		}
		companyTask = new BackgroundTask<ExpressQueryResult>() {

			@Override
			protected ExpressQueryResult doWork() throws Exception {
				return queryRemote();
			}

			@Override
			protected void onCompletion(ExpressQueryResult result, Throwable t,
					boolean cancelled) {
				handleRecord(result, t, cancelled);
			}

			// Returns the first successful result, otherwise the result for the first candidate
			protected ExpressQueryResult queryRemote() throws Exception {
				ExpressRemoteApi client = ExpressRemoteClient.getInstance();
				ExpressQueryResult bestResult = null;
				for (int i = 0; candidates != null && i < candidates.size(); i++) {
					String candidate = candidates.get(i);
					if (i == 0) {
						// Shows the first candidate while it is being queried; View.post runs the
						// label update on the UI thread.
						setCompanyName(candidate);
					}
					ExpressQueryResult result = client.queryExpressDetail(
							number, candidate, userType);
					// For candidates [A, B], if A returns status 2 and B returns 1, B's result is
					// returned; if both fail, A's result is returned.
					if (result.status == 1) {
						return result;
					}
					bestResult = i == 0 ? result : bestResult;
				}
				return bestResult;
			}

			// A null result (including a thrown error) falls back like a failed status.
			protected void handleRecord(ExpressQueryResult result,
					Throwable t, boolean cancelled) {
				// On status 1 the record is saved and shown. On any other status, history is
				// written only as described below, then showResult decides between the stored
				// record and the empty tip.
				if (!cancelled) {
					if (result != null) {
						int status = result.status;
						if (status == 1) {
							ExpressHistoryDao.getInstance().saveRecord(
									result.record);
							showRecord(result.record);
						} else {
							ExpressRecord cachedRecord = ExpressHistoryDao
									.getInstance().findByNumber(trackingNumber);
							if (saveToCache) {
								// A failed status with an existing stored record leaves that
								// record untouched, unless the status is 0, in which case
								// result.record replaces it.
								if (cachedRecord == null || status == 0) {
									ExpressHistoryDao.getInstance().saveRecord(
											result.record);
								}
							}
							if (showResult) {
								// cachedRecord was read before the save above, so a first failure
								// for a number shows the empty tip rather than the record just
								// written.
								showRecord(cachedRecord);
							} else {
								emptyTip.showEmpty();
							}
						}
					} else if (showResult) {
						showCachedRecord();
					} else {
						emptyTip.showEmpty();
					}
				}
			}

		};

		TaskExecutor.getInstance().execute(companyTask);
	}

	/**
	 * Posts the label change to companyView so queryRemote can call it from its worker method.
	 */
	protected void setCompanyName(final String company) {
		companyView.post(new Runnable() {
			@Override
			public void run() {
				companyView.setText(company);
			}
		});
	}

	private void initActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		actionBar.refresh();
		// When the extra "backyp" is "1", the action bar's back action finishes this screen and
		// opens the main tab host.
		if("1".equals(getIntent().getStringExtra("backyp"))){
			actionBar.setBackAction(new OnClickListener() {
				public void onClick(View v) {
					finish();
					goBackToMain();
				}
			});
		}
	}

	protected boolean goBackToMain() {
		if("1".equals(getIntent().getStringExtra("backyp"))){
			Intent intent = new Intent(ExpressDetailActivity.this,
					MainTabHostActivity.class);
			// NEW_TASK with CLEAR_TOP brings an existing MainTabHostActivity forward and clears
			// activities above it; tab index 2 is requested.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("show_tab_index", 2);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts exactly 11 digits starting with 1, so 12345678901 passes, while a 10-digit run or
	 * one starting with 0 fails.
	 */
	private boolean isPhoneNumber(String candidate) {
		return candidate.length() == 11 && candidate.startsWith("1")
				&& candidate.matches("[0-9]+");
	}

	// Returns the first run of digits that looks like a mobile number
	private String extractPhone(String statusInfo) {
		// Splits statusInfo into runs of digits and tests each run as it ends. For "no. 42, tel
		// 12345678901.", 42 fails and 12345678901 is returned at the period. statusInfo must not
		// be null.
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < statusInfo.length(); i++) {
			char c = statusInfo.charAt(i);
			if (c >= '0' && c <= '9') {
				temp.append(c);
			} else if (temp.length() > 0) {
				if (isPhoneNumber(temp.toString())) {
					return temp.toString();
				}
				temp.setLength(0);
			}
		}
		// The final run has no trailing non-digit to end it, so it is tested after the loop.
		if (temp.length() > 0 && isPhoneNumber(temp.toString())) {
			return temp.toString();
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		// The company label and the drop-down button both toggle the menu, and the call button
		// dials the number last found. Any other view that reaches this listener hides the menu.
		switch (view.getId()) {
		case R.id.search_express_detail_dropmenu:
		case R.id.search_express_detail_item_company:
			toggleMenu();
			break;
		case R.id.search_express_detail_makecall:
			DialUtil.dial(this, phone);
			break;
		default:
			hideMenu();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen. It returns true only when "backyp" made it open the
		// main tab host, and false otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return goBackToMain();
		
		}
		return super.onKeyDown(keyCode, event);
	}
}
