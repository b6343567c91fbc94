/*
 * Reports the running platform's API level; the constructor keeps nothing, so sdkVersion can be
 * called statically.
 */
package android.playrific;

import android.content.Context;
import android.os.Build;

////////////////////////////////////////////////////////////////////////////////
public class SDKConfig
{
   public SDKConfig(Context aContext)
   {
   }

   /**
    * The running SDK level.
    */
   public static int sdkVersion()
   {
      return Build.VERSION.SDK_INT;
   }
}
