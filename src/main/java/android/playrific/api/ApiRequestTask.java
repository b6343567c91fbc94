package android.playrific.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request to the app's server in the background and hands the answer to its delegate
 * on the main thread. execute(url, method, key, value, ...): the pairs are URL-encoded, as the
 * query for GET and as the body for POST.
 *
 * The system property "prime_radicals.api.base" (such as "http://127.0.0.1:8080"), when set,
 * replaces the scheme, host and port of every URL.
 */
public class ApiRequestTask<C extends Context> extends AsyncTask<Object, Void, String>
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   public static final String API_BASE_PROPERTY = "prime_radicals.api.base";

   private static final String TAG = "DEBUG -- ApiRequestTask";

   private ApiRequestDelegate mDelegate = null;
   private String             mError    = null;

   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////

   /**
    * Built with the calling context, as the services call it; the request itself needs none.
    */
   public ApiRequestTask(C aContext)
   {
   }

   public void setDelegate(ApiRequestDelegate aDelegate)
   {
      mDelegate = aDelegate;
   }

   @Override
   protected String doInBackground(Object... aParams)
   {
      // Callers hold the task as a raw type, so the arguments arrive as an Object[].
      String[] params = new String[aParams.length];
      for (int i = 0; i < aParams.length; i++) {
         params[i] = (aParams[i] == null) ? null : aParams[i].toString();
      }
      HttpURLConnection conn = null;
      try {
         StringBuilder query = new StringBuilder();
         for (int i = 2; i + 1 < params.length; i += 2) {
            if (query.length() > 0) {
               query.append('&');
            }
            query.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                 .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
         }
         String  method = params[1].toUpperCase();
         boolean post   = method.equals("POST");

         URL    url  = new URL(params[0]);
         String base = System.getProperty(API_BASE_PROPERTY);
         if (base != null && !base.isEmpty()) {
            url = new URL(base + url.getFile());
         }
         if (!post && query.length() > 0) {
            url = new URL(url + (url.getQuery() == null ? "?" : "&") + query);
         }
         Log.d(TAG, method + " [" + url + "]");

         conn = (HttpURLConnection) url.openConnection();
         conn.setRequestMethod(method);
         if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
         }

         int status = conn.getResponseCode();
         if (status >= 400) {
            mError = "HTTP " + status + " " + conn.getResponseMessage();
            return null;
         }
         InputStream in = conn.getInputStream();
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
         }
         in.close();
         return body.toString("UTF-8");
      } catch (Exception e) {
         mError = e.toString();
         return null;
      } finally {
         if (conn != null) {
            conn.disconnect();
         }
      }
   }

   @Override
   protected void onPostExecute(String aResult)
   {
      if (mDelegate == null) {
         return;
      }
      if (mError != null) {
         mDelegate.onApiErrorResult(this, mError);
      } else {
         mDelegate.onApiRequestResult(this, aResult);
      }
   }
}
