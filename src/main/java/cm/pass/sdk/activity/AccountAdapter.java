/*
 * Renders a list of Account entries as tappable rows for an account chooser and tracks which row
 * was tapped. getView reuses row views through a ViewHolder, whose bindItem styles each row by
 * whether LoginUtils reports its type as primary. It also sets the row's indicator to a loading
 * animation, a completion image or nothing, depending on selectedPosition and loadingComplete.
 * Each bind attaches a fresh ItemClickHandler that, while clickable is true, marks the row
 * selected and forwards the tap to the registered OnItemClickListener. Of the setters, only
 * setSelectedPosition, setLoadingComplete and setAccounts redraw the list.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.model.Account;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.ResourceHelper;
import cm.pass.sdk.widget.LoadingImageVIew;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private Context context;
	private List<Account> accounts;
	/**
	 * -1 matches no row position, so no row shows an indicator until a tap or setSelectedPosition
	 * picks one.
	 */
	private int selectedPosition = -1;
	/**
	 * Read only when a tap arrives; changing it does not redraw, since nothing drawn depends on
	 * it.
	 */
	private boolean clickable = true;
	/**
	 * Chooses between the spinner (false) and the completion image (true), but only for whichever
	 * row is currently selected.
	 */
	private boolean loadingComplete = false;
	private OnItemClickListener itemClickListener;

	public AccountAdapter(Context context, List<Account> accounts) {
		super();
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return this.accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when setAccounts
		// swaps the list.
		return position;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// The redraw stops the indicator on the previously selected row and starts it on the new
		// one.
		this.notifyDataSetChanged();
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setLoadingComplete(boolean loadingComplete) {
		this.loadingComplete = loadingComplete;
		this.notifyDataSetChanged();
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
		// Without this reset the indicator would stay on whatever account moves into the old index
		// of the new list.
		this.selectedPosition = -1;  // 重置点击状态
		this.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated rows carry their ViewHolder as a tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "umcsdk_account_item"), null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, because a recycled row still holds the
		// colours, indicator state and click handler of the account it showed before.
		holder.bindItem(convertView, position);
		return convertView;
	}

	final class ViewHolder {
		TextView nameText;
		TextView mobileText;
		RelativeLayout button;
		LoadingImageVIew loadingView;

		public void bindViews(View convertView) {
			nameText = (TextView) convertView.findViewById(ResourceHelper.getViewId(context, "umcsdk_account_item_text"));
			button = (RelativeLayout) convertView.findViewById(ResourceHelper.getViewId(context, "umcsdk_account_item_btn"));
			mobileText = (TextView) convertView.findViewById(ResourceHelper.getViewId(context, "umcsdk_account_mobile_text"));
			loadingView = (LoadingImageVIew) convertView.findViewById(ResourceHelper.getViewId(context, "umcsdk_account_item_waitbar"));
		}

		public void bindItem(View itemView, int position) {

			Account account = accounts.get(position);
			
			// Primary accounts get white text, the pressed-style button background and the white
			// dot and completion art; every other account gets blue text and the blue variants.
			if (LoginUtils.isPrimaryAccount(account.getType())) {
				nameText.setTextColor(Color.parseColor("#ffffff"));
				mobileText.setTextColor(Color.parseColor("#ffffff"));
				button.setBackgroundResource(ResourceHelper.getDrawableId(context, "umcsdk_login_btn_p"));
				nameText.setText(LoginUtils.formatAccountName(account.getAccountName()));
				mobileText.setVisibility(View.VISIBLE);
				
				loadingView.setBackgroundResource(ResourceHelper.getDrawableId(context, "umcsdk_load_dot_white"));
				// Example: with selectedPosition 2, only row 2 animates or shows completion, while
				// rows 0, 1 and 3 call stopLoading so a recycled view drops any stale animation.
				if (selectedPosition == position) {
					if (loadingComplete) {
						loadingView.showComplete(ResourceHelper.getDrawableId(context, "umcsdk_load_complete_w"));
					} else {
						loadingView.startLoading();
					}
				} else {
					loadingView.stopLoading();
				}
				
			} else {
				nameText.setText(LoginUtils.formatAccountName(account.getAccountName()));
				nameText.setTextColor(Color.parseColor("#0086d0"));
				mobileText.setTextColor(Color.parseColor("#0086d0"));
				button.setBackgroundResource(ResourceHelper.getDrawableId(context, "umcsdk_account_item_bg"));
				mobileText.setVisibility(LoginUtils.isPrimaryAccount(account.getType()) ? View.VISIBLE : View.GONE);
				
				loadingView.setBackgroundResource(ResourceHelper.getDrawableId(context, "umcsdk_load_dot_blue"));
				if (selectedPosition == position) {
					if (loadingComplete) {
						loadingView.showComplete(ResourceHelper.getDrawableId(context, "umcsdk_load_complete_b"));
					} else {
						loadingView.startLoading();
					}
				} else {
					loadingView.stopLoading();
				}
			}
			
			// A new handler per bind captures this row's view and position, replacing the handler
			// a recycled row kept from its previous binding.
			button.setOnClickListener(new ItemClickHandler(itemView, position));
		}
	}

	final class ItemClickHandler implements View.OnClickListener {
		private View itemView;
		private int position;
		
		public ItemClickHandler(View itemView, int position) {
			this.itemView = itemView;
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			// While taps are disabled the tap is dropped entirely: neither the selection nor the
			// listener sees it.
			if(clickable) {
				// Selection is set before the listener runs, so the row already shows its loading
				// indicator when the login starts.
				setSelectedPosition(position);
				itemClickListener.onItemClick(itemView, position);
			} 
		}	
	}

	/**
	 * ChooseAccountActivity implements this to log in with the account at the tapped position.
	 */
	interface OnItemClickListener {
		void onItemClick(View itemView, int position);
	}
}
