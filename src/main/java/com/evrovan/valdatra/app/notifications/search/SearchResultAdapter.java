/*
 * Backs a list of search results that shows installed apps and contacts first, then a separator,
 * then plain text suggestions. Callers push lists in with the setters and a keyword with
 * setKeyword. getCount and getItem then map each row position onto those lists, returning Integer
 * 2 for the 'more' row and Integer 1 for the separator row. getView hands the chosen item to
 * buildView, which picks or reuses a layout by the item's class and wires clicks that open apps,
 * contacts, the dialer, SMS or a new search. The expanded flag decides whether every match or only
 * the first two are shown.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.source.NotificationSearchItem;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.evrovan.valdatra.message.control.util.pic.PhotoManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * The three lists are held by reference: the setters keep the caller's list object, so
	 * clearMatches and clearSuggestions empty the caller's lists too.
	 */
	private List<Object> contactMatches = new ArrayList<Object>();
	private List<Object> appMatches = new ArrayList<Object>();
	private List<String> suggestions = new ArrayList<String>();

	private String keyword;
	private Context context;
	/**
	 * False shows at most two matches plus a 'more' row once there are more than two; true shows
	 * every match. It is set by clicking the 'more' row and cleared by collapse.
	 */
	private boolean expanded;

	private PackageManager packageManager;

	public SearchResultAdapter(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
	
	public void collapse() {
		expanded = false;
	}

	/**
	 * True for three or more matches in total; only then does a collapsed list cut off matches and
	 * add the 'more' row.
	 */
	private boolean isLongList() {
		return (contactMatches.size() + appMatches.size()) > 2;
	}
	
	public void clearMatches() {
		contactMatches.clear();
		appMatches.clear();
	}

	public void clearSuggestions() {
		suggestions.clear();
	}

	public void setAppMatches(List<Object> Items) {
		appMatches = Items;
	}

	public void setContactMatches(List<Object> matches) {
		contactMatches = matches;
	}

	public void setSuggestions(List<String> suggestions) {
		this.suggestions = suggestions;
	}
	
	private int matchCount() {
		return contactMatches.size() + appMatches.size();
	}
	
	/**
	 * A separator row appears only when both matches and suggestions exist, so there is something
	 * on each side of it.
	 */
	private boolean hasSuggestionRow() {
        return (matchCount() != 0) && (suggestions.size() != 0);
    }
	
	/**
	 * Wraps each literal, case-sensitive occurrence of keyword in a green font tag and parses the
	 * result as HTML. For text "Maps" and keyword "ap" the markup becomes M<font ...>ap</font>s.
	 * Empty text gives an empty string, and an empty keyword returns the text unchanged.
	 */
	private CharSequence highlightKeyword(String text, String keyword) {
		if (TextUtils.isEmpty(text)) {
			return "";
		} else if (!TextUtils.isEmpty(keyword)) {
			return Html.fromHtml("<html><body>"
					+ text.replace(keyword, "<font color='#2d7800'>" + keyword
							+ "</font>") + "</body></html>");
		} else {
			return text;
		}
	}

	/**
	 * Rows are the matches (all of them when expanded, otherwise two plus a 'more' row once there
	 * are more than two), then one separator row when hasSuggestionRow holds, then every
	 * suggestion. Example: 2 apps, 3 contacts and 4 suggestions, collapsed, give 3 + 1 + 4 = 8
	 * rows.
	 */
	@Override
	public int getCount() {
	    // app + contact
        int count = isLongList()?(expanded?matchCount():(matchCount()>2?3:matchCount())):matchCount();
	
        // with suggestion head
        count += hasSuggestionRow()?1:0;

        // suggestion only
        count += suggestions.size();
        return count;
	}

	/**
	 * Must mirror getCount row for row, with apps placed before contacts. With the 8-row example,
	 * positions 0 and 1 are the apps, 2 is the 'more' row (Integer 2), 3 is the separator (Integer
	 * 1), and positions 4 to 7 map to suggestions 0 to 3 through position - 1 - 3.
	 */
	@Override
	public Object getItem(int position) {
	    //UI展开让 全量的数据 展示
        if(expanded){
            if(position < appMatches.size())
                return appMatches.get(position);
            
            if(position < matchCount())
                return contactMatches.get(position-appMatches.size());
            
            if(!hasSuggestionRow())
                return suggestions.get(position - matchCount());
            
            // Past the matches, the first row is the separator, so suggestions start one position
            // further on.
            return (position == matchCount())?Integer.valueOf(1):suggestions.get(position - 1 - matchCount());
        }

        if(isLongList()){
            // The two visible match rows take apps first and fill from contacts when there are
            // fewer than two apps. With 1 app, position 1 returns contacts.get(0).
            if(position < 2){
                int appCount = appMatches.size();
                if(appCount < 2)
                    return position<appCount?appMatches.get(position):contactMatches.get(position - appCount);
                return appMatches.get(position);
            }
            
            if(position == 2)
                return Integer.valueOf(2);
            
            if(position == 3 && hasSuggestionRow())
                return Integer.valueOf(1);
            
            return suggestions.get(position - 1 - (hasSuggestionRow()?3:2));
        }

        if(position < matchCount()){
            if(position < appMatches.size())
                 return appMatches.get(position);
            return contactMatches.get(position - appMatches.size());
        }

        if(position == matchCount()&& hasSuggestionRow())
            return Integer.valueOf(1);
        
        return suggestions.get(position - matchCount() - (hasSuggestionRow()?1:0));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	/**
	 * Clicking the 'more' row expands the list. notifyDataSetChanged makes the list query getCount
	 * and getItem again, and they then return every match.
	 */
	private void bindExpandClick(View more) {
	    more.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                expanded = true;
                notifyDataSetChanged();
            }
        });
	}
	
	/**
	 * The click handler reads the suggestion from the row's tag at click time, so buildView must
	 * set the tag to the suggestion string after this call. An empty tag or a tag that is not a
	 * String does nothing.
	 */
	private void bindSuggestion(int viewId, View view, CharSequence suggestion){
	    setTextViewText(viewId, view, suggestion);
	    view.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(tag instanceof String){
                    String suggestion = (String) tag;
                    if(!TextUtils.isEmpty(suggestion)){
                        PingbackService.getInst().increamentPingBackCount("AKP");
                        launchSearch(suggestion);
                    }
                }
            }
        });
	}
	
    /**
     * Opens the search screen through a scheme string that carries the suggestion as its word
     * parameter, and marks the launch as coming from quick search.
     */
    private void launchSearch(String keyword) {
        Intent intent = SchemeIntents.buildIntentForKey(String.format(
                "inn://app.search.new_main.SearchMainActivity#inn"
                        + "://app.search.new_main.action.SearchAction?word=%s&type=1",
                keyword));
        intent.putExtra("is_from_quick_search", true);

        context.startActivity(intent);
    }

	/**
	 * Reuses convertView only when its tag has the same class as the new item. App items and
	 * contact hits share the local layout, so a view tagged with either can be refilled with the
	 * other. Views are inflated with no parent. Any item that is not a String,
	 * NotificationSearchItem, SearchHit or Integer yields null.
	 */
	private View buildView(Object item, View view, ViewGroup parent) {
	    Object oldTag = view==null?null:view.getTag();
	    //reuse the same type
	    boolean sameType = item!=null && oldTag != null && item.getClass().getName().equals(oldTag.getClass().getName());
	    
	    if(sameType){
	        if(item instanceof Integer){
	            // Integer.valueOf caches small values, so this identity test acts as a value test:
	            // a separator view is not reused for the 'more' row, or the reverse.
	            if(item != oldTag){
	                boolean longList = ((Integer)item).intValue() == 2;
	                view = LayoutInflater.from(context).inflate(longList?R.layout.search_notification_result_more_item:R.layout.search_notification_result_sep_item, null);
	                if(longList)
	                    bindExpandClick(view);
	                view.setTag(item);
	            }
	        }
	        
	    }else{
	        // Coming from another item type, a fresh separator or 'more' row is inflated.
	        if(item instanceof Integer){
                boolean longList = ((Integer)item).intValue() == 2;
                view = LayoutInflater.from(context).inflate(longList?R.layout.search_notification_result_more_item:R.layout.search_notification_result_sep_item, null);
                if(longList)
                    bindExpandClick(view);
                
            }
	    }
	    
		if (item instanceof String) {
		    String suggest = (String) item;
			if(!sameType){
			    view = LayoutInflater.from(context).inflate(R.layout.search_notification_result_item_remote, null);
			}

			bindSuggestion(R.id.search_title_remote, view, highlightKeyword(suggest, keyword));
			view.setTag(suggest);
		} else if (item instanceof NotificationSearchItem) {
		    if(!sameType && !(oldTag instanceof SearchHit)){
                view = LayoutInflater.from(context).inflate(R.layout.search_notification_result_item_local, null);
            }
			NotificationSearchItem notificationSearchItem = (NotificationSearchItem) item;
			// The ResolveInfo supplies the package for the icon and the activity name for the
			// explicit launch below; both are captured as finals for the click handler.
			final ActivityInfo activityInfo = notificationSearchItem.getResolveInfo().activityInfo;
			final String packageName = activityInfo.packageName;
			Drawable drawable = null;
			// getApplicationIcon throws when the package cannot be found, and any failure falls
			// back to the default head drawable.
			try {
				drawable = packageManager.getApplicationIcon(packageName);
			} catch (Exception e) {
			}
			
			if(drawable != null){
				view.findViewById(R.id.item_icon).setBackgroundDrawable(drawable);
			}else{
				view.findViewById(R.id.item_icon).setBackgroundResource(R.drawable.search_notification_head);
			}
			setTextViewText(R.id.search_title, view, highlightKeyword(activityInfo.loadLabel(packageManager).toString(), keyword));
			setTextViewText(R.id.search_desc, view, "应用程序");

			// A freshly inflated row, or one converted from a contact row, hides the call/SMS
			// block; a reused app row already has it hidden.
			if(!sameType)
    			view.findViewById(R.id.search_call_sms).setVisibility(View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKO");

						Intent intent = new Intent();
						intent.setPackage(packageName);
						intent.setComponent(new ComponentName(packageName,
								activityInfo.name));
						// NEW_TASK lets startActivity run from a Context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			view.setTag(item);
		} else if (item instanceof SearchHit) {
		    if(!sameType && !(oldTag instanceof NotificationSearchItem)){
                view = LayoutInflater.from(context).inflate(R.layout.search_notification_result_item_local, null);
            }
			SearchHit searchHit = (SearchHit) item;
			final View viewIcon = view.findViewById(R.id.item_icon);
			ContactInfo contactInfo = searchHit.getContact();
			String contactName = "";
			String[] contactNumbers = null;
			String contactNumber = "";
			if (contactInfo != null) {
				contactName = contactInfo.getName();
				contactNumbers = contactInfo.getNumbers();
			}

			if(contactNumbers != null){
				int index;
				// Match type 1 is a name match, which takes its number from getNumberIndex; other
				// types take the index of the number that was hit. An index outside the array
				// leaves the number empty.
				if (searchHit.getMatchType() == 1) {
					index = searchHit.getNumberIndex();
				} else {
					index = searchHit.getHitNumberIndex();
				}
				if (index >= 0 && index < contactNumbers.length) {
					contactNumber = contactNumbers[index];
				}
				
				viewIcon.setBackgroundDrawable(new BitmapDrawable(PhotoManager.getInst().getAvatarByNumber(contactNumber)));
			}else{
				viewIcon.setBackgroundResource(R.drawable.search_notification_head);
			}
			// For a name match, the hit spans are cut out of the name and joined, and that string
			// is highlighted in the name. For the name "Anna Lee" with hit index 0 and length 4,
			// the result is "Anna". Spans that start outside the name are skipped.
			if (searchHit.getMatchType() == 1) {
				int[] hitIndexs = searchHit.getHitIndexes();
				int[] hitLengths = searchHit.getHitLengths();
				String matchedName = "";
				StringBuilder strb = new StringBuilder();
				for (int i = 0; i < hitIndexs.length; i++) {
					if (hitIndexs[i] < contactName.length() && hitIndexs[i] >= 0)
						strb.append(contactName.substring(hitIndexs[i],
								hitIndexs[i] + hitLengths[i]));
				}
				matchedName = strb.toString();
				setTextViewText(R.id.search_title, view, highlightKeyword(contactName,
						matchedName));

				setTextViewText(R.id.search_desc, view, contactNumber);
			} else {
				// For a number match, the typed keyword is highlighted in the number instead.
				setTextViewText(R.id.search_title, view, contactName);
				setTextViewText(R.id.search_desc, view, highlightKeyword(contactNumber, keyword));
			}

			// Without contact info the row gets no click handler, which also clears one left over
			// from a reused view.
			if (contactInfo != null)
				bindContact(view, contactInfo.getContactId());
			else
				view.setOnClickListener(null);
			// An empty number hides the call and SMS buttons.
			bindCallSms(view, contactNumber);
			view.setTag(item);
		} else if (!(item instanceof Integer)) {
			// nothing to show for other item types
			view = null;
		}
		return view;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        return buildView(item, convertView, parent);
    }

    /**
     * Assumes the id exists in the layout and is a TextView.
     */
    private View setTextViewText(int id, View parent, CharSequence text) {
        TextView view = (TextView) parent.findViewById(id);
        view.setText(text);
        return view;
    }
	
	private void bindContact(View view, int conctactId) {
		bindClickListener(R.id.search_item_whole, view, new ButtonClickListener(conctactId));
	}

	private void bindCallSms(View view, final String phone) {
		if(!TextUtils.isEmpty(phone)){
			view.findViewById(R.id.search_call_sms).setVisibility(View.VISIBLE);
			bindClickListener(R.id.search_call, view, new OnClickListener() {
				public void onClick(View v) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKN");
						// The keyboard is hidden before the trimmed number is dialed.
						KeyboardUtil.hideKeyboard(context, view);
						DialUtil.dial(context, phone.trim(), view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			bindClickListener(R.id.search_sms, view, new OnClickListener() {
				public void onClick(View v) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKM");
						// An smsto URI with ACTION_SENDTO opens a messaging app addressed to the
						// number.
						Uri smsUri = Uri.parse("smsto:" + phone.trim());
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			view.findViewById(R.id.search_call_sms).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the target visible before binding; ids that are missing from the layout are ignored.
	 */
	private void bindClickListener(int id, View parent, OnClickListener listener) {
		View v = parent.findViewById(id);
		if (v != null) {
			if(v.getVisibility() != View.VISIBLE)
				v.setVisibility(View.VISIBLE);
			v.setOnClickListener(listener);
		}
	}

    /**
     * Opens the contact's entry in the system contacts provider by its id when the row is clicked.
     */
    private class ButtonClickListener implements OnClickListener {
        private int contactId;

        public ButtonClickListener(int id) {
            contactId = id;
        }

        @Override
        public void onClick(View v) {
			try {
				PingbackService.getInst().increamentPingBackCount("AKL");
				Uri uri = Uri.parse("content://com.android.contacts/contacts/"
						+ contactId);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

}
