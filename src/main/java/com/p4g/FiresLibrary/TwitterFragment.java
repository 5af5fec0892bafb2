package com.p4g.FiresLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.p4g.WeatherLibrary.WeatherGlobalData;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * List of tweets copied from FireGlobalData. A pull rebuilds it, and a tap sends the tweet's url
 * to the host activity. In two-pane layout the selected row is highlighted and its details are
 * pushed on every data change.
 */
public class TwitterFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener{
	public static String TAG="TWITTERLIST";

    int mNum;

    /**
     * Create a new instance of TwitterFragment, providing "num"
     * as an argument.
     */
    public static TwitterFragment newInstance(int num) {
        TwitterFragment f = new TwitterFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Arguments survive fragment recreation; plain fields do not.
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	
	// Container Activity must implement this interface
	public interface OnTweetSelectedListener {
		public void onTweetSelected(String detailUrl);
	}
		
	/**
	 * The adapter wraps this exact list object. Refill it with clear and addAll; reassigning it
	 * leaves the adapter showing the old list.
	 */
	private ArrayList<Tweets> mTweets = new ArrayList<Tweets>();
	public SwipeRefreshLayout mSwipeRefreshLayout;
    public ListView mPullToRefreshView;
	private TwitterAdapter mAdapter;
	
    OnTweetSelectedListener mCallback;
    
    private Twitter twitter;
	
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
    public static final String TOKEN_SECRET = "YOUR_TWITTER_TOKEN_SECRET";
    
    public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
    public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
    public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
    public static final String CALLBACK_SCHEME = "x-latify-oauth-twitter";
    public static final String CALLBACK_URL = CALLBACK_SCHEME + "://callback";
	
	private class TwitterAdapter extends ArrayAdapter<Tweets> {
		private ArrayList<Tweets> items;
		private Context mContext;
		public TwitterAdapter(Context context, int textViewResourceId, ArrayList<Tweets> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			items = objects;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
	        // A fresh row is inflated on every call and convertView is not reused. So a grey
	        // background set for one row never carries over to another.
	        View v = getActivity().getLayoutInflater().inflate(R.layout.twitterlist, null);
	 
	        Tweets twitterInfo = items.get(position);
	        if (twitterInfo != null) {
					TextView text = (TextView) v.findViewById(R.id.tweet);
					text.setText(twitterInfo.tweet);
					text = (TextView) v.findViewById(R.id.from);
					text.setText(twitterInfo.from);
					
	                // The highlight applies only to the selected position, and only in two-pane
	                // layout.
	                if (position == FireGlobalData.getInstance().twitterSelected && FireGlobalData.twoScreens()){
		                v.setBackgroundColor(Color.LTGRAY);
	                }
	        }
	 
	        return v;
	    }

		@Override 
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (FireGlobalData.twoScreens()) {
				Log.d("DEBUG","details selected");
				// landscape first screen display loaded
				// The selected index can be past the end of a list that a refresh made shorter; then
				// no tweet is pushed to the pane.
				if (FireGlobalData.getInstance().twitterVisible && FireGlobalData.getInstance().twitterSelected < mTweets.size()) {
					// update tablet detail fragment pane
					if (mTweets !=null && mCallback !=null){
						mCallback.onTweetSelected(mTweets.get(FireGlobalData.getInstance().twitterSelected).url);
					}
				}
			}
		}
	}

    private class OAuthTask extends AsyncTask<Integer, Integer, Integer> {
    	int mId = 3;

    	
        public OAuthTask() {
        }

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Reads the feed user's timeline into global data; a failure leaves it as it was. The
				// list itself is reread from global data in onPostExecute, on the UI thread.
				if (twitter == null) {
					twitter = new TwitterFactory(new ConfigurationBuilder()
							.setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET)
							.setOAuthAccessToken(ACCESS_TOKEN).setOAuthAccessTokenSecret(TOKEN_SECRET)
							.build()).getInstance();
				}
				ArrayList<Tweets> tweets = new ArrayList<Tweets>();
				for (twitter4j.Status status : twitter.getUserTimeline(FireGlobalData.getInstance().twitterFeedUser)) {
					Tweets aTweet = new Tweets();
					aTweet.tweet = status.getText();
					aTweet.from = status.getUser().getName();
					aTweet.date = status.getCreatedAt();
					aTweet.url = "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
					tweets.add(aTweet);
				}
				FireGlobalData.getInstance().setCFATweets(tweets);
				WeatherGlobalData.getInstance().updateDate(FireGlobalData.TWITTERUPDATED);
				return new Integer(1);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer value) {
			
			try {
				// clear and addAll keep the adapter's list instance. Any exception in this block
				// is swallowed.
				mTweets.clear();
				ArrayList<Tweets> aTweets = createWantedList();
				mTweets.addAll(aTweets);

				// Stops the pull-to-refresh spinner.
				mSwipeRefreshLayout.setRefreshing(false);
				
				Date date = Calendar.getInstance().getTime();
				updateRefreshDate(date);
				
				mAdapter.notifyDataSetChanged();
								
			}  catch (Exception e) {
				// may not find twitter data - assume a temp store issue
				// and do nothing
			}
		}
    }
    

    @Override
    public void onAttach(Context activity) {
    	super.onAttach(activity);
    	
    	// This makes sure that the container activity has implemented
    	// the callback interface. If not, it throws an exception
    	try {
    		// The cast goes through Activity, so a context that is not an Activity also fails here
    		// with ClassCastException. The rethrow covers both cases.
    		mCallback = (OnTweetSelectedListener) (Activity)activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString()
    				+ " must implement TweetListener");
    	}
    }

	/* Formats the refresh date, falling back to the stored one when none is given */
	private void updateRefreshDate(Date date){
		Boolean usingCurrentTime = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FireGlobalData.getAppContext());
		if (date == null){
			usingCurrentTime = false;
			// A missing key gives "", which fails to parse and leaves date null. format(null) then
			// throws, and that is caught below.
			String updateDateString = prefs.getString("TwitterUpdated", "");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
			try {
				date = formatter.parse(updateDateString);
			} catch (ParseException e) {
				date = null;
			}
		}
				
		String lastRefresh = "";
		String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
		try {
			SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat);
			String updatedRefresh = sdf.format(date);
			SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm dd MMM yyyy");
			lastRefresh  = formatter.format(date);
		 
		} catch (Exception e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentview);
        if (mSwipeRefreshLayout != null) {
            // The fragment is its own refresh listener. A layout with no contentview simply has no
            // pull-to-refresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
		return view;
	}
	
	
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        mPullToRefreshView=getListView();
        // mAdapter was built in onCreate, which runs before this, so it is set here.
        mPullToRefreshView.setAdapter(mAdapter);
    } 
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // fails.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        actionBar.setTitle("Twitter");

        // The list is built before the adapter so that the adapter wraps this instance.
        mTweets = createWantedList();
    	
	    mAdapter = new TwitterAdapter(getActivity(), R.layout.twitterlist, mTweets);
        
        // Notifies only when the data is recent and not empty, else reads the timeline anew.
        // Notifying also pushes the selected tweet to the detail pane in two-pane layout.
        boolean tweetsUpdated = updatedRecently();
        if (tweetsUpdated && mTweets.size()!=0) {
        	mAdapter.notifyDataSetChanged();
        } else {
        	onRefresh();
        }

	}
    

	public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Notify the parent activity of selected item
        // Set the item as checked to be highlighted when in two-pane layout
        l.setItemChecked(position, true);
        
		// A tweet without a url is not reported and leaves the selection unchanged, but the list
		// is still redrawn.
		if (mTweets.get(position).url !=null){
			mCallback.onTweetSelected(mTweets.get(position).url);
			FireGlobalData.getInstance().twitterSelected = position;
		}

        mAdapter.notifyDataSetChanged();
    }

	public void startStop(View v){
	}
	
	private ArrayList<Tweets> createWantedList() {
		FireGlobalData globalVars = FireGlobalData.getInstance();
		ArrayList<Tweets> wantedTweets = new ArrayList<Tweets>();

		// Copies references only, so both lists share the same Tweets objects. A null or empty
		// global list gives an empty list, never null.
		if (globalVars.getCFATweets() !=null && globalVars.getCFATweets().size() > 0){
		  	for (Tweets aTweet : globalVars.getCFATweets()){
		  		wantedTweets.add(aTweet);
		  	}
		}
		
		return wantedTweets;
	}

	private Boolean updatedRecently(){   // was the list updated less than 10 minutes ago
	  // A fragment that is not added has no activity to read preferences from.
	  if (!isAdded()) return false;

	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	  // A missing key makes parse(null) throw, which returns false. Example: stored 10:05 and now
	  // 10:12 gives a cutoff of 10:02, so true; now 10:20 gives 10:10, so false.
	  String latestUpdate = prefs.getString("TwitterUpdated", null);
	  String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
	  Date rDate = null;
	  try {
		  SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat);
		  rDate = sdf.parse(latestUpdate);
		} catch (Exception e) {
		  return false;
		}
	  Calendar c = Calendar.getInstance();
	  c.add(Calendar.MINUTE, -10);  // we want to make sure the list hasn't been updated within the last 10 minutes

	  // An update exactly at the cutoff still counts as recent.
	  if (rDate.compareTo(c.getTime()) < 0){
	  	return false;
	  }
	  return true;
	}
	
    @Override
    public void onRefresh(){
    	// An AsyncTask runs only once, so each pull needs a new instance.
    	new OAuthTask().execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Note: this will install the menu in the action bar - even before fragments are created
        menu.clear();

        // menu.clear() runs first, so items added by other menus are removed from this screen.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
