/*
 * Names the two ear sides, each with a fixed integer code.
 */
package lorvevel.connector;

import org.jetbrains.annotations.NotNull;

public enum EarSide {
   LEFT(0),
   RIGHT(1);

   private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   @NotNull
   public static final MasterSideCompanion Companion = new MasterSideCompanion();
   /**
    * Integer code of the side, 0 for LEFT and 1 for RIGHT, read through getRaw.
    */
   private final int raw;

   EarSide(int raw) {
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
