package stage;

/** One step of an AB155x (RACE) firmware update, as the packet handler drives it. */
public interface RaceStage {
    /** Whether the last response carried status 0. */
    boolean isRespStatusSuccess();

    /** Whether every command of the stage has been answered. */
    boolean isCompleted();
}
