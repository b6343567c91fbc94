/*
 * Loads the URL from the launching intent's "URL" extra into a WebView that fills the activity. A
 * WebViewClient cancels in-page navigation to other hosts while the static domainLockedNavigation
 * flag is set. The flag is read at each navigation, so changing it affects later link clicks.
 */
package com.zalriria.android.prime_radicals.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given as the extra "URL". While domainLockedNavigation is on, links to another
 * host are not followed.
 */
public class WebActivity extends Activity
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   public static boolean domainLockedNavigation = true;

   private String mHost;

   ////////////////////////////////////////////////////////
   // Life cycle
   ////////////////////////////////////////////////////////

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      String url = getIntent().getStringExtra("URL");
      mHost = Uri.parse(url).getHost();

      WebView webView = new WebView(this);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String aUrl)
         {
            String host = Uri.parse(aUrl).getHost();
            // Returning true cancels the load. Hosts compare case-insensitively. A URL with no
            // host, such as a mailto: link, is also blocked while the lock is on.
            return domainLockedNavigation && (host == null || !host.equalsIgnoreCase(mHost));
         }
      });
      setContentView(webView);
      webView.loadUrl(url);
   }
}
