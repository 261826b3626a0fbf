/*
 * Sends typed reports to the server and, when built with a database, stores failed ones for retry.
 * onNetworkChanged records the network state and triggers the debounced runner, whose callback
 * calls runTasks. runTasks first retries stored reports through uploadPending, which is gated by
 * the manager's own throttle, and then asks each registered task whether to report. sendOrSave
 * falls back to the ReportDatabase when delivery fails, and the async variants hand the same calls
 * to the TaskExecutor and drop their exceptions.
 */
package com.evrovan.valdatra.framework.report;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.task.DebouncedRunner;
import com.evrovan.valdatra.framework.update.Throttle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ReportManager implements NetworkChangeListener, ReportSink {

	private ArrayList<ReportTask> tasks = new ArrayList<ReportTask>();
	/**
	 * Holds the latest state from onNetworkChanged and is null until the first change arrives.
	 * Both the debounced callback and uploadPending read it.
	 */
	private AtomicReference<NetworkState> currentNetwork = new AtomicReference<NetworkState>(null);
	private DebouncedRunner scheduler;
	private AppInfo appInfo;
	private TaskExecutor executor;

	private Throttle throttle;
	private ReportDatabase database;
	private Codec requestConfig = new CompositeCodec();
	
	public ReportManager(AppInfo appInfo, TaskExecutor executor) {
		this.appInfo = appInfo;
		this.scheduler = new DebouncedRunner(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				runTasks(currentNetwork.get());
				return true;
			}
		});
		this.executor = executor;
	}

	/**
	 * database and throttle are set only here. A manager built with the two-argument constructor
	 * therefore neither stores nor retries reports.
	 */
	public ReportManager(AppInfo appInfo, DatabaseProvider provider, TaskExecutor executor, String date, long interval) {
		this(appInfo,executor);
		this.database = new ReportDatabase(provider);	
		this.throttle = new Throttle(interval, date, true);
	}
	
	public void addTask(ThrottledReportTask task) {
		tasks.add(task);
	}

	public void runTasks(NetworkState networkState) {
		// database and throttle are always set together, so this check also keeps uploadPending
		// away from a null throttle.
		if (this.database != null) {
			uploadPending();
		}

		// A task that throws is logged, and the loop goes on to the next task.
		for (ReportTask task : tasks) {
			try {
				runTask(networkState, task);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void uploadPending() {
		// The throttle is checked against the stored network state, not against the state passed
		// to runTasks.
		if (this.throttle.allows(this.currentNetwork.get())) {
			boolean success = true;
			try {
				ReportItem[] items = this.database.loadReports();
				if (items != null && items.length > 0) {
					for (ReportItem item : items) {
						if (item == null || TextUtils.isEmpty(item.content)) {
							continue;
						}
						try {
							// Uses send rather than sendOrSave, so a failed retry leaves the rows
							// in place instead of inserting a copy. A successful send deletes only
							// that item's rows.
							success = this.send(Integer.parseInt(item.type), item.content);
							if (success) {
								    if (this.database != null) {
										this.database.deleteReports(item.ids);
									}
							}
						} catch (Exception e) {
							e.printStackTrace();
							success = false;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// success holds the result of the last item tried and stays true when nothing was
			// loaded. For example, a failed first item followed by a delivered second one still
			// resets and records the throttle. After a final failure, this happens only when the
			// throttle is due.
			if (success || this.throttle.isDue()) {
				this.throttle.reset();
				this.throttle.record();
			}
		}
	}

	private void runTask(NetworkState networkState, ReportTask task) {
		try {
			if (task.shouldReport(networkState)) {
				Pair<Integer, String> report = task.getPendingReport();
				if (report != null && !TextUtils.isEmpty(report.second)) {
					task.onReportResult(this.sendReport(report.first, report.second));
				} else {
					// A missing or empty report still counts as a success, so the task's throttle
					// moves on.
					task.onReportResult(true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onNetworkChanged(NetworkState networkState) {
		currentNetwork.set(networkState);
		scheduler.trigger();
	}

	private boolean sendReport(int type, String data) throws IOException {
		final HttpClient2 client = ServiceLocator
				.getInstance().get(HttpClient2.class);
		RequestBuilder requestBuilder = new RequestBuilder(appInfo.getHost(),
				appInfo.getPath(), requestConfig);

		requestBuilder.appendParam("type", Integer.toString(type));

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("message", data);
		String response = client.postFormText(requestBuilder.build(), urlParams,
				new HttpCallback());
		// Success means a non-empty response that contains "success" in any letter case; anything
		// else counts as a failure.
		return !TextUtils.isEmpty(response) && response.toLowerCase().contains("success");
	}
	
	@Override
	public boolean send(int type, String content) throws IOException {
		return this.sendReport(type, content);
	}
	
	@Override
	public boolean sendOrSave(int type, String content) {
		boolean success = false; 
		try {
			// Only IOException is caught here; any other exception leaves without saving the
			// report.
			success = sendReport(type, content);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if (!success) {
			// Without a database, the failed report is dropped.
			this.saveReport(type, content);
		}
		return success;
	}
	
	private void saveReport(int type, String content) {
		if (this.database != null) {
			this.database.insertReport(type, content);
		}
	}
	
	@Override
	public void sendAsync(final int type, final String content) {
		// Both the result and any exception of the send are discarded.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					send(type, content);
				} catch (Exception ex) {
				}
			}
		});
	}
	
	@Override
	public void sendOrSaveAsync(final int type, final String content) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					sendOrSave(type, content);
				} catch (Exception e) {

				}
			}

		});
	}

}
