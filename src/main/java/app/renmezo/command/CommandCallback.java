package app.renmezo.command;

/**
 * Told once a named-command {@link BaseRequest} has been answered with success; reads the
 * answer's fields through {@link BaseRequest#getValue}.
 */
public interface CommandCallback {
    void apply(BaseRequest request);
}
