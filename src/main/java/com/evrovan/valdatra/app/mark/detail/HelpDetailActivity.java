/*
 * Shows a paged list of help entries from HelpRepository. onCreate chooses an empty layout when
 * MarkManager reports zero helps; otherwise it shows a loading state and calls loadData. Offline,
 * loadData shows the empty tip with a refresh button; online, it runs LoadCallback on
 * TaskExecutor. LoadCallback and RefreshCallback call load on the worker, read the repository's
 * list and hasMore flag there, then apply them to the adapter on the UI thread. Tapping a row that
 * has no help item asks for the next page or shows a tip.
 */
package com.evrovan.valdatra.app.mark.detail;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.mark.phonelist.MarkItem;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class HelpDetailActivity extends BaseSlideMenuActivity implements View.OnClickListener,
                                                                         AdapterView.OnItemClickListener {

    private List helpList;
    HelpListAdapter adapter;
    private ListView listView;
    private TextView countView;
    private ViewGroup emptyTipView;
    private String[] tips = null;
    private Random random;
    LoadingEmptyTipView loadingView;

    /**
     * isAutoLoad is true only for the call from onCreate; its only effect is whether a failed load
     * shows a toast.
     */
    private void loadData( boolean isAutoLoad ) {
        if( !isConnected() ) {
            ToastManager.getInstance().show( "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25" );
            // The view change is queued on the list view's message queue, so when called from
            // onCreate it runs after onCreate returns.
            listView.post( new EmptyRetryRunnable( this ) );
        } else {
            TaskExecutor.getInstance().execute( new LoadCallback( this, isAutoLoad ) );
        }
    }

    private static boolean isConnected() {
        return ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus()
                .isConnected();
    }

    @Override
    public void onClick( View v ) {
        final int id = v.getId();
        switch( id ) {
            case R.id.ln_refresh:
                loadData( false );
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The count comes from MarkManager, not from the repository list, and is shown as text
        // before any page is read.
        final int helpNum = MarkManager.getInstance().getHelpCount();
        if( helpNum == 0 ) {
            setSlideContentView(R.layout.help_detail_empty_layout);

        } else {
            setSlideContentView(R.layout.help_detail_layout);
            loadingView = (LoadingEmptyTipView) findViewById( R.id.help_detail_loading );
            countView = (TextView) findViewById( R.id.tv_help_num );
            countView.setText( helpNum + "" );
            listView = (ListView) findViewById( R.id.lv_help_detail );
            listView.setDivider( null );
            loadingView.setVgContentView( listView );
            emptyTipView = (ViewGroup) findViewById( R.id.ln_empty_tip );
            loadingView.setEmptyVg( emptyTipView );
            loadingView.showLoading( "\u6b63\u5728\u5237\u65b0..." );
            adapter = new HelpListAdapter( helpList );
            listView.setAdapter( adapter );
            listView.setOnItemClickListener( this );
            helpList = HelpRepository.getInstance().getHelpList();
            tips = getResources().getStringArray( R.array.help_detail_tip );
            // The fixed seed 100 gives the same sequence of tips each time the screen is created.
            random = new Random( 100L );
            // The refresh button is wired here only when the repository starts with no helps;
            // EmptyRetryRunnable and LoadCallback wire it again whenever they show the empty tip.
            if( helpList.size() == 0 ) {
                findViewById( R.id.ln_refresh ).setOnClickListener( this );
            }
            loadData( true );
        }
        // 更新显示求助详情的时间戳
        SharedPrefs.getInstance().putLong( "show_detail_time", System.currentTimeMillis() );

    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id ) {
        // Only rows without a help item react; a further page is requested only when the adapter
        // says more can be loaded.
        if( adapter.getHelpItem( position ) == null ) {
            if( adapter.canLoadMore() ) {
                if( !isConnected() ) {
                    ToastManager.getInstance().show( "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25" );
                } else {
                    // State 2 is set before the task is queued; RefreshCallback sets state 1 if
                    // the load fails, or replaces the list if it succeeds.
                    adapter.setLoadState( 2 );
                    TaskExecutor.getInstance().execute( new RefreshCallback( this ) );
                }
            } else if( adapter.reachedEnd() ) {
                // Picks one of the first three tips: nextInt returning 7 gives abs 7, then 7 % 3 =
                // 1, so tips[1] is shown.
                int index = Math.abs( random.nextInt() ) % 3;
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText( this, tips[index], 0 ).show();
            }
        }
    }

    @Override
    protected void onResume() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id equals the notice_logo drawable resource id, each time
        // the screen resumes.
        notificationManager.cancel( R.drawable.notice_logo );
        super.onResume();
    }

    /** Offline: the empty tip shows, with its refresh button. */
    static class EmptyRetryRunnable implements Runnable {
        private final HelpDetailActivity activity;

        EmptyRetryRunnable( HelpDetailActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.loadingView.showEmpty();
            activity.findViewById( R.id.ln_refresh ).setOnClickListener( activity );
        }
    }

    /** Reads the first page of helps; on the main thread, the list shows them or the empty tip. */
    static class LoadCallback implements Runnable {
        private final HelpDetailActivity activity;
        private final boolean isAutoLoad;

        LoadCallback( HelpDetailActivity activity, boolean isAutoLoad ) {
            this.activity = activity;
            this.isAutoLoad = isAutoLoad;
        }

        @Override
        public void run() {
            // Reads the first page; an IOException becomes false here instead of being thrown.
            final boolean loaded = load( false );
            // The list and hasMore are read on the worker after the load and are captured as
            // finals for the UI runnable.
            final List<MarkItem> helps = HelpRepository.getInstance().copyHelpList();
            final boolean hasMore = HelpRepository.getInstance().hasMore();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    activity.adapter.setList( helps, hasMore );
                    if( helps.isEmpty() ) {
                        activity.loadingView.showEmpty();
                        activity.findViewById( R.id.ln_refresh ).setOnClickListener( activity );
                    } else {
                        activity.loadingView.hideAll();
                    }
                    // A refresh the user asked for says so when it failed.
                    if( !loaded && !isAutoLoad ) {
                        ToastManager.getInstance().show( "\u5237\u65b0\u5931\u8d25" );
                    }
                }
            } );
        }
    }

    /** Reads the next page of helps onto the list. */
    static class RefreshCallback implements Runnable {
        private final HelpDetailActivity activity;

        RefreshCallback( HelpDetailActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void run() {
            final boolean loaded = load( true );
            final List<MarkItem> helps = HelpRepository.getInstance().copyHelpList();
            final boolean hasMore = HelpRepository.getInstance().hasMore();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // On failure the shown list is left as it is, and only the load state changes.
                    if( loaded ) {
                        activity.adapter.setList( helps, hasMore );
                    } else {
                        activity.adapter.setLoadState( 1 );
                    }
                }
            } );
        }
    }

    /**
     * next chooses the following page over the first. An IOException from the repository counts as
     * a failed load; any other result passes through unchanged.
     */
    static boolean load( boolean next ) {
        try {
            return HelpRepository.getInstance().load( next );
        } catch( IOException e ) {
            return false;
        }
    }
}
