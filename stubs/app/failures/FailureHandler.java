// Stand-in for RxJava's error-mapping Function (named app.failures.FailureHandler by the code).
package app.failures;

public interface FailureHandler {
    Object fail(HandledFailure failure);
}
