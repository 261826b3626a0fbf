/*
 * Settings input row that inflates an icon and an EditText into this layout. It passes text, hint,
 * line limits and watchers straight through to that EditText, and getEditText exposes the field
 * itself for anything not wrapped.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

// 设置里面的自定义 EditText
public class SettingEditView extends LinearLayout {

    private ImageView iconView;
    private EditText editText;
    
	public SettingEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.setting_edit_basic, this);
        iconView = (ImageView)findViewById(R.id.edit_icon);
        editText = (EditText)findViewById(R.id.edit_content);
	}

	public void setIcon(int resId) {
		iconView.setBackgroundResource(resId);
	}
	
	public String getEditContent() {
	    return editText.getText().toString();
	}
	
	public void setHint(String content) {
		editText.setHint(content);
	}
	
	/**
	 * setMaxInputLine caps how far the field can grow, while setLines fixes its height at exactly
	 * that many lines.
	 */
	public void setMaxInputLine(int lineCount) {
		editText.setMaxLines(lineCount);
	}
	
	public void setLines(int lineCount) {
		editText.setLines(lineCount);
	}
	
	public void clearText() {
		editText.setText("");
	}
	
	public void setText(String text) {
		editText.setText(text);
	}
	
	/**
	 * Watchers are added, not replaced, so calling this twice registers both.
	 */
	public void addTextWatcher(TextWatcher watcher) {
	    editText.addTextChangedListener(watcher);
	}
	
	public EditText getEditText() {
	    return editText;
	}
}
