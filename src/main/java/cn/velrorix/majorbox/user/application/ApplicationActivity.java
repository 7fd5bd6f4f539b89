/*
 * Shows the user's application profile and opens an editor for whichever row is tapped. The
 * profile holds test scores for four exams and GPA, plus text fields such as major, awards and
 * target university. The first onStart fetches the profile from the server, stores it locally and
 * displays it. Later onStart calls, such as when returning from an editor, redisplay the stored
 * copy. showValue is the single place that turns an ApplicationInfo into row text, so
 * mApplicationInfo must be set before it runs. Each exam row toggles a panel of section scores,
 * and tapping that panel opens the grade editor for the exam.
 */
package cn.velrorix.majorbox.user.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.MyApplicationItemInfoView;
import cn.velrorix.majorbox.views.NavView;

import java.util.ArrayList;

public class ApplicationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Summary rows, one per exam plus GPA; tapping an exam row toggles its detail panel, while
     * tapping GPA opens its editor.
     */
    private NavView toeflItem;
    private NavView ieltsItem;
    private NavView gmatItem;
    private NavView greItem;
    private NavView gpaItem;

    /**
     * Detail panels holding section scores; each is shown or hidden together with the divider
     * under its summary row.
     */
    private LinearLayout toeflInfo;
    private LinearLayout ieltsInfo;
    private LinearLayout gmatInfo;
    private LinearLayout greInfo;
    private View toeflDivider;
    private View ieltsDivider;
    private View gmatDivider;
    private View greDivider;

    /**
     * Section score views filled by showValue; GRE has three sections here, the other exams four.
     */
    private MyApplicationItemInfoView toeflListen, toeflSpeak, toeflRead, toeflWrite;
    private MyApplicationItemInfoView ieltsListen, ieltsSpeak, ieltsRead, ieltsWrite;
    private MyApplicationItemInfoView gmatV, gmatQ, gmatIR, gmatAW;
    private MyApplicationItemInfoView greV, greQ, greAW;

    /**
     * Text-value rows, each opening an editor screen from onClick.
     */
    private NavView majorItem, experienceItem, awardsItem, certificateItem;
    private NavView subjectItem, universityItem;

    /**
     * Each flag records whether its panel is currently open; onClick reads it to choose hide or
     * show, then flips it.
     */
    private boolean isToeflExpand = false;
    private boolean isIeltsExpand = false;
    private boolean isGmatExpand = false;
    private boolean isGreExpand = false;
    private ApplicationInfo mApplicationInfo;
    /**
     * Cleared only after the server returns a non-empty profile; while it is true, each onStart
     * fetches again.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound once here, while data loading waits for onStart so it reruns each time
        // the screen comes back.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A failed or empty first fetch leaves isFirstLoad true, so the next start asks the server
        // again instead of reading the local copy.
        if (isFirstLoad) {
            initData();
        } else {
            // getFromLocal can return null, so an empty ApplicationInfo is substituted to give
            // showValue an object to read.
            mApplicationInfo = ApplicationInfo.getFromLocal();
            if (mApplicationInfo == null) {
                mApplicationInfo = new ApplicationInfo();
            }
            showValue();
        }
    }

    /**
     * Inflates the layout and caches every row view; summary rows, detail panels and text rows all
     * route clicks to onClick, while the section score views get no listener here.
     */
    private void initView() {
        setContentView(R.layout.activity_application);
        setActionBarTitle(R.string.myapplication);

        toeflItem = (NavView) findViewById(R.id.toefl_item);
        ieltsItem = (NavView) findViewById(R.id.ietls_item);
        gmatItem = (NavView) findViewById(R.id.gmat_item);
        greItem = (NavView) findViewById(R.id.gre_item);
        gpaItem = (NavView) findViewById(R.id.gpa_item);
        toeflItem.setOnClickListener(this);
        ieltsItem.setOnClickListener(this);
        gmatItem.setOnClickListener(this);
        greItem.setOnClickListener(this);
        gpaItem.setOnClickListener(this);

        toeflDivider = findViewById(R.id.toefl_divider);
        ieltsDivider = findViewById(R.id.ietls_divider);
        gmatDivider = findViewById(R.id.gmat_divider);
        greDivider = findViewById(R.id.gre_divider);

        toeflInfo = (LinearLayout) findViewById(R.id.toefl_info);
        ieltsInfo = (LinearLayout) findViewById(R.id.ietls_info);
        gmatInfo = (LinearLayout) findViewById(R.id.gmat_info);
        greInfo = (LinearLayout) findViewById(R.id.gre_info);
        toeflInfo.setOnClickListener(this);
        ieltsInfo.setOnClickListener(this);
        gmatInfo.setOnClickListener(this);
        greInfo.setOnClickListener(this);

        toeflListen = (MyApplicationItemInfoView) findViewById(R.id.toefl_listen);
        toeflSpeak = (MyApplicationItemInfoView) findViewById(R.id.toefl_speak);
        toeflRead = (MyApplicationItemInfoView) findViewById(R.id.toefl_read);
        toeflWrite = (MyApplicationItemInfoView) findViewById(R.id.toefl_write);
        ieltsListen = (MyApplicationItemInfoView) findViewById(R.id.ietls_listen);
        ieltsSpeak = (MyApplicationItemInfoView) findViewById(R.id.ietls_speak);
        ieltsRead = (MyApplicationItemInfoView) findViewById(R.id.ietls_read);
        ieltsWrite = (MyApplicationItemInfoView) findViewById(R.id.ietls_write);
        gmatV = (MyApplicationItemInfoView) findViewById(R.id.gmat_V);
        gmatQ = (MyApplicationItemInfoView) findViewById(R.id.gmat_Q);
        gmatIR = (MyApplicationItemInfoView) findViewById(R.id.gmat_IR);
        gmatAW = (MyApplicationItemInfoView) findViewById(R.id.gmat_AW);
        greV = (MyApplicationItemInfoView) findViewById(R.id.gre_V);
        greQ = (MyApplicationItemInfoView) findViewById(R.id.gre_Q);
        greAW = (MyApplicationItemInfoView) findViewById(R.id.gre_AW);

        majorItem = (NavView) findViewById(R.id.major_item);
        majorItem.setOnClickListener(this);
        experienceItem = (NavView) findViewById(R.id.experience_item);
        experienceItem.setOnClickListener(this);
        awardsItem = (NavView) findViewById(R.id.awards_item);
        awardsItem.setOnClickListener(this);
        certificateItem = (NavView) findViewById(R.id.certificate_item);
        certificateItem.setOnClickListener(this);
        subjectItem = (NavView) findViewById(R.id.subject_item);
        subjectItem.setOnClickListener(this);
        universityItem = (NavView) findViewById(R.id.university_item);
        universityItem.setOnClickListener(this);
    }

    private void initData() {
        new HttpAsyncTask<ApplicationInfo>(context, ApplicationInfo.class,
                HttpUrl.USER_MBGETTRANSCRIPT, null) {

            @Override
            public void onSuccess(ArrayList<ApplicationInfo> responseDatas) {
                // Only the first element of the response is used; a null or empty list changes
                // nothing on screen and keeps isFirstLoad true.
                if (responseDatas != null && responseDatas.size() != 0) {
                    mApplicationInfo = responseDatas.get(0);
                    // Saved before display so that later onStart calls, which read only the local
                    // copy, start from this server data.
                    mApplicationInfo.saveToLocal();
                    showValue();
                    isFirstLoad = false;
                }
            }

            @Override
            public void onFail(int responseCode) {
                // After the toast, the stored profile or an empty one is shown, so the rows still
                // get text when the request fails.
                Utility.shortToast(R.string.error_fail_update_userinfo);

                mApplicationInfo = ApplicationInfo.getFromLocal();
                if (mApplicationInfo == null) {
                    mApplicationInfo = new ApplicationInfo();
                }
                showValue();
            }
        }.execute(true);
    }

    private void showValue() {
        // Placeholder for any score that parses to zero and any text field left blank.
        String defaultValue = Utility.getStringValue(R.string.novalue);

        // Scores arrive as strings and are parsed with Float.valueOf only to test for zero: "105"
        // shows as "105", while "0" or "0.0" shows the placeholder. Each score getter must return
        // a parseable number, because a null or non-numeric string throws instead of falling back.
        toeflItem.setValue(Float.valueOf(mApplicationInfo.getTOEFL()) == 0 ? defaultValue : mApplicationInfo.getTOEFL());
        toeflListen.setValue(Float.valueOf(mApplicationInfo.getTOEFL_l()) == 0 ? defaultValue : mApplicationInfo.getTOEFL_l());
        toeflSpeak.setValue(Float.valueOf(mApplicationInfo.getTOEFL_s()) == 0 ? defaultValue : mApplicationInfo.getTOEFL_s());
        toeflRead.setValue(Float.valueOf(mApplicationInfo.getTOEFL_r()) == 0 ? defaultValue : mApplicationInfo.getTOEFL_r());
        toeflWrite.setValue(Float.valueOf(mApplicationInfo.getTOEFL_w()) == 0 ? defaultValue : mApplicationInfo.getTOEFL_w());

        ieltsItem.setValue(Float.valueOf(mApplicationInfo.getIELTS()) == 0 ? defaultValue : mApplicationInfo.getIELTS());
        ieltsListen.setValue(Float.valueOf(mApplicationInfo.getIELTS_l()) == 0 ? defaultValue : mApplicationInfo.getIELTS_l());
        ieltsSpeak.setValue(Float.valueOf(mApplicationInfo.getIELTS_s()) == 0 ? defaultValue : mApplicationInfo.getIELTS_s());
        ieltsRead.setValue(Float.valueOf(mApplicationInfo.getIELTS_r()) == 0 ? defaultValue : mApplicationInfo.getIELTS_r());
        ieltsWrite.setValue(Float.valueOf(mApplicationInfo.getIELTS_w()) == 0 ? defaultValue : mApplicationInfo.getIELTS_w());

        gmatItem.setValue(Float.valueOf(mApplicationInfo.getGMAT()) == 0 ? defaultValue : mApplicationInfo.getGMAT());
        gmatV.setValue(Float.valueOf(mApplicationInfo.getGMAT_v()) == 0 ? defaultValue : mApplicationInfo.getGMAT_v());
        gmatQ.setValue(Float.valueOf(mApplicationInfo.getGMAT_q()) == 0 ? defaultValue : mApplicationInfo.getGMAT_q());
        gmatAW.setValue(Float.valueOf(mApplicationInfo.getGMAT_aw()) == 0 ? defaultValue : mApplicationInfo.getGMAT_aw());
        gmatIR.setValue(Float.valueOf(mApplicationInfo.getGMAT_ir()) == 0 ? defaultValue : mApplicationInfo.getGMAT_ir());

        greItem.setValue(Float.valueOf(mApplicationInfo.getGRE()) == 0 ? defaultValue : mApplicationInfo.getGRE());
        greQ.setValue(Float.valueOf(mApplicationInfo.getGRE_q()) == 0 ? defaultValue : mApplicationInfo.getGRE_q());
        greV.setValue(Float.valueOf(mApplicationInfo.getGRE_v()) == 0 ? defaultValue : mApplicationInfo.getGRE_v());
        greAW.setValue(Float.valueOf(mApplicationInfo.getGRE_aw()) == 0 ? defaultValue : mApplicationInfo.getGRE_aw());

        gpaItem.setValue(Float.valueOf(mApplicationInfo.getGPA()) == 0 ? defaultValue : mApplicationInfo.getGPA());

        // Text fields use the empty string as their blank value and must not be null, since equals
        // is called on them.
        majorItem.setValue(mApplicationInfo.getMajor().equals("") ? defaultValue : mApplicationInfo.getMajor());
        experienceItem.setValue(mApplicationInfo.getExperience().equals("") ? defaultValue : mApplicationInfo.getExperience());
        awardsItem.setValue(mApplicationInfo.getAward().equals("") ? defaultValue : mApplicationInfo.getAward());
        certificateItem.setValue(mApplicationInfo.getCertificate().equals("") ? defaultValue : mApplicationInfo.getCertificate());
        // The subject field is the exception: it treats "none" rather than the empty string as
        // blank, so an empty subject name is displayed as it is.
        subjectItem.setValue(mApplicationInfo.getSubject_name().equals("none") ? defaultValue : mApplicationInfo.getSubject_name());
        universityItem.setValue(mApplicationInfo.getUniv_name().equals("") ? defaultValue : mApplicationInfo.getUniv_name());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.university_item:
                // UniverstiyActivity is started with no extras.
                Intent universityIntent = new Intent(this, UniverstiyActivity.class);
                startActivity(universityIntent);
                break;
            case R.id.major_item:
                // The four text rows open the same ValueInputActivity and differ only in the
                // constant passed under the "tag" extra.
                Intent majorIntent = new Intent(this, ValueInputActivity.class);
                majorIntent.putExtra("tag", ValueInputActivity.MAJOR);
                startActivity(majorIntent);
                break;
            case R.id.subject_item:
                // The subject row opens SelectActivity with no extras.
                Intent subjectIntent = new Intent(this, SelectActivity.class);
                startActivity(subjectIntent);
                break;
            case R.id.experience_item:
                Intent experienceIntent = new Intent(this, ValueInputActivity.class);
                experienceIntent.putExtra("tag", ValueInputActivity.EXPERIENCE);
                startActivity(experienceIntent);
                break;
            case R.id.awards_item:
                Intent awardsIntent = new Intent(this, ValueInputActivity.class);
                awardsIntent.putExtra("tag", ValueInputActivity.AWARD);
                startActivity(awardsIntent);
                break;
            case R.id.certificate_item:
                Intent certificateIntent = new Intent(this, ValueInputActivity.class);
                certificateIntent.putExtra("tag", ValueInputActivity.CERTIFICATE);
                startActivity(certificateIntent);
                break;
            case R.id.gpa_item:
                Intent gpaIntent = new Intent(this, GradeInputActivity.class);
                // GradeInputActivity uses the same "tag" key with its own numbering: 0 TOEFL, 1
                // IELTS, 2 GMAT, 3 GRE, 4 GPA. The meaning of a value depends on the target
                // activity.
                gpaIntent.putExtra("tag", GradeInputActivity.GPA);
                startActivity(gpaIntent);
                break;
            case R.id.toefl_item:
                // Every branch makes one of panel and divider visible and the other gone, so after
                // each tap exactly one shows; the flag flips last so the next tap takes the other
                // branch.
                if (isToeflExpand) {
                    toeflInfo.setVisibility(View.GONE);
                    toeflDivider.setVisibility(View.VISIBLE);
                } else {
                    toeflInfo.setVisibility(View.VISIBLE);
                    toeflDivider.setVisibility(View.GONE);
                }
                isToeflExpand = !isToeflExpand;
                break;
            case R.id.ietls_item:
                if (isIeltsExpand) {
                    ieltsInfo.setVisibility(View.GONE);
                    ieltsDivider.setVisibility(View.VISIBLE);
                } else {
                    ieltsInfo.setVisibility(View.VISIBLE);
                    ieltsDivider.setVisibility(View.GONE);
                }
                isIeltsExpand = !isIeltsExpand;
                break;
            case R.id.gmat_item:
                if (isGmatExpand) {
                    gmatInfo.setVisibility(View.GONE);
                    gmatDivider.setVisibility(View.VISIBLE);
                } else {
                    gmatInfo.setVisibility(View.VISIBLE);
                    gmatDivider.setVisibility(View.GONE);
                }
                isGmatExpand = !isGmatExpand;
                break;
            case R.id.gre_item:
                if (isGreExpand) {
                    greInfo.setVisibility(View.GONE);
                    greDivider.setVisibility(View.VISIBLE);
                } else {
                    greInfo.setVisibility(View.VISIBLE);
                    greDivider.setVisibility(View.GONE);
                }
                isGreExpand = !isGreExpand;
                break;
            // A tap delivered to an open panel opens GradeInputActivity, passing that exam's
            // constant under "tag".
            case R.id.toefl_info:
                Intent toeflIntent = new Intent(this, GradeInputActivity.class);
                toeflIntent.putExtra("tag", GradeInputActivity.TOEFL);
                startActivity(toeflIntent);
                break;
            case R.id.ietls_info:
                Intent ieltsIntent = new Intent(this, GradeInputActivity.class);
                ieltsIntent.putExtra("tag", GradeInputActivity.IELTS);
                startActivity(ieltsIntent);
                break;
            case R.id.gmat_info:
                Intent gmatIntent = new Intent(this, GradeInputActivity.class);
                gmatIntent.putExtra("tag", GradeInputActivity.GMAT);
                startActivity(gmatIntent);
                break;
            case R.id.gre_info:
                Intent greIntent = new Intent(this, GradeInputActivity.class);
                greIntent.putExtra("tag", GradeInputActivity.GRE);
                startActivity(greIntent);
                break;
        }
    }
}
