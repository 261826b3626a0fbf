/*
 * Hosts a two-page ViewPager with a tab strip: page 0 is the contacts list and page 1 the yellow
 * page, both created once as fields and returned by the adapter. currentPage follows the selected
 * page and is the single target for action-bar setup, activity results and key presses. The action
 * bar is rebuilt from scratch on each page change and on resume. A "start_page" intent extra
 * chooses the first page, in onCreate and again in onNewIntent, and a backup tip bar is shown
 * until a stored flag is set.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.selrilor.pagertabstrip.PagerSlidingTabStrip;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class ContactPagerActivity extends FragmentActivity {
	ViewPager viewPager;
	
	PagerSlidingTabStrip tabStrip;
	
	ValdatraActionBar actionBar;
	
	/**
	 * Page that receives action-bar setup, activity results and key events; onPageSelected keeps
	 * it in step with the pager.
	 */
	ContactsPageCallbacks currentPage;
	
	private View tipBar;
	
	/**
	 * Created with the activity and handed out by the adapter's getItem, so these fields and the
	 * pages on screen are the same objects.
	 */
	ContactsFragment contactsFragment = new ContactsFragment();
	
	YellowPageFragment yellowPageFragment = new YellowPageFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_pager);
		bindViews();	
		// The listener is registered before showStartPage, so a start page of 1 fires
		// onPageSelected and moves currentPage to the yellow page; for page 0 nothing changes and
		// the default set next stays.
		registerPageListener();
		currentPage =  contactsFragment;		
		showStartPage(this.getIntent());
		
		actionBar.bindActivity(getWindow().getDecorView()
				.getRootView(), this);
		
		setupTipBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted through the pager so the action bar is rebuilt after the pager's first layout has
		// attached its fragments (a page that is not attached yet adds no buttons).
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				actionBar.reset();
				actionBar.refresh();
				currentPage.setActionBar(actionBar);				
			}
			
		});
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showStartPage(intent);
	}
	
	private void showStartPage(Intent intent) {
		// A null intent or an absent extra gives page 0, the contacts list; smooth scrolling is
		// off so the page appears without animation.
		int pageToStart = intent == null ? 0 : intent.getIntExtra("start_page", 0);
		viewPager.setCurrentItem(pageToStart, false);
	}
	
	public void showYellowPage() {
		viewPager.setCurrentItem(1, false);
	}
	
	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.contact_pager);
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new ContactPagerAdapter(fragmentManager));
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.contacts_pager_tabstrip);
		tabStrip.setViewPager(viewPager);		
		
		actionBar = (ValdatraActionBar) findViewById(R.id.contacts_pager_action_bar);
	}
	
	private void registerPageListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Positions other than 0 and 1 leave currentPage unchanged; the adapter reports
				// only these two.
				switch(position) {
				case 0:
					currentPage = contactsFragment;
					break;
				case 1:
					currentPage = yellowPageFragment;
					break;
				}
				refreshActionBar(position);				
			}
			
		});	
		
	}
	
	/**
	 * position is not used; the bar is cleared and then filled with whatever the selected page
	 * adds.
	 */
	private void refreshActionBar(int position) {
		actionBar.reset();
		actionBar.refresh();
		currentPage.setActionBar(actionBar);
	}

	class ContactPagerAdapter extends FragmentPagerAdapter {

		public ContactPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page;
			// Any position other than 1 falls back to the contacts page.
			switch(position) {
				case 1:
					page = yellowPageFragment;
					break;
				case 0:
				default:
					page = contactsFragment;
					break;
			}
			return page;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch(position) {
			case 0:
				title = getResources().getString(R.string.contact_view_title);
				break;
			case 1:
				title = getResources().getString(R.string.yellow_page_view_title);
				break;
			// An unknown position keeps the empty title.
			default:
				assert(false);
			}
			
			return title;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the selected page; the activity does not handle them itself.
		if(currentPage != null) {
			currentPage .onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The selected page sees the key first, and only a false return lets the default handling
		// run; ContactsFragment returns true for every back key.
		return currentPage.onKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);	
	}
	
	private void setupTipBar() {
		tipBar = findViewById(R.id.tip_bar);
		tipBar.findViewById(R.id.tip_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding here lasts only for this activity instance; whether the tip shows next
				// time depends on the stored flag read below.
				Intent intent = new Intent(ContactPagerActivity.this, ContactBackupActivity.class);
				startActivity(intent);
				tipBar.setVisibility(View.GONE);
			}
			
		});
		
		tipBar.findViewById(R.id.close_tip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipBar.setVisibility(View.GONE);
			}
			
		});
		
		// The backup tip is only shown until the backup page has been visited.
		KeyValueStore store = ServiceLocator.getInstance().get(KeyValueStore.class);
		// The same flag chooses the backup button icon in ContactsFragment.setActionBar.
		boolean hasAccessed = store.getBoolean("contact_backup_accessed", false);
		
		if(hasAccessed) {
			tipBar.setVisibility(View.GONE);
		}
		else {
			tipBar.setVisibility(View.VISIBLE);
		}
	}
}
