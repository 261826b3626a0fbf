/*
 * Shows one train ticket taken from PendingTickets.selectedItem, and finishes at once when there
 * is none. bindViews fills in the order number, departure station, train number, dates, passengers
 * and seats, then colours everything in a gray or blue palette depending on the ticket's state and
 * expiry time. Tapping the station opens a map, or falls back to a web search; tapping the train
 * number opens a query page in a browser. Forward passes the SMS body to CreatMsgActivity, and
 * share renders the ticket surface into a bitmap and hands it to AppUtil for sharing.
 */
package com.dramelix.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.report.KpiManager;
import com.dramelix.ui.CreatMsgActivity;
import com.dramelix.util.AdMarker;
import com.dramelix.util.AppUtil;

public class SingleTrainTicketActivity extends Activity implements View.OnClickListener {

    private LinearLayout ticketSurface;
    /**
     * Read once from the static PendingTickets.selectedItem; the click handlers and listeners use
     * this reference.
     */
    private TrainTicketAdapter.TicketItem ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticket = PendingTickets.selectedItem;
        if (ticket == null) {
            // Finishes without setting a layout, so no views are bound and the rest of onCreate is
            // skipped.
            this.finish();
        }
        else {
            setContentView(R.layout.activity_single_train_ticket);
            
            findViewById(R.id.s_train_ticket_back).setOnClickListener(this);

            this.bindViews();
            
            findViewById(R.id.s_train_ticket_forward_iv).setOnClickListener(this);
            findViewById(R.id.s_train_ticket_forward_tv).setOnClickListener(this);
            findViewById(R.id.s_train_ticket_share_iv).setOnClickListener(this);
            findViewById(R.id.s_train_ticket_share_tv).setOnClickListener(this);
        }
    }
    
    public static void openMap(Context ctx, String place) {
    	KpiManager.removeKpiAsync("AB2");
    	// The place name plus "站" is concatenated into the geo query without encoding. The 0,0
    	// coordinates let the map app search by name.
    	Uri uri = Uri.parse("geo:0,0?q=" + place + "站");
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Starts the activity only if one resolves the intent, which avoids
		// ActivityNotFoundException. If neither the map intent nor the search intent resolves,
		// nothing happens.
		if (ctx.getPackageManager().queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			ctx.startActivity(mapIntent);
		}
		else {
		    // 无地图应用，直接搜索
		    String base = ctx.getString(R.string.sogou_keyword_search);
		    base += place + "站";
		    Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse(base));
		    // Sets the browser's application-id extra to this package, so browsers that honour it
		    // reuse one window for this app.
		    search.putExtra("com.android.browser.application_id", ctx.getPackageName());
		    if (ctx.getPackageManager().queryIntentActivities(search, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
		        ctx.startActivity(search);
		    }
		}
    }

    private void bindViews() {
        ticketSurface = (LinearLayout) findViewById(R.id.railway_ticket_surface);
        TextView orderNumberTv = (TextView) findViewById(R.id.railway_ticket_order_num);
        TextView departIndTv = (TextView) findViewById(R.id.railway_ticket_depart_indicator);
        TextView departTv = (TextView) findViewById(R.id.railway_ticket_depart);
        ImageView pinIv = (ImageView) findViewById(R.id.train_ticket_pin);
        View departLine = findViewById(R.id.train_ticket_depart_place_line);
        TextView trainNumberIndTv = (TextView) findViewById(R.id.railway_train_num_indicator);
        TextView trainNumberTv = (TextView) findViewById(R.id.railway_train_num);
        View trainLine = findViewById(R.id.train_ticket_train_num_line);
        TextView timeIndTv = (TextView) findViewById(R.id.railway_ticket_depart_time_indicator);
        TextView time01Tv = (TextView) findViewById(R.id.railway_ticket_depart_time01);
        TextView time02Tv = (TextView) findViewById(R.id.railway_ticket_depart_time02);
        TextView nameIndTv = (TextView) findViewById(R.id.train_ticket_passenger_indicator);
        LinearLayout nameListLayout = (LinearLayout) findViewById(R.id.train_ticket_passenger_layout);
        TextView seatIndTv = (TextView) findViewById(R.id.train_ticket_seat_indicator);
        LinearLayout seatListLayout = (LinearLayout) findViewById(R.id.train_ticket_seat_layout);
        View separator = findViewById(R.id.train_ticket_separator);
        TextView smsTv = (TextView) findViewById(R.id.railway_ticket_sms_text);
        
        // The checks take precedence in order: isExpired chooses the returned background over
        // rescheduled, which wins over active, and otherwise the normal background is used.
        boolean isReturned = ticket.isExpired();
        boolean isRescheduled = ticket.allRescheduled();
        boolean isLeft = ticket.isActive();
        if (isReturned) {
            ticketSurface.setBackgroundResource(R.drawable.train_ticket_bg_sel_returned);
        }
        else if (isRescheduled){
            ticketSurface.setBackgroundResource(R.drawable.train_ticket_bg_sel_rescheduled);
        }
        else if (isLeft){
            ticketSurface.setBackgroundResource(R.drawable.train_ticket_bg_sel_left);
        }
        else {
            ticketSurface.setBackgroundResource(R.drawable.train_ticket_bg_sel_normal);
        }
        orderNumberTv.setText("订单号" + ticket.title);
        departTv.setText(ticket.departPlace);
        trainNumberTv.setText(ticket.trainNumber);
        // Returns null when there is no festival; otherwise index 0 and index 1 are both read
        // below.
        String[] lunar = AdMarker.getLunarFestival(ticket.expireAt);
        long now = System.currentTimeMillis();
        // On the expiry day the first line shows lunarDate and the second shows date, followed by
        // "/" and lunar[1] when there is a festival. On other days the first line shows lunar[0]
        // or the date, and the second shows lunarDate, prefixed by the date and "/" when there is
        // a festival.
        if (AdMarker.isSameDay(now, ticket.expireAt)) {
            time01Tv.setText(ticket.lunarDate);
            time02Tv.setText((lunar == null) ? ticket.date : ticket.date + "/" + lunar[1]);
        }
        else {
            time01Tv.setText((lunar == null) ? ticket.date : lunar[0]);
            time02Tv.setText(((lunar == null) ? "" : (ticket.date + "/")) + ticket.lunarDate);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        if (ticket.passengers != null) {
            int count = ticket.passengers.length;
            for (int i = 0; i < count; i++) {
                // Existing child views are reused and a new one is inflated only when i reaches
                // the child count. Example: 2 children and 3 passengers inflate one view. Each
                // child is cast to TextView, so the item layout's root must be one.
                if (i + 1 > nameListLayout.getChildCount()) {
                    View view = inflater.inflate(R.layout.item_train_ticket_passenger, null);
                    nameListLayout.addView(view);
                }
                TextView tv = (TextView) nameListLayout.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
                tv.setText(ticket.passengers[i]);
                // Rows are grayed when the ticket is returned or rescheduled, or when expireAt is
                // already past.
                if (isReturned || isRescheduled || ticket.expireAt < now)
                    tv.setTextColor(0xff636363);
                else
                    tv.setTextColor(Color.BLACK);
            }
            // Children beyond the current count, left over from earlier bindings, are hidden
            // rather than removed.
            for (int i = nameListLayout.getChildCount() - 1; i >= count; i--) {
                nameListLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        if (ticket.seatTypes != null) {
            int count = ticket.seatTypes.length;
            for (int i = 0; i < count; i++) {
                // Same reuse scheme as the passenger rows.
                if (i + 1 > seatListLayout.getChildCount()) {
                    View view = inflater.inflate(R.layout.item_train_ticket_seat, null);
                    seatListLayout.addView(view);
                }
                TextView tv = (TextView) seatListLayout.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
                // states must be at least as long as seatTypes. Any other state leaves the text
                // the reused view already had.
                if (ticket.states[i] == AdMarker.AdRecogState.Normal) {
                    tv.setText(ticket.seatTypes[i]);
                }
                else if (ticket.states[i] == AdMarker.AdRecogState.Returned) {
                    tv.setText("已退票");
                }
                else if (ticket.states[i] == AdMarker.AdRecogState.Rescheduled) {
                    tv.setText("已改签");
                }
                if (isReturned || isRescheduled || ticket.expireAt < now)
                    tv.setTextColor(0xff636363);
                else
                    tv.setTextColor(Color.BLACK);
            }
            // Hides leftover seat rows beyond seatTypes.length.
            for (int i = seatListLayout.getChildCount() - 1; i >= count; i--) {
                seatListLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        smsTv.setText(ticket.body);
        
        // Uses the same dimming condition as the rows, so the whole card switches between the gray
        // palette and the blue palette.
        if (isReturned || isRescheduled || ticket.expireAt < now) {
            int gray = 0xff636363;
            
            orderNumberTv.setTextColor(gray);
            
            departIndTv.setTextColor(gray);
            departTv.setTextColor(gray);
            pinIv.setImageResource(R.drawable.pin_gray);
            departLine.setBackgroundColor(gray);
            
            trainNumberIndTv.setTextColor(gray);
            trainNumberTv.setTextColor(gray);
            trainLine.setBackgroundColor(gray);
            
            timeIndTv.setTextColor(gray);
            time01Tv.setTextColor(gray);
            time02Tv.setTextColor(gray);
            
            nameIndTv.setTextColor(gray);
            
            seatIndTv.setTextColor(gray);
            
            // The separator uses a lighter gray than the text.
            separator.setBackgroundColor(0xffb7b7b7);
            
            smsTv.setTextColor(gray);
        }
        else {
            int blue = 0xff476287;
            
            orderNumberTv.setTextColor(Color.BLACK);
            
            departIndTv.setTextColor(blue);
            departTv.setTextColor(0xff006eff);
            pinIv.setImageResource(R.drawable.pin_red);
            departLine.setBackgroundColor(0xff006eff);
            
            trainNumberIndTv.setTextColor(blue);
            trainNumberTv.setTextColor(0xff006eff);
            trainLine.setBackgroundColor(0xff006eff);
            
            timeIndTv.setTextColor(blue);
            time01Tv.setTextColor(0xff000000);
            time02Tv.setTextColor(0xff000000);
            
            nameIndTv.setTextColor(blue);
            
            seatIndTv.setTextColor(blue);
            
            separator.setBackgroundColor(0xffafc8e9);
            
            smsTv.setTextColor(0xff476287);
        }

        // 长按铁路车站、车次名称无效
        View.OnLongClickListener nullLongCLickListener = new View.OnLongClickListener() {
            // Returning true consumes the long press, so no default long-press handling runs.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        };
        // 点击车站时直接打开地图
        departTv.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The station name is read from the ticket at tap time.
        		openMap(v.getContext(), ticket.departPlace);
        	}
        });
        // 点击车次名称直接跳转到车次查询页面
        trainNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrainNumQuery(v.getContext(), ticket.trainNumber);
            }
        });
        
        // The same consuming listener is applied to both tappable fields.
        departTv.setOnLongClickListener(nullLongCLickListener);
        trainNumberTv.setOnLongClickListener(nullLongCLickListener);
    }
    
    public static void openTrainNumQuery(Context ctx, String trainNum) {
    	KpiManager.removeKpiAsync("AB3");
    	// 实现跳转到车次查询页面
        String web = ctx.getString(R.string.tieyou_train_num_query);
        // The resource template is expected to hold a format specifier for the train number. If it
        // has none, String.format ignores the extra argument and the number is dropped.
        web = String.format(web, trainNum);
        Intent tieyou = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        tieyou.putExtra("com.android.browser.application_id", ctx.getPackageName());
        // If no activity can handle the URL, the tap has no effect.
        if (ctx.getPackageManager().queryIntentActivities(tieyou, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            ctx.startActivity(tieyou);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s_train_ticket_back: {
                finish();
                break;
            }
            case R.id.s_train_ticket_forward_iv:
            case R.id.s_train_ticket_forward_tv:
                // The guard repeats the null check from onCreate before forwarding the SMS body.
                if (ticket != null) {
                    KpiManager.removeKpiAsync("ACF");
                    CreatMsgActivity.launch(this, ticket.body);
                }
                break;
            case R.id.s_train_ticket_share_iv:
            case R.id.s_train_ticket_share_tv:
            {
            	KpiManager.removeKpiAsync("ACG");
                // The bitmap matches the surface's current size, and RGB_565 drops alpha. The
                // surface must already be laid out with a nonzero size, or createBitmap throws
                // IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(ticketSurface.getWidth(), ticketSurface.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // draw renders the surface and all its children into the bitmap, as they appear on
                // screen.
                ticketSurface.draw(canvas);
                AppUtil.shareBitmapToWeChat(v.getContext(), bitmap);
            }
            break;
        }
    }
}
