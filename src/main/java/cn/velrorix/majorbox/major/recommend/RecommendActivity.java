/*
 * Hosts a RecommendFragment that lists majors recommended for the applicant, passing along the
 * ApplicationInfo this activity was started with. The fragment receives no major id, so it
 * requests recommendations by application info.
 */
package cn.velrorix.majorbox.major.recommend;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.major.info.RecommendFragment;

public class RecommendActivity extends BaseActivity {
    /**
     * Same string value as RecommendFragment.APPLICATIONINFO_KEY; this constant reads the intent
     * extra, while that one keys the fragment's argument.
     */
    public static final String APPLICATIONINFO_TAG = "cn.velrorix.majorbox.RecommendFragment.applicationinfo";

    private RecommendFragment recommendFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        Intent intent = getIntent();
        ApplicationInfo applicationInfo = (ApplicationInfo) intent.getSerializableExtra(RecommendActivity.APPLICATIONINFO_TAG);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable(RecommendFragment.APPLICATIONINFO_KEY, applicationInfo);
        recommendFragment = new RecommendFragment();
        recommendFragment.setArguments(bundle);
        // Places the fragment in R.id.container, replacing any fragment already there.
        fragmentTransaction.replace(R.id.container, recommendFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
