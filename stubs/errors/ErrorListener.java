// Stands for a library's error callback (the library is not identified; no registry serves it), named
// errors.ErrorListener by the code: told of an error.
package errors;

public interface ErrorListener {
    void onError(Exception error);
}
