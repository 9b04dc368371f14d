/*
 * Lists the PEQ operations a caller can name, covering coefficient and UI data updates, saves,
 * loads and group index handling.
 */
package app.lorvevel.handler;

// PEQ 操作类型。
public enum PeqCommand {
    RealTimeUpdate,
    SaveCoef,
    SaveUiData,
    LoadUiData,
    GetPEQGroupNum,
    GetPEQGroupIdx,
    SetPEQGroupIdx,
    UpdateAndSave,
    ResetPEQSetting,
    ReplacePEQSetting,
    ReadUiExtData,
    UpdateUiExtData,
    GetEqSetting,
    CheckLDAC
}
