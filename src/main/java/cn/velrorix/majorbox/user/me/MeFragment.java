/*
 * Shows the signed-in user's summary (nickname, a sex icon and a photo) and sends taps and the
 * menu to other screens. Views are bound once in onCreateView, but their contents are filled in
 * onResume. That way, values the profile screens save under keys such as nick_name and sex appear
 * each time the fragment comes back to the front. The photo is read from a file on external
 * storage when that file exists, and is fetched from the profile server otherwise.
 */
package cn.velrorix.majorbox.user.me;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.MainActivity;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.user.application.ApplicationActivity;
import cn.velrorix.majorbox.user.profile.ProfileActivity;
import cn.velrorix.majorbox.user.settings.SettingActivity;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.NavView;
import cn.velrorix.majorbox.views.XCRoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, taken in onCreate; onCreateView casts it to MainActivity, so this
     * fragment must be hosted by a MainActivity or that cast throws.
     */
    private Context context;
    private LinearLayout profileView;
    private NavView transcriptView;
    private TextView nickNameView;
    private ImageView sexIcon;
    private XCRoundImageView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the settings
        // item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_me, container, false);
        ((MainActivity) context).setTitle(R.string.me);
        profileView = (LinearLayout) mView.findViewById(R.id.profile);
        transcriptView = (NavView) mView.findViewById(R.id.transcript);
        sexIcon = (ImageView) mView.findViewById(R.id.sex);
        nickNameView = (TextView) mView.findViewById(R.id.nick_name);
        photoView = (XCRoundImageView) mView.findViewById(R.id.photo);
        // Both rows report to onClick, which tells them apart by view id.
        profileView.setOnClickListener(this);
        transcriptView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("me fragment on resume");
        // Sex is stored as a string: "0" shows the nan drawable and "1" the nv drawable, matching
        // the list positions SexActivity saves; any other value, including none, leaves the icon
        // as it was.
        if("0".equals(Utility.getLocalValue(context, "sex"))) {
            sexIcon.setImageResource(R.drawable.nan);
        } else if("1".equals(Utility.getLocalValue(context, "sex"))) {
            sexIcon.setImageResource(R.drawable.nv);
        }
        nickNameView.setText(Utility.getLocalValue(context, "nick_name"));

        // Prefer the locally cached photo, otherwise load it from the server
        File file = new File(Environment.getExternalStorageDirectory(), "majorbox/"+Utility.getLocalStringValue("user_id"));
        if(file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            photoView.setImageBitmap(bitmap);
        } else {
            // The URL is the profile server prefix joined directly to the stored photo value, with
            // no separator added here.
            ImageLoader.getInstance().displayImage(HttpUrl.PROFILE_SERVER+Utility.getLocalValue(context, "photo"), this.photoView, Utility.displayOptions, Utility.animateFirstListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_me_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.setting_item:
                Intent intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view other than the two bound rows, in which case nothing is started.
        Intent intent = null;
        switch(v.getId()) {
            case R.id.profile:
                intent = new Intent(context, ProfileActivity.class);
                break;
            case R.id.transcript:
                // The transcript row opens ApplicationActivity.
                intent = new Intent(context, ApplicationActivity.class);
            default:
                break;
        }
        if(intent != null) {
            context.startActivity(intent);
        }
    }
}
