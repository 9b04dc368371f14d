/*
 * Immutable value holder for one EQ payload. Equality, hashing and the text form all go through
 * the four-element list built by asList.
 */
package lorvevel.connector;

import java.util.List;

public final class EqPayload {
   public final List iirParams;
   public final Boolean autoRescale;
   public final Long sampleRate;
   public final List sampleRates;

   public EqPayload(Long sampleRate, List sampleRates, List iirParams, Boolean autoRescale) {
      this.sampleRate = sampleRate;
      this.sampleRates = sampleRates;
      this.iirParams = iirParams;
      this.autoRescale = autoRescale;
   }

   /**
    * Uses the fixed order sampleRate, sampleRates, iirParams, autoRescale, which differs from the
    * field declaration order. equals and hashCode depend on this list, so a new field must be
    * added here too.
    */
   public final List asList() {
      return kotlin.collections.CollectionsKt.listOf(new Object[]{this.sampleRate, this.sampleRates, this.iirParams, this.autoRescale});
   }

   @Override
   public final boolean equals(Object other) {
      // Any argument that is not an EqPayload, including null, compares unequal before the
      // identity check.
      if (!(other instanceof EqPayload)) {
         return false;
      } else if (this == other) {
         return true;
      } else {
         // The field lists are compared with PigeonUtils.deepEquals rather than List.equals.
         return lorvevel.pigeon.PigeonUtils.deepEquals(this.asList(), ((EqPayload) other).asList());
      }
   }

   @Override
   public final int hashCode() {
      return this.asList().hashCode();
   }

   @Override
   public final String toString() {
      return "EQPayload(sampleRate=" + this.sampleRate + ", sampleRates=" + this.sampleRates + ", iirParams=" + this.iirParams + ", autoRescale=" + this.autoRescale + ")";
   }
}
