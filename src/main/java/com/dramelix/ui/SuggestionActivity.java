/*
 * Feedback form with a message box and a contact box. Drafts live in the "SUGGEST" preferences:
 * they are restored on create, saved by the back button or back key, and the message draft is
 * cleared when Send is pressed. The contact box is filled from the first available of a numeric
 * folder name found on external storage, the saved contact, or the device number without a "+86"
 * prefix. Send requires text and a connected network, then posts both fields through
 * FeedbackClient on an AsyncTask and shows the reply or an error toast.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.network.FeedbackClient;
import com.dramelix.report.KpiManager;
import com.dramelix.util.DeviceInfo2;
import com.dramelix.util.SwipeBackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestionActivity extends Activity implements View.OnTouchListener {
    private Button sendButton;
    private EditText suggestEdit;
    private EditText contactEdit;
    /**
     * A new task is started only when none exists or the last one has finished, so repeated taps
     * during a send are ignored.
     */
    private FeedbackSubmitTask sendTask;
    private GestureDetector gestureDetector;
    /**
     * Null when no draft was saved; setText(null) shows an empty box.
     */
    private String suggestText = null;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Only afterTextChanged acts, re-checking Send visibility after every edit of the message box.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suggestion);

        suggestEdit = (EditText) findViewById(R.id.et_suggest);
        contactEdit = (EditText) findViewById(R.id.contact_suggest);

        prefs = getSharedPreferences("SUGGEST", MODE_PRIVATE);
        suggestText = prefs.getString("Suggesttext", null);
        suggestEdit.setText(suggestText);

        String qqNumber = findQqNumber();
        String oldNumber = prefs.getString("Contacttext", null);
        // A saved contact of only whitespace counts as absent, so the device number is tried next.
        if (qqNumber != null) {
            contactEdit.setText(qqNumber);
        } else if (oldNumber != null && oldNumber.trim().length() > 0) {
            contactEdit.setText(oldNumber);
        } else {
            String phoneNumber = DeviceInfo2.getInstance(this).getPhoneNumber();
            if (phoneNumber != null) {
                // Strips the prefix only, e.g. "+86123" becomes "123"; a number without it is used
                // unchanged.
                if (phoneNumber.startsWith("+86") && phoneNumber.length() > 3) {
                    phoneNumber = phoneNumber.substring("+86".length());
                }
                contactEdit.setText(phoneNumber);
            }
        }
        findViewById(R.id.suggest_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves both fields as drafts before closing; commit writes synchronously,
                        // so the drafts are stored before finish.
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("Suggesttext", suggestEdit
                                .getText().toString());
                        prefsEditor.putString("Contacttext", contactEdit
                                .getText().toString());
                        prefsEditor.commit();
                        finish();
                    }
                });

        sendButton = (Button) findViewById(R.id.suggest_send);
        // Must come after sendButton is assigned; hides Send when the restored draft is blank.
        updateSendButton();
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                KpiManager.removeKpiAsync("b12");
                prefsEditor = prefs.edit();
                // The stored message draft is cleared before validation, so even a blank or failed
                // send removes it, while the text stays on screen until the next save.
                prefsEditor.putString("Suggesttext", "");
                prefsEditor.commit();
                // Text made only of whitespace counts as empty and stops the send.
                if (suggestEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(SuggestionActivity.this, "反馈内容不能为空！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();

                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    Toast.makeText(SuggestionActivity.this, "网络不可用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ((sendTask == null)
                            || (sendTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        sendTask = new FeedbackSubmitTask();
                        sendTask.execute();
                    }
                }

            }
        });
        // Swipes are detected by SwipeBackListener; onTouch feeds every touch on the root layout
        // and both edit boxes through this detector.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this));
        RelativeLayout layout = (RelativeLayout) SuggestionActivity.this
                .findViewById(R.id.rootLayout_suggestion);
        layout.setOnTouchListener(this);
        suggestEdit.setOnTouchListener(this);
        contactEdit.setOnTouchListener(this);
        suggestEdit.addTextChangedListener(textWatcher);
    }

    /**
     * A blank message hides Send rather than disabling it; setEnabled(true) undoes any earlier
     * disabling.
     */
    private void updateSendButton() {
        if (suggestEdit.getText().toString().trim().length() == 0) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from doInBackground; posts the two fields as pairs named "feedback" and "contact" and
     * returns sendFeedback's result.
     */
    private String submitFeedback() throws IOException {
        List<NameValuePair> PostNodes = new ArrayList<NameValuePair>();
        PostNodes.add(new BasicNameValuePair("feedback", suggestEdit.getText()
                .toString()));
        PostNodes.add(new BasicNameValuePair("contact", contactEdit.getText()
                .toString()));
        FeedbackClient client = new FeedbackClient(this);
        return client.sendFeedback(PostNodes);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns Activity.onTouchEvent, false by default, so the touched view still handles the
        // event itself.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // Drafts are saved on the back key's down event; isReturn is always false here, so every
        // key still goes on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            prefsEditor = prefs.edit();
            prefsEditor.putString("Suggesttext", suggestEdit
                    .getText().toString());
            prefsEditor.putString("Contacttext", contactEdit
                    .getText().toString());
            prefsEditor.commit();
        }
        if(!isReturn) {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    /**
     * Needs external storage mounted, read-write or read-only. Tries a fixed folder name
     * capitalised, then in lower case, and returns the first numeric folder name found one level
     * below any of its entries; null when the storage, the folder or a match is missing.
     */
    private String findQqNumber() {
        String number = null;
        String state = Environment.getExternalStorageState();
        boolean externalStorageAvailable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalStorageAvailable = true;
        }
        if (externalStorageAvailable) {
            File sdCardRoot = Environment.getExternalStorageDirectory();
            StringBuilder qqPathBuilder = new StringBuilder(sdCardRoot.getPath());
            qqPathBuilder.append(File.separator).append("Tencent");
            String qqPath = qqPathBuilder.toString();

            File qqFolder = new File(qqPath);
            if (!qqFolder.exists()) {
                qqPathBuilder = new StringBuilder(sdCardRoot.getPath());
                qqPathBuilder.append(File.separator).append("tencent");
                qqPath = qqPathBuilder.toString();
                qqFolder = new File(qqPath);
            }
            if (qqFolder.exists()) {
                File[] files = qqFolder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        number = findNumberInDir(file);
                        if (number != null) {
                            break;
                        }
                    }
                }
            }
        }
        return number;
    }

    private String findNumberInDir(File file) {
        // Plain files are skipped; the first child name of five or more digits wins, in whatever
        // order File.list returns, so "12345" matches while "1234" and "a12345" do not.
        if (file.exists() && file.isDirectory()) {
            String[] folders = file.list();
            if (folders != null) {
                for (String folder : folders) {
                    if (folder.matches("\\d{5,}")) {
                        return folder;
                    }
                }
            }
        }
        return null;
    }

    private class FeedbackSubmitTask extends AsyncTask<Void, Void, String> {
        /**
         * Every exception becomes an empty result, which showResult reports as a network problem.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                result = submitFeedback();
            } catch (IOException ex) {
                result = "";
            } catch (Exception e) {
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * A non-empty reply is shown as the toast and closes the form; an empty one keeps it open
         * so the user can try again.
         */
        protected void showResult(String result) {
            if (result.length() > 0) {
                Toast.makeText(SuggestionActivity.this, result,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(SuggestionActivity.this, "网络连接出现异常，请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
