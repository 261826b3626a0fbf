/*
 * Shows intercepted spam SMS grouped by sender address, newest first, and lets the user open one
 * sender's messages, delete or restore them to the inbox, clear everything, or open the settings
 * screen. refreshList reloads spamList from SmsDatabaseHelper and hands the same list to the
 * adapter; it runs at creation, on every resume, after a delete and after a restore finishes. Row
 * taps and long presses are not handled where they arrive but posted to menuHandler with short
 * delays, and the menuShowing flag set by the long-press popup stops the tap path. Restoring
 * copies messages on a worker thread and reports through progressHandler, which does all dialog
 * updates.
 */
package com.dramelix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;
import com.dramelix.bean.BlacklistEntry;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.Logger2;
import com.dramelix.util.MsgDb;
import com.dramelix.util.SortComparators;
import com.dramelix.util.ViewUtils;
import com.dramelix.widget.CancelConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 垃圾短信功能界面
 *
 **/
public class SpamListActivity extends FragmentActivity {
    /**
     * log tag
     */
    private static final String TAG = "SpamList";

    private boolean resumed = false;

    /**
     * spam数据的list
     */
    private ArrayList<InterceptRecord> spamList;
    /**
     * spam数据的List的adapter
     */
    public SpamListAdapter adapter;

    /**
     * Shown in place of the list when refreshList gets null from the database or after everything
     * is cleared.
     */
    private TextView tipText;
    /**
     * 垃圾短信的ListView
     */
    public ListView listView;
    /**
     * 恢复垃圾短信的进度对话框
     */
    private Dialog progressDialog;
    /**
     * 恢复垃圾短信的进度条
     */
    private ProgressBar progressBar;
    /**
     * 恢复垃圾短信的进度文字
     */
    private TextView progressText;
    /**
     * 恢复垃圾短信的进度总数
     */
    private int progressTotal;
    /**
     * 更新恢复垃圾短信的进度的handler
     */
    private Handler progressHandler;
    /**
     * 菜单点击监听
     */
    private Handler menuHandler = new Handler() {
        // Code 1000 is a row tap and 2000 a row long press; arg1 carries the row position in both.
        @Override
        public void handleMessage(Message msg) {
            Logger2.debug(TAG, "mMenuHandler handleMessage id=" + msg.what);
            switch (msg.what) {
                case 1000:
                    // The tap is dropped while the long-press popup is up; because long presses
                    // post with 50 ms and taps with 100 ms, menuShowing is already set when both
                    // are queued for the same touch.
                    if (!menuShowing) {
                        int position = msg.arg1;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The position indexes spamList, which refreshList sorted and gave to the
                        // adapter, so it matches the order of the rows on screen.
                        String number = spamList.get(position).address;
                        bundle.putString("com.dramelix.ui.spam.data.dddress", number);
                        intent.setClass(SpamListActivity.this, SpamChatListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case 2000: {
                    int position = msg.arg1;
                    showLongPressMenu(position);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Top-right menu, built once in onCreate and reused by every showTopMenu call.
     */
    private PopupWindow menuPopup;
    /**
     * True from showLongPressMenu until a button in that popup or its dimmed background is
     * clicked.
     */
    private boolean menuShowing;

    /**
     * Stamps both the first and the last spam time with the same current time, each time the
     * activity is created.
     */
    private static void markSpamTimes() {
        AppInfo.getInstance().setSpamFirstTime(System.currentTimeMillis());
        AppInfo.getInstance().setSpamLastTime(System.currentTimeMillis());
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; the adapter must exist
        // before refreshList, which calls into it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spam_list);
        adapter = new SpamListAdapter(SpamListActivity.this);
        markSpamTimes();
        listView = (ListView) findViewById(R.id.spam_list_list);
        tipText = (TextView) findViewById(R.id.spam_list_tip_text);
        refreshList();

        findViewById(R.id.spam_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is ignored while the restore progress dialog is showing, so the activity is
                // not finished in the middle of a copy.
                if (progressDialog != null && progressDialog.isShowing())
                    return;

                finish();
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
            }
        });
        findViewById(R.id.spam_list_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopMenu(v);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.error(TAG, "onItemLongClick");
                Message m = new Message();
                m.arg1 = position;
                m.what = 2000;
                menuHandler.sendMessageDelayed(m, 50);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.error(TAG, "onItemClick");
                Message m = new Message();
                m.arg1 = position;
                m.what = 1000;
                menuHandler.sendMessageDelayed(m, 100);
            }
        });

        // A background drawable is needed for the popup to close on outside touches on older
        // platforms; color 0 keeps it transparent.
        View menuView = LayoutInflater.from(this).inflate(R.layout.spma_list_right_menu, null);
        bindMenuItems(menuView);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        menuPopup.setBackgroundDrawable(dw);
        LinearLayout layout = (LinearLayout) menuView.findViewById(R.id.spam_list_top_menu_layout);
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back or menu pressed while the menu has focus closes it; returning false lets
                // the key go on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                    menuPopup.dismiss();
                }
                return false;
            }
        });
        // Needed so the layout can take key focus while in touch mode; without it the key listener
        // above would not see keys.
        layout.setFocusableInTouchMode(true);

        // Created on the main thread, so messages sent by the restore worker in recoverRecord are
        // handled there and may touch views.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // arg1 is the zero-based record index; with 10 records, index 4 shows 40%
                        // and the last index 9 shows 90% before code 1 closes the dialog.
                        int progress = msg.arg1 * 100 / progressTotal;
                        progressText.setText(String.valueOf(progress) + "%");
                        progressBar.setProgress(msg.arg1);
                        break;
                    case 1:
                        // Code 1 carries the restored address in obj; the dialog closes, the user
                        // is offered a choice for that number, and the list reloads without it.
                        progressDialog.dismiss();
                        showBlockDialog((String) msg.obj);
                        refreshList();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onResume() {
        resumed = true;
        // Nodes are reloaded before the list, and the list is refreshed on every resume, not only
        // on creation.
        SmsHelper.reloadNodes();
        refreshList();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Wires the clear-all and settings rows of the top menu; each path closes the menu itself.
     */
    private void bindMenuItems(View menuView) {
        RelativeLayout clearLayout = (RelativeLayout) menuView.findViewById(R.id.spam_list_item_clear);
        RelativeLayout setLayout = (RelativeLayout) menuView.findViewById(R.id.spam_list_item_set);
        clearText = (TextView) menuView.findViewById(R.id.spam_list_item_clear_text);
        clearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing to clear only a toast is shown and no dialog opens.
                if (spamList == null || spamList.size() == 0) {
                    Toast.makeText(SpamListActivity.this, "您没有骚扰短信", Toast.LENGTH_SHORT).show();
                    menuPopup.dismiss();
                } else {
                    final CancelConfirmDialog dialog = new CancelConfirmDialog();
                    dialog.showWithMessage(getSupportFragmentManager(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cancel_confrim_dialog_confirm:
                                    // On confirm all spam is removed and spamList reread; the list
                                    // is hidden and the tip shown directly rather than through
                                    // refreshList.
                                    SmsDatabaseHelper.getDefaultInstance().clearSpam();
                                    spamList = SmsDatabaseHelper.getDefaultInstance().getSpamMessagesGroupedByAddress();
                                    listView.setVisibility(View.GONE);
                                    tipText.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    break;
                                case R.id.cancel_confrim_dialog_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }, "是否删除所有垃圾短信？");
                    // The menu is closed as soon as the confirm dialog is up, before the user
                    // answers it.
                    menuPopup.dismiss();
                }
            }
        });
        setLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SpamListActivity.this, SpamSetting.class);
                startActivity(intent);
                menuPopup.dismiss();
            }
        });
    }

    private TextView clearText;

    /**
     * Places the menu at the window's top-right, just below the title bar: y is the bar's screen
     * top plus its height minus the offset. With the bar at (0, 50), height 96 and offset 10, x is
     * -20 and y is 136.
     */
    private void showTopMenu(View target) {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.spam_list_titlebar);
        int[] location = new int[2];
        titleBar.getLocationOnScreen(location);
        int yOffset = getResources().getDimensionPixelSize(R.dimen.titled_popup_menu_top_offset);
        menuPopup.showAtLocation(titleBar, Gravity.TOP | Gravity.RIGHT, -location[0] / 2 - 20, location[1] + titleBar.getHeight() - yOffset);
    }

    private PopupWindow longMenuPopup;

    /**
     * Builds a new full-screen popup on each long press, dimmed and holding a delete/restore menu;
     * position refers to adapter.items as it was when the menu opened.
     */
    private void showLongPressMenu(final int position) {
        menuShowing = true;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        longMenuPopup = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.spam_list_long_menu, null);
        View menuLayout = popupView.findViewById(R.id.spam_list_long_menu_main);
        // The menu box takes 67% of the screen width; 1080 px gives 723 px after truncation.
        menuLayout.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.67f);
        Button delBtn = (Button) popupView.findViewById(R.id.spam_list_long_menu_delete);
        delBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteRecord(position);
                // The list is reloaded right away after a delete; a restore reloads later, when
                // the worker sends code 1.
                refreshList();
                menuShowing = false;
                longMenuPopup.dismiss();
            }
        });
        Button recoverBtn = (Button) popupView.findViewById(R.id.spam_list_long_menu_recover);
        recoverBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                recoverRecord(position);
                menuShowing = false;
                longMenuPopup.dismiss();
            }
        });
        // The popup covers the screen below the status bar: its height is screen height minus the
        // bar and it is drawn at y equal to the bar height.
        int y = ViewUtils.getStatusBarHeight(this);
        longMenuPopup.setContentView(popupView);
        longMenuPopup.setWidth(displayMetrics.widthPixels);
        longMenuPopup.setHeight(displayMetrics.heightPixels - y);
        longMenuPopup.setFocusable(true);
        longMenuPopup.setTouchable(true);
        longMenuPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
        // Alpha 255 / 5 = 51, about 20% black over the content.
        dw.setAlpha(255 / 5);
        longMenuPopup.setBackgroundDrawable(dw);
        longMenuPopup.setAnimationStyle(R.style.chatlist_popmenu_animation);

        longMenuPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, y);
        // Clicks on the dimmed area outside the buttons close the popup and clear menuShowing.
        popupView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuShowing = false;
                longMenuPopup.dismiss();
            }
        });
    }

    /**
     * Only null from the database shows the tip; an empty but non-null list still takes the list
     * branch. The adapter is set again on every call.
     */
    public void refreshList() {
        spamList = SmsDatabaseHelper.getDefaultInstance().getSpamMessagesGroupedByAddress();
        if (spamList != null) {
            Collections.sort(spamList, new SortComparators.ThreadDateDescComparator());
            adapter.setItems(spamList);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void deleteRecord(int position) {
        // adapter.items is the list refreshList gave it, so position matches the row; every spam
        // message from that address is deleted, not just the one shown.
        InterceptRecord record = adapter.items.get(position);
        SmsDatabaseHelper.getDefaultInstance().deleteSpamByAddress(record.address);
    }

    private void recoverRecord(int position) {
        final InterceptRecord record = adapter.items.get(position);
        // All spam messages of the row's address are loaded; if the helper returns null nothing
        // happens and no dialog opens.
        final ArrayList<InterceptRecord> list = SmsDatabaseHelper.getDefaultInstance().getSpamMessages(record.address);
        if (list != null) {
            // The bar's max is the record count so setProgress(index) lines up with the worker's
            // loop.
            progressTotal = list.size();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.spam_progress_dlg, null);
            progressDialog = new Dialog(SpamListActivity.this, R.style.collection_remark_add_bg);
            // 设置它的ContentView
            progressDialog.setContentView(layout);
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressBar = (ProgressBar) layout.findViewById(R.id.spam_progress_dlg_progressbar);
            progressText = (TextView) layout.findViewById(R.id.spam_progress_dlg_tv);

            progressBar.setMax(progressTotal);
            progressBar.setProgress(0);
            progressText.setText("0%");
            LinearLayout layoutLy = (LinearLayout) layout.findViewById(R.id.spam_progress_dlg_layout);
            layoutLy.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Every key, Back included, is consumed, so the dialog can't be closed by
                    // keys; with outside touches off too, only code 1 from the worker closes it.
                    return true;
                }
            });
            layoutLy.setFocusable(true);
            layoutLy.setFocusableInTouchMode(true);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread: writes each record back to the inbox and posts
                    // messages. All view updates happen in progressHandler, which runs on the thread
                    // that created it in onCreate.
                    for (int i = 0; i < list.size(); i++) {
                        InterceptRecord record = list.get(i);
                        MsgDb.saveSms(0, record.address, record.body, record.date,
                                TextBasedSmsColumns.MESSAGE_TYPE_INBOX, record.read, record.simId);
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = i;
                        progressHandler.sendMessage(message);
                    }
                    // The spam copies of the address are removed only after every record has been
                    // written to the inbox.
                    SmsDatabaseHelper.getDefaultInstance().deleteSpamByAddress(record.address);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = record.address;
                    progressHandler.sendMessage(message);
                }
            };
            // The thread starts before show(), but its messages run on the main thread only after
            // this method returns, so the dialog is showing when the first update lands.
            new Thread(runnable).start();
            progressDialog.show();
        }
    }

    /**
     * Asks what to do about the address just restored. The view with id delete_remark_cancel
     * records the number via addSpamFilter as a type 1 entry stamped with the current time;
     * delete_remark_confirm only closes the dialog.
     */
    private void showBlockDialog(final String number) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.delete_pop, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        View delLayout = layout.findViewById(R.id.popmenu_maincontent);
        // Dialog content takes 72% of the screen width.
        delLayout.getLayoutParams().width = (int) (outMetrics.widthPixels * 0.72f);
        final Dialog dialog = new Dialog(SpamListActivity.this, R.style.collection_remark_add_bg);
        // 设置它的ContentView
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        TextView backupTitle = (TextView) layout.findViewById(R.id.delete_remark_title);
        backupTitle.setText("以后不再拦截此号码的短信？");
        TextView cancel = (TextView) layout.findViewById(R.id.delete_remark_cancel);
        TextView confirm = (TextView) layout.findViewById(R.id.delete_remark_confirm);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BlacklistEntry entry = new BlacklistEntry();
                entry.type = 1;
                entry.number = number;
                entry.time = System.currentTimeMillis();
                SmsDatabaseHelper.getDefaultInstance().addSpamFilter(entry);
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
            v = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                } else {
                    showTopMenu(null);
                }
            }
            v = super.onKeyDown(keyCode, event);
        }

        return v;
    }
}
