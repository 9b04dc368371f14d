// Stands for Firebase's ComponentContainer (no registry serves Firebase), named components.ComponentSource by
// the code: gives the components that another component is built from.
package components;

public interface ComponentSource {
    <T> T get(Class<T> type);
}
