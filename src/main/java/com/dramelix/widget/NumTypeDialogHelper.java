/*
 * Lets the user choose a phone number type for a TextView from a titled popup of mobile, work
 * mobile, home, work and custom. A standard choice shows its label in the view and stores a tag: a
 * type item for the ContactEditActivity caller, the plain label otherwise. The custom choice opens
 * a retained dialog fragment instead.
 */
package com.dramelix.widget;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.PhoneTypeUtil;

public class NumTypeDialogHelper {

	public static void showDialog(final TextView viewToBind, final FragmentManager fragmentManager,final String fromWhere){
		// This order sets the menu order, and the custom type must stay last because the click
		// handler treats the last position as custom.
		final int[] typeValues={Phone.TYPE_MOBILE,Phone.TYPE_WORK_MOBILE,Phone.TYPE_HOME,Phone.TYPE_WORK,Phone.TYPE_CUSTOM};
		final String[] labels=new String[typeValues.length];
		for(int i=0;i<typeValues.length;i++){
			labels[i] = PhoneTypeUtil.phoneTypeToLabel(typeValues[i]);
		}


		final TitledPopupMenu m=new TitledPopupMenu(viewToBind);
		m.show("选择号码类型", labels,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context c=v.getContext();
				String label=(String) v.getTag(R.id.titled_popup_menu_item_tag);
				// A linear search maps the clicked label back to its index; if two labels were
				// equal, the first match would win.
				int pos=0;
				while(pos<labels.length){
					if(label.equals(labels[pos])){
						break;
					}
					pos++;
				}

				if(pos==labels.length - 1){//自定义

					
					final FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					final CustomNumTypeDlgFragment dialog=CustomNumTypeDlgFragment.newInstance();
					// A retained fragment survives configuration changes such as rotation, so the
					// dialog is not rebuilt from scratch.
					dialog.setRetainInstance(true);
					dialog.show(fragmentTransaction, "Dlg_Tag_CustomNumType");
				}else{
					// Only this caller gets the numeric type, wrapped with a null custom label;
					// other callers get the label string as the tag.
					if(fromWhere.equals("ContactEditActivity")){
						viewToBind.setTag(new CustomNumTypeDlgFragment.NumTypeItem(typeValues[pos], null));
					}else{
						viewToBind.setTag(label);
					}

					viewToBind.setText(label);
				}
				
				m.dismiss();
			}
		});

	}
}
