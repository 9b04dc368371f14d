/*
 * Enumerates plugin error categories, each tied to a short string code. The EQ listeners pass
 * INTERNAL_ERROR's code as the first argument of every PluginException they build.
 */
package lorvevel.connector;

import org.jetbrains.annotations.NotNull;

public enum ErrorCode {
   INVALID_SERVICE_UUID("ERRISUUID"),
   PERMISSION_DENIED("ERRPD"),
   A2DP_NOT_AVAILABLE("ERRA2DPNA"),
   BLUETOOTH_IS_NOT_AVAILABLE("ERRBNA"),
   COULD_NOT_CONNECT("ERRCNC"),
   INVALID_DEVICE_ID("ERRIDI"),
   DEVICE_IS_NOT_CONNECTED("ERRDINC"),
   OPERATION_NOT_ALLOW("ERRONA"),
   INTERNAL_ERROR("ERRIE");

   private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   @NotNull
   private final String code;

   ErrorCode(String code) {
      this.code = code;
   }

   @NotNull
   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }

   @NotNull
   public final String getCode() {
      return this.code;
   }
}
