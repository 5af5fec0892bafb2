/*
 * Shows either caller-supplied HTML or a remote incident page in a JavaScript-enabled WebView. The
 * factory methods put the HTML or the built incident URL in the argument bundle, and onCreateView
 * reads that bundle and loads the page. For a URL, a WebViewClient runs findDistrict when the page
 * finishes loading; findDistrict scans the page HTML for a district marker and stores a District.
 * The district field is shared state: the options-menu callbacks show the streaming item only when
 * it is set and not none, and selecting that item opens an external web player addressed by the
 * district's stream code.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass showing either supplied html
 * or an incident page in a web view.
 */
public class CfaWebView extends Fragment {
    /**
     * Argument-bundle keys; each factory method sets exactly one of them, and the loading code
     * checks both.
     */
    private static final String DESCRIPTION = "description";
    private static final String URL_PARAMETER = "url";
    public static final String TAG="MyWebView";

    private String description;
    private Url url;

    private OnFragmentInteractionListener mListener;
    private WebView web;

    public CfaWebView() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param html is a string containing the html to use
     *
     * @return A new instance of fragment CfaWebView.
     */

    public static CfaWebView newInstance(String html) {
        // The content travels in the argument bundle because the framework restores arguments when
        // it re-creates a fragment, and it builds fragments through the empty constructor.
        CfaWebView fragment = new CfaWebView();

        Bundle args = new Bundle();
        args.putString(DESCRIPTION, html);
        fragment.setArguments(args);

        return fragment;
    }

    public static CfaWebView newInstanceEvent(String incident) {
        CfaWebView fragment = new CfaWebView();

        Bundle args = new Bundle();
        // Only the URL is stored, so the page is fetched by this fragment's WebView rather than
        // passed in as HTML.
        String url_str = "https://applications.cfa.vic.gov.au/mycfa/Show?pageId=imsGeneral&incident_no="+incident;
        args.putString(URL_PARAMETER, url_str);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // web is assigned in onCreateView, which the lifecycle runs after onCreate, so on a first
        // creation this branch is skipped and onCreateView does the loading.
        if (getArguments() != null && web != null) {
            description = getArguments().getString(DESCRIPTION);
            if (description != null) {
                // The supplied HTML is wrapped with a doctype and a closing html tag; with a null
                // base URL, relative links in it have no site to resolve against.
                web.loadDataWithBaseURL(null, "<!DOCTYPE html>" + description + "</html>", "text/html", "UTF-8", null);
            }
            String url_str = getArguments().getString(URL_PARAMETER);
            if (url_str!= null) {
                web.loadUrl(url_str);
            }
        }
    }

    void handleFindResults( int result){

    }

    /**
     * evaluateJavascript is asynchronous. The callback runs later on the UI thread, so district is
     * not yet updated when this method returns; the callback redraws the menu once it is.
     */
    void findDistrict(){
        // read the loaded page and look for a district headquarters marker such as "D12 HQ"
        web.evaluateJavascript("document.documentElement.outerHTML.toString()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, s);

                        try {
                            // Example: page text containing "D12 HQ" gives group 1 = "12", which
                            // setDistrict maps to d12; only the first match in the page is used.
                            Pattern p = Pattern.compile("D(\\d+) HQ");
                            Matcher m = p.matcher(s);
                            if (m.find()) {
                                String districtNo=m.group(1); // digits following the D
                                Integer districtInt = null;
                                if (districtNo!=null) {
                                    // valueOf throws NumberFormatException for a digit run too
                                    // long for an int; the catch below logs it and leaves district
                                    // unchanged.
                                    districtInt = Integer.valueOf(districtNo);
                                    district = District.setDistrict(districtInt);
                                    if (getActivity()!=null) {
                                        requireActivity().invalidateOptionsMenu();
                                    }
                                }
                            }
                        }
                        catch (Exception ex){
                            Log.d(TAG,ex.getMessage());
                        }
                    }
                });
    }

    /**
     * Null until a page scan finds a marker. A number with no constant gives none, e.g. "D3 HQ"
     * yields none, which keeps the streaming item hidden.
     */
    private District district;

    /**
     * Districts that have a stream code. Number-to-constant lookup goes through setDistrict's
     * switch, not through the id field.
     */
    public enum District {
        d2(2), d4(4), d5(5), d6(6),
        d7(7), d8(8), d9(9), d10(10),
        d11(11), d12(12), d13(13), d14(14),
        d15(15), d16(16), d17(17), d18(18),
        d20(20), d22(22), d23(23), d24(24),
        none(0);
        private int id;
        District(int id){
            this.id=id;
        }
        /**
         * Each mapped district returns its own code string, while none falls to the default and
         * returns an empty string.
         */
        public String streamCode(){
            switch (this){
                case d2: return "19012";
                case d4: return "19008";
                case d5: return "19009";
                case d6: return "19010";
                case d7: return "19011";
                case d8: return "18994";
                case d9: return "19002";
                case d10: return "19001";
                case d11: return "19004";
                case d12: return "18876";
                case d13: return "18999";
                case d14: return "18998";
                case d15: return "18997";
                case d16: return "18996";
                case d17: return "18995";
                case d18: return "19014";
                case d20: return "19013";
                case d22: return "19007";
                case d23: return "19006";
                case d24: return "19005";
                default: return "";
            }
        }
        /**
         * Numbers with no constant, such as 1, 3, 19 or 21, map to none rather than null, so
         * callers need no null check on the result.
         */
        public static District setDistrict(int id){
            switch (id){
                case 2:
                    return d2;
                case 4:
                    return d4;
                case 5:
                    return d5;
                case 6:
                    return d6;
                case 7:
                    return d7;
                case 8:
                    return d8;
                case 9:
                    return d9;
                case 10:
                    return d10;
                case 11:
                    return d11;
                case 12:
                    return d12;
                case 13:
                    return d13;
                case 14:
                    return d14;
                case 15:
                    return d15;
                case 16:
                    return d16;
                case 17:
                    return d17;
                case 18:
                    return d18;
                case 20:
                    return d20;
                case 22:
                    return d22;
                case 23:
                    return d23;
                case 24:
                    return d24;
                default:
                    return none;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_web_view, container, false);

        if (view != null) {
            // Kept in a field because findDistrict later evaluates script on this same view.
            web = (WebView) view.findViewById(R.id.webView);
            WebSettings settings = web.getSettings();
            // Enables script on loaded pages; findDistrict also runs script through this view to
            // read the page HTML.
            settings.setJavaScriptEnabled(true);

            // Requires a fragment made by a factory method: built with the bare constructor,
            // getArguments returns null and this call throws.
            description=getArguments().getString(DESCRIPTION);
            if (description!=null) {
                web.loadDataWithBaseURL(null, "<!DOCTYPE html>" + description + "</html>", "text/html", "UTF-8", null);
            }
            String url_str = getArguments().getString(URL_PARAMETER);
            if (url_str!= null) {
                // The client is set before loadUrl so that onPageFinished fires for this load.
                // Only URL pages get a district scan; supplied HTML does not.
                web.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        findDistrict();
                        // Invalidating the menu makes onPrepareOptionsMenu run again, so the
                        // streaming item follows district. A district found on this page is
                        // redrawn by findDistrict's callback; this redraws one already known.
                        // The getActivity() check stops requireActivity() from throwing once the
                        // fragment is detached.
                        if (district!=null) { // redraw options
                            if (getActivity()!=null) {
                                requireActivity().invalidateOptionsMenu();
                            }
                        }
                    }
                    });
                web.loadUrl(url_str);
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility here matches onPrepareOptionsMenu, so the streaming item starts hidden until
        // a district other than none is known.
        inflater.inflate(R.menu.mywebview_men, menu);
        MenuItem item = menu.findItem(R.id.streaming);
        if (item != null) {
            if (district!=null) {
                if (district != District.none) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
            else {
                item.setVisible(false);                        // make sure it is invisible
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {              // activate menu
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar home button is handled as a back press.
            getActivity().onBackPressed(); // back button
            return true;
        }
        if (id == R.id.streaming ) {
            // launch web page to show stream
            String url = "https://www.broadcastify.com/webPlayer/"+district.streamCode();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return false;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after each invalidateOptionsMenu call from findDistrict's callback or
        // onPageFinished, re-checking the streaming item against the current district.
        MenuItem item = menu.findItem(R.id.streaming);
        if (item != null) {
            if (district!=null) {
                if (district != District.none) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
            else {
                item.setVisible(false);                        // make sure it is invisible
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Interface for passing interaction events from this fragment
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
