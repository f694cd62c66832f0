/*
 * Builds a FileProvider authority from the application's package name; for a package a.b, the
 * result is a.b.fileprovider.
 */
package nl.valraro.wmtlive.files;

import android.content.Context;

public final class FileProviderUtilsKt {
	public static final String getFileProviderAuthority(Context context) {
      Context applicationContext = context.getApplicationContext();
      return applicationContext.getPackageName() + ".fileprovider";
   }
}
