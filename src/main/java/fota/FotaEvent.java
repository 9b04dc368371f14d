package fota;

/**
 * What happened in an LE Audio (two-earbud, each with its own link) FOTA update; the
 * FotaStateMachine receives one as a message (what 16, obj the event) and moves between its
 * states on it. One enum for every caller, so states compare events by identity.
 */
public enum FotaEvent {
    Initialize,
    CheckConnectedRolePass,
    AgentQuery,
    AgentFota,
    AgentDisconnect,
    AgentReconnect,
    PartnerConnect,
    PartnerDisconnect,
    PartnerQuery,
    PartnerFota,
    Finish
}
