package com.priviza.quantum.intent;

/**
 * Closed enum of intent classes emitted by {@link IntentRouter}.
 *
 * <p>Downstream handlers should branch on this enum — never on the LLM's free-text reply.
 * The names must match the intent enum in the classifier's JSON schema.</p>
 */
public enum IntentType {
    COMMAND_MOVEMENT,
    COMMAND_ACTION,
    COMMAND_MODE,
    QUESTION_WORLD,
    QUESTION_NOVA,
    QUESTION_GAME,
    /** Player is signalling danger. */
    WARNING,
    /** Yes-response to the last question. */
    CONFIRMATION_YES,
    /** No-response to the last question. */
    CONFIRMATION_NO,
    FEEDBACK,
    CONVERSATION,
    OBSERVATION,
    UNCLEAR,
    /** User explicitly flagged that a command was mishandled. */
    BUG_REPORT
}
