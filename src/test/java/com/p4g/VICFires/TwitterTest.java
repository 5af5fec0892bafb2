/*
 * Tests the Twitter screen against a timeline served at the API's path. One test serves two tweets
 * and checks the rows and the detail page a tap opens; the other stops the server and checks that
 * a failed pull-to-refresh leaves the cached tweets listed. The tweets cached in FireGlobalData
 * are replaced before each activity starts, and openTwitter goes through the drawer and waits for
 * the fragment by its tag.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.Tweets;
import com.p4g.FiresLibrary.TwitterDetailView;
import com.p4g.FiresLibrary.TwitterFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Twitter screen: the feed user's timeline read through twitter4j from the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    @Rule public Served served = new Served();

    @Test
    public void servedTimelineIsListedAndTapOpensDetail() throws Exception {
        // The query is part of the file path, so this file answers only the timeline request for
        // that screen name.
        served.putResource("api.twitter.com/1.1/statuses/user_timeline.json?screen_name=QldFES", "twitter/user_timeline.json");
        // An empty cached list, so an adapter count of 2 can only come from the served file.
        FireGlobalData.getInstance().setCFATweets(new ArrayList<Tweets>());
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            ListView list = openTwitter(c.get());
            // The download runs off the main thread; waitFor idles the looper until its result
            // reaches the adapter.
            Served.waitFor(() -> list.getAdapter().getCount() == 2);
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Queensland Fire Department", ((TextView) row.findViewById(R.id.from)).getText().toString());
            assertEquals("Fire danger is High for the Darling Downs and Granite Belt today. No open fires.",
                    ((TextView) row.findViewById(R.id.tweet)).getText().toString());

            // Position and id 1 match the row just built, the second tweet.
            list.performItemClick(row, 1, 1);
            Served.waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TwitterDetailView);
            WebView web = c.get().findViewById(R.id.webview);
            // The detail screen loads the tweet's status page into its WebView.
            assertEquals("https://twitter.com/QldFES/status/1856138454417694720", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void unreachableApiLeavesListAsItWas() throws Exception {
        // With the server stopped, the refresh's request has nothing to answer it.
        served.server.stop();
        Tweets earlier = new Tweets();
        earlier.tweet = "earlier tweet";
        ArrayList<Tweets> tweets = new ArrayList<Tweets>();
        tweets.add(earlier);
        FireGlobalData.getInstance().setCFATweets(tweets);
        // updated just now: opening the screen lists what it has; the swipe asks the API
        PreferenceManager.getDefaultSharedPreferences(FireGlobalData.getAppContext()).edit()
                .putString(FireGlobalData.TWITTERUPDATED, new SimpleDateFormat(FireGlobalData.DATEFORMAT).format(new Date())).commit();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            ListView list = openTwitter(c.get());
            TwitterFragment twitter = (TwitterFragment) c.get().getSupportFragmentManager().findFragmentByTag(TwitterFragment.TAG);
            SwipeRefreshLayout swipe = twitter.mSwipeRefreshLayout;
            // Set first as a swipe would, so the wait below only ends when the fragment clears it
            // after the failed fetch.
            swipe.setRefreshing(true);
            twitter.onRefresh();
            Served.waitFor(() -> !swipe.isRefreshing());
            // The earlier tweet is still the only row: a failed fetch neither empties nor adds to
            // the list.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("earlier tweet", ((Tweets) list.getAdapter().getItem(0)).tweet);
        }
    }

    private static ListView openTwitter(VicMainActivity activity) {
        Screens.openDrawer(activity, "Twitter");
        Served.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TwitterFragment.TAG) != null);
        // The list is read from the fragment's own view under android.R.id.list, not found across
        // the whole activity.
        return activity.getSupportFragmentManager().findFragmentByTag(TwitterFragment.TAG).getView().findViewById(android.R.id.list);
    }
}
