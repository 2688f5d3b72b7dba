/*
 * Launches PadsActivity under Robolectric, prints the first screen's visible texts, checks the
 * pads tab with twelve named pads, then selects each bottom-navigation item and checks the
 * matching fragment is attached with a view. The main looper is idled after setup and after each
 * tab change so posted fragment transactions run before the assertions.
 */
package com.calrozo.activity;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrozo.DrumPadsApplication;
import com.calrozo.ui.R;
import com.calrozo.ui.menuFragments.PresetListFragment;
import com.calrozo.ui.menuFragments.RecordsFragment;
import com.calrozo.ui.menuFragments.SettingsFragment;
import com.calrozo.ui.menuFragments.padsFragment.PadsFragment;
import com.calrozo.ui.menuFragments.storeFragments.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app as a user starts it. Also the README's way to look at the first screen: it prints its visible texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnPlayTabWithPresetOnePadsAndEveryTabOpens() {
        // Confirms the application class the app starts with, so its startup ran before the
        // activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DrumPadsApplication);
        PadsActivity activity = Robolectric.buildActivity(PadsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectVisibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + texts);

        assertTrue(current(activity) instanceof PadsFragment);
        View pads = current(activity).getView();
        for (int i = 0; i < 12; i++) {
            // Pad containers are found by resource name, llButton0 to llButton11, each holding a
            // tvPad label.
            int id = activity.getResources().getIdentifier("llButton" + i, "id", activity.getPackageName());
            String name = ((TextView) pads.findViewById(id).findViewById(R.id.tvPad)).getText().toString();
            assertFalse("pad " + i + " has a name", name.isEmpty());
        }

        BottomNavigationView navigation = activity.findViewById(R.id.main_activity_bottom_navigation_view);
        // items and tabs are parallel: item i must show tabs[i]; play is last, so the loop ends
        // back on the pads tab.
        int[] items = {R.id.bottom_navigation_action_sounds, R.id.bottom_navigation_action_records,
                R.id.bottom_navigation_action_go_pro, R.id.bottom_navigation_action_more, R.id.bottom_navigation_action_play};
        Class<?>[] tabs = {PresetListFragment.class, RecordsFragment.class, StoreFragment.class, SettingsFragment.class, PadsFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], current(activity).getClass());
            assertNotNull(current(activity).getView());
        }
    }

    private static Fragment current(PadsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    /**
     * Depth-first walk that skips a hidden view together with its subtree and collects non-empty
     * TextView texts in layout order.
     */
    private static void collectVisibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
