// Stand-in for a bundled library's failure type (named app.failures.HandledFailure by the code).
package app.failures;

public class HandledFailure extends RuntimeException {
    public HandledFailure(String message) {
        super(message);
    }
}
