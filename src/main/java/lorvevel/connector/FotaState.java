/*
 * FOTA update states reported to Flutter, each with an integer code from 0 to 7 in declaration
 * order.
 */
package lorvevel.connector;

import org.jetbrains.annotations.NotNull;

public enum FotaState {
   UNKNOWN(0),
   STARTED(1),
   CANCELED(2),
   FAILED(3),
   SUCCEED(4),
   REBOOT(5),
   READY_TO_UPDATE_FILESYSTEM(6),
   AUTO_REBOOT(7);

   private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   @NotNull
   public static final FotaStatusCompanion Companion = new FotaStatusCompanion();
   /**
    * Integer code for the state. FotaStatusUpdate picks FAILED both for a null SDK status and for
    * any status it does not map.
    */
   private final int raw;

   FotaState(int raw) {
      this.raw = raw;
   }

   @NotNull
   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final int getRaw() {
      return this.raw;
   }
}
