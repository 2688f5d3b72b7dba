/*
 * Builds the menu screen: rows that stack other fragments over the container, social links opened
 * as ACTION_VIEW intents, a capped horizontal list of presets, and a self-advancing ad pager.
 * Tapping a preset goes through PresetChecker. Once the preset can be used, either right away or
 * from its download callback, the back stack is emptied and the container is replaced with a
 * PadsFragment for the stored current preset id. The page listener and the adSwitcher Handler
 * share adSwitcherEpoch and the pager's tag, so the pager only auto-advances when nobody has
 * changed the page since the previous tick.
 */
package com.calrozo.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.AdItem;
import com.calrozo.data.dto.Preset;
import com.calrozo.util.GoogleAnalyticsUtil;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.util.PresetChecker;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class MenuFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Stays null until initTopAdsView runs; the handler checks for null before touching it.
     */
    ViewPager viewPager;
    /**
     * Incremented on every page selection the listener sees and compared against the pager's tag
     * on each tick. It is never reset, so it survives view recreation.
     */
    int adSwitcherEpoch = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so back stack changes are observed for the
        // fragment's whole life, not only while its view exists.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler reschedules itself on every tick, so without this purge the loop would keep
        // running against a destroyed view.
        adSwitcher.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_* attributes on the XML root are not applied.
        View root = inflater.inflate(R.layout.fragment_menu, null);

        ((PadsActivity)getActivity()).setTitle(getString(R.string.ID_MENU));

        root.findViewById(R.id.tvRecords).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses add rather than replace, so the menu stays underneath and Back pops the new
                // fragment. The fourth animation (to_top) plays on that pop.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top)
                        .add(R.id.container, new RecordsFragment())
                        .addToBackStack(null).commit();
            }
        });
        root.findViewById(R.id.tvVideoAndTutorials).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top)
                        .add(R.id.container, new VideofeedFragment())
                        .addToBackStack(null).commit();
            }
        });
        root.findViewById(R.id.tvVkontakte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackOpenSocial(getActivity(), "Vkontakte");
                // Opens the configured page URL in whatever activity handles ACTION_VIEW for it.
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(getString(R.string.pref_vkontakte_page)));
                startActivity(facebookIntent);
            }
        });
        // The button and its spacer are hidden together from one boolean resource, so the spacing
        // stays consistent when the button is absent.
        boolean showVkontakteButton = getActivity().getResources().getBoolean(R.bool.show_vk_button);
        root.findViewById(R.id.tvVkontakte).setVisibility(showVkontakteButton ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.spacerVkontakte).setVisibility(showVkontakteButton ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tvFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackOpenSocial(getActivity(), "Facebook");
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(getString(R.string.pref_facebook_page)));
                startActivity(facebookIntent);
            }
        });
        root.findViewById(R.id.tvSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top)
                        .add(R.id.container, new SettingsFragment())
                        .addToBackStack(null).commit();
            }
        });

        root.findViewById(R.id.tvViewAllPresets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top)
                        .add(R.id.container, new PresetsFragment())
                        .addToBackStack(null).commit();
            }
        });


        // A screen view is sent each time the view is created, including when returning to the
        // menu.
        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Menu");

        initTopAdsView(root);
        initPresetsListView(root);

        return root;
    }

    /**
     * Fills llPresets with one row per preset in DataProvider order. The row count itself is the
     * counter: with a max of 4 and 10 presets, four rows are added and the loop breaks before the
     * fifth. This relies on the container starting empty.
     */
    void initPresetsListView(View root){

        LinearLayout llPresets = (LinearLayout) root.findViewById(R.id.llPresetsList);

        List<Preset> presets = DataProvider.getPresets();

        LayoutInflater inflater;
        for (final Preset preset : presets){

            if (llPresets.getChildCount() >= getResources().getInteger(R.integer.pref_menu_max_presets))
                break;

            inflater = LayoutInflater.from(getActivity());
            View presetView = inflater.inflate(R.layout.item_preset_hor, llPresets, false);

            ((WebImageView) presetView.findViewById(R.id.webImageView)).setImageUrl(preset.image);
            ((TextView) presetView.findViewById(R.id.tvName)).setText(preset.name);
            ((TextView) presetView.findViewById(R.id.tvNewPreset)).setVisibility(PreferenceUtil.isPresetNew(getActivity(), preset.id) ? View.VISIBLE : View.GONE);

            presetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The preset comes from the row's tag, which is set below after the listener
                    // is attached.
                    final Preset preset = (Preset)v.getTag();

                    // The row is marked used and its new badge is hidden at tap time, before it is
                    // known whether the preset is available.
                    PreferenceUtil.setPresetUsed(getActivity(), preset.id);
                    ((TextView) v.findViewById(R.id.tvNewPreset)).setVisibility(View.GONE);

                    // By its use here, the returned flag drives the immediate path below, and the
                    // callback runs the same switch when the preset becomes available later.
                    boolean presetExist = PresetChecker.checkPresetExist(getActivity(), preset, new PresetChecker.OnPresetDownloaded() {
                        @Override
                        public void onDownloaded() {
                            // The callback can arrive after the fragment has left its activity, so
                            // it quits when there is no activity.
                            if (getActivity() == null)
                                return;
                            PreferenceUtil.setCurrentPresetId(getActivity(), preset.id);

                            if (getFragmentManager() != null) {
                                // popBackStackImmediate empties the stack synchronously, so the
                                // replace below acts on the base container. With two entries, the
                                // loop pops twice.
                                while (getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStackImmediate();

                                // The id is read back from preferences rather than from preset.id,
                                // so PadsFragment gets whatever was just stored.
                                getFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(0, 0)
                                        .replace(R.id.container, PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(getActivity())))
                                        .commit();

                                ((PadsActivity) getActivity()).animateToTop();
                            }
                        }
                    }, false);

                    // Same steps as the download callback, for a preset that is already available.
                    if (presetExist){// Provide pads fragment

                        if (getActivity() == null)
                            return;
                        PreferenceUtil.setCurrentPresetId(getActivity(), preset.id);
                        if (getFragmentManager() != null) {
                            while (getFragmentManager().getBackStackEntryCount() > 0)
                                getFragmentManager().popBackStackImmediate();

                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(0, 0)
                                    .replace(R.id.container, PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(getActivity())))
                                    .commit();

                            ((PadsActivity) getActivity()).animateToTop();
                        }

                    }


                }
            });
            presetView.setTag(preset);

            // The current preset gets a flat highlight colour; every other row gets the selector
            // background.
            if (PreferenceUtil.getCurrentPresetId(getActivity()) == preset.id){
                presetView.setBackgroundColor(getResources().getColor(R.color.bg_main));
            }else
                presetView.setBackgroundResource(R.drawable.bg_list_selector);

            llPresets.addView(presetView);
        }

    }

    /**
     * Shows one pager page per ad and starts the auto-advance loop.
     */
    void initTopAdsView(View root){
        final List<AdItem> adsList = DataProvider.getAds();

        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(onViewPagerChanged);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adsList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own inflated view, so identity comparison matches
                // them.
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View imageWidget = LayoutInflater.from(getActivity()).inflate(R.layout.item_ad, container, false);

                WebImageView ivAd = (WebImageView) imageWidget.findViewById(R.id.ivAd);
                // A failure to resolve or load the image is only printed; the page is still added,
                // without a picture.
                try {
                    ivAd.setImageUrl(adsList.get(position).getImage(getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                imageWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                        // The link and name are read from adsList at click time, using the
                        // position captured when the page was built.
                        facebookIntent.setData(Uri.parse(adsList.get(position).link));
                        startActivity(facebookIntent);

                        GoogleAnalyticsUtil.trackOpenAd(getActivity(), adsList.get(position).name);
                    }
                });

                container.addView(imageWidget, 0);

                return imageWidget;
            }
        });

        // The tag starts at 0. With a fresh epoch of 0, the first tick advances. If the view is
        // recreated while the epoch is, say, 3, the first tick only syncs the tag to 3.
        viewPager.setTag(0);
        // The first tick fires after pref_ad_switch_time milliseconds.
        adSwitcher.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.pref_ad_switch_time));
    }

    ViewPager.OnPageChangeListener onViewPagerChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            adSwitcherEpoch++;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // Advances the ad pager periodically unless the user changed the page since the last tick
    Handler adSwitcher = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Skips the tick while detached or before the pager exists.
            if (isDetached() || viewPager == null)
                return;

            try {
                // Example: epoch 0, tag 0, so the pager advances. The user swipes and the epoch
                // becomes 1, so the next tick only sets the tag to 1. The tick after that advances
                // again if there was no further swipe. A manual page change therefore holds the
                // current ad for at least one interval.
                if (adSwitcherEpoch == (int) viewPager.getTag()){
                    // Detached so this programmatic move does not bump the epoch and pause the
                    // rotation.
                    viewPager.setOnPageChangeListener(null);
                    // Wraps to the first page after the last: with 3 ads, index 2 goes to 0.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) ? 0 : viewPager.getCurrentItem() + 1, true);
                    viewPager.setOnPageChangeListener(onViewPagerChanged);
                }else
                    viewPager.setTag(adSwitcherEpoch);
                // Rescheduling sits inside the try, so any exception thrown earlier in the tick is
                // swallowed and ends the loop.
                adSwitcher.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.pref_ad_switch_time));
            }catch (Exception e){

            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onBackStackChanged() {
        // Runs on every back stack change. Only when exactly one entry remains are the menu title
        // and animMenu restored.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 1) {
            ((PadsActivity) getActivity()).setTitle(getString(R.string.ID_MENU));
            ((PadsActivity) getActivity()).animMenu();
        }
    }
}
