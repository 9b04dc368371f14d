package fota1562types;

/**
 * The step of an AB1562 firmware update that an error or a progress report belongs to (a
 * stage's stageId). None is used for errors outside any step (link lost, connection error);
 * Unknown for errors whose step the reporter does not know. Listeners receive the ordinal.
 */
public enum FotaImage {
    None,
    Unknown,
    QueryVersion,
    QueryBattery,
    QueryState,
    QueryPartition,
    CheckAgentChannel,
    StartFota,
    ComparePartition,
    ErasePartition,
    WriteFlash,
    CheckIntegrity,
    UpdateState,
    Commit,
    TwsCommit,
    Cancel
}
