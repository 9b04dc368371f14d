// Stand-in for a bundled library's default service that a provider creates (named
// app.services.DefaultService by the code); it has no state.
package app.services;

public final class DefaultService {
}
