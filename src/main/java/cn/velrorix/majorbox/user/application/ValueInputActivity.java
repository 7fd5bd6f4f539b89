/*
 * Provides one text-entry screen reused for four profile fields, chosen by an int passed in the
 * intent under ACTIVITYTAG. onCreate reads the field's current value from the locally stored
 * ApplicationInfo, sets the length limit, minimum lines, hint and title for that field, and
 * prefills the box. The OK button reads the text and dispatches on the same tag to a save method.
 * Each save method closes at once if the text equals the stored value; otherwise it posts the
 * field to its own URL and, only on success, updates ApplicationInfo, saves it locally and
 * finishes. On failure the screen stays open with the text intact.
 */
package cn.velrorix.majorbox.user.application;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueInputActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputValueView;
    private String value;
    /**
     * Captured on click so that the async success callback stores exactly the text that was sent.
     */
    private String inputValue;
    /**
     * Read once in onCreate and used by both switches, so the setup and the save always refer to
     * the same field.
     */
    private int tag;
    private ApplicationInfo applicationInfo;

    public static final String ACTIVITYTAG = "tag";
    public static final int MAJOR = 0;
    public static final int EXPERIENCE = 1;
    public static final int AWARD = 2;
    public static final int CERTIFICATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valueinput);
        inputValueView = (EditText) findViewById(R.id.input_value);
        findViewById(R.id.value_input_ok).setOnClickListener(this);
        // Without the extra the screen edits the major.
        tag = getIntent().getIntExtra(ACTIVITYTAG, MAJOR);
        // Defaults serve the three long-text fields (200 characters, at least 10 lines); the MAJOR
        // case narrows them to 50 characters and 1 line.
        int valueLength = 200;
        int actionBarTitleId = 0;
        // -1 marks "no hint". It stays -1, with title id 0 and a null value, only for a tag that
        // matches none of the four cases.
        int hintId = -1;
        int lines = 10;
        applicationInfo = ApplicationInfo.getFromLocal();
        switch (tag) {
            case MAJOR:
                value = applicationInfo.getMajor();
                valueLength = 50;
                lines = 1;
                hintId = R.string.major_intro;
                actionBarTitleId = R.string.major;
                break;
            case EXPERIENCE:
                value = applicationInfo.getExperience();
                hintId = R.string.experience_intro;
                actionBarTitleId = R.string.nav_experience;
                break;
            case AWARD:
                value = applicationInfo.getAward();
                hintId = R.string.award_intro;
                actionBarTitleId = R.string.award;
                break;
            case CERTIFICATE:
                value = applicationInfo.getCertificate();
                hintId = R.string.certificate_intro;
                actionBarTitleId = R.string.certificate;
                break;
        }

        // The length filter applies to typed and pasted text, enforcing the per-field limit chosen
        // above.
        inputValueView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(valueLength)
        });
        inputValueView.setMinLines(lines);
        setActionBarTitle(actionBarTitleId);
        // A field with no stored value is left empty, so its hint shows.
        if (value != null) {
            inputValueView.setText(value);
        }
        if (hintId != -1) {
            inputValueView.setHint(hintId);
        }
    }

    @Override
    public void onClick(View v) {
        inputValue = inputValueView.getText().toString();
        // A tag outside the four constants makes the OK button do nothing.
        switch (tag) {
            case MAJOR:
                saveMajor();
                break;
            case EXPERIENCE:
                saveExperience();
                break;
            case AWARD:
                saveAward();
                break;
            case CERTIFICATE:
                saveCertificate();
                break;
        }
    }

    private void saveMajor() {
        if (inputValue != null) {

            // Unchanged text closes without a request. equals compares against the stored value,
            // so a null stored major differs even from empty text, and "" is then posted.
            if (inputValue.equals(applicationInfo.getMajor())) {
                finish();
            } else {
                HashMap<String, String> postValues = new HashMap<String, String>();
                postValues.put("major", inputValue);
                // Posts under the key "major"; the local record changes only in onSuccess, after
                // the server accepts.
                new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATEMAJOR, postValues, true) {

                    @Override
                    public void onSuccess(ArrayList<Object> data) {
                        applicationInfo.setMajor(inputValue);
                        applicationInfo.saveToLocal();
                        finish();
                    }

                    // On failure the screen stays open and the local major is left as it was.
                    @Override
                    public void onFail(int code) {
                    }
                }.execute(true);
            }
        } else {
            finish();
        }
    }

    private void saveCertificate() {
        if (inputValue != null) {

            // Same flow as saveMajor: identical text closes at once, and any change is posted
            // under "certificate".
            if (inputValue.equals(applicationInfo.getCertificate())) {
                finish();
            } else {
                HashMap<String, String> postValues = new HashMap<String, String>();
                postValues.put("certificate", inputValue);
                new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATECERTIFICATE, postValues, true) {

                    @Override
                    public void onSuccess(ArrayList<Object> data) {
                        // Written locally only after the server has taken the new certificate
                        // text.
                        applicationInfo.setCertificate(inputValue);
                        applicationInfo.saveToLocal();
                        finish();
                    }

                    @Override
                    public void onFail(int code) {
                    }
                }.execute(true);
            }
        } else {
            finish();
        }
    }

    private void saveExperience() {
        if (inputValue != null) {

            // Same flow as saveMajor for the experience field, posted under "experience".
            if (inputValue.equals(applicationInfo.getExperience())) {
                finish();
            } else {
                HashMap<String, String> postValues = new HashMap<String, String>();
                postValues.put("experience", inputValue);
                new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATEEXPERIENCE, postValues, true) {

                    @Override
                    public void onSuccess(ArrayList<Object> data) {
                        // Updated locally only after success, so the local copy never runs ahead
                        // of the server.
                        applicationInfo.setExperience(inputValue);
                        applicationInfo.saveToLocal();
                        finish();
                    }

                    @Override
                    public void onFail(int code) {
                    }
                }.execute(true);
            }
        } else {
            finish();
        }
    }

    private void saveAward() {
        if (inputValue != null) {

            // Same flow as saveMajor for the award field, posted under "award".
            if (inputValue.equals(applicationInfo.getAward())) {
                finish();
            } else {
                HashMap<String, String> postValues = new HashMap<String, String>();
                postValues.put("award", inputValue);
                new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATEAWARD, postValues, true) {

                    @Override
                    public void onSuccess(ArrayList<Object> data) {
                        applicationInfo.setAward(inputValue);
                        applicationInfo.saveToLocal();
                        finish();
                    }

                    // On failure nothing is saved and the screen stays open for another try.
                    @Override
                    public void onFail(int code) {
                    }
                }.execute(true);
            }
        } else {
            finish();
        }
    }
}
