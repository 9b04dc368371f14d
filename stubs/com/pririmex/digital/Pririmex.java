// Stands for the entry class of the com.pririmex.digital intercept SDK (outside code, no registry serves
// it): d is the posted body that hands a result text to the caller's callback.
package com.pririmex.digital;

public class Pririmex {
    public static void d(Pririmex sdk, IPririmexCallback callback, String result) {
        callback.onResult(result);
    }
}
