/*
 * A custom action bar view whose children come from one layout, with a separately inflated
 * drop-down menu that is placed in a FrameLayout given through setMainView. The more button, and a
 * tap on the menu's backdrop, call showOrHideSwitch, which adds or removes the menu view in that
 * container and tracks this in isShown. Items from addNewMenu are appended to the menu's inner
 * list, and clicking one runs its listener and then closes the menu. Every view field is looked up
 * in onFinishInflate, so the other methods need inflation to have finished, and the menu does
 * nothing until setMainView is called.
 */
package com.evrovan.valdatra.message.presentation.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.util.ViewUtil;

public class ActionBar extends RelativeLayout {
    private LinearLayout menuLayout;
    private FrameLayout container;
    private LayoutInflater inflater;
    /**
     * True from showMenus until removeMaskPrivate runs; it records whether menuView is currently
     * attached to the container.
     */
    private boolean isShown;
    private RelativeLayout menuView;
    /**
     * Set only by hideLineAndShadow and never set back to false here, so once set, every later
     * menu close leaves the line hidden.
     */
    private boolean shouldHide = false;
    private LinearLayout mActionBarInfo;
    private TextView mTitle;
    private TextView mMainTitle;
    private TextView mFuncButton;
    private ImageView mback;
    private ImageView mIcon;
    private ImageView mContact;
    private ImageView mMoreButton;
    private View mActionBarLine ;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to the bar, which is
        // what lets onFinishInflate find them with findViewById.
        inflater.inflate(R.layout.action_bar_layout, this);
    }

    public void setMainView(FrameLayout layout) {
        this.container = layout;
    }

    public void refreshAll() {
        if (container == null || menuLayout == null || menuView == null) {
            return;
        }
        // Each view is redrawn 10 ms later on the UI thread, and the call may come from any
        // thread; if setMainView or onFinishInflate has not run yet, nothing is scheduled.
        menuView.postInvalidateDelayed(10L);
        menuLayout.postInvalidateDelayed(10L);
        container.postInvalidateDelayed(10L);
    }
    
    /**
     * Passing true disables both the more button and the info area, so neither the menu toggle nor
     * the info click listener can fire.
     */
    public void setFrozenSwitch(boolean freeze) {
        mMoreButton.setEnabled(!freeze);
        mMoreButton.setClickable(!freeze);
        mActionBarInfo.setEnabled(!freeze);
        mActionBarInfo.setClickable(!freeze);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a null root the menu is not attached anywhere until showOrHideSwitch adds it to the
        // container, and a tap on its backdrop toggles it closed again.
        menuView = (RelativeLayout) inflater.inflate(R.layout.action_bar_menu, null);
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideSwitch();
            }
        });
        menuLayout = (LinearLayout) menuView.findViewById(R.id.action_bar_menu_container);
        mMoreButton = (ImageView) findViewById(R.id.action_bar_menu_more);
        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideSwitch();
            }
        });
        mActionBarInfo = (LinearLayout) findViewById(R.id.action_bar_info);
        mback = (ImageView) findViewById(R.id.action_bar_back);
        mback.setClickable(true);
        
        mContact = (ImageView)findViewById(R.id.conversation_detail_contact_img);
        mTitle = (TextView) findViewById(R.id.conversation_detail_contact_title);
        mIcon = (ImageView) findViewById(R.id.action_bar_icon);
        
        mActionBarLine =findViewById(R.id.action_bar_line);
        
        mMainTitle = (TextView)findViewById(R.id.action_title);
        mFuncButton = (TextView) findViewById(R.id.action_bar_tx_fun_btn);
    }

    public void showOrHideSwitch() {
        if (container != null) {
            refreshAll();
            if (isShown) {
                removeMaskPrivate();
            } else {
                mActionBarLine.setVisibility(View.VISIBLE);
                // Removing first avoids the exception addView throws for a view that already has a
                // parent, and re-adding makes the menu the container's last child so it draws on
                // top.
                container.removeView(menuView);
                container.addView(menuView);
                showLineAndHideShadow();
                showMenus();
            }
        }
    }

    public boolean isActionMenuShown() {
        return isShown;
    }

    private void showMenus() {
        isShown = true;
        // The menu is made invisible and its old animation is cleared, so it does not flash at
        // full size before the delayed scale-in starts.
        menuLayout.setVisibility(INVISIBLE);
        menuLayout.clearAnimation();
        
        // Delay the scale-in animation until the menu has been laid out
        ViewUtil.postDelayed(menuLayout, 10L, new Runnable() {
            @Override
            public void run() {
                // Scales from 90% to 100% over 150 ms, pivoting on the right edge (1.0) and the
                // top edge (0.0), so the menu grows out of its top-right corner.
                Animation contentAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                contentAnim.setDuration(150L);
                menuLayout.setVisibility(VISIBLE);
                menuLayout.startAnimation(contentAnim);
            }
    	});
    }

    public void hideMoreButton() {
        mMoreButton.setVisibility(INVISIBLE);
    }

    public void showMoreButton() {
        mMoreButton.setVisibility(VISIBLE);
    }

    public void hideMoreButtonIfNoMenuItem() {
        // The count is zero when no item has been added, or after clearAll.
        if (menuLayout.getChildCount() == 0) {
            hideMoreButton();
        }
    }

    /**
     * Returns true only when an open menu was closed, and false when nothing was shown.
     */
    public boolean removeMask() {
        if (isShown) {
            removeMaskPrivate();
            return true;
        }
        return false;
    }

    private void removeMaskPrivate() {
        if (container != null) {
            isShown = false;
            container.removeView(menuView);
            // shouldHide decides whether the line under the bar is hidden or shown again after the
            // menu closes.
            if(shouldHide){
            	hideLineAndShadow();
            }
            else{
            	showLineAndShadow();
            }
            
        }
    }

    /**
     * Items appear in the order they are added, and needHide hides the item's splitter line; the
     * inflated item is returned so the caller can change it later.
     */
    public View addNewMenu(String title, int resId, final View.OnClickListener listener, boolean needHide) {
        final LinearLayout menuItem = (LinearLayout) inflater.inflate(R.layout.action_bar_menu_item, null);
        menuItem.setOnTouchListener(new OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		switch(event.getAction())
        		{
        		case MotionEvent.ACTION_DOWN:
        			menuItem.setBackgroundColor(Color.parseColor("#F2F2F2"));
        			break;
        		case MotionEvent.ACTION_CANCEL:
        		case MotionEvent.ACTION_OUTSIDE:
        		case MotionEvent.ACTION_UP:
        			menuItem.setBackgroundColor(Color.WHITE);
        			break;
        		}
        		// Returning false lets the touch go on, so the click listener below still fires
        		// after the pressed color is set.
        		return false;
        	}
        });
        TextView menuTitle = (TextView) menuItem.findViewById(R.id.action_bar_menu_title);
        ImageView menuIcon = (ImageView) menuItem.findViewById(R.id.action_bar_menu_icon);
        menuIcon .setBackgroundResource(resId);
        menuTitle.setText(title);
        menuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null listener the click does nothing and the menu stays open.
                if (listener != null) {
                    listener.onClick(v);
                    removeMaskPrivate();
                }
            }
        });
        if (needHide) {
        	menuItem.findViewById(R.id.action_bar_spliterline).setVisibility(View.GONE);
        }
        menuLayout.addView(menuItem);
        return menuItem;
    }

	public void setTitle(String user) {
		mTitle.setText(user);
		mTitle.setVisibility(VISIBLE);
	}

	/**
	 * The contact photo replaces the logo, which is hidden.
	 */
	public void setContact(Bitmap Photo) {
		mContact.setImageBitmap(Photo);
		mContact.setVisibility(VISIBLE);
		mIcon.setVisibility(GONE);
	}
	public  void setBackImageClick(OnClickListener listener){
		mback.setOnClickListener(listener);
	}
	public void showMainTitle(){
		mMainTitle.setVisibility(VISIBLE);

	}
	
	public void hideLogo(){
		mIcon.setVisibility(GONE);
	}
	public void showTitleDetail(){
	    mActionBarInfo.setVisibility (VISIBLE);
	    hideLogo();
	}
	/**
	 * The same listener goes on both the info area and the back image, replacing any listener set
	 * through setBackImageClick.
	 */
	public void backClickedAction(OnClickListener listener){
		mActionBarInfo.setOnClickListener(listener);
		mback.setOnClickListener(listener);
		
	}
	public void hideMore(){
		mMoreButton.setVisibility(INVISIBLE);
	}
	public void setContactImage(Bitmap Photo){
		mContact.setImageBitmap(Photo);
	}
	public void showLine(){
		mActionBarLine.setVisibility(View.VISIBLE);
	}
    public void showLineAndShadow(){
        mActionBarLine.setVisibility(View.VISIBLE);
    }

    public void hideLineAndShadow(){
        mActionBarLine.setVisibility(View.INVISIBLE);
        // Setting shouldHide makes later menu closes in removeMaskPrivate hide the line instead of
        // showing it.
        shouldHide = true;
    }
	public void showLineAndHideShadow() {
		mActionBarLine.setVisibility(View.VISIBLE);
	}

    public void clearAll() {
        // This empties the menu but leaves the more button visible; hideMoreButtonIfNoMenuItem has
        // to be called to hide it.
        menuLayout.removeAllViews();
    }

    public void setFuctionButton (String text, OnClickListener listener) {
        mFuncButton.setVisibility(View.VISIBLE);
        mFuncButton.setText(text);
        mFuncButton.setOnClickListener(listener);
    }
}
