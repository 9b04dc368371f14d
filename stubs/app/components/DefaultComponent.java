// Stand-in for a bundled library's default component that a provider creates (named
// app.components.DefaultComponent by the code); it has no state.
package app.components;

public final class DefaultComponent {
}
