/*
 * Labelled input row with an icon, a clear button and an underline, working in one of three modes
 * read from a styled attribute. Phone is the default, then plain text, then address, where a
 * TextView replaces the EditText. setText, getText, setHint and isInputEmpty route to whichever
 * view the mode uses. In phone mode with number formatting on, a TextWatcher regroups digits as
 * 3-4-4 with spaces while typing, and getNumber strips the spaces back out. The watcher and a
 * focus listener also drive the clear button and the underline, and they report changes to the
 * optional InputListener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class SlgEditTextInput extends LinearLayout
{
    /**
     * Compared with the integer read from styleable index 5 in applyAttributes.
     */
    private final int MODE_TEXT = 0;
    private final int MODE_PHONE = 1;
    private final int MODE_ADDRESS = 2;

    private TextView textView;
    private EditText editText;
    private View clearButton, underline, icon, addressHistory, arrow;
    private int mode = MODE_TEXT;
    /**
     * When true the EditText holds spaces inserted by formatPhoneNumber, and getNumber removes
     * them.
     */
    private boolean numberFormat = false;

    /**
     * Turned on by default only in phone mode; it gates the clear button in both the text watcher
     * and the focus listener.
     */
    private boolean canClear = false;
    private Context context;
    private InputListener listener;

    public SlgEditTextInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.slg_edittext_number_layout, this);

        textView           = (TextView)findViewById(R.id.slg_edittext_textview);
        editText           = (EditText)findViewById(R.id.slg_edittext_number_edit_phone);
        clearButton        = findViewById(R.id.slg_edittext_number_btn_clearphone);
        underline          = findViewById(R.id.slg_edittext_number_underline);
        icon               = findViewById(R.id.slg_edittext_icon);
        addressHistory     = findViewById(R.id.slg_edittext_has_address_history);
        arrow              = findViewById(R.id.slg_edittext_arrow);

        setupTextListeners();
        setupClearButton();

        // Runs after the listeners are attached, so the initial text set here already passes
        // through the text watcher.
        applyAttributes(context, attrs);
    }

    private void setupClearButton()
    {
        clearButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                clearText();
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValdatraEditText);
        // A missing attribute gives phone mode, and the default label below sends any unknown
        // value to phone mode as well.
        mode = a.getInt(5, MODE_PHONE);
        /*
         * set mode attributes
         */
        switch (mode)
        {
        // Phone mode takes phone-class input capped at 11 characters and is the only mode that
        // enables the clear button.
        case MODE_PHONE:
        default:
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            editText.setFilters(filters);
            canClear = true;
            break;
        case MODE_TEXT:
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        case MODE_ADDRESS:
            // From here on, text, hint and emptiness calls go to textView, since the mode check in
            // those methods selects it.
            editText.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            break;
        }

        Drawable drawable = a.getDrawable(1);
        icon.setBackgroundDrawable(drawable);
        String hint = a.getString(0);
        editText.setHint(hint);
        textView.setHint(hint);
        setText(a.getString(3));
        // Formatting is possible only in phone mode; attribute index 2 is ignored in the other
        // modes.
        numberFormat = mode == MODE_PHONE ? a.getBoolean(2, false) : false;

        if (numberFormat)
        {
            // The cap rises from 11 to 13 to leave room for the two grouping spaces, as in "123
            // 4567 8901".
            InputFilter[] numberFilters = {new InputFilter.LengthFilter(13)};
            editText.setFilters(numberFilters);
        }

        int maxLength = a.getInteger(4, 0);

        // setFilters replaces the whole filter array, so a positive length at index 4 overrides
        // both the 11 and 13 caps; 0, the default, keeps them.
        if (maxLength > 0)
        {
            InputFilter[] maxLengthFilters = {new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(maxLengthFilters);
        }

        a.recycle();
    }

    public void clearText()
    {
        setText("");
    }

    public void setText(String text)
    {
        if (mode == MODE_ADDRESS)
            textView.setText(text);
        else
            editText.setText(text);
    }

    public String getText()
    {
        if (mode == MODE_ADDRESS)
            return textView.getText().toString();
        else
            return editText.getText().toString();
    }

    public void setHint(String hint)
    {
        if (mode == MODE_ADDRESS)
            textView.setHint(hint);
        else
            editText.setHint(hint);
    }

    /**
     * 开启号码格式化时去除空格等非数字字符
     * 
     * @return 输入的号码
     */
    public String getNumber()
    {
        String num = getText();
        // Without formatting the text comes back as typed, non-digits included.
        return numberFormat ? extractDigits(num) : num;
    }

    public boolean isValidPhoneNumber()
    {
        String number = getNumber();
        // Valid means exactly 11 characters, all digits, starting with 1. So "12345678901" passes,
        // and "123 4567 8901" passes only when formatting makes getNumber strip its spaces.
        return (number.length() == 11 && number.startsWith("1") && number
                .matches("[0-9]+"));
    }

    public boolean isInputEmpty()
    {
        // TextUtils.isEmpty treats null and zero length alike.
        return mode == MODE_ADDRESS ? TextUtils.isEmpty(textView.getText()) : TextUtils.isEmpty(editText.getText());
    }

    public void clearFocus()
    {
        if (mode != MODE_ADDRESS)
        {
            editText.clearFocus();
        }
        else
        {
            // Address mode has no EditText to unfocus, so only the underline is set back to the
            // thin 0.5dp normal line. The focus listener, which handles the EditText, is never
            // told.
            underline.setBackgroundResource(R.drawable.shape_line);
            LinearLayout.LayoutParams params = (LayoutParams) underline
                    .getLayoutParams();
            params.height = DensityUtil.dpToPx(context, 0.5);
            underline.setLayoutParams(params);
        }
    }

    public void requestInputFocus()
    {
        if (mode != MODE_ADDRESS)
        {
            editText.requestFocus();
        }
        else
        {
            // Same idea as clearFocus: address mode only draws the 1dp focus line.
            underline.setBackgroundResource(R.drawable.shape_line_focus);
            LinearLayout.LayoutParams params = (LayoutParams) underline.getLayoutParams();
            params.height = DensityUtil.dpToPx(context, 1.0F);
            underline.setLayoutParams(params);
        }
    }

    /**
     * Only switching formatting on changes the filter; switching it off keeps the 13 cap and
     * leaves any spaces already in the text.
     */
    public void setNumberFormat(boolean numberFormat)
    {
        this.numberFormat = numberFormat;
        if (numberFormat)
        {
            InputFilter[] numberFilters = {new InputFilter.LengthFilter(13)};
            editText.setFilters(numberFilters);
        }
    }

    private void setupTextListeners()
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            // Captured in beforeTextChanged so afterTextChanged can tell an insertion from a
            // deletion by comparing lengths.
            private int lengthBefore = 0;

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // With clearing enabled, the button shows only for non-empty text that is not yet
                // a valid phone number; empty text and a complete number both hide it.
                if (canClear)
                {
                    if (s.length() == 0)
                    {
                        clearButton.setVisibility(View.GONE);
                    }
                    else if (!isValidPhoneNumber())
                    {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        clearButton.setVisibility(View.GONE);
                    }
                }

                if (listener != null)
                {
                    // Runs on every pass, including the nested ones caused by setText in
                    // afterTextChanged below.
                    listener.onNumberChanged(getNumber());
                }

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                lengthBefore = s.length();
            }
            public void afterTextChanged(Editable s)
            {
                if (numberFormat)
                { // add spaces
                    String str = editText.getText().toString();
                    int length = str.length();
                    if (length > lengthBefore)
                    {
                        int pos = editText.getSelectionEnd();
                        // Typing a fourth digit after "123" gives "1234" with the cursor at 4.
                        // Regrouping makes "123 4", so the cursor moves to 5, past the new space;
                        // 9 is the same case for the second group.
                        if (pos == 4 || pos == 9)
                        {
                            pos += 1;
                        }
                        str = formatPhoneNumber(str);
                        editText.setText(str);
                        // Clamped because regrouping can change the length, and setSelection needs
                        // a position within the text.
                        editText.setSelection(pos > str.length() ? str.length() : pos);
                    }
                    else if (length < lengthBefore)
                    {
                        int pos = editText.getSelectionEnd();
                        // Backspacing the space in "123 4567" leaves "1234567" with the cursor at
                        // 3. The digit before it is removed as well, giving "124 567" with the
                        // cursor at 2, so deleting a space removes a digit.
                        if (pos == 3 || pos == 8)
                        {
                            pos -= 1;
                            str = new StringBuffer(str).deleteCharAt(pos).toString();
                        }
                        str = formatPhoneNumber(str);
                        editText.setText(str);
                        editText.setSelection(pos > str.length() ? str.length() : pos);
                    }
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // On focus gain the clear button appears for any non-empty text, even a
                    // complete number that onTextChanged would hide; the underline becomes the 1dp
                    // focus line.
                    if (canClear && editText.getText().length() != 0)
                    {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    underline.setBackgroundResource(R.drawable.shape_line_focus);
                    LinearLayout.LayoutParams params = (LayoutParams) underline
                            .getLayoutParams();
                    params.height = DensityUtil.dpToPx(context, 1.0F);
                    underline.setLayoutParams(params);
                }
                else
                {
                    // On focus loss the clear button goes and the underline returns to the thin
                    // normal line.
                    if (canClear)
                    {
                        clearButton.setVisibility(View.GONE);
                    }
                    underline.setBackgroundResource(R.drawable.shape_line);
                    LinearLayout.LayoutParams params = (LayoutParams) underline
                            .getLayoutParams();
                    params.height = DensityUtil.dpToPx(context, 0.5);
                    underline.setLayoutParams(params);
                }
                if (listener != null)
                    listener.onFocusChanged(hasFocus);
            }
        });
    }

    /**
     * 格式化号码，按3-4-4分组加空格
     * 
     * @param number
     *            要格式化的号码
     * @return 带空格的号码
     */
    public static String formatPhoneNumber(String number)
    {
        String strnum = null;
        if (number == null)
        {
            strnum = null;
        }
        else
        {
            int len = number.length();
            if (number.endsWith(" "))
                len -= 1;
            StringBuffer buffer = new StringBuffer();
            // j starts at 1 and grows with each digit, so j % 4 == 0 right after the 3rd, 7th and
            // 11th digit. "12345678901" becomes "123 4567 8901", with no space after the last
            // character. Non-digits, old spaces included, are dropped, so regrouping never doubles
            // spaces, and a trailing space is left out of len.
            int j = 1;
            for (int i = 0; i < len; i++)
            {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9')
                {
                    j++;
                    buffer.append(c);
                    if (j % 4 == 0 && i != len - 1)
                    {
                        buffer.append(' ');
                    }
                }
            }
            strnum = buffer.toString();
        }
        return strnum;
    }

    /**
     * Keeps only ASCII 0-9 and returns null for null: "123 4567" gives "1234567".
     */
    public static String extractDigits(String str)
    {
        String strnum = null;
        if (str == null)
        {
            strnum = null;
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                if (c >= '0' && c <= '9')
                {
                    buffer.append(c);
                }
            }
            strnum = buffer.toString();
        }
        return strnum;
    }

    /**
     * Resolves NumberLookup and ContactService from the ServiceLocator singleton on each call. It
     * looks up the number's info, then returns its display name, or a fixed fallback string when
     * that name is null or empty.
     */
    public static String getNumberRegion(String phoneNumber)
    {
        NumberLookup numberLookup = ServiceLocator
                .getInstance().get(NumberLookup.class);
        PhoneNumberInfo numberInfo = numberLookup
                .lookupByNumber(phoneNumber);
        ContactService contactService = ServiceLocator
                .getInstance().get(ContactService.class);
        String displayName = contactService.getDisplayName(numberInfo);
        if (TextUtils.isEmpty(displayName))
        {
            return "陌生号码";
        }
        return displayName;
    }

    public void setInputListener(InputListener listener)
    {
        this.listener = listener;
    }

    /**
     * onNumberChanged receives getNumber(), so digits only when formatting is on; onFocusChanged
     * fires only for EditText focus, never for address mode's requestInputFocus or clearFocus.
     */
    public interface InputListener
    {
        public void onNumberChanged(String text);

        public void onFocusChanged(boolean hasFocus);
    }

    public void setRegionHistoryVisibility(int visibility)
    {
        addressHistory.setVisibility(visibility);
    }

    public void setArrowVisibility(int visibility)
    {
        arrow.setVisibility(visibility);
    }

    public void setRegionHistoryClick(OnClickListener listener)
    {
        View record = addressHistory
                .findViewById(R.id.slg_edittext_btn_address_history);
        record.setOnClickListener(listener);
    }

    /**
     * Does not call super, so only the address-mode text view's clickable flag changes, not the
     * layout's own.
     */
    public void setClickable(boolean clickable)
    {
        textView.setClickable(clickable);
    }

    public void setCanClear(boolean canClear)
    {
        this.canClear = canClear;
    }

    /**
     * The listener goes to the text view and the arrow, not to this layout itself.
     */
    public void setOnClickListener(OnClickListener listener)
    {
        if (textView != null)
            textView.setOnClickListener(listener);
        if (arrow != null)
            arrow.setOnClickListener(listener);
    }

}
