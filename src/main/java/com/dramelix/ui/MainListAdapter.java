/*
 * Backs the main list, showing either the conversation list or the search screen, and picks each
 * row's layout from the current mode of activity.searchView. A conversation reload copies the host
 * activity's nodes and runs a MainLoadingRunner on a single-thread executor with loadingHandler.
 * updateResults then installs a finished TelNodeLists, rebuilds the selection flags and the unread
 * and draft flags, and refreshes the list. Typing goes through onTextChanged, which queues message
 * 5 on handler after a delay. That message runs filterContacts, which fills matchedNodes, and
 * loadSearchResults, which fills searchResults, and then notifies the list. getCount, getNodeAt,
 * getItemViewType and getView must all agree on the same position layout for each mode, so a
 * change to one section's size has to be made in all four.
 */
package com.dramelix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.report.KpiManager;
import com.dramelix.search.MainSearchView;
import com.dramelix.search.SearchHelper;
import com.dramelix.search.SearchTextListener;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.smsmms.MessageItem;
import com.dramelix.util.AppUtil;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.Logger2;
import com.dramelix.util.SmsSearcher;
import com.dramelix.util.ListLoadHelper.IntRef;
import com.dramelix.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainListAdapter extends BaseAdapter implements
		View.OnClickListener, SearchTextListener {

	/**
	 * Rows for contact and number modes; selectedFlags is indexed in parallel with this list.
	 */
	ArrayList<TelNode> telNodes = new ArrayList<TelNode>();
	/**
	 * Secondary list taken from updateResults; updateFlags scans it rather than telNodes.
	 */
	ArrayList<TelNode> sourceNodes = new ArrayList<TelNode>();
	private boolean hasUnread;
	private boolean hasDraft;
	/**
	 * One entry per telNodes row, rebuilt by resetSelection; getView checks its length before
	 * indexing it.
	 */
	private boolean[] selectedFlags;
	private LayoutInflater inflater;
	/**
	 * Placeholder width until setupLayoutMetrics overwrites it in the constructor.
	 */
	private int itemWidth = 100;
	private Paint dateTextPaint;
	private Paint msgTextPaint;
	/**
	 * Width available for the message preview; passed with msgTextPaint to each MainLoadingRunner.
	 */
	private int bodyWidth = 0;
	private Bundle extras = new Bundle();
	/**
	 * While true, onClick ignores taps and rows of types 1 and 3 are bound with their checked
	 * state.
	 */
	public boolean selectionMode = false;

	private MainActivity activity;
	private LoadingHandler loadingHandler;
	private ExecutorService executor;

	Context context;

	/**
	 * Row kinds returned by getItemViewType; getView and createItemView switch on the same values,
	 * and getViewTypeCount's 13 covers the values 0 through 12.
	 */
	private final int VIEW_TYPE_0 = 0;
	private final int VIEW_TYPE_1 = 1;
	private final int VIEW_TYPE_2 = 2;
	private final int VIEW_TYPE_3 = 3;
	private final int VIEW_TYPE_4 = 4;
	private final int VIEW_TYPE_5 = 5;
	private final int VIEW_TYPE_6 = 6;
	private final int VIEW_TYPE_7 = 7;
	private final int VIEW_TYPE_8 = 8;
	private final int VIEW_TYPE_9 = 9;
	private final int VIEW_TYPE_10 = 10;
	private final int VIEW_TYPE_11 = 11;
	private final int VIEW_TYPE_12 = 12;
	private final int VIEW_TYPE_13 = 13;

	/**
	 * Message hits for the current keyword; resolveSmsItems attaches a contact node to each and
	 * drops hits without one.
	 */
	public Vector<MessageItem> searchResults = new Vector<MessageItem>();
	public String keyword = "";

	/**
	 * Position of the last contact row bound among the first four; a following title row of type
	 * 10 uses it to hide that row's underline, then resets it to -1.
	 */
	private int highlightIndex = -1;

	private ContactHolder highlightHolder = null;
	private int columnCount;

	/**
	 * Supplies getTelNodes for loading and filtering, while activity is the context cast to
	 * MainActivity and is used for views and resources.
	 */
	private MainActivity hostActivity;

	/**
	 * The context must be a MainActivity whose searchLayout is already inflated, because
	 * initSearchView looks up views inside it. setupLayoutMetrics runs first so the paints and
	 * widths exist before any load is started.
	 */
	public MainListAdapter(Context context, MainActivity hostActivity) {
		activity = (MainActivity) context;
		inflater = LayoutInflater.from(context);
		loadingHandler = new LoadingHandler(activity);
		executor = Executors.newSingleThreadExecutor();
		this.hostActivity = hostActivity;
		this.context = context;
		setupLayoutMetrics();
		initSearchView();
		// True only when both SIMs report ready and a date column name exists; passed through to
		// bindNode for type 3 rows.
		adapterReady = DualSimUtil.areBothSimsReady(context)
				&& !TextUtils.isEmpty(DualSimUtil.getDateColumnName(context));
	}

	/**
	 * An unread node counts only if it is newer than the stored last-read time. For example, with
	 * lastReadTime 1000, a node with unreadCount 2 and date 900 leaves hasUnread false. The loop
	 * stops as soon as both flags are set.
	 */
	void updateFlags() {
		long lastReadTime = AppInfo.getInstance(activity).getLastReadTime();
		hasUnread = false;
		hasDraft = false;
		for (TelNode node : sourceNodes) {

			if (node.unreadCount > 0 && node.date > lastReadTime) {
				hasUnread = true;
			}

			if (node.hasDraft()) {
				hasDraft = true;
			}

			if (hasUnread && hasDraft) {
				return;
			}
		}
	}

	/**
	 * telNodes is refilled before resetSelection so the flag array matches its new size, and
	 * sourceNodes is assigned before updateFlags scans it.
	 */
	void updateResults(TelNodeLists searchResults) {
		sourceNodes = searchResults.secondaryNodes;
		telNodes.clear();
		telNodes.addAll(searchResults.primaryNodes);
		resetSelection();
		updateFlags();
		NewsItemViewHolder.touchUpdateTime();
		notifyDataSetChanged();
	}

	private void reloadContacts() {
		loadContacts(true, true);
	}

	/**
	 * The runner gets its own copy of the host list, so later changes to that list do not affect a
	 * load in progress; the single-thread executor runs loads one at a time in the order they were
	 * submitted. needDetail turns sorting on in the runner.
	 */
	private void loadContacts(boolean highPriority, boolean needDetail) {
		ArrayList<TelNode> telNodes = new ArrayList<TelNode>(
				hostActivity.getTelNodes());
		MainLoadingRunner loadingRunnable = new MainLoadingRunner(activity,
				loadingHandler, telNodes, msgTextPaint, bodyWidth);
		loadingRunnable.setSortEnabled(needDetail);
		executor.execute(loadingRunnable);
	}

	/**
	 * Works only on group nodes and edits node.name in place. count is the number of
	 * comma-separated parts, so "a,b,c" gives 3.
	 */
	private void prefixCount(TelNode node) {
		if (node.isGroup()) {
			int count = Arrays.asList(node.name.split(",")).size();
			if (count > 1 && node.name.length() > 1
					&& !node.name.substring(0, 1).equals("(")
					&& !node.name.contains("")) {
				node.name = count + "" + node.name;
			}
		}
	}

	/**
	 * Called by getView just before a node is bound into a row of type 1, 3 or 4.
	 */
	private void prepareNode(TelNode node) {
		prefixCount(node);
	}

	/**
	 * View caches built in createItemView and stored as the row's tag; getView checks the tag's
	 * class to decide whether a recycled row can be reused.
	 */
	private static class ContactHolder {
		TextView nameText;
		ImageView photoImage;
		TextView telText;
		View underLine;
		TextView telDateText;
		View telDateArea;
	}

	private static class MsgHolder {
		TextView nameText;
		TextView msgText;
		ImageView photoImage;
	}

	private static class HistoryHolder {
		TextView keyText;
		View keyItem;
		TextView clearText;
	}

	private static class SearchMoreHolder {
		TextView moreText;
		ImageView moreImage;
	}

	private static class TitleHolder {
		View titleLine;
		TextView titleText;
	}

	/**
	 * Queries the call log's date column, newest first, and formats the first row relative to the
	 * current time with TimeFormatter. It returns null when there is no row or any exception
	 * occurs, and the cursor is closed in every case. getView calls this for each contact row on
	 * the thread that binds rows.
	 */
	private String getLastCallTime(String callName) {
		Cursor cur = null;
		try {
			String where = String.format(Locale.getDefault(), "", "number",
					callName);
			cur = SmsHelper
					.getAppContext()
					.getContentResolver()
					.query(CallLog.Calls.CONTENT_URI, new String[] { "date" },
							where, null, "date DESC limit 1");
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				TimeFormatter formatter = new TimeFormatter(
						System.currentTimeMillis());
				return formatter.format(cur.getLong(cur.getColumnIndex("date")));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Does nothing but log when the host has no node list yet; otherwise it starts a sorted
	 * reload.
	 */
	void refreshList() {
		if (hostActivity.getTelNodes() == null) {
			Logger2.info("MainActivityAdapter", "setupList in TelList NULL");
			return;
		}

		reloadContacts();
	}

	/**
	 * Must follow every replacement of telNodes, or isChecked and setChecked index a stale array.
	 */
	void resetSelection() {
		int count = telNodes.size();
		selectedFlags = new boolean[count];
		for (int i = 0; i < count; i++) {
			selectedFlags[i] = false;
		}
	}

	void setNodes(ArrayList<TelNode> results) {
		telNodes = results;
		resetSelection();
	}

	ArrayList<TelNode> getNodes() {
		return telNodes;
	}

	/**
	 * Row counts per mode: contact mode and the fallback use telNodes, message mode uses
	 * searchResults, and history mode uses matchedNodes. No-result mode shows one row per history
	 * entry plus a clear row, or one tip row when there is no history. In filtered mode each
	 * non-empty section gets a title row, up to three items, and a "more" row once it has over
	 * three items, so it caps at five rows. For example, 2 contacts and 5 messages give (2+1)+5 =
	 * 8 rows; with nothing found a single empty-tip row is shown.
	 */
	@Override
	public int getCount() {
		int resultSize = 1;
		if (activity.searchView.isContactMode()) {
			resultSize = telNodes.size();
		} else if (activity.searchView.isMessageMode()) {
			resultSize = searchResults.size();
		} else if (activity.searchView.isHistoryMode()) {
			resultSize = this.matchedNodes.size();
		} else if (activity.searchView.isNoResultMode()) {
			if (searchHistory.size() > 0) {
				resultSize = searchHistory.size() + 1;
			} else {
				resultSize = 1;
			}
		} else if (activity.searchView.isFilteredMode()) {

			if (matchedNodes.size() == 0 && searchResults.size() == 0) {
				resultSize = 1;
			} else {
				if (matchedNodes.size() > 3) {
					resultSize = 5;
				} else {
					resultSize = matchedNodes.size();
					if (matchedNodes.size() > 0) {
						resultSize = resultSize + 1;
					}
				}

				if (searchResults.size() > 3) {
					resultSize = resultSize + 5;
				} else {
					resultSize = resultSize + searchResults.size();
					if (searchResults.size() > 0) {
						resultSize = resultSize + 1;
					}
				}
			}

		} else {
			resultSize = telNodes.size();
		}
		return resultSize;
	}

	/**
	 * In filtered mode, title and "more" positions map to null and item positions are shifted past
	 * the rows before them. With over three contacts, rows 1 to 3 are contacts and rows 6 to 8 are
	 * messages at index position-6. With 2 contacts, rows 1 and 2 are contacts, row 3 is the
	 * message title, and rows 4 to 6 map to index position-4. With no contacts, rows 1 to 3 map to
	 * index position-1.
	 */
	public TelNode getNodeAt(int position) {
		TelNode node = null;
		if (activity.searchView.isContactMode()) {
			node = telNodes.get(position);
		} else if (activity.searchView.isMessageMode()) {
			node = position > searchResults.size() ? new TelNode()
					: searchResults.get(position).telNode;
		} else if (activity.searchView.isHistoryMode()) {
			node = position > matchedNodes.size() ? null : matchedNodes
					.get(position);
		} else if (activity.searchView.isNoResultMode()) {
			node = null;
		} else if (activity.searchView.isFilteredMode()) {

			if (matchedNodes.size() > 0) {
				if (matchedNodes.size() > 3) {
					if (position == 0) {

					} else if (position > 0 && position < 4) {
						node = matchedNodes.get(position - 1);
					} else if (position == 4) {
					} else if (searchResults.size() > 0 && position == 5) {
					} else if (searchResults.size() > 0 && 5 < position
							&& position < 9) {
						node = searchResults.get(position - 6).telNode;
					}
				} else {
					if (position == 0) {
					} else if (position > 0 && position <= matchedNodes.size()) {
						node = matchedNodes.get(position - 1);
					} else if (searchResults.size() > 0
							&& position == matchedNodes.size() + 1) {
					} else if (searchResults.size() > 0
							&& position > matchedNodes.size() + 1
							&& position < matchedNodes.size() + 5) {
						node = searchResults.get(position - matchedNodes.size()
								- 2).telNode;
					} else if (position == matchedNodes.size() + 5) {
					}
				}
			} else {
				if (searchResults.size() > 0) {
					if (position == 0) {
					} else if (position > 0 && position < 4) {
						node = searchResults.get(position - 1).telNode;
					}
				}
			}

		} else {
			node = position > telNodes.size() ? null : telNodes.get(position);
		}
		return node;
	}

	public Object getItem(int position) {
		return getNodeAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 13;
	}

	/**
	 * In contact and number modes, a node with extra set and an address is type 1 when
	 * TelNode.isStrangerGroup holds for it, and type 3 otherwise. Other nodes with an address, or
	 * groups, are type 3; contact mode also gives type 3 to strangers. Anything left over is type
	 * 12, a hidden placeholder.
	 */
	@Override
	public int getItemViewType(int position) {

		TelNode node = getNodeAt(position);
		if (activity.searchView.isContactMode()) {
			if (node.extra != null) {
				if (!TelNode.isStrangerGroup(node)) {
					if (node.address != null) {
						return VIEW_TYPE_3;
					}
				} else {

					if (node.address != null) {
						return VIEW_TYPE_1;
					}
				}
			}
			if ((node != null && node.address != null) || node.isGroup()
					|| node.isStranger()) {
				return VIEW_TYPE_3;
			}
		} else if (activity.searchView.isNoResultMode()) {
			// History entries are type 8, and the single row after them is type 9, the clear
			// button. Without history, the tip row (type 5) appears only while the search layout
			// is visible.
			if (searchHistory.size() > 0) {
				if (position < searchHistory.size()) {
					return VIEW_TYPE_8;
				} else {
					if (position == searchHistory.size()) {
						return VIEW_TYPE_9;
					}
				}
			} else {

				if (activity.searchLayout != null
						&& activity.searchLayout.getVisibility() == View.VISIBLE) {
					return VIEW_TYPE_5;
				}
			}
		} else if (activity.searchView.isFilteredMode()) {

			// Traced for 5 contacts and 5 messages: 0 is type 0, 1 to 3 are type 4, 4 is type 2,
			// then searchMoreSize is 5. So 5 is type 10, 6 to 8 are type 6, and 9 is type 11,
			// which gives the ten rows getCount reports.
			if (matchedNodes.size() == 0 && searchResults.size() == 0) {
				return VIEW_TYPE_7;
			} else {
				int searchMoreSize = 0;
				if (matchedNodes.size() > 0) {
					if (position == 0) {
						return VIEW_TYPE_0;
					} else {
						if (matchedNodes.size() > 3) {
							if (position > 0 && position < 4) {
								return VIEW_TYPE_4;
							} else if (position == 4) {
								return VIEW_TYPE_2;
							}
							searchMoreSize = 5;
						} else {
							// With three or fewer contacts, the row right after them is type 10,
							// the message section title, and searchMoreSize moves past it, so
							// message rows start at matchedNodes.size() + 2.
							if (position > 0 && position <= matchedNodes.size()) {
								return VIEW_TYPE_4;
							} else if (position == matchedNodes.size() + 1) {
								return VIEW_TYPE_10;
							}
							searchMoreSize = matchedNodes.size() + 1;
						}
					}

				}

				if (searchResults.size() > 0) {
					if (searchResults.size() > 3) {
						if (position == searchMoreSize) {
							return VIEW_TYPE_10;
						} else if (position > searchMoreSize
								&& position <= searchMoreSize + 3) {
							return VIEW_TYPE_6;
						}
						searchMoreSize = searchMoreSize + 4;
						if (position == searchMoreSize) {
							return VIEW_TYPE_11;
						}
					} else {
						if (position == searchMoreSize) {
							return VIEW_TYPE_10;
						} else if (position > searchMoreSize
								&& position <= searchMoreSize
										+ searchResults.size()) {
							return VIEW_TYPE_6;
						}
					}

				}

			}
		} else if (activity.searchView.isMessageMode()) {
			// Each hit is type 6; an empty result list shows one type 7 empty-tip row.
			if (searchResults != null && position >= 0
					&& position < searchResults.size()) {
				return VIEW_TYPE_6;
			} else if (searchResults != null && searchResults.size() <= 0) {
				return VIEW_TYPE_7;
			}
		} else if (activity.searchView.isHistoryMode()) {
			if (position >= 0 && position < matchedNodes.size()) {
				return VIEW_TYPE_4;
			}
		} else if (activity.searchView.isNumberMode()) {
			if (node.extra != null) {
				if (!TelNode.isStrangerGroup(node)) {
					if (node.address != null) {
						return VIEW_TYPE_3;
					}
				} else {

					if (node.address != null) {
						return VIEW_TYPE_1;
					}
				}
			}
			if ((node != null && node.address != null) || node.isGroup()) {
				return VIEW_TYPE_3;
			}
		}
		return VIEW_TYPE_12;
	}

	/**
	 * First obtains a holder of the right class. A new row is inflated when there is none, or when
	 * the recycled row's tag is of another class, because rows are reused across types. Types 5, 7
	 * and 12 keep whatever view they are given. A second switch then binds the data for the row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItemViewHolder newsItemHolder = null;
		NewsItemViewHolder strangerItemHolder = null;
		ContactHolder contactItemHolder = null;
		MsgHolder msgItemHolder = null;
		HistoryHolder histroyItemHolder = null;
		TitleHolder titleItemHolder = null;

		TelNode node = getNodeAt(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = (View) createItemView(inflater, type, parent);
			switch (type) {
			case VIEW_TYPE_0:
			case VIEW_TYPE_10:
				titleItemHolder = (TitleHolder) convertView.getTag();
				break;
			case VIEW_TYPE_1:
				strangerItemHolder = (NewsItemViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_2:
			case VIEW_TYPE_11:
				break;
			case VIEW_TYPE_3:
				newsItemHolder = (NewsItemViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_4:
				contactItemHolder = (ContactHolder) convertView.getTag();
				break;
			case VIEW_TYPE_5:
				break;
			case VIEW_TYPE_6:
				msgItemHolder = (MsgHolder) convertView.getTag();
				break;
			case VIEW_TYPE_7:
				break;
			case VIEW_TYPE_8:
			case VIEW_TYPE_9:
				histroyItemHolder = (HistoryHolder) convertView.getTag();
				break;
			case VIEW_TYPE_12:
				break;
			default:
				break;
			}

		} else {
			Object view = convertView.getTag();
			switch (type) {
			case VIEW_TYPE_0:
			case VIEW_TYPE_10:
				if ((view instanceof TitleHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				titleItemHolder = (TitleHolder) convertView.getTag();
				break;
			case VIEW_TYPE_1:
				if ((view instanceof NewsItemViewHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				strangerItemHolder = (NewsItemViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_2:
			case VIEW_TYPE_11:
				if ((view instanceof SearchMoreHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				break;
			case VIEW_TYPE_3:
				if ((view instanceof NewsItemViewHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				newsItemHolder = (NewsItemViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_4:
				if ((view instanceof ContactHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				contactItemHolder = (ContactHolder) convertView.getTag();
				break;
			case VIEW_TYPE_5:
				break;
			case VIEW_TYPE_6:
				if ((view instanceof MsgHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				msgItemHolder = (MsgHolder) convertView.getTag();
				break;
			case VIEW_TYPE_7:
				break;
			case VIEW_TYPE_8:
			case VIEW_TYPE_9:
				if ((view instanceof HistoryHolder) == false) {
					convertView = (View) createItemView(inflater, type, parent);
				}
				histroyItemHolder = (HistoryHolder) convertView.getTag();
				break;
			case VIEW_TYPE_12:
				break;
			default:
				break;
			}
		}
		switch (type) {
		case VIEW_TYPE_0:
			titleItemHolder.titleText.setText("");
			titleItemHolder.titleLine.setVisibility(View.GONE);
			break;
		case VIEW_TYPE_1:
			prepareNode(node);
			// A row shows as checked only in selection mode and only if its flag exists; the
			// length check covers a flag array that is shorter than the current list.
			strangerItemHolder.updateStrangerItem(node, selectionMode
					&& selectedFlags.length > position
					&& selectedFlags[position], hasUnread, hasDraft,
					isNumberMode());

			break;
		case VIEW_TYPE_4:
			prepareNode(node);
			String text = node.name;
			// The name gets the sub label in parentheses, so "Ann" with sub label "Work" shows as
			// "Ann(Work)".
			StringBuilder str = new StringBuilder(text);
			if (node.hasSubLabel()) {
				str.append("(").append(node.subLabel).append(")");
			}
			contactItemHolder.nameText.setText(str);
			contactItemHolder.telText.setText(node.address);
			// The avatar is cleared when the node has no photo, so a recycled row does not keep
			// showing the previous contact's picture.
			if (node.hasPhoto()) {
				AvatarLoader.getInstance().loadAvatar(node,
						contactItemHolder.photoImage);
			} else {
				AvatarLoader.getInstance().clearAvatar(
						contactItemHolder.photoImage);
			}
			// Runs after setText so the spans are applied to the text now in the views.
			highlightNode(node, contactItemHolder.nameText,
					contactItemHolder.telText);
			String time = getLastCallTime(node.address);
			if (TextUtils.isEmpty(time)) {
				contactItemHolder.telDateArea.setVisibility(View.GONE);
			} else {
				contactItemHolder.telDateArea.setVisibility(View.VISIBLE);
				contactItemHolder.telDateText.setText(time);
			}
			// Only among the first four positions: the underline is shown on the last row of the
			// list and the row is remembered as highlightHolder for the next title row.
			if (position < 4 && position == this.getCount() - 1) {
				contactItemHolder.underLine.setVisibility(View.VISIBLE);
			}

			if (position < 4 && position > highlightIndex) {
				highlightIndex = position;
				highlightHolder = contactItemHolder;
			}
			break;
		case VIEW_TYPE_3:
			prepareNode(node);
			newsItemHolder.bindNode(node, position, selectionMode
					&& selectedFlags.length > position
					&& selectedFlags[position], itemWidth, dateTextPaint,
					isNumberMode(), adapterReady);
			break;
		case VIEW_TYPE_5:
		case VIEW_TYPE_7:
			// The tip view is looked up each time because these rows have no holder; a recycled
			// row of another layout returns null and is left unbound.
			LoadingEmptyTipView tipView = (LoadingEmptyTipView) convertView
					.findViewById(R.id.empty_tips);
			if (tipView != null) {
				if (type == VIEW_TYPE_7) {
					tipView.setDetail("");
					tipView.setImg(context.getResources().getDrawable(
							R.drawable.noresult_wangzai_logo2));
				} else {
					tipView.setDetail("\u6682\u65e0\u5386\u53f2\u8bb0\u5f55");
					tipView.setImg(context.getResources().getDrawable(
							R.drawable.noresult_wangzai_logo3));
				}
				tipView.showEmpty();
			}
			break;
		case VIEW_TYPE_6:

			// Converts the list position to an index in searchResults using the same offsets as
			// getNodeAt; for example, with 2 contacts, position 4 becomes index 0.
			if (isFilteredMode()) {
				if (matchedNodes.size() > 3) {
					position -= 6;
				} else if (matchedNodes.size() > 0) {
					position = position - matchedNodes.size() - 2;
				} else {
					position -= 1;
				}
			}
			if (searchResults.get(position).telNode == null) {
				if (SmsHelper.findNodeByAddress(searchResults.get(position).address) != null) {
					msgItemHolder.nameText.setText(SmsHelper
							.findNodeByAddress(
									searchResults.get(position - 1).address).name);
					text = SmsHelper
							.findNodeByAddress(
									searchResults.get(position - 1).address).name;
					msgItemHolder.nameText.setText(text);
				} else {
					text = searchResults.get(position - 1).address;
					msgItemHolder.nameText.setText(text);
				}
				AppUtil.highlightKeyword(text, highlightKeyword, "");
			} else {
				str = new StringBuilder(
						searchResults.get(position).telNode.name);
				if (searchResults.get(position).telNode.hasSubLabel()) {
					str.append("(")
							.append(searchResults.get(position).telNode.subLabel)
							.append(")");
				}
				msgItemHolder.nameText.setText(str);
				msgItemHolder.nameText.setText(AppUtil.highlightKeyword(
						str.toString(), highlightKeyword, ""));
			}

			// The message body and the name both have highlightKeyword marked through
			// AppUtil.highlightKeyword, and the avatar comes from the hit's contact node.
			msgItemHolder.msgText.setText(AppUtil.highlightKeyword(
					searchResults.get(position).body, highlightKeyword, ""));
			node = searchResults.get(position).telNode;
			AvatarLoader.getInstance().loadAvatar(node, msgItemHolder.photoImage);
			break;
		case VIEW_TYPE_8:
			// History is shown newest first: with 3 entries, position 0 shows the entry at index
			// 2, which is the last one saveSearchHistory appended.
			histroyItemHolder.keyText.setText(searchHistory.get(searchHistory
					.size() - position - 1));
			histroyItemHolder.keyItem.setVisibility(View.VISIBLE);
			histroyItemHolder.clearText.setVisibility(View.GONE);
			break;
		case VIEW_TYPE_9:
			histroyItemHolder.keyItem.setVisibility(View.GONE);
			histroyItemHolder.clearText.setVisibility(View.VISIBLE);
			break;
		case VIEW_TYPE_10:
			titleItemHolder.titleText.setText("");
			// At position 0 the title starts the list, so no divider line is drawn. Further down
			// the line is shown and the underline of the contact row just above is hidden so the
			// two lines do not stack. The tracking is then reset for the next pass.
			if (position == 0) {
				titleItemHolder.titleLine.setVisibility(View.GONE);
			} else {
				titleItemHolder.titleLine.setVisibility(View.VISIBLE);
				if (position < 5 && highlightHolder != null) {
					highlightHolder.underLine.setVisibility(View.GONE);
				}
				highlightIndex = -1;
				highlightHolder = null;
			}
			break;
		case VIEW_TYPE_12:
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Types 1 and 3 share one layout: type 1 only binds the views, while type 3 also registers
	 * this adapter as the click listener. Types 5 and 7 get the tip layout without a holder. For
	 * type 12 and unknown types, a GONE placeholder View is returned so getView never returns
	 * null.
	 */
	private Object createItemView(LayoutInflater inflater, int type,
			ViewGroup p) {
		View view = null;
		switch (type) {
		case VIEW_TYPE_0:
		case VIEW_TYPE_10:
			view = inflater.inflate(R.layout.serach_input_title, p, false);
			TitleHolder titleItemHolder = new TitleHolder();
			titleItemHolder.titleLine = view
					.findViewById(R.id.search_input_title_line);
			titleItemHolder.titleText = (TextView) view
					.findViewById(R.id.search_input_text);
			view.setTag(titleItemHolder);
			break;
		case VIEW_TYPE_1:
			view = inflater.inflate(R.layout.main_activity_list_item_new, p,
					false);
			new NewsItemViewHolder().bindViews(view);
			break;
		case VIEW_TYPE_2:
		case VIEW_TYPE_11:
			view = inflater.inflate(R.layout.search_more_btn, p, false);
			SearchMoreHolder searchMoreItemHolder = new SearchMoreHolder();
			searchMoreItemHolder.moreText = (TextView) view
					.findViewById(R.id.search_more_text);
			searchMoreItemHolder.moreImage = (ImageView) view
					.findViewById(R.id.main_search_more_img);
			view.setTag(searchMoreItemHolder);
			break;
		case VIEW_TYPE_3:
			view = inflater.inflate(R.layout.main_activity_list_item_new, p,
					false);
			new NewsItemViewHolder().bindClickListener(view, this);
			break;
		case VIEW_TYPE_4:
			view = inflater.inflate(R.layout.search_contact_item, p, false);
			ContactHolder contactItemHolder = new ContactHolder();
			contactItemHolder.nameText = (TextView) view
					.findViewById(R.id.search_contact_name);
			contactItemHolder.photoImage = (ImageView) view
					.findViewById(R.id.search_news_photo_image);
			contactItemHolder.telText = (TextView) view
					.findViewById(R.id.search_contact_tel);
			contactItemHolder.telDateArea = view
					.findViewById(R.id.search_contact_tel_date_area);
			contactItemHolder.telDateText = (TextView) view
					.findViewById(R.id.search_contact_tel_date_tv);
			contactItemHolder.underLine = view
					.findViewById(R.id.search_contact_under_line);
			view.setTag(contactItemHolder);
			break;
		case VIEW_TYPE_5:
		case VIEW_TYPE_7:
			view = inflater.inflate(R.layout.sogousms_search_nohistory_item, p,
					false);
			break;
		case VIEW_TYPE_6:
			view = inflater.inflate(R.layout.search_msg_item, p, false);
			MsgHolder msgItemHolder = new MsgHolder();
			msgItemHolder.nameText = (TextView) view
					.findViewById(R.id.search_msg_text_name);
			msgItemHolder.msgText = (TextView) view
					.findViewById(R.id.search_msg_text_msg);
			msgItemHolder.photoImage = (ImageView) view
					.findViewById(R.id.search_msg_photo_image);
			view.setTag(msgItemHolder);
			break;
		case VIEW_TYPE_8:
		case VIEW_TYPE_9:
			view = inflater.inflate(R.layout.main_search_history_item, p, false);
			HistoryHolder histroyItemHolder = new HistoryHolder();
			histroyItemHolder.keyText = (TextView) view
					.findViewById(R.id.search_input_key_tv);
			histroyItemHolder.keyItem = view
					.findViewById(R.id.search_input_key_item);
			histroyItemHolder.clearText = (TextView) view
					.findViewById(R.id.search_hitory_clear);
			view.setTag(histroyItemHolder);
			break;
		case VIEW_TYPE_12:
			break;
		default:
			break;
		}
		if (view != null) {
			return view;
		}
		view = new View(p.getContext());
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * All widths are the screen width minus fixed dimensions, truncated to whole pixels. itemWidth
	 * is passed to bindNode, and bodyWidth and msgTextPaint go to the loading runner.
	 */
	private void setupLayoutMetrics() {
		Resources res = activity.getResources();
		int screenWidth = res.getDisplayMetrics().widthPixels;
		itemWidth = screenWidth
				- (int) res.getDimension(R.dimen.main_item_avatar_margin_left)
				- (int) res.getDimension(R.dimen.main_item_avatar_margin_right)
				- (int) res.getDimension(R.dimen.main_item_date_margin_left)
				- (int) res.getDimension(R.dimen.main_item_date_padding_right)
				- (int) res.getDimension(R.dimen.main_item_avatar_lay_width);
		dateTextPaint = new Paint();
		dateTextPaint.setTextSize(res
				.getDimension(R.dimen.main_item_date_font_size));
		msgTextPaint = new Paint();
		msgTextPaint.setTextSize(res
				.getDimension(R.dimen.main_item_msg_font_size));

		// Integer division gives how many whole items fit in the remaining width; for example, 600
		// px left with 80 px items and 10 px spacing gives 600 / 90 = 6.
		columnCount = (screenWidth
				- (int) res
						.getDimension(R.dimen.main_item_todoitem_flag_width)
				- (int) res
						.getDimension(R.dimen.main_item_todoitem_flag_left)
				- (int) res.getDimension(R.dimen.main_search_width)
				- (int) res.getDimension(R.dimen.main_item_todoitem_more_width) - (int) res
				.getDimension(R.dimen.main_item_todoitem_space))
				/ ((int) res.getDimension(R.dimen.main_item_todoitem_width) + (int) res
						.getDimension(R.dimen.main_item_todoitem_space));
		bodyWidth = screenWidth
				- (int) res.getDimension(R.dimen.main_item_avatar_lay_width)
				- (int) res.getDimension(R.dimen.main_item_avatar_margin_left)
				- (int) res.getDimension(R.dimen.main_item_avatar_margin_right)
				- (int) res.getDimension(R.dimen.main_item_draft_margin_right) - (int) res
				.getDimension(R.dimen.main_item_lastbody_area_margin_right);
	}

	/**
	 * For non-empty text, the list switches to filtered mode at once, but the search itself is
	 * delayed: any queued message 5 is dropped, and 5 ms later the keywords are stored and message
	 * 5 is sent to run 400 ms later. Clearing the text switches to no-result mode and empties both
	 * result lists straight away.
	 */
	@Override
	public void onTextChanged(final String text) {
		if (text != null && !text.equals("")) {
			searchDeleteImage.setVisibility(View.VISIBLE);
			activity.searchView.switchToFilteredMode();
			handler.removeMessages(5);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					highlightKeyword = text;
					keyword = text;
					Message msg = new Message();
					msg.what = 5;
					handler.sendEmptyMessageDelayed(5, 400);
				}
			}, 5);
		} else {
			activity.searchView.switchToNoResultMode();
			keyword = "";
			highlightKeyword = "";
			searchDeleteImage.setVisibility(View.GONE);
			searchResults.clear();
			telNodes.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the adapter. filterContacts reads keyword, which the delayed runnable in
	 * onTextChanged sets before it sends the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				filterContacts();
				loadSearchResults();
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Looks up each hit's contact by number and runs prefixCount on it. A hit with no contact is
	 * removed, and i is stepped back so the element that moved into slot i is checked next; for
	 * example, [A without contact, B] becomes [B], and B is still visited. An exception stops the
	 * loop, and the partly processed vector is returned.
	 */
	private Vector<MessageItem> resolveSmsItems(Vector<MessageItem> items) {
		try {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).telNode = SmsHelper
						.findNodeByNumber(items.get(i).address);
				if (items.get(i).telNode != null) {
					prefixCount(items.get(i).telNode);
				} else {
					items.remove(i);
					i--;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}

	/**
	 * Switches back to contact mode before refreshList so that getCount and getItemViewType read
	 * telNodes when the reload notifies the list. The search view is then made non-focusable until
	 * activateSearch runs again.
	 */
	public void exitSearch() {
		searchActive = false;
		searchDeleteImage.setVisibility(View.GONE);
		activity.topLayout.setVisibility(View.VISIBLE);
		searchResults.clear();
		activity.searchView.switchToContactMode();
		refreshList();
		activity.searchView.setFocusable(false);
		activity.searchView.setFocusableInTouchMode(false);
		activity.searchView.setClickable(false);
		activity.onSearchCleared();

	}

	/**
	 * The clicked view's tag is cast to TelNode. Only a non-group contact with an address opens
	 * the call dialog, and the name is passed only when hasName holds.
	 */
	@Override
	public void onClick(View view) {

		if (!this.selectionMode) {
			KpiManager.removeKpiAsync("");
			TelNode node = (TelNode) view.getTag();
			if (node.isContact()) {
				if (!node.isGroup()) {
					if (node.address != null) {
						if (node.hasName()) {
							showCallDialog(
									(node.name != null ? node.name
											: ""), node.address);
						} else {
							showCallDialog("", node.address);
						}
					}
				}
			} else if (node.isGroup()) {

			}
		}
	}

	private void showCallDialog(String name, String num) {
		final String prefixs[] = { "", "" };
		ConfirmDialog2.show(activity.listView, name, num, prefixs);
	}

	/**
	 * searchResults is cleared and then filled by SmsSearcher, matching on highlightKeyword;
	 * whether the list is in message mode is passed along. resolveSmsItems then keeps only hits
	 * that have a contact node.
	 */
	void loadSearchResults() {
		searchResults.clear();
		SmsSearcher.searchSmsByKeyword(activity, highlightKeyword,
				searchResults, isMessageMode());
		if (searchResults != null && searchResults.size() > 0) {
			searchResults = resolveSmsItems(searchResults);
		}

	}

	/**
	 * Switches to message mode first so that the refresh counts and types rows from searchResults.
	 */
	void refreshSearchMessages() {
		Logger2.info("MainActivityAdapter", "setupSearchMsgView In");
		activity.searchView.switchToMessageMode();
		loadSearchResults();
		notifyDataSetChanged();
		Logger2.info("MainActivityAdapter", "setupSearchMsgView out");
	}

	/**
	 * Returns false for positions outside the flag array; setChecked has no such check and needs a
	 * valid position.
	 */
	boolean isChecked(int position) {
		if ((selectedFlags != null) && position < selectedFlags.length) {
			return selectedFlags[position];
		}
		return false;
	}

	void setChecked(int position, boolean checked) {
		selectedFlags[position] = checked;
	}

	/**
	 * Returns true for an empty array, since no entry is unchecked.
	 */
	boolean isAllChecked() {
		for (boolean b : selectedFlags) {
			if (!b) {
				return false;
			}
		}
		return true;
	}

	void setAllChecked(boolean checked) {
		int count = selectedFlags.length;
		for (int i = 0; i < count; i++) {
			selectedFlags[i] = checked;
		}
	}

	public Set<String> uniqueNumbers = new HashSet<String>();
	ImageView searchDeleteImage;
	/**
	 * searchHistory is the list shown on screen, oldest first. historyBackup is the copy that
	 * saveSearchHistory edits before writing it back.
	 */
	public ArrayList<String> searchHistory = new ArrayList<String>();
	public ArrayList<String> historyBackup = new ArrayList<String>();
	ArrayList<TelNode> matchedNodes = new ArrayList<TelNode>();
	boolean searchActive = false;
	String highlightKeyword = new String();
	final Timer timer = new Timer();
	private boolean adapterReady = false;

	/**
	 * The stored value is comma separated. saveSearchHistory writes it with a trailing comma,
	 * which String.split drops, so "a,b," loads as [a, b].
	 */
	public void loadSearchHistory() {
		String history = new String();
		history = AppInfo.getInstance(context).getSearchHistory();
		searchHistory.clear();
		historyBackup.clear();
		int i = 0;
		if (history != null) {
			String[] sArray = history.split(",");
			for (i = 0; i < sArray.length; i++) {
				searchHistory.add(sArray[i]);
			}
		}
		historyBackup.addAll(searchHistory);
	}

	/**
	 * Looks up the search field and delete button inside activity.searchLayout and stores the
	 * field on the activity. It registers this adapter as the field's text listener.
	 */
	public void initSearchView() {
		activity.searchView = (MainSearchView) activity.searchLayout
				.findViewById(R.id.main_search_msg);
		searchDeleteImage = (ImageView) activity.searchLayout
				.findViewById(R.id.main_search_del_image);
		activity.searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KpiManager.removeKpiAsyncWithContext(v.getContext(), "");
				activateSearch();

			}
		});
		searchDeleteImage.setVisibility(View.GONE);
		// The delete button clears the text and both result lists, starts an unsorted reload and
		// switches to no-result mode. Focus stays in the field so the user can type again at once.
		searchDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KpiManager.removeKpiAsync("");
				if (activity != null && activity.adapter != null) {
					activity.searchView.setText("");
					searchDeleteImage.setVisibility(View.GONE);
					searchResults.clear();
					matchedNodes.clear();
					loadContacts(false, false);
					activity.searchView.switchToNoResultMode();
					activity.searchView.setFocusable(true);
					activity.searchView.setFocusableInTouchMode(true);
					activity.searchView.setClickable(true);
					activity.searchView.requestFocus();
					notifyDataSetChanged();
				}

			}
		});

		activity.searchView.setOnEditTextChInterface(this);
		// If the field already holds text, it is kept focusable so editing can go on.
		if (activity.searchView.getText().length() > 0) {
			activity.searchView.setFocusable(true);
			activity.searchView.setFocusableInTouchMode(true);
			activity.searchView.setClickable(true);
			activity.searchView.requestFocus();
		}
	}

	/**
	 * Deduplicates and caps the history. The current word is removed from the backup, the oldest
	 * entry is dropped once 10 remain, and the word is appended last. With [a..j], saving "k"
	 * gives [b..j, k]. Saving "c" when c is present moves it to the end without dropping anything,
	 * since only 9 entries remain after the removal.
	 */
	public void saveSearchHistory() {
		AppInfo appPrefs = AppInfo.getInstance(activity);
		String history = new String();
		Editable word = activity.searchView.getText();
		for (String s : searchHistory) {
			if (word.toString().equals(s)) {
				historyBackup.remove(s);
			}
		}
		searchHistory.clear();
		searchHistory.addAll(historyBackup);
		if (searchHistory.size() >= 10) {
			searchHistory.remove(searchHistory.get(0));
		}
		searchHistory.add(word.toString());
		historyBackup.clear();
		historyBackup.addAll(searchHistory);
		for (String s : searchHistory) {
			history += s + ",";
		}
		appPrefs.setSearchHistory(history);
	}

	/**
	 * Makes the field editable, shows the keyboard and switches to history mode.
	 */
	private void activateSearch() {
		activity.topLayout.setVisibility(View.VISIBLE);
		activity.searchView.setFocusable(true);
		activity.searchView.setFocusableInTouchMode(true);
		activity.searchView.setClickable(true);
		activity.searchView.requestFocus();
		activity.searchView.setCursorVisible(true);
		activity.searchView.setSelection(0);
		SearchHelper.setKeyboardVisible(true, activity, activity.searchView);
		activity.searchView.switchToHistoryMode();
	}

	/**
	 * The adapter keeps no mode of its own; these methods read and set the mode held by the search
	 * view.
	 */
	boolean isContactMode() {
		return activity.searchView.isContactMode();
	}

	void switchToContactMode() {
		activity.searchView.switchToContactMode();
	}

	boolean isNumberMode() {
		return activity.searchView.isNumberMode();
	}

	void switchToNumberMode() {
		activity.searchView.switchToNumberMode();
	}

	boolean isHistoryMode() {
		return activity.searchView.isHistoryMode();
	}

	void switchToHistoryMode() {
		activity.searchView.switchToHistoryMode();
	}

	boolean isMessageMode() {
		return activity.searchView.isMessageMode();
	}

	void switchToMessageMode() {
		activity.searchView.switchToMessageMode();
	}

	boolean isNoResultMode() {
		return activity.searchView.isNoResultMode();
	}

	void switchToNoResultMode() {
		activity.searchView.switchToNoResultMode();
	}

	boolean isFilteredMode() {
		return activity.searchView.isFilteredMode();
	}

	boolean isSearchBlocked() {
		return false;
	}

	/**
	 * A node with messages and a last body goes to summaryNodes after
	 * MainActivityHelper.initNodeState; every other match goes to filteredNodes.
	 */
	private void classifyNode(ArrayList<TelNode> summaryNodes,
			ArrayList<TelNode> filteredNodes, TelNode node) {
		if (node.msgCount > 0 && node.body != null) {
			MainActivityHelper.initNodeState(node);
			summaryNodes.add(node);
		} else {
			filteredNodes.add(node);
		}
	}

	/**
	 * Returns with no change when keyword is empty. A searchable node is tested by name substring,
	 * then address substring, then matchesName, then matchesNumber. It is classified at most once.
	 * Nodes with messages are listed ahead of the others in matchedNodes.
	 */
	void filterContacts() {
		if (keyword.length() == 0)
			return;

		new IntRef(0);
		ArrayList<TelNode> summaryNodes = new ArrayList<TelNode>();
		ArrayList<TelNode> filteredNodes = new ArrayList<TelNode>(50);
		for (TelNode node : hostActivity.getTelNodes()) {
			if (keyword.length() > 0 && node.isSearchable() == true) {
				if ((node.name != null && node.name
						.contains(keyword))) {
					classifyNode(summaryNodes, filteredNodes, node);
				} else if ((node.address != null && node.address
						.contains(keyword))) {
					classifyNode(summaryNodes, filteredNodes, node);
				} else if (node.matchesName(keyword)) {
					classifyNode(summaryNodes, filteredNodes, node);
				} else if (node.matchesNumber(keyword)) {
					classifyNode(summaryNodes, filteredNodes, node);
				}
			}
			// the filtered view shows only a few contacts, so stop early there
			if (isFilteredMode() && summaryNodes.size() > 3) {
				break;
			}
		}
		matchedNodes.clear();
		if (summaryNodes.size() > 0) {
			matchedNodes.addAll(summaryNodes);
		}
		matchedNodes.addAll(filteredNodes);
	}

	/**
	 * Marks only the first occurrence of keyword. It returns without change when keyword is
	 * missing or empty, or when the match would run past the text. For example, "Ann Lee" with
	 * keyword "Lee" is styled over characters 4 to 7.
	 */
	private void highlightText(TextView v, int id) {
		Spannable span = (Spannable) v.getText();
		TextAppearanceSpan tas = new TextAppearanceSpan(activity, id);
		span.removeSpan(tas);
		int index = v.getText().toString().indexOf(keyword);
		int len = keyword.length();
		int txtlen = v.getText().length();
		if (index < 0 || 1 > len || index + len > txtlen) {
			return;
		}
		span.setSpan(tas, index, index + len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Highlights the name view only when the node's name contains keyword, and the number view
	 * only when its address does.
	 */
	private void highlightNode(TelNode node, TextView name, TextView num) {
		if (0 == keyword.length())
			return;
		if (node.name != null && node.name.contains(keyword)) {
			highlightText(name, R.style.main_search_name_hightlight_style);
		}
		if (node.address != null && node.address.contains(keyword)) {
			highlightText(num, R.style.main_search_tel_hightlight_style);
		}
	}
}
