package stage;

/**
 * Which group of later stages a finished stage lets the update skip (for example All_stages
 * when the device already holds the image). None skips nothing.
 */
public enum SkipType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Program_stages,
    CompareErase_stages,
    Partner_Erase_stages,
    Single_StateUpdate_stages
}
