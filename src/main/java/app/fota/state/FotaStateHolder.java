/*
 * Holds a FotaStateMachine given at construction.
 */
package app.fota.state;

public final class FotaStateHolder {
    public final FotaStateMachine machine;

    public FotaStateHolder(FotaStateMachine machine) {
        this.machine = machine;
    }
}
