package com.evrovan.valdatra.app.avatar;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.service.avatar.AvatarUser;
import com.sg.valdatra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The avatar wall's cells: a contact's avatar (or the default one) over their Weibo name or number. */
class AvatarWallAdapter extends BaseAdapter {
	private final AuthService service;
	private List<AvatarUser> users = new ArrayList<AvatarUser>();
	private OnAvatarClickListener listener;
	private boolean loading;

	AvatarWallAdapter(AuthService service) {
		this.service = service;
	}

	void setOnAvatarClickListener(OnAvatarClickListener listener) {
		this.listener = listener;
	}

	/** While a refresh runs, cells without a picture yet show the loading one. */
	void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Shows what the running refresh has found so far. */
	void reload() {
		users = service.getResults();
	}

	void setUsers(List<AvatarUser> users) {
		this.users = new ArrayList<AvatarUser>(users);
	}

	void updateAvatar(String number) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getNumber().equals(number)) {
				users.set(i, service.getUser(number));
			}
		}
	}

	/** Contacts with a picture first, then by Weibo name. */
	void sort() {
		Collections.sort(users, new Comparator<AvatarUser>() {
			@Override
			public int compare(AvatarUser a, AvatarUser b) {
				boolean pa = service.hasAvatar(a), pb = service.hasAvatar(b);
				if (pa != pb) {
					return pa ? -1 : 1;
				}
				return String.valueOf(a.getWeiboName()).compareTo(String.valueOf(b.getWeiboName()));
			}
		});
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public AvatarUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(parent.getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			// One height for every picture, whatever its size, so that the rows line up.
			ImageView image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					parent.getResources().getDimensionPixelSize(R.dimen.avatar_wall_image_height)));
			cell.addView(new TextView(parent.getContext()));
		}
		final AvatarUser user = users.get(position);
		Bitmap avatar = user.getAvatarBitmap();
		ImageView image = (ImageView) cell.getChildAt(0);
		if (avatar != null) {
			image.setImageBitmap(avatar);
		} else {
			image.setImageResource(loading ? R.drawable.auth_loading : R.drawable.default_avatar2);
		}
		String name = user.getWeiboName();
		((TextView) cell.getChildAt(1)).setText(name == null || name.length() == 0 ? user.getNumber() : name);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAvatarClick(user);
				}
			}
		});
		return cell;
	}
}
