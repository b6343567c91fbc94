/*
 * Loads drawable resources through the context given at construction, decoding each bitmap at a
 * chosen subsampling so that large images take less memory.
 */
package android.playrific;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

////////////////////////////////////////////////////////////////////////////////
public class ResourceFetcher
{
   private Context mContext;

   public ResourceFetcher(Context aContext)
   {
      mContext = aContext;
   }

   /**
    * The resource decoded at the given sample size.
    */
   public Drawable getResourceDrawable(int aResId, int aSampleSize)
   {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // A sample size of 4 keeps one pixel in four along each axis, so a 400x400 image decodes as
      // 100x100.
      opts.inSampleSize = aSampleSize;
      return new BitmapDrawable(mContext.getResources(),
                                BitmapFactory.decodeResource(mContext.getResources(), aResId, opts));
   }
}
