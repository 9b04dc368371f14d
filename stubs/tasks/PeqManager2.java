// Stands for a result callback of Play services and the Mapbox SDK (no registry serves them), under
// the name the code gives it: told the outcome of one request.
package tasks;

public interface PeqManager2 {
    void onResult(Object result);
}
