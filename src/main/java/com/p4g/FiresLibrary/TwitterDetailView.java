/*
 * Shows a tweet's web page in a WebView and offers a share action for its link. The WebView and
 * the URL are static, so every instance shares them and the last view created is the one that gets
 * loaded. newInstance or updateTwitter store the URL. onCreateView loads it when the view is
 * built, and updateTwitter also loads it at once if a view already exists. The options menu builds
 * a text share intent from the same URL.
 */
package com.p4g.FiresLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

public class TwitterDetailView extends Fragment {

    /**
     * Static, so updateTwitter called on any instance drives whichever view was inflated most
     * recently.
     */
    static WebView wv;
    private static String url;
    private ShareActionProvider mShareActionProvider; 

    public static TwitterDetailView newInstance(String url) {
    	TwitterDetailView f = new TwitterDetailView();
        TwitterDetailView.url = url;  
        return f;
    }

    /**
     * Stores the URL even when no view exists yet, so the next onCreateView loads it. When a view
     * exists, it installs a plain WebViewClient, which replaces the error-toast client set in
     * onCreateView.
     */
    public void updateTwitter(String url) {
    	TwitterDetailView.url = url;
        if (wv !=null && url != null){
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new WebViewClient());
            
            wv.loadUrl(TwitterDetailView.url);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.alertdetail, container, false);

		wv = (WebView) v.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);

		final Activity activity = getActivity();
		wv.setWebChromeClient(new WebChromeClient()
        {
           public void onProgressChanged(WebView view, int progress)
           {
              Log.d("DEBUG", "progress " + progress);
          }
        });
		// Failed loads show a short toast with the WebView's error description, using the activity
		// captured when the view was created.
		wv.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
			public void onPageFinished(WebView myWebView, String url){
				Log.d("DEBUG","finished");
			}
		});
		
		// With no URL stored, the page stays blank until updateTwitter supplies one.
		if (url != null){
			wv.loadUrl(url);
		}

        return v;
    }
      
    private void setShareIntent(Intent shareIntent) { 
        if (mShareActionProvider != null) { 
            mShareActionProvider.setShareIntent(shareIntent); 
        }
    }
        
	private void actionProvider() {
	    // Call to update the share intent 
		String detailUrl = url + "  ";
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The share text is the URL, two spaces, then the GoogleStore string resource.
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, detailUrl + getString(R.string.GoogleStore));

		setShareIntent(sendIntent);
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Note: this will install the menu in the action bar - even before fragments are created
		inflater.inflate(R.menu.twitter_detail, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);  
        // If the menu item has no provider this is null, and setShareIntent then does nothing.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
    	actionProvider();

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
		    case android.R.id.home:
		        // The Up button here acts as Back.
		        getActivity().onBackPressed(); 
		        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Without this, onCreateOptionsMenu would not be called and no share action would appear.
        this.setHasOptionsMenu(true);

    }
}
