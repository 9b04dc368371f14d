// Stands for Firebase's ComponentFactory (no registry serves Firebase), named components.ComponentCreator by
// the code: builds one component from the container's components.
package components;

public interface ComponentCreator {
    Object createComponent(ComponentSource container);
}
