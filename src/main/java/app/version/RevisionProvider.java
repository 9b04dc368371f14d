/*
 * Shared singleton that returns the revision number reported by BuildInfo on each call.
 */
package app.version;

import build.BuildInfo;

public final class RevisionProvider {
   public static final RevisionProvider INSTANCE = new RevisionProvider();

   public final int getRevision() {
      return BuildInfo.getRevision();
   }
}
