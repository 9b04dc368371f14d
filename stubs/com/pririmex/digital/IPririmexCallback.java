// Stands for the callback interface of the com.pririmex.digital intercept SDK (outside code, no registry
// serves it): handed the text an SDK call produced.
package com.pririmex.digital;

public interface IPririmexCallback {
    void onResult(String result);
}
