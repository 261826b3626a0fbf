/*
 * Extends the platform tab host into a five-tab bottom bar where each tab launches an activity,
 * with optional slide animations on switches and per-tab icon and text-color highlighting.
 * initTabs must run after the layout is inflated. It wires the clickable label containers, then
 * adds the tab specs in the same order as the text views, so each container's tag equals its tab
 * index. Clicks go through onClick to setCurrentTab, which animates, switches and then calls
 * selectTab to move the highlight. selectedIndex records which tab is currently highlighted.
 */
package com.evrovan.valdatra.app.tabhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sg.quaririo.ui.activity.QuariRioActivity;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.achievement.ScoreActivity;
import com.evrovan.valdatra.app.callrecord.RecordActivity;
import com.evrovan.valdatra.app.contacts.ContactPagerActivity;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.dramelix.ui.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A tabhost extends default tabhost to support switch animation
 */
public class AnimationTabHost extends TabHost implements View.OnClickListener{
    /**
     * When false, setCurrentTab switches tabs without starting any slide animation.
     */
    private boolean animateSwitch;
    private Animation slideLeftInAnim;
    private Animation slideLeftOutAnim;
    private Animation slideRightInAnim;
    private Animation slideRightOutAnim;
    private Context context;
    /**
     * Indexed by tab position 0..4 and filled by initTabs; setTabIcon and setDialpadState read it,
     * so they need initTabs to have run.
     */
    private TextView[] tabTextViews;
    private FrameLayout tabBackground;
    /**
     * clickedTab and previousClickedTab change only in onClick; previousClickedTab starts at -1
     * and takes clickedTab's initial 0 on the first click.
     */
    private int clickedTab;
    private int tabCount;
    private int previousClickedTab;
    private static int tabTextHighlightColor;
    private static int tabTextDefaultColor;
    /**
     * Upper bound for tab indices: tabTextViews is sized with it, and selectTab and the activity
     * reject any index at or above it.
     */
    final int maxTabCount = 5;
    /**
     * Tab whose icon is currently highlighted; selectTab clears it before highlighting the new
     * one.
     */
    private int selectedIndex;

    private ViewGroup smsTabParent;

    /**
     * Set only by showSmsSign; while it is null, hideSmsSign does nothing.
     */
    private View smsSignView;

    static{
        // These are color resource ids, not colors; setTabIcon resolves them with getColor on each
        // call.
        tabTextHighlightColor = R.color.bottom_tab_text_highlight_color;
        tabTextDefaultColor = R.color.bottom_tab_text_default_color;
    }

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickedTab = 0;
        previousClickedTab = -1;
        selectedIndex = 0;
        this.context = context;
        slideLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);

        animateSwitch = false;
    }

    public void setOpenAnimation(boolean animate){
        this.animateSwitch = animate;
    }

    public int getTabCount(){
        return tabCount;
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec) {
        // Counts every tab added through this host, including the five added by initTabs;
        // getTabCount reports it.
        tabCount ++;
        super.addTab(tabSpec);
    }

    @Override
    public void setCurrentTab(int index) {
        // currentTab is read before the switch so the direction can be compared. A higher index
        // uses the slide-left pair, a lower index uses the slide-right pair, and an equal index
        // starts no animation.
        int currentTab = getCurrentTab();
        // The out animation needs an existing current view, so it is skipped when there is none
        // yet.
        boolean isViewSwitched = getCurrentView()!=null;
        if(isViewSwitched){
            if(animateSwitch){
                if(index > currentTab)
                    getCurrentView().startAnimation(slideLeftOutAnim);
                else if(index < currentTab)
                    getCurrentView().startAnimation(slideRightOutAnim);
            }
        }

        super.setCurrentTab(index);

        // After super.setCurrentTab, getCurrentView returns the newly shown tab's content, which
        // gets the in animation.
        if(animateSwitch){
            if(index > currentTab)
                getCurrentView().startAnimation(slideLeftInAnim);
            else if(index < currentTab)
                getCurrentView().startAnimation(slideRightInAnim);
        }

        // The highlight follows every switch, including switches not started by a click.
        selectTab(index);
    }

    void initTabs(){
        // The text views must be filled before initTabBackground, because it highlights tab 0
        // through tabTextViews[0].
        tabTextViews = new TextView[maxTabCount];
        tabTextViews[0] = (TextView) findViewById(R.id.tv_yp_tab);
        tabTextViews[1] = (TextView) findViewById(R.id.tv_dial_tab);
        tabTextViews[2] = (TextView) findViewById(R.id.tv_sms_tab);
        tabTextViews[3] = (TextView) findViewById(R.id.tv_yn_tab);
        tabTextViews[4] = (TextView) findViewById(R.id.tv_my_tab);
        for(int i=0; i < tabTextViews.length; i++){
            // parent of the tv is clickable container
            ViewGroup parent = (ViewGroup) tabTextViews[i].getParent();
            // onClick reads this tag back as the tab index to switch to.
            parent.setTag(i);
            parent.setOnClickListener(this);
        }
        smsTabParent = (ViewGroup)tabTextViews[2].getParent();
        initTabBackground();
        Intent intent = null;
        int i = 0;

        // Tab specs are added in text-view order, so each container's tag matches the index of the
        // activity its tab shows.
        intent = new Intent(getContext(), QuariRioActivity.class);
        addTabFor(i++, intent);


        intent = new Intent(getContext(), RecordActivity.class);
        addTabFor(i++, intent);

        intent = new Intent(getContext(),MainActivity.class);
        addTabFor(i++, intent);


        intent = new Intent(getContext(),ContactPagerActivity.class);
        addTabFor(i++, intent);

        intent = new Intent(getContext(),ScoreActivity.class);
        addTabFor(i++, intent);

        // Later switches requested by the activity therefore run without slide animations unless
        // setOpenAnimation(true) is called.
        setOpenAnimation(false);
    }

    /**
     * Highlights tab 0 to match the tab host's initial current tab.
     */
    private void initTabBackground() {
        tabBackground = (FrameLayout) findViewById(R.id.v_tab_bg);
        setTabIcon(0,true);
        selectedIndex = 0;
    }

    public void showSmsSign(){
        // The sign view is looked up on each call and remembered so hideSmsSign can hide it.
        smsSignView = findViewById(R.id.tab_new_sign_ref_sms);
        smsSignView.setVisibility(View.VISIBLE);
    }

    public void hideSmsSign(){
        if(smsSignView != null)
            smsSignView.setVisibility(View.GONE);
    }

    /**
     * Each tab gets its own newly inflated indicator view. The spec tag is the index as text, and
     * the content is the activity started by the intent.
     */
    private void addTabFor(int index, Intent intent) {
        View commonView = LayoutInflater.from(getContext()).inflate(R.layout.tab_widget_view, null);
        TabSpec tabSpec = newTabSpec(String.valueOf(index)).setIndicator(commonView).setContent(intent);
        addTab(tabSpec);
    }

    /**
     * Picks the selected or normal icon set for the tab, draws the icon above the label and
     * applies the matching text color. The index is expected in 0..4, which selectTab ensures.
     */
    private void setTabIcon(int index, boolean highlight){
        int iconId = -1;
        if(highlight){
            switch(index){
            case 0 : iconId = R.drawable.icon_ldzhul; break;
            case 1 : iconId = R.drawable.phone_handle_selected;break;
            case 2 : iconId = R.drawable.main_tab_icon_sms_pressed;break;
            case 3 : iconId = R.drawable.main_tab_yn_pressed;break;
            case 4 : iconId = R.drawable.main_tab_my_pressed;break;
            }
        }else{
            switch(index){
            case 0 : iconId = R.drawable.icon_ldzl_uncheck; break;
            case 1 : iconId = R.drawable.phone_handle_normal;break;
            case 2 : iconId = R.drawable.main_tab_icon_sms;break;
            case 3 : iconId = R.drawable.main_tab_yn_common;break;
            case 4 : iconId = R.drawable.main_tab_my_common;break;
            }
        }

        tabTextViews[index].setTextColor(highlight ? getResources().getColor(tabTextHighlightColor) : getResources().getColor(tabTextDefaultColor));
        tabTextViews[index].setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both click fields shift before the switch, so the pingback checks and the dial-tab
        // callback can tell a repeated click from a change.
        previousClickedTab = clickedTab;
        clickedTab = (int) v.getTag();

        DebugLog.log("AnimationTabHost.onClick()" + clickedTab);

        // Pingbacks count only when the click comes from a different tab. Example: clicking tab 2
        // from tab 0 counts tab_DHDQ once, while clicking tab 2 again finds previousClickedTab 2
        // and counts nothing. Clicks on tabs 1 and 4 count nothing here.
        if (clickedTab == 0 && previousClickedTab != 0) {
            PingbackService.getInst().increamentPingBackCount("My_tab");
        } else if (clickedTab == 3 && previousClickedTab != 3) {
            PingbackService.getInst().increamentPingBackCount("YP_TAB");
        } else if (clickedTab == 2 && previousClickedTab != 2) {
            PingbackService.getInst().increamentPingBackCount("tab_DHDQ");
        }
        int index = clickedTab;
        setCurrentTab(index);
        // The dial tab (1) hears its own clicks. On N and later the activity is reached through
        // getActivityFromView, which unwraps a DecorContext. Earlier versions cast the view's
        // context directly.
        if(index == 1){
            if(isNougatOrLater()){
                Activity recordActivity = null;
                // onTabClicked receives true when the click moved from another tab and false when
                // the dial tab was clicked again.
                if((recordActivity= getActivityFromView((getCurrentView()))) != null && recordActivity instanceof RecordActivity){
                    ((RecordActivity)recordActivity).onTabClicked(clickedTab!=previousClickedTab);
                }
            }else{
                Context context = getCurrentView().getContext();
                if(context != null && context instanceof RecordActivity)
                    ((RecordActivity)context).onTabClicked(clickedTab!=previousClickedTab);
            }
        }
    }

    private boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Reaches the activity behind a view whose context is the platform's internal decor context:
     * it reads that context's private phone-window field by reflection and calls the window's
     * getContext. It returns null for any other context, and also after printing the exception if
     * reflection throws.
     */
    public static Activity getActivityFromView(View view){
        if(view.getContext().getClass().getName().contains("com.android.internal.policy.DecorContext")){
            try{
                Field mWindowField = view.getContext().getClass().getDeclaredField("mPhoneWindow");
                mWindowField.setAccessible(true);
                Object mWindow = mWindowField.get(view.getContext());
                Method getContext = mWindow.getClass().getMethod("getContext");
                return (Activity)  getContext.invoke(mWindow);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    private void selectTab(int index){
        // Indices outside 0..maxTabCount-1 are ignored. Example: with selectedIndex 1,
        // selectTab(3) gives tab 1 its normal icon and tab 3 its highlighted icon, then stores 3.
        // Selecting the same tab again clears and re-highlights it, so it stays highlighted.
        if(index <0 || maxTabCount <= index)
            return;
        setTabIcon(selectedIndex, false);
        setTabIcon(index, true);
        selectedIndex = index;
    }

    public void disableTabsTemporarily(){
        // Only the third tab's container is disabled; a task posted through TaskExecutor enables
        // it again 500 ms later.
        smsTabParent.setEnabled(false);
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                smsTabParent.setEnabled(true);
            }
        }, 500);

    }

	/**
	 * Swaps the dial tab's top icon between the keyboard-close and the selected handset drawables;
	 * the text color is left unchanged.
	 */
	public void setDialpadState(boolean isShowing) {
		if (isShowing) {
			tabTextViews[1].setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.keyboard_close_pressed, 0, 0);
		} else {
			tabTextViews[1].setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.phone_handle_selected, 0, 0);
		}
	}
}
