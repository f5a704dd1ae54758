/*
 * Shows an onboarding guide from the raw resource guide, one pager page per entry in its "pages"
 * array. onCreate parses the entries into GuidePage records and hands them to GuidePagerAdapter.
 * When the organization's dynamic menu exists, it also gives the pager a blurred background. Each
 * page change relabels the skip and action buttons; on the last page they read Done, or offer
 * sign-in when LoginManager reports no logged-in user. The two public button handlers take a View.
 * They move forward or jump to the last page, and on the last page they finish the activity,
 * opening LoginActivity when sign-in is still needed.
 */
package com.jalrafen.audiobible.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.data.menu.DynamicMenu;
import com.jalrafen.audiobible.data.settings.OrganizationSettings;
import com.jalrafen.audiobible.fragment.GuidePageFragment;
import com.jalrafen.audiobible.graphics.drawable.BlurredDrawable;
import com.jalrafen.audiobible.login.LoginManager;
import com.jalrafen.audiobible.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideActivity
        extends BaseActivity
        implements ViewPager.OnPageChangeListener {
    private final Logger _logger = LoggerFactory.getLogger(GuideActivity.class);
    private ViewPager _pager;
    /**
     * Null when the guide fails to load before the list is made, or has no pages; then no adapter
     * is set.
     */
    private ArrayList<GuidePage> _pages;
    private Button _skipButton;
    private Button _actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setGAScreenName("Guide");
        setContentView(R.layout.activity_guide);

        _pager = findViewById(R.id.guide_view_pager);
        _skipButton = findViewById(R.id.guide_skip_button);
        _actionButton = findViewById(R.id.guide_action_button);

        if (_pager != null) {
            loadGuide();

            // Without pages the pager gets no adapter, so onPageSelected and both button handlers
            // see a null adapter and do nothing.
            if (_pages != null) {
                GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), _pages);

                _pager.setAdapter(adapter);
                _pager.addOnPageChangeListener(this);

                // If a dynamic menu is present, then we can use that to get our background colors as well.
                DynamicMenu menu = OrganizationSettings.getDynamicMenu();

                // Use the dynamic menu to color the background.
                if (menu != null) {
                    BlurredDrawable background = new BlurredDrawable(this, menu.getColors());

                    // Since our text is on a light background we need to use the theme light color instead.
                    if (menu.isBackgroundLight()) {
                        background = new BlurredDrawable(this, new ColorDrawable(getResources().getColor(R.color.org_menu_light_background_background_color)));
                    }

                    _pager.setBackgroundDrawable(background);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter adapter = _pager.getAdapter();

        if (adapter != null) {
            // Example: with 4 pages, position 3 is the last one.
            if (position == adapter.getCount() - 1) {
                _skipButton.setText(R.string.done);
                _skipButton.setContentDescription(getString(R.string.done));

                LoginManager manager = LoginManager.manager();

                // When logged in, only the action button remains and it reads Done. Otherwise skip
                // reads Done and the action button offers sign-in.
                if (manager != null && manager.isLoggedIn()) {
                    _skipButton.setVisibility(View.GONE);

                    _actionButton.setText(R.string.done);
                    _actionButton.setContentDescription(getString(R.string.done));
                }
                else {
                    _actionButton.setText(R.string.guide_sign_in);
                    _actionButton.setContentDescription(getString(R.string.guide_sign_in));
                }
            }
            else {
                // Makes skip visible again, since the last page may have hidden it before the user
                // swiped back.
                _skipButton.setVisibility(View.VISIBLE);
                _skipButton.setText(R.string.skip);
                _skipButton.setContentDescription(getString(R.string.skip));

                _actionButton.setText(R.string.next);
                _actionButton.setContentDescription(getString(R.string.next));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onSkipButtonPressed(View v) {
        // Move ahead to the last guide page.
        PagerAdapter adapter = _pager.getAdapter();

        if (adapter != null) {
            // The first press jumps to the last page and a second press finishes. Example: with 5
            // pages, pressing on index 1 moves to index 4.
            if (_pager.getCurrentItem() == adapter.getCount() - 1) {
                finish();
            } else {
                _pager.setCurrentItem(adapter.getCount() - 1);
            }
        }
    }

    public void onActionButtonPressed(View v) {
        // Move to the next page.
        PagerAdapter adapter = _pager.getAdapter();

        if (adapter != null) {
            if (_pager.getCurrentItem() == adapter.getCount() - 1) {
                // finish only schedules the activity to close, so the login activity started below
                // still opens.
                finish();

                LoginManager manager = LoginManager.manager();

                if (manager != null && !manager.isLoggedIn()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }
            else {
                // Moves forward one page; on the last page this branch is not reached.
                _pager.setCurrentItem(_pager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Fills _pages from guide.json. Any exception, such as a missing resource, bad JSON or a
     * non-object entry that makes page null, is logged. If it happens inside the loop, _pages
     * keeps the pages added before it.
     */
    private void loadGuide() {
        try {
            String json = FileUtils.read(getResources().openRawResource(R.raw.guide));

            JSONObject obj = new JSONObject(json);
            JSONArray pages = obj.optJSONArray("pages");

            if (pages != null && pages.length() != 0) {
                _pages = new ArrayList<GuidePage>();

                for (int index = 0; index < pages.length(); index++) {
                    JSONObject page = pages.optJSONObject(index);
                    GuidePage guidePage = new GuidePage();

                    // optString gives "" for a missing key, so the text fields are empty rather
                    // than null. requireaccount defaults to false and autoPlay to true.
                    guidePage.title = page.optString("title");
                    guidePage.text = page.optString("text");
                    guidePage.image = page.optString("image");
                    guidePage.video = page.optString("video");
                    guidePage.action = page.optString("action");
                    guidePage.sku = page.optString("sku");
                    guidePage.link = page.optString("link");
                    guidePage.requireLogin = page.optBoolean("requireaccount");
                    guidePage.autoPlay = page.optBoolean("autoPlay", true);

                    _pages.add(guidePage);
                }
            }
            else {
                _logger.error("pages missing.");
            }
        }
        catch (Exception e) {
            _logger.error("Failed to read guide.json", e);
        }
    }

    /**
     * Parses a decimal "r,g,b" string. For example, "255,128,0" gives Color.rgb(255, 128, 0). A
     * wrong part count or a non-numeric part is logged and gives white.
     */
    private int stringToColor(String textColor) {
        String[] colorValues = textColor.split(",");

        if (colorValues.length == 3) {
            try {
                return Color.rgb(Integer.parseInt(colorValues[0]),
                        Integer.parseInt(colorValues[1]),
                        Integer.parseInt(colorValues[2]));
            }
            catch (NumberFormatException ex) {
                _logger.error("Invalid value passed to stringToColor: " + textColor, ex);
            }
        }
        else {
            _logger.error("Invalid value passed to stringToColor: " + textColor);
        }

        return Color.WHITE;
    }

    private Fragment getFragment(int index) {
        // Looks up a page fragment by the tag FragmentPagerAdapter gives it: "android:switcher:" +
        // pager id + ":" + index.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + _pager.getId() + ":" + index);
    }

    /**
     * Holds the fields of one entry in the guide's pages array, handed to the page fragment as
     * arguments.
     */
    private static class GuidePage {
        public String title;
        public String text;
        public String image;
        public String video;
        public String action;
        public Boolean requireLogin;
        public String sku;
        public String link;
        public Boolean autoPlay;
    }

    /**
     * Builds a fresh GuidePageFragment for each index it is asked for.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
     */
    private static class GuidePagerAdapter extends FragmentPagerAdapter {
        private final List<GuidePage> _pages;

        public GuidePagerAdapter(FragmentManager fm, List<GuidePage> pages) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            _pages = pages;
        }

        @Override
        public Fragment getItem(int index) {
            GuidePage page = _pages.get(index);
            Bundle data = new Bundle();

            data.putString("title", page.title);
            data.putString("text", page.text);
            data.putString("imageName", page.image);
            data.putString("videoName", page.video);
            data.putString("action", page.action);
            data.putString("sku", page.sku);
            data.putString("link", page.link);
            // putBoolean unboxes these Boolean fields; loadGuide sets both from optBoolean for
            // every page it adds.
            data.putBoolean("require_login", page.requireLogin);
            data.putBoolean("auto_play_media", page.autoPlay);

            GuidePageFragment fragment = new GuidePageFragment();

            fragment.setArguments(data);

            return fragment;
        }

        @Override
        public int getCount() {
            return _pages.size();
        }
    }
}
