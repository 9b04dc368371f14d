package stage1562;

/**
 * Which later stages a finished AB1562 FOTA stage lets the manager drop (the stages it registered
 * under the same type).
 */
public enum Race1562SkipType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Client_Erase_stages,
    Program_stages,
    CompareErase_stages,
    Sinlge_StateUpdate_stages
}
