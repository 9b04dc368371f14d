/*
 * Exposes the LorvevelConnectorApi companion as a shared DEFAULT constant.
 */
package lorvevel.connector;

public interface DefaultsHolder {
   LorvevelConnectorApi.Companion DEFAULT = LorvevelConnectorApi.Companion;
}
