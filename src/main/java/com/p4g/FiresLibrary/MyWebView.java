/*
 * Shows either caller-supplied HTML or a remote incident page in a WebView, and adds a streaming
 * menu item when the incident page names a district. For a page loaded by address, the
 * WebViewClient calls findDistrict once loading finishes. That method reads the page HTML through
 * JavaScript, pulls the number from a header like "D13 HQ", maps it to a District and invalidates
 * the options menu. The menu callbacks show the streaming item only for a district other than
 * none, and choosing it opens an external viewer on a player address ending in that district's
 * stream code. The district field is the state shared between the JavaScript callback and the menu
 * methods; it starts null, so the item stays hidden until a match is found.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyWebView#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyWebView extends Fragment
{
    public static final String TAG = "MyWebView";
    private static final String DESCRIPTION = "description";
    private static final String URL_PARAMETER = "url";

    private OnFragmentInteractionListener mListener;
    private WebView web;
    private String description;
    private Url url;
    private District district;

    public MyWebView() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param description General description of content.
     * @return A new instance of fragment MyWebView.
     */
    public static MyWebView newInstance(String description) {
        MyWebView fragment = new MyWebView();
        Bundle args = new Bundle();
        // Only the description is stored and no URL argument is set, so no district lookup runs
        // for this instance.
        args.putString(DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyWebView newInstanceEvent(String event) {
        MyWebView f = new MyWebView();
        Bundle args = new Bundle();
        // The event id goes after a literal F in the inc query parameter. Because this is a URL
        // argument, onCreateView loads it with the client that runs the district lookup.
        String url = "https://mazzanet.net.au/cfa/?inc=F" + event +"&reg=state&magickey=YOUR_MAGIC_KEY";
        args.putString(URL_PARAMETER, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        if ((getArguments() != null) && (web != null)) {
            description = getArguments().getString(DESCRIPTION);
            String html;
            if (description != null) {
                html = "<!DOCTYPE html>" + description + "</html>";
                web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            String url = getArguments().getString(URL_PARAMETER);
            if (url != null) {
                web.loadUrl(url);
            }
        }
    }
    /*
        Look for the district on the page,
        If Valid, add the stream to menu.
     */
    void findDistrict() {
        // evaluateJavascript runs asynchronously and passes the result to the callback as a
        // JSON-encoded string, so the HTML arrives quoted and escaped. The header pattern still
        // matches inside it.
        web.evaluateJavascript("document.documentElement.outerHTML.toString()",
                new ValueCallback<String>() {
                public void onReceiveValue(String html) {
                    Log.d("MyWebView", html);
                    // Find the district header, e.g. "D13 HQ".
                    Pattern r = Pattern.compile("D\\d+ HQ");
                    Matcher m = r.matcher(html);
                    try {
                        int districtId = -1;
                        if (m.find()) {
                            // The two characters after the D are taken and trimmed. For "D2 HQ"
                            // that is "2 ", giving 2; for "D13 HQ" it is "13". A parse failure
                            // lands in the catch below and leaves district unchanged.
                            int start = m.start();
                            // The district number follows the leading 'D'.
                            String stringId = html.substring(start + 1, start + 3).trim();
                            if (stringId != null) {
                                districtId = Integer.valueOf(stringId);
                            }
                            // setDistrict never returns null. Numbers without a constant, such as
                            // 3 or 19, give none, so the menu is still invalidated and
                            // onPrepareOptionsMenu then hides the item.
                            district = MyWebView.District.setDistrict(districtId);
                            if (district != null) {
                                // The callback can arrive after the fragment has lost its
                                // activity, when there is no menu to refresh.
                                if (getActivity() != null)
                                    requireActivity().invalidateOptionsMenu();
                            }
                        }
                    } catch (Exception e) {
                        // not found
                        Log.d("MyWebView", e.getMessage());
                    }
                }
            });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_web_view, container, false);
        if (view != null) {
            web = view.findViewById(R.id.webView);
            // findDistrict relies on evaluateJavascript, which needs JavaScript enabled to return
            // the page HTML.
            web.getSettings().setJavaScriptEnabled(true);
            String html, url;
            if (getArguments() != null) {
                description = getArguments().getString(DESCRIPTION);
            }
            // Only a doctype and a closing html tag are added around the description. It is loaded
            // with no base URL, so relative links in it do not resolve against any site.
            if (description != null) {
                html = "<!DOCTYPE html>" + description + "</html>";
                web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            url = getArguments().getString(URL_PARAMETER);
            // If both arguments are present, this URL load replaces the description content loaded
            // just above.
            if (url != null) {
                // The client is installed only for URL loads, so district detection runs only for
                // incident pages. It repeats for every page load that finishes in this view.
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        findDistrict();
                    }
                });
                web.loadUrl(url);
            }
        }
        return view;
    }

    void handleFindResults(int i) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.mywebview_men, menu);
        // Uses the same rule as onPrepareOptionsMenu: the item stays hidden while district is null
        // or none.
        MenuItem streaming = menu.findItem(R.id.streaming);
        if (streaming != null) {
            if ((district == null) || (district == District.none))
                streaming.setVisible(false);
            else
                streaming.setVisible(true);
        }
    }
    public boolean onOptionsItemSelected(MenuItem m) {
        int id = m.getItemId();
        boolean ret = false;
        // The home button goes back through the activity and consumes the event. The streaming
        // branch opens a viewer but leaves ret false, so that event is reported as not handled.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            ret = true;
        } else if (id == R.id.streaming) {
            String sUrl = "https://www.broadcastify.com/webPlayer/";
            // The address is built by appending the district's stream code to a fixed player
            // address. The item is only shown once district holds a numbered constant.
            sUrl += district.streamCode();
            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setData(Uri.parse(sUrl));
            startActivity(playIntent);
        }
        return ret;
    }
    /**
     * Runs each time the menu is shown and after invalidateOptionsMenu, so it is what reveals a
     * district found after the menu was first built.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem streaming = menu.findItem(R.id.streaming);

        if (streaming != null) {
            if ((district == null) || (district == District.none))
                streaming.setVisible(false);
            else
                streaming.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Districts that have a stream. none stands for any unmatched number and has an empty stream
     * code.
     */
    public enum District {
        d2(2),
        d4(4),
        d5(5),
        d6(6),
        d7(7),
        d8(8),
        d9(9),
        d10(10),
        d11(11),
        d12(12),
        d13(13),
        d14(14),
        d15(15),
        d16(16),
        d17(17),
        d18(18),
        d20(20),
        d22(22),
        d23(23),
        d24(24),
        none(0);

        private int id;

        District(int _id) {
            this.id = _id;
        }
        
        /**
         * Each numbered constant maps to its own fixed code string; none gives an empty string.
         */
        public String streamCode() {
            String ret = "";
            switch (this) {
                case d2:
                    ret = "19012";
                    break;
                case d4:
                    ret = "19008";
                    break;
                case d5:
                    ret = "19009";
                    break;
                case d6:
                    ret = "19010";
                    break;
                case d7:
                    ret = "19011";
                    break;
                case d8:
                    ret = "18994";
                    break;
                case d9:
                    ret = "19002";
                    break;
                case d10:
                    ret = "19001";
                    break;
                case d11:
                    ret = "19004";
                    break;
                case d12:
                    ret = "18876";
                    break;
                case d13:
                    ret = "18999";
                    break;
                case d14:
                    ret = "18998";
                    break;
                case d15:
                    ret = "18997";
                    break;
                case d16:
                    ret = "18996";
                    break;
                case d17:
                    ret = "18995";
                    break;
                case d18:
                    ret = "19014";
                    break;
                case d20:
                    ret = "19013";
                    break;
                case d22:
                    ret = "19007";
                    break;
                case d23:
                    ret = "19006";
                    break;
                case d24:
                    ret = "19005";
                    break;
                case none:
                    ret = "";
                    break;
            }
            return ret;
        }

        /**
         * Maps a parsed district number to its constant. Any number without a case, including the
         * -1 that findDistrict starts with, returns none, so the result is never null.
         */
        public static MyWebView.District setDistrict(int id) {
            MyWebView.District ret = none;
            switch (id) {
                case 2:
                    ret = MyWebView.District.d2;
                    break;
                case 4:
                    ret = MyWebView.District.d4;
                    break;
                case 5:
                    ret = MyWebView.District.d5;
                    break;
                case 6:
                    ret = MyWebView.District.d6;
                    break;
                case 7:
                    ret = MyWebView.District.d7;
                    break;
                case 8:
                    ret = MyWebView.District.d8;
                    break;
                case 9:
                    ret = MyWebView.District.d9;
                    break;
                case 10:
                    ret = MyWebView.District.d10;
                    break;
                case 11:
                    ret = MyWebView.District.d11;
                    break;
                case 12:
                    ret = MyWebView.District.d12;
                    break;
                case 13:
                    ret = MyWebView.District.d13;
                    break;
                case 14:
                    ret = MyWebView.District.d14;
                    break;
                case 15:
                    ret = MyWebView.District.d15;
                    break;
                case 16:
                    ret = MyWebView.District.d16;
                    break;
                case 17:
                    ret = MyWebView.District.d17;
                    break;
                case 18:
                    ret = MyWebView.District.d18;
                    break;
                case 20:
                    ret = MyWebView.District.d20;
                    break;
                case 22:
                    ret = MyWebView.District.d22;
                    break;
                case 23:
                    ret = MyWebView.District.d23;
                    break;
                case 24:
                    ret = MyWebView.District.d24;
                    break;
                default:
                    ret = MyWebView.District.none;
                    break;
            }
            return ret;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its host.
        mListener = null;
    }

    /**
     * Interface for communicating interactions in this fragment
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
