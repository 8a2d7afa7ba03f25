/*
 * Shows the Disqus comment thread of one content item inside a WebView. newInstance stores the
 * content id in the argument Bundle, and onCreate reads it back into contentId. onCreateView then
 * inflates the layout, binds the WebView and progress bar, and calls initUserCommentsData. That
 * method sets up cookies and JavaScript, installs a WebViewClient and loads the comments page for
 * that id. The client shows the progress bar while a page loads, returns to the comments page
 * after a login flow ends, and stops navigation to a set of Disqus, help and policy pages.
 */
package ralroren.ekranda.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ralroren.ekranda.R;

import java.util.ArrayList;

/**
 * This Fragment shows the Disqus comments of a content in a WebView.
 * <p>
 * howToUse:
 * UserCommentsFragmentDisqus userCommentsFragmentDisqus = UserCommentsFragmentDisqus.newInstance(String contentId);
 */

public class UserCommentsFragmentDisqus extends Fragment {


    /**
     * Each onCreateView replaces it with the newly inflated WebView.
     */
    WebView disqusWebView;
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key or contentId stays
     * null.
     */
    private static final String ARG_PARAM1 = "contentIdForComments";

    private String contentId;
    private ProgressBar disqusProgressBar;
    /**
     * The content id is appended directly to this URL, so for id 42 the page loaded ends in id=42.
     */
    private final static String DISQUS_BASE_URL = "https://static.example/comments/disqus.html?id=";


    /**
     * The id travels in the arguments Bundle rather than a field, so it survives recreation,
     * because the framework restores the arguments along with the fragment.
     */
    public static UserCommentsFragmentDisqus newInstance(String contentIdForComments) {
        UserCommentsFragmentDisqus fragment = new UserCommentsFragmentDisqus();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, contentIdForComments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, which is
     * why the content id goes through arguments instead of a constructor parameter.
     */
    public UserCommentsFragmentDisqus() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentId = getArguments().getString(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comments_disqus, container, false);
        // The container is null when the view is not attached to a parent, so the white background
        // is set only when a parent exists.
        if (container != null) {
            container.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        disqusWebView = (WebView) view.findViewById(R.id.disqus_webView);
        disqusProgressBar = (ProgressBar) view.findViewById(R.id.disqusProgressBar);
        // Runs for every newly inflated view, so a recreated WebView is configured and loaded
        // again from scratch.
        initUserCommentsData();
        return view;
    }

    private void initUserCommentsData() {
        disqusWebView.stopLoading();

        WebSettings webSettings = disqusWebView.getSettings();
        // createInstance must come before getInstance, which throws if no instance has been
        // created yet.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);

        // setAcceptThirdPartyCookies exists only from Lollipop on, so older versions skip this
        // call and rely on the general cookie setting below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(disqusWebView, true);
        }
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        disqusWebView.setVerticalScrollBarEnabled(true);
        disqusWebView.setHorizontalScrollBarEnabled(true);
        // Hardware layers are used from KitKat on; older versions fall back to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            disqusWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        else // support pre-KitKat
            disqusWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Matched with equals, so only these exact URLs, query strings included, are stopped; the
        // substring checks in shouldOverrideUrlLoading cover whole groups of pages.
        final ArrayList<String> restrictedUrls = new ArrayList<>(3);
        restrictedUrls.add("https://publishers.disqus.com/engage?utm_source=ekranda&utm_medium=Disqus-Footer");
        restrictedUrls.add("https://disqus.com/");
        restrictedUrls.add("https://disqus.com/profile/login/?forum=ekranda&next=https%3A%2F%2Fdisqus.com%2Fnext%2Flogin%2F");
        restrictedUrls.add("https://twitter.com/tos");

        disqusWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                disqusProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                disqusProgressBar.setVisibility(View.GONE);
                // After one of these login or social sign-in completion pages finishes, the
                // WebView loads the comments page for the same contentId again.
                if (url.contains("disqus.com/next/login-success") ||
                        url.contains("disqus.com/_ax/facebook/complete") ||
                        url.contains("disqus.com/_ax/twitter/complete") ||
                        url.contains("disqus.com/_ax/facebook/complete")
                        ) {
                    disqusWebView.loadUrl(DISQUS_BASE_URL + contentId);
                    disqusWebView.requestLayout();
                }

            }

            // Restricted Disqus, help and policy pages are not opened in the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the WebView from loading the URL, and nothing else opens
                // it, so the link does nothing; every other URL gets the default handling and
                // loads in place.
                if (restrictedUrls.contains(url) ||
                        url.contains("disqus.com/by/") ||
                        url.contains("help.disqus.com/") ||
                        url.contains("disqus.com/home/") ||
                        url.contains("facebook.com/policies/")
                        ) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });
        // First load of the comments page; later reloads happen only from onPageFinished.
        disqusWebView.loadUrl(DISQUS_BASE_URL + contentId);
        Log.d("DisqusUrl: ", DISQUS_BASE_URL + contentId);

    }


}
