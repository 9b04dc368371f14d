// Stands for the result callback that the mapbox_maps plugin's pigeon API hands to its controllers
// (no registry serves the plugin), under the name the code gives it: told the value or the error.
package functions;

public interface Callback {
    void success(Object value);

    void error(Throwable error);
}
