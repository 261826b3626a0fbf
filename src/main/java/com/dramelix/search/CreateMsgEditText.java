package com.dramelix.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dramelix.bean.TelNode;
import com.dramelix.util.Logger2;

import java.util.ArrayList;

/**
 * Recipient editor: text holds "[...]" entries for chosen contacts plus a typed keyword outside
 * the brackets; tels holds the contacts.
 */
public class CreateMsgEditText extends EditText {
    public ArrayList<TelNode> tels = new ArrayList<TelNode>();
    private Paint paint;

    private boolean putCursorEnd = true;
    private int cursorIndex;
    private int delSelectIndex;

    private boolean delSelectListOn; // add for cursor selected on

    private String keyword;
    private boolean[] checkedFlags;

    public CreateMsgEditText(Context outer) {
        super(outer);
        paint = new Paint();
        paint.setTextSize(18);
        putCursorEnd = true;
        delSelectListOn = false;
    }

    public CreateMsgEditText(Context cctxt, AttributeSet attr) {
        super(cctxt, attr);
        paint = new Paint();
        paint.setTextSize(18);
        putCursorEnd = true;
        delSelectListOn = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActivityContent(ArrayList<TelNode> x) {
        tels = x;
    }

    /**
     * checkedFlags must be set first; an empty or all-false array returns false.
     */
    public boolean hasChecked() {
        for (boolean b : checkedFlags) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    public void addNode(TelNode tn) {
        Logger2.info("CreatMsgEditText", "insertTel ----11111");
        tels.add(tn);
        Logger2.info("CreatMsgEditText", "insertTel ----22222");
        putCursorEnd = true;
        Logger2.info("CreatMsgEditText", "insertTel ----333333");
        keyword = getKeyWord();
        Logger2.info("CreatMsgEditText", "insertTel ----444444");
        updateSelection(-1);
        Logger2.info("CreatMsgEditText", "insertTel ----55555");
    }

    public void removeNode(TelNode tn) {
        for (int i = 0; i < tels.size(); i++) {
            // A contact matches only if both displayName and address are equal; equals runs on the
            // stored node's fields, so those must be non-null.
            if (tels.get(i).name.equals(tn.name)
                    && tels.get(i).address.equals(tn.address)) {
                tels.remove(i);
            }
        }
        putCursorEnd = true;
        keyword = getKeyWord();
        updateSelection(-1);
    }

    public void setmIsPutCusorEndVal(boolean val) {
        putCursorEnd = val;
    }

    public boolean getmIsPutCusorEndVal() {
        return putCursorEnd;
    }

    public void setmCursorIndexVal(int val) {
        cursorIndex = val;
    }

    public int getmCursorIndexVal() {
        return cursorIndex;
    }

    public void setmDelSelectlistIndexVal(int val) {
        delSelectIndex = val;
    }

    public int getmDelSelectlistIndexVal() {
        return delSelectIndex;
    }

    public void setIsmDelSelectlistIndexOnVal(boolean val) {
        delSelectListOn = val;
    }

    public boolean isSelectionDeleting() {
        return delSelectListOn;
    }

    /**
     * Cursor goes to the end when putCursorEnd, else to cursorIndex; negative pos shows it, any
     * other hides it. Exceptions, such as cursorIndex past the text length, are caught and
     * printed.
     */
    public void updateSelection(int pos) {
        Logger2.info("updateSelect", "updateSelect--11111111111111111");
        if (putCursorEnd) {
            try {
                setSelection(getText().length());

                if (pos < 0) {
                    setCursorVisible(true);
                } else {
                    setCursorVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                setSelection(cursorIndex);

                if (pos < 0) {
                    setCursorVisible(true);
                } else {
                    setCursorVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns the text outside brackets. "[Ann]bo" splits on ']' into "[Ann" and "bo", giving
     * "bo"; "ab[Ann]" gives "ab". Empty text returns "".
     */
    public String getKeyWord() {
        String editSrcTxt = getText().toString();
        String[] firstStage = editSrcTxt.split("]");

        String halfKeyword = "";
        if (editSrcTxt.length() != 0) {
            for (String str : firstStage) {
                if (str.charAt(0) != '[') {
                    editSrcTxt += str.substring(1);
                    int indexSep = str.indexOf('[');
                    if (indexSep == -1) {
                        halfKeyword += str.substring(0);
                    } else {
                        halfKeyword += str.substring(0, indexSep);
                    }
                }
            }
        }

        return halfKeyword;
    }

    /**
     * Same split as getKeyWord; a keyword ending in ';', newline or full-width semicolon becomes a
     * new contact and the keyword is cleared.
     */
    public void selectKeyWord(int pos) {

        String editSrcTxt = getText().toString();
        String[] firstStage = editSrcTxt.split("]");

        editSrcTxt = "";
        String halfKeyword = "";
        for (String str : firstStage) {
            if (str.charAt(0) != '[') {
                editSrcTxt += str.substring(1);
                int indexSep = str.indexOf('[');
                if (indexSep == -1) {
                    halfKeyword += str.substring(0);
                } else {
                    halfKeyword += str.substring(0, indexSep);
                }
            } else {
                editSrcTxt += str + "]";
            }

        }

        keyword = halfKeyword;
        if (keyword.length() > 0) {
            char s = keyword.charAt(keyword.length() - 1);
            // "[Ann]555;" gives keyword "555;", so a contact for "555" is added.
            if (s == ';' || s == '\n' || s == '\uFF1B') {
                keyword = keyword.substring(0, keyword.length() - 1);
                if (keyword.length() > 0) {
                    TelNode tn = new TelNode();
                    tn = TelNode.fromAddress(keyword);
                    tels.add(tn);
                    // Sends the cursor to the end on the following updateSelection.
                    setmIsPutCusorEndVal(true);
                }
                keyword = "";
            }
        }

        // Negative pos keeps the cursor visible; any other hides it.
        if (pos < 0) {
            updateSelection(-1);
        } else {
            updateSelection(pos);
        }
    }

    public void refreshSpans() {
        String src = getText().toString();
        while (src.length() >= 1) {
            if (src.charAt(0) == '\n') {
                src = src.substring(1);
            } else {
                break;
            }

        }

    }

    public void setKeyWord(String key) {
        keyword = key;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

}
