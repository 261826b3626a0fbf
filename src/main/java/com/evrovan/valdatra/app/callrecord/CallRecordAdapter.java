/*
 * Binds a list of CallRecord2 entries to call_record_detail_item rows, one row per record in list
 * order. Each bind normalizes the record type and picks an icon and duration text for that type.
 * It then shows or hides the free-call icon, shows the SIM name on dual-SIM devices, and sets the
 * formatted call time.
 */
package com.evrovan.valdatra.app.callrecord;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;

import java.util.ArrayList;

/**
 * 通话记录适配器。
 */
public class CallRecordAdapter extends BaseAdapter {
	private ArrayList<CallRecord2> records = new ArrayList<CallRecord2>();
	private Context context;

	/** 是否显示SIM卡号 */
	private boolean showSimId = false;

	public CallRecordAdapter(Context context) {
		this.context = context;
		// Read once, so the SIM label visibility is fixed for the adapter's lifetime.
		showSimId = DualSimManager.getInstance().hasDualSim();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	/**
	 * Replaces the backing list by reference without notifying observers, so the list view
	 * refreshes only after notifyDataSetChanged is called.
	 */
	public void setRecords(ArrayList<CallRecord2> records) {
		this.records = records;
	}

	public CallRecord2 getRecord(int index) {
		return records.get(index);
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids do not stay stable across setRecords.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _convertView = convertView;
		if (_convertView == null) {
			_convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.call_record_detail_item, parent, false);
		}
		CallRecord2 record = getRecord(position);

		// Changes the record in place, so its type stays changed after the row is drawn.
		normalizeType(record);

		int type = record.type;

		String duration;
		int imgres;
		// 1: 呼入, 2: 呼出, 3: 未接, 5: 拒接
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			duration = CallRecordFormatter.getInstance().formatDuration(record.duration);
			imgres = R.drawable.call_record_detail_call_in;
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			// An outgoing call with zero duration gets the missed-outgoing icon.
			imgres =  record.duration > 0 ?  R.drawable.call_record_detail_call_out
					: R.drawable.call_record_detail_call_out_miss;
			duration = CallRecordFormatter.getInstance().formatDuration(record.duration);
			break;
		case CallLog.Calls.MISSED_TYPE:
			// Tagged numbers show the not-connected text; other numbers show ring time.
			duration = formatDuration(record.duration, record.hasTag)
					.toString();
			imgres = R.drawable.call_record_call_in_miss;
			break;

		case CallLog.Calls.REJECTED_TYPE:
			imgres = R.drawable.call_record_call_in_miss;
			duration = "拒接";
			break;

		default:
			duration = formatDuration(record.duration,
					true).toString();
			imgres = R.drawable.call_record_call_in_miss;
			break;
		}
		
		if (record.isFreeCall) {
			_convertView.findViewById(R.id.freecall_callbyfree_icon).setVisibility(View.VISIBLE);
		} else {
			_convertView.findViewById(R.id.freecall_callbyfree_icon).setVisibility(View.GONE);
		}

		final TextView call_record_detail_simid = (TextView) _convertView
				.findViewById(R.id.call_record_detail_simid);

		if (showSimId) {
			call_record_detail_simid.setVisibility(View.VISIBLE);
			// Any record that isSlotTwo does not recognize is labelled with the first SIM's name.
			if (!DualSimManager.getInstance().isSlotTwo(
					record.simId)) {
				call_record_detail_simid.setText(DualSimManager.getInstance().getSimOneName());
			} else {
				call_record_detail_simid.setText(DualSimManager.getInstance().getSimTwoName());
			}
		} else {
			call_record_detail_simid.setVisibility(View.GONE);
		}
		_convertView.findViewById(R.id.call_record_detail_indict)
				.setBackgroundResource(imgres);

		final TextView call_record_detail_during = (TextView) _convertView
				.findViewById(R.id.call_record_detail_during);
		call_record_detail_during.setText(duration);

		final TextView call_record_detail_time = (TextView) _convertView
				.findViewById(R.id.call_record_detail_time);
		call_record_detail_time.setText(CallRecordFormatter.getInstance().formatDate(record.time));
		return _convertView;
	}

	/**
	 * Leaves only incoming, outgoing, missed or rejected: zero-duration incoming calls and any
	 * other type become rejected, matching what CallLogLoadTask applies when reading.
	 */
	private void normalizeType(CallRecord2 record) {
		if (record.type == CallLog.Calls.INCOMING_TYPE && record.duration == 0) {
			record.type = CallLog.Calls.REJECTED_TYPE;
		}
		else if (record.type == CallLog.Calls.INCOMING_TYPE || record.type == CallLog.Calls.OUTGOING_TYPE
				|| record.type == CallLog.Calls.MISSED_TYPE){
			// DO NOTHING
		} else {
			record.type = CallLog.Calls.REJECTED_TYPE;
		}
	}

	
	
	/**
	 * 将通话时长加工成“响n秒”、“响一声”，同时附带着色。
	 * 
	 * @param duration 通话时长
	 * @param isMiss 为真时显示“未接通”
	 * @return 加工后的文本
	 */
	private CharSequence formatDuration(long duration, boolean isMiss) {

		CharSequence result = "";

		// Durations below 1 are raised to 1; more than 5 gives plain ring-seconds text, and 1 to 5
		// gives the highlighted one-ring text. Example: 8 gives 响铃8秒, and 0 becomes 1 and gives
		// the highlighted 响一声.
		if (isMiss || duration < 0) {
			result = "未接通";
		} else {
			duration = Math.max(1, duration);
			if (duration > 5) {
				result = "响铃" + duration + "秒";
			} else {
				int color = context.getResources().getColor(
						R.color.slg_call_log_miss_highlight);
				result = CallRecordFormatter.getInstance().styleText("响一声", color,
								null);
			}
		}

		return result;
	}

}
