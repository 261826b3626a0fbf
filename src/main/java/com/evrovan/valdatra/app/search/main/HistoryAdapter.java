/*
 * Keeps a list of recent search words, newest first and capped at ten, and shows them in a list
 * followed by one extra row that holds a clear button. The list is read from a file in app storage
 * when the adapter is built. addHistory rewrites that file after each change, and clearHistory
 * deletes it. Taps on the clear button are detected by a shared touch listener that recolours the
 * button while it is pressed and runs the Runnable given to setOnClearListener only for a short,
 * nearly still tap.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    /**
     * The file is opened by path only, so every instance of this adapter reads and writes the same
     * stored history.
     */
    private static final String historyFile = FilePaths.joinPath(
            ServiceLocator.getInstance().getStoragePath(), "search_history");
    /**
     * Index 0 holds the most recent word. The constructor replaces the null with a list that may
     * be empty, so the other methods can assume it is set.
     */
    private ArrayList<String> history = null;
    private Runnable itemClickListener;

    public HistoryAdapter(Context context) {
        history = loadHistory();
    }
    
    /**
     * The Runnable is run only from the clear button's touch handling, not from taps on history
     * rows. Callers decide what clearing means, for example by calling clearHistory.
     */
    public void setOnClearListener(Runnable itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    public int getCount() {
        // One more row than there are entries, for the clear button. For example, 3 entries give 4
        // rows and position 3 is the clear row. An empty history gives 0 rows, so no lone clear
        // button appears.
        return history.size() == 0 ? 0 : history.size() + 1;
    }

    /**
     * Returns null for the clear row's position, which equals the list size, so getItem gives null
     * for that row.
     */
    public String getHistoryAt(int position) {
        if (history == null || position >= history.size()) {
            return null;
        }
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.search_history_layout, parent, false);
        }
        TextView clearBtn = ((TextView)view.findViewById(R.id.clear_history));
        clearBtn.setOnTouchListener(touchListener);
        TextView historyView = ((TextView) view.findViewById(R.id.hint));
        LinearLayout itemLayout = ((LinearLayout) view.findViewById(R.id.history_item));
        // The same layout serves both row kinds, so each branch sets the visibility of all three
        // views. A recycled view may arrive configured for the other kind.
        if (position == history.size()) {
            clearBtn.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            itemLayout.setVisibility(View.GONE);
        } else {
            String text = getHistoryAt(position);
            clearBtn.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.VISIBLE);
            // An empty or null entry leaves whatever text the recycled view already showed.
            if (!TextUtils.isEmpty(text)) {
                historyView.setText(text);
            }
        }

        return view;
    }
    
    /**
     * One listener instance is shared by every clear button, so the down position and time belong
     * to the latest gesture on any of them.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        long downTime;
        float downX, downY;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            TextView tv = (TextView)v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    // These values are later compared with the up or move event to decide whether
                    // the gesture counts as a tap.
                    downTime = System.currentTimeMillis();
                    tv.setTextColor(Color.parseColor("#2d7800"));
                    tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tv.setTextColor(Color.parseColor("#828282"));
                    tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    // A tap needs squared movement under 250 (about 15.8 pixels from the down
                    // point) and under 1000 ms. For example, moving 10 px across and 10 px down
                    // gives 200, which passes. CANCEL takes the same path, so a cancelled gesture
                    // that meets both limits also runs the listener.
                    if(Math.pow((x-downX), 2) + Math.pow((y - downY), 2) < 250
                            && (System.currentTimeMillis() - downTime < 1000)){
                        if(itemClickListener != null){
                            itemClickListener.run();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE :
                    // Dragging beyond the tap radius restores the normal colours early. The up
                    // event still checks distance on its own.
                    if(Math.pow((x-downX), 2) + Math.pow((y - downY), 2) > 250){
                        tv.setTextColor(Color.parseColor("#828282"));
                        tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                    break;
            }
            // Returning true for every action keeps the button receiving the rest of the gesture
            // after ACTION_DOWN.
            return true;
        }
    };

    @Override
    public Object getItem(int position) {
        return getHistoryAt(position);
    }

    /**
     * For example, with ten entries a to j, adding "c" first removes the old "c", leaving nine, so
     * nothing is dropped and "c" moves to the front. Adding a new "k" to ten entries drops "j" at
     * index 9 before inserting.
     */
    public void addHistory(String word) {
        // Removal uses equals, so a repeated word is never stored twice.
        removeEntry(word);
        if (history.size() == 10) {
            history.remove(9);
        }

        history.add(0, word);
        saveHistory();
        notifyDataSetChanged();
    }

    private void removeEntry(String word) {
        history.remove(word);
    }
    
    public boolean hasHistory(){
        return history.size() == 0 ? false : true;
    }
    
    /**
     * Clears memory and file only. It does not call notifyDataSetChanged, so the caller refreshes
     * the list.
     */
    public void clearHistory(){
        history.clear();
        deleteHistoryFile();
    }

    /**
     * Each entry is followed by CRLF, so the file ends with one. loadHistory drops the empty piece
     * this leaves.
     */
    private void saveHistory() {
        String delimiter = "\r\n";
        StringBuilder content = new StringBuilder();
        for (String entry : history) {
            content.append(entry);
            content.append(delimiter);
        }
        FileUtils.writeText(historyFile, content.toString());
    }

    /**
     * A missing or empty file yields an empty list rather than null.
     */
    private ArrayList<String> loadHistory() {
        ArrayList<String> result = new ArrayList<String>();
        if (FileUtils.isFile(historyFile)) {
            String content = FileUtils.readString(historyFile);
            if (!TextUtils.isEmpty(content)) {
                String[] entries = content.split("\r\n");
                for (String e : entries) {
                    // Blank pieces, such as those from consecutive delimiters, are skipped.
                    if (!TextUtils.isEmpty(e)) {
                        result.add(e);
                    }
                }
            }
        }
        return result;
    }
    
    private void deleteHistoryFile(){
        if (FileUtils.isFile(historyFile)) {
            FileUtils.deleteFile(historyFile);
        }
    }
}
