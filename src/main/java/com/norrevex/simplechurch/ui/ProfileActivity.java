/*
 * Shows a member's profile screen for the uid passed in the launch intent, with a toolbar, a
 * two-page tab pager, a round avatar loaded through Picasso, and an address button that opens a
 * map. onCreate reads the intent extras, injects DataService and Settings, and builds the toolbar
 * and tabs. Each onResume reloads the avatar (except under tests) and fetches the member again;
 * the callbacks move back to the UI thread to store memberData and reveal the address. memberData
 * stays null until a fetch succeeds, so both tap handlers check it before acting. An edit-avatar
 * result returns through onActivityResult with request code 903 and forces a cache-busting image
 * reload.
 */
package com.norrevex.simplechurch.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrevex.giving.ui.SummaryFragment;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.CircleTransform;
import com.norrevex.simplechurch.widget.IndividualDetailElement;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import okhttp3.Call;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, IndividualDetailElement.OnAddContactClickListener {

  private ImageView avatar;
  /**
   * Null until the first successful fetch; replaced on every later reload.
   */
  private Member memberData;
  /**
   * When non-null, updateAvatar draws this bitmap through CircleTransform instead of loading the
   * URI.
   */
  private Bitmap avatarBitmap;
  /**
   * Falls back to 0 when the intent has no "uid" extra.
   */
  private long uid;
  private boolean allowBackButton;

  @Inject
  DataService dataService;

  @Inject
  Settings settings;

  /**
   * Most recent member request; starting a new load overwrites it, and the callbacks return early
   * once it is canceled.
   */
  private Call mCall;

  /**
   * Shortcut that keeps back navigation enabled.
   */
  public static void launch(Activity context, Long uid) {
    launch(context, uid, true);
  }

  /**
   * Launch the Activity to view a particular record
   *
   * @param context        the current context
   * @param uid            the uid of the record to render
   * @param allowBackNavigation Allow back button navigation?
   */
  public static void launch(Activity context, Long uid, boolean allowBackNavigation) {
    Intent intent = new Intent(context, ProfileActivity.class);
    intent.putExtra("allowBackButton", allowBackNavigation);

    // Without back navigation the profile becomes the root of a fresh task with the old activities
    // cleared, so nothing lies beneath it, and it opens without a transition.
    if(!allowBackNavigation) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    intent.putExtra("uid", uid);
    context.startActivity(intent);
  }

  /**
   * Category string sent with every Analytics.logAction call from this screen.
   */
  private String ACTION_CATEGORY = "person_detail";

  public void onAddContactClicked() {
    // Hands the contact request to IndividualDetailActivity's static helper, passing memberData
    // even if no fetch has succeeded yet.
    IndividualDetailActivity.addToContactsTapped(this, settings, memberData, null, uid);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_profile);
    avatar = (ImageView) findViewById(R.id.imgAvatar);

    // Injection must finish before onResume, which uses settings and dataService.
    SimpleChurchApplication.mComponent.inject(this);

    uid = getIntent().getLongExtra("uid", 0);
    // Read before setupToolbar, because it decides whether the up button is shown.
    allowBackButton = getIntent().getBooleanExtra("allowBackButton", true);

    setupToolbar();
    setupTabs();
  }

  @Override protected void onResume() {
    super.onResume();

    // Avatar loading is skipped under tests, but the member fetch below still runs.
    if (!SimpleChurchApplication.isRunningTest()) {
      updateAvatar(false);
    }
    // Runs on every resume, so returning from another screen refreshes the data.
    loadPersonDetails();
    Analytics.logView(this, "My Profile");
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // 903 is the request code avatarButtonTapped passes to IndividualImageActivity; any other OK
      // result only reloads the details.
      if (requestCode == 903) {
        personAvatarUpdated(data.getStringExtra("IMAGE"));
      }
      loadPersonDetails();
    }
  }

  private void setupTabs() {
    // The number of titles sets getCount, so these two entries give two pages.
    String[] tabs = new String[]{"PROFILE", "GIVING"};
    final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
    // Layouts without a pager skip the tabs entirely.
    if (viewPager == null) {
      return;
    }

    PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabs);
    viewPager.setAdapter(pagerAdapter);

    TabLayout tabLayout = findViewById(R.id.tabs);
    if (tabLayout != null) {
      tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#CCCCCC"));
      tabLayout.setTabTextColors(Color.parseColor("#888888"), Color.WHITE);
      tabLayout.setupWithViewPager(viewPager);
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      return;
    }

    if (allowBackButton) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    } else {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      // handle close button click here
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void loadPersonDetails() {
    // The handle is stored so the callbacks can tell a canceled request apart from a live one.
    this.mCall = this.dataService.getMember(this.uid, new DataService.ResponseHandler<Member>() {
      @Override public void onSuccess(final Member member) {
        // The handlers may run off the main thread, so all UI work is posted with runOnUiThread.
        if (mCall != null && mCall.isCanceled()) return;
        runOnUiThread(new Runnable() {
          public void run() {
            personDetailsLoaded(member);
          }
        });
      }

      // Connection-level failure: the exception is logged and a generic alert is shown.
      @Override public void onRequestFailure(Call request, final Exception e) {
        if (mCall != null && mCall.isCanceled()) return;
        runOnUiThread(new Runnable() {
          public void run() {
            e.printStackTrace();
            Logging.logException(e);
            showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
          }
        });
      }

      // A failed response shows the returned message as a long toast.
      @Override public void onResponseFailure(final String message, final Exception e) {
        if (mCall != null && mCall.isCanceled()) return;
        runOnUiThread(new Runnable() {
          public void run() {
            showMessage(message, Toast.LENGTH_LONG);
          }
        });
      }
    });
  }

  private void personDetailsLoaded(Member data) {
    memberData = data;

    updateAddress();
  }

  private void personAvatarUpdated(String imagePath) {
    Log.d("IMAGE SAVED", imagePath);
    // Clearing the bitmap makes updateAvatar load from the URI instead of reusing a stale image.
    avatarBitmap = null;
    updateAvatar(true);
  }

  private void updateAddress() {
    Button addressButton = (Button) findViewById(R.id.btnAddress);
    RelativeLayout addressWrapper = (RelativeLayout) findViewById(R.id.addressWrapper);
    String address = memberData.getCurrentAddress();

    // Only a non-empty address reveals the wrapper and fades it in from alpha 0 to 1; otherwise
    // the layout is left unchanged.
    if (address != null && !address.equals("") && addressButton != null && addressWrapper != null) {
      addressButton.setText(address);
      addressButton.setOnClickListener(this);
      addressWrapper.setVisibility(View.VISIBLE);
      ObjectAnimator.ofFloat(addressWrapper, "alpha", 0.0f, 1.0f).start();
    }
  }

  /**
   * With cleanCache, the plain URI is evicted and replaced by a "thumb" URI stamped with the
   * current time. Two reloads a second apart therefore request different URLs, so no cached copy
   * can match.
   */
  private void updateAvatar(boolean cleanCache) {
    Uri uri = settings.getProfilePictureUri(uid);

    if (cleanCache) {
      Picasso.get().invalidate(uri);
      uri = settings.getProfilePictureUri(uid, "thumb", System.currentTimeMillis());
    }

    Picasso.get().invalidate(uri);
    Log.d("PROFILE_IMAGE", uri.toString());
    Picasso picasso = Picasso.get();
    CircleTransform circleTransform = new CircleTransform(uri.toString(), Color.WHITE, 1);

    if (this.avatarBitmap != null) {
      avatar.setImageBitmap(circleTransform.transform(this.avatarBitmap));
    } else if (this.avatar != null) {
      // NO_CACHE on both network and memory makes Picasso skip cached reads; the image is cropped
      // to 100x100 before the circle transform.
      picasso.load(uri).placeholder(R.drawable.ic_avatar_large)
          .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
          .resize(100, 100).centerCrop().transform(circleTransform).into(avatar);
    }

    // The edit button's listener is set again on every avatar update.
    ImageButton button = (ImageButton) findViewById(R.id.btnEditAvatar);
    if (button != null) {
      button.setOnClickListener(this);
    }
  }

  public void addressButtonTapped(View v) {
    if (this.memberData == null) {  return; }

    Analytics.logAction(this.getApplication(), this.ACTION_CATEGORY, Analytics.BUTTON_TAP, "Address");
    // The characters space and comma are left unencoded, so "12 Main St, Town" passes through
    // unchanged while a character like '&' becomes %26.
    String url = "http://maps.google.com/maps?q=" + Uri.encode(this.memberData.getFullAddress(false), " ,");
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  public void avatarButtonTapped(View v) {
    // Editing needs a loaded member whose canEdit flag is set.
    if (memberData == null || !memberData.canEdit) {
      return;
    }

    Analytics.logAction(this.getApplication(), this.ACTION_CATEGORY, Analytics.BUTTON_TAP, "Edit Picture");
    // canEditPicture is forwarded, and the result comes back to onActivityResult as request code
    // 903.
    IndividualImageActivity.launch(this, memberData.uid, 903, memberData.canEditPicture);
  }

  /**
   * Shared listener for the address and edit-avatar buttons; other views are ignored.
   */
  public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnAddress:
          addressButtonTapped(v);
          break;
        case R.id.btnEditAvatar:
          avatarButtonTapped(v);
          break;
      }
  }

  /**
   * Maps tab positions to fragments; the page count and titles come from the titles array.
   */
  public static class PagerAdapter extends FragmentPagerAdapter {

    public final String[] mTitles;

    public PagerAdapter(FragmentManager fm, String[] titles) {
      super(fm);

      mTitles = titles;
    }

    /**
     * Position 1 is the giving summary, and every other position falls back to the profile
     * details; each call builds a new fragment.
     */
    @Override public Fragment getItem(int position) {
      switch (position) {
        case 1:
          return new SummaryFragment();
        case 0:
        default:
          return new ProfileDetailsFragment();
      }
    }

    @Override public int getCount() {
      return mTitles.length;
    }

    @Override public CharSequence getPageTitle(int position) {
      return mTitles[position];
    }

  }
}
