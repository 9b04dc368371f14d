package app.fota2;

/**
 * Which later stages a finished stage lets the manager drop: a stage registers the stages it may
 * skip under a type (FotaStage.registerStage) and reports the type through getSkipType.
 */
public enum StageType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Program_stages,
    CompareErase_stages,
    Client_Erase_stages,
    WritePartnerStateCheckIntegrity_stages,
    Sinlge_StateUpdate_stages
}
