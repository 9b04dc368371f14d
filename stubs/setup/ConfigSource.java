// Stands for the plugin object that SwitchCallbackDispatcher's secondary constructor is given (the plugin is
// not identified; no registry serves it), named setup.ConfigSource by the code; the dispatcher does not use it.
package setup;

public interface ConfigSource {
}
