/*
 * Checks small standalone parts: the default play-mode preference and its list summary, the decode
 * format Glide ends up with, the scrim-inset layouts, a RecyclerView that drops its adapter on
 * detach, and a text view that keeps its focus. Each test builds what it needs from the
 * Robolectric application context.
 */
package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences, the Glide module and the custom views. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceSummaryFollowsChangeAndPlayModeReadsIt() {
        // With nothing stored yet, the mode reads STREAM.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(context));
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        // Idling lets the settings fragment commit, so findFragmentById can find it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.options_menu_preferences), activity.getSupportActionBar().getTitle());
        PodcastPreferencesFragment fragment = (PodcastPreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.podcast_pref_content);
        ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", mode.getSummary().toString());

        // setValue stores the choice; the summary and getDefaultPlayMode both follow it at once.
        mode.setValue("DOWNLOAD");
        assertEquals("Download first", mode.getSummary().toString());
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(context));
    }

    @Test
    public void glideAppliesTheModule() throws Exception {
        // Reads Glide's private decodeFormat field by reflection, so this test depends on Glide
        // keeping a field with that name.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(context)));
    }

    @Test
    public void scrimLayoutsConsumeInsetsAndDrawOnlyWithTheirDrawable() {
        ViewGroup drawer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.navigation_drawer, new FrameLayout(context), false);
        ScrimInsetsFrameLayout frame = (ScrimInsetsFrameLayout) drawer;
        // The drawer starts with drawing off; insets of 24 at the top and 48 at the bottom,
        // together with its drawable, turn drawing on.
        assertTrue(frame.willNotDraw());
        assertTrue(frame.fitSystemWindows(new Rect(0, 24, 0, 48)));
        assertFalse(frame.willNotDraw());

        // Without the drawable the layouts still consume the insets, but draw nothing.
        AttributeSet none = Robolectric.buildAttributeSet().build();
        ScrimInsetsLinearLayout linear = new ScrimInsetsLinearLayout(context, none);
        assertTrue(linear.fitSystemWindows(new Rect(0, 24, 0, 0)));
        assertTrue(linear.willNotDraw());
        ScrimInsetsRelativeLayout relative = new ScrimInsetsRelativeLayout(context, none);
        assertTrue(relative.fitSystemWindows(new Rect(0, 24, 0, 0)));
        assertTrue(relative.willNotDraw());
    }

    @Test
    public void recyclerDropsItsAdapterWhenDetached() {
        FrameLayout root = new FrameLayout(context);
        // The root sits in an activity window, so removing the list from it really detaches the
        // list.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(root);
        DetachingRecyclerView list = new DetachingRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.Adapter<?> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // A plain View per row and a single item are enough for the list to hold an
                // adapter.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        list.setAdapter(adapter);
        root.addView(list);
        assertSame(adapter, list.getAdapter());
        root.removeView(list);
        // After detaching, the list no longer holds the adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void scrollingTextViewStaysFocused() {
        TextView title = new ScrollingTextView(context);
        // A new ScrollingTextView reports focus even though it is in no window.
        assertTrue(title.isFocused());
        title.clearFocus();
        // Clearing focus and losing window focus still leave it reporting focused.
        title.onWindowFocusChanged(false);
        assertTrue(title.isFocused());
    }
}
