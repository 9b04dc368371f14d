package constant;

/**
 * The step of an AB155x firmware update that an error or a progress report belongs to.
 * Listeners receive the ordinal.
 */
public enum FotaStage {
    None,
    Unknown,
    InquiryFota,
    CheckAgentChannel,
    TwsQueryPartition,
    QueryPartition,
    QueryVersion,
    QueryBattery,
    QueryState,
    UpdateState,
    StartFota,
    GetEraseStatus,
    ComparePartition,
    ErasePartition,
    WriteFlash,
    TwsStartTranscation,
    TwsGetEraseStatus,
    TwsComparePartition,
    TwsErasePartition,
    TwsWriteFlash,
    CheckIntegrity,
    Commit,
    TwsCommit,
    Cancel
}
