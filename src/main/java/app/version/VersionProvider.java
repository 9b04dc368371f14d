/*
 * Shared singleton that returns the version number reported by BuildInfo on each call.
 */
package app.version;

import build.BuildInfo;

public final class VersionProvider {
   public static final VersionProvider INSTANCE = new VersionProvider();

   public final int getVersion() {
      return BuildInfo.getVersion();
   }
}
