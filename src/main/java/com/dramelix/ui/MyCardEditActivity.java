/*
 * Edits the owner's card: avatar, display name and a list of label and number rows, saved back
 * through OwnerProfile. The picked avatar lives in ImagePicker's static state. That state is
 * cleared on a fresh start and when finishing, and saved and restored with the instance state.
 * hasChanges and saveCard both read it back sized to the avatar view. Each row's label lives in
 * its label view's tag, which saveCard writes out and the number-type dialog changes through
 * onCustomTagInput. Leaving with unsaved changes shows a popup that either saves or discards
 * before finishing.
 */
package com.dramelix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.BitmapUtil;
import com.dramelix.util.ImagePicker;
import com.dramelix.util.Logger2;
import com.dramelix.util.OwnerProfile;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.ViewUtils;
import com.dramelix.widget.CustomNumTypeDlgFragment;
import com.dramelix.widget.NumTypeDialogHelper;

import java.util.ArrayList;

public class MyCardEditActivity extends FragmentActivity implements View.OnClickListener,  CustomNumTypeDlgFragment.NumTypeListener {
    private final String TAG = "MyCardEditActivity";
    private final String DLG_TAG = "Dlg_Tag_CustomNumType";
    private ImageView avatarView;
    private ViewGroup phoneContainer;
    private PopupWindow confirmPopup;
    private EditText nameEdit;
    /**
     * Stored display name read in onCreate. hasChanges compares the name field against it with
     * equals.
     */
    private String originalName = "";
    private Button saveButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_edit);
        
        findViewById(R.id.mycardedit_back).setOnClickListener(this);
        
        saveButton = (Button) findViewById(R.id.mycardedit_save);
        saveButton.setOnClickListener(this);
        
        // A fresh start drops any pick left from an earlier visit. A recreated activity restores
        // the pick saved in onSaveInstanceState, so it survives recreation.
        if (savedInstanceState == null) {
            ImagePicker.release(); 
        } else {
            ImagePicker.restoreState(savedInstanceState);
        }
        
        avatarView = (ImageView) findViewById(R.id.myavatar);
        avatarView.setOnClickListener(this);
        
        nameEdit = (EditText) findViewById(R.id.myname);
        originalName = OwnerProfile.getOwnerDisplayName(this);
        // The field is filled only for a non-blank name, with the cursor placed after its last
        // character.
        if (originalName != null && originalName.trim().length() > 0) {
            nameEdit.setText(originalName);
            nameEdit.setSelection(originalName.length());
        }
        
        phoneContainer = (ViewGroup) findViewById(R.id.phoneNumberViewLayout);
        phoneContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<String> nameNums = OwnerProfile.getContactNameEntries(this);
        for (String nameNum : nameNums) {
            String[] pair = nameNum.split(",");
            if (pair == null || pair.length != 2) {
                // Like MyCardActivity, this skips a malformed entry and keeps the later rows.
                continue;
            }
            View view = inflater.inflate(R.layout.item_contactedit, null);
            TextView numbertype = ((TextView) view.findViewById(R.id.numbertype));
            numbertype.setText(pair[0]);
            // The tag holds the label that saveCard writes. onCustomTagInput updates the tag and the
            // text together.
            numbertype.setTag(pair[0]);
            numbertype.setOnClickListener(this);
            EditText contactNumber = ((EditText) view.findViewById(R.id.contactnumber));
            contactNumber.setText(pair[1]);
            View deleteRow = view.findViewById(R.id.deleteRow);
            // The delete control carries its own row in its tag, so the deleteRow case removes
            // exactly that row without searching the container.
            deleteRow.setTag(view);
            deleteRow.setOnClickListener(this);
            phoneContainer.addView(view);
        }
        ((TextView) findViewById(R.id.addAttribute)).setOnClickListener(this);
    }
    
    private void refreshAvatar() {
        // Shows a newly picked picture when ImagePicker has one, scaled to the avatar view's
        // current size. Otherwise it shows the stored avatar. If neither exists, the layout's
        // image stays.
        Bitmap bitmap = ImagePicker.getPickedBitmap(this, avatarView.getWidth(), avatarView.getHeight());
        if (bitmap != null) {
            avatarView.setImageBitmap(BitmapUtil.toCircleBitmap(bitmap));
        } else {
            bitmap = OwnerProfile.getCircleOwnerAvatar();
            if (bitmap != null) {
                avatarView.setImageBitmap(BitmapUtil.toCircleBitmap(bitmap));
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshAvatar();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Logger2.info(TAG, "onPause()");
        // Only a finishing pause clears the pick. A plain pause, e.g. while another activity
        // returns a result to onActivityResult, keeps it for the next onResume.
        if (isFinishing()) {
            ImagePicker.release();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger2.info(TAG, "onSaveInstanceState");
        // Picker state goes into the bundle before the superclass saves its own state. onCreate
        // reads it back.
        ImagePicker.saveState(outState);     
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.info(TAG, "onRestoreInstanceState(...)");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    private final int[] typeValues = new int[] {
            Phone.TYPE_MOBILE,
            Phone.TYPE_WORK_MOBILE,
            Phone.TYPE_HOME,
            Phone.TYPE_WORK,
            Phone.TYPE_CUSTOM };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            case R.id.mycardedit_back: {
                // Back with no changes finishes at once. Otherwise the discard popup decides.
                if (hasChanges()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
                break;
            }
            case R.id.mycardedit_save: {
                // Save writes without checking hasChanges and then finishes.
                saveCard();
                finish();
                break;
            }
            case R.id.myavatar: {
                // Opens the pick menu anchored on the avatar. Its result returns through
                // onActivityResult to ImagePicker.
                ImagePicker.showPickMenu(this, "设置头像", avatarView);
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context. INPUT_METHOD_SERVICE); 
                // The decor view's token is used, since getCurrentFocus() may be null when no view
                // has focus.
                inputMethodManager.hideSoftInputFromWindow(MyCardEditActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
            case R.id.addAttribute: {
                

                View newRow = LayoutInflater.from(this).inflate(R.layout.item_contactedit, null);
                
                TextView numbertype = (TextView)newRow.findViewById(R.id.numbertype);
                // A new row starts with the label for type code 2. It is written to both text and
                // tag because saveCard reads the tag. The number field starts empty.
                numbertype.setText(PhoneUtils.getCallTypeLabel(2, null));
                numbertype.setTag(PhoneUtils.getCallTypeLabel(2, null));
                numbertype.setOnClickListener(this);
                
                EditText contactNumberView = (EditText) newRow.findViewById(R.id.contactnumber);
                
                View deleteRow = newRow.findViewById(R.id.deleteRow);
                deleteRow.setTag(newRow);
                deleteRow.setOnClickListener(this);
                phoneContainer.addView(newRow);
                // On HONEYCOMB and earlier, the new number field is explicitly focused, made
                // focusable and set to phone input. Later releases keep the layout's settings.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB){
                    contactNumberView.clearFocus();
                    contactNumberView.requestFocus();
                    contactNumberView.setFocusable(true);
                    contactNumberView.setFocusableInTouchMode(true);
                    contactNumberView.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                break;
            }
            case R.id.deleteRow: {
                // The tag set on the delete control is its row, removed from the container here.
                phoneContainer.removeView((View) v.getTag());
                break;
            }
            case R.id.numbertype: {
                showNumTypeDialog(v);
                break;
            }
        }
      
        
    }
    
    /**
     * Checks, in this order, whether a picture is picked, whether the name text differs from
     * originalName, and whether the row count differs from the stored entry count (two entries
     * against three rows gives true). It then checks whether any row at the same index has a
     * different label text or number than its entry. Rows are matched by position, so reordering
     * counts as a change.
     */
    private boolean hasChanges() {
        Bitmap bitmap = ImagePicker.getPickedBitmap(this, avatarView.getWidth(), avatarView.getHeight());
        if (bitmap != null) {
            return true;
        } 
        if (!originalName.equals(nameEdit.getEditableText().toString())) {
            return true;
        }
        ArrayList<String> nameNums = OwnerProfile.getContactNameEntries(this);
        int size = nameNums.size();
        if (size != phoneContainer.getChildCount()) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            String[] pair = nameNums.get(i).split(",");
            if (pair == null) {
                break;
            }
            // A stored entry that does not split into exactly two parts ends the scan and reports
            // no change, without checking later rows.
            if (pair.length != 2) {
                return false;
            }
            View child = phoneContainer.getChildAt(i);
            TextView numberType = (TextView) child.findViewById(R.id.numbertype);
            EditText numberEdit = (EditText) child.findViewById(R.id.contactnumber);
            String number = numberEdit.getEditableText().toString();
            if (!pair[0].equals(numberType.getText()) || !pair[1].equals(number)) {
                return true;
            }
        }
        return false;
    }
    private void showDiscardDialog() {
        int statusBar = ViewUtils.getStatusBarHeight(MyCardEditActivity.this);
        confirmPopup = new PopupWindow(MyCardEditActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.common_ask_pop, null);
        
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric); 
        
        // The content box is 72% of the screen width, e.g. (int)(1080 * 0.72) = 777 px. The popup
        // itself fills the width.
        view.findViewById(R.id.popmenu_maincontent).getLayoutParams().width = (int) (metric.widthPixels * 0.72F);
        
        TextView textView = (TextView) view.findViewById(R.id.common_ask_pop_title);
        TextView cancelBtn = (TextView) view.findViewById(R.id.common_cancel);
        TextView confirmBtn= (TextView) view.findViewById(R.id.common_confirm);
        
        textView.setText("是否放弃当前编辑？");
        cancelBtn.setText("否");
        confirmBtn.setText("是");
        
        
        confirmPopup.setContentView(view);
        confirmPopup.setWidth(metric.widthPixels);
        // The popup covers the screen below the status bar: its height is the display height minus
        // the status bar, and it is shown at y = status bar height.
        confirmPopup.setHeight(metric.heightPixels - statusBar);
        confirmPopup.setFocusable(true);
        confirmPopup.setTouchable(true);
        confirmPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
        // Alpha 51 of 255 gives a black backdrop at about 20% opacity.
        dw.setAlpha(51);
        confirmPopup.setBackgroundDrawable(dw);
        confirmPopup.setAnimationStyle(R.style.chatlist_popmenu_animation);
        confirmPopup.showAtLocation(phoneContainer, Gravity.NO_GRAVITY, 0,statusBar);
        
        
        
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The common_cancel button saves the edit and then finishes. Only common_confirm
                // finishes without saving.
                saveCard();
                finish();
                confirmPopup.dismiss();
            }
        });
        
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                confirmPopup.dismiss();
                finish();
            }
        });
        
    }
    
    /**
     * Writes the picked picture only if there is one, and always writes the name field, even when
     * empty. It then writes all rows in screen order as two index-aligned lists. Labels come from
     * each label view's tag, not its shown text. Numbers are taken exactly as typed, empty ones
     * included. Removed rows are absent from both lists.
     */
    private void saveCard() {
        Bitmap bitmap = ImagePicker.getPickedBitmap(this, avatarView.getWidth(), avatarView.getHeight());
        if (bitmap != null) {
            OwnerProfile.saveOwnerAvatar(this, bitmap);
        }
        OwnerProfile.setOwnerDisplayName(this, nameEdit.getEditableText().toString());
        ArrayList<String> numberTypes = new ArrayList<String>();
        ArrayList<String> numbers = new ArrayList<String>();
        int childCount = phoneContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = phoneContainer.getChildAt(i);
            numberTypes.add((String) ((TextView) child.findViewById(R.id.numbertype)).getTag());
            numbers.add(((EditText) child.findViewById(R.id.contactnumber)).getEditableText().toString());
        }
        OwnerProfile.saveContactNames(this, numberTypes, numbers);
    }
    
    /**
     * The label view whose type dialog is open. It is set before the dialog shows and written by
     * onCustomTagInput, so the answer applies to the last tapped label.
     */
    private  TextView currentTypeView;
    private void showNumTypeDialog(View view){
        currentTypeView=(TextView)view;
        FragmentManager fm = getSupportFragmentManager();
        NumTypeDialogHelper.showDialog(currentTypeView,fm,"MyCardActivity");
    }
    @Override
    public void onCustomTagInput(String strTagName, boolean isDefaultType, String editStr) {
        // Only editStr is used here. It becomes both the saved tag and the shown text.
        currentTypeView.setTag(editStr);
        currentTypeView.setText(editStr);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to ImagePicker. The onResume that follows calls refreshAvatar,
        // which shows the new pick.
        ImagePicker.handleActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            
            // With changes, the back press is consumed and the popup shown. Without changes, the
            // default handling finishes the activity.
            if (hasChanges()) {
                showDiscardDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    
}
