/*
 * Edits one score of an ApplicationInfo passed in through the intent and returns the updated
 * object as the result. The INPUT_KEY extra names which score, matching one of the five tag
 * constants, and selects an InputInfo holding that score's current value, hint, error message and
 * icon. On confirm, blank input becomes "0", which every score accepts as unset without going
 * through its validator; any other value must pass the matching Utility check, or an error toast
 * is shown and the activity stays open. A valid value is written into the ApplicationInfo, which
 * is put into the result intent under "ApplicationInfo".
 */
package cn.velrorix.majorbox.major.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

public class InputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra naming which score to edit; its value must equal one of the tag constants below.
     */
    public static final String INPUT_KEY = "inputKey";
    /**
     * Extra carrying the whole ApplicationInfo, not only the single score being edited.
     */
    public static final String ORIGINAL_VALUE_KEY = "originalValue";
    public static final String TOEFL_TAG = "TOEFL";
    public static final String IELTS_TAG = "IELTS";
    public static final String GRE_TAG = "GRE";
    public static final String GMAT_TAG = "GMAT";
    public static final String GPA_TAG = "GPA";

    private InputView inputView;
    private Button confirmButton;

    private String tag;
    private ApplicationInfo info;
    /**
     * Per-score display settings chosen in onCreate from tag; stays null when tag matches no
     * constant.
     */
    private InputInfo inputInfo;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        Intent intent = getIntent();
        tag = intent.getStringExtra(INPUT_KEY);
        info = (ApplicationInfo) intent.getSerializableExtra(ORIGINAL_VALUE_KEY);

        if (TOEFL_TAG.equals(tag)) {
            inputInfo = new InputInfo(TOEFL_TAG, info.getTOEFL(), R.string.toefl_intro, R.string.error_format_toefl, R.drawable.tupian_toefl);
        } else if (IELTS_TAG.equals(tag)) {
            inputInfo = new InputInfo(IELTS_TAG, info.getIELTS(), R.string.ielts_intro, R.string.error_format_ielts, R.drawable.tupian_ielts);
        } else if (GRE_TAG.equals(tag)) {
            inputInfo = new InputInfo(GRE_TAG, info.getGRE(), R.string.gre_intro, R.string.error_format_gre, R.drawable.tupian_gre);
        } else if (GMAT_TAG.equals(tag)) {
            inputInfo = new InputInfo(GMAT_TAG, info.getGMAT(), R.string.gmat_intro, R.string.error_format_gmat, R.drawable.tupian_gmat);
        } else if (GPA_TAG.equals(tag)) {
            inputInfo = new InputInfo(GPA_TAG, info.getGPA(), R.string.gpa_intro, R.string.error_format_gpa, R.drawable.tupian_gpa);
        }

        inputView = (InputView) findViewById(R.id.input_view);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        if (inputInfo != null) {
            inputView.setHint(inputInfo.hintStrId);
            inputView.setIcon(inputInfo.iconId);
            // A stored value of "0" or "0.0" counts as unset, so the field stays blank and shows
            // the hint instead of zero; a stored value that is not a number makes parseFloat throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(inputInfo.value) && Float.parseFloat(inputInfo.value) != 0) {
                inputView.setValue(inputInfo.value);
            }
        }

        actionBar.setTitle(inputInfo.title);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                String value = inputView.getValue();
                boolean validInput = true;
                // For example, an empty field becomes "0", which passes every branch below even
                // where the score's validator would reject it, and the score is then stored as
                // "0".
                if (TextUtils.isEmpty(value)) {
                    value = "0";
                }

                // Only the branch for the current tag runs; if tag matches none, nothing is
                // written, validInput stays true, and the unchanged info is returned.
                if (TOEFL_TAG.equals(tag)) {
                    if (Utility.isValidTOEFL(value) || value.equals("0")) {
                        info.setTOEFL(value);
                    } else {
                        Utility.shortToast(inputInfo.errorStrId);
                        validInput = false;
                    }
                } else if (IELTS_TAG.equals(tag)) {
                    if (Utility.isValidIELTS(value) || value.equals("0")) {
                        info.setIELTS(value);
                    } else {
                        Utility.shortToast(inputInfo.errorStrId);
                        validInput = false;
                    }
                } else if (GRE_TAG.equals(tag)) {
                    if (Utility.isValidGRE(value) || value.equals("0")) {
                        info.setGRE(value);
                    } else {
                        Utility.shortToast(inputInfo.errorStrId);
                        validInput = false;
                    }
                } else if (GMAT_TAG.equals(tag)) {
                    if (Utility.isValidGMAT(value) || value.equals("0")) {
                        info.setGMAT(value);
                    } else {
                        Utility.shortToast(inputInfo.errorStrId);
                        validInput = false;
                    }
                } else if (GPA_TAG.equals(tag)) {
                    if (Utility.isValidGPA(value) || value.equals("0")) {
                        info.setGPA(value);
                    } else {
                        Utility.shortToast(inputInfo.errorStrId);
                        validInput = false;
                    }
                }

                // The object is changed in place and sent back whole, so the caller receives every
                // other score untouched alongside the edited one.
                if (validInput) {
                    Intent intent = new Intent();
                    intent.putExtra("ApplicationInfo", info);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;
        }

    }

    class Info {
        public String title;
        public int introStrId;
        public int errorStrId;
        public int iconId;

        public Info(String title, int introStrId, int errorStrId, int iconId) {
            this.title = title;
            this.introStrId = introStrId;
            this.errorStrId = errorStrId;
            this.iconId = iconId;
        }
    }

    /**
     * Holds what differs per score: the title shown in the action bar, the current value used for
     * prefilling, and resource ids for the hint, the format error message and the icon.
     */
    class InputInfo {
        public String title;
        public String value;
        public int hintStrId;
        public int errorStrId;
        public int iconId;

        public InputInfo(String title, String value, int hintStrId, int errorStrId, int iconId) {
            this.title = title;
            this.value = value;
            this.hintStrId = hintStrId;
            this.errorStrId = errorStrId;
            this.iconId = iconId;
        }
    }

}
