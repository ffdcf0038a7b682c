package com.priviza.quantum.llm;

/**
 * One chat message of an {@link LLMRequest}: a role ("system" / "user") and its text.
 */
public record Message(String role, String content) {

    public static Message system(String content) {
        return new Message("system", content);
    }

    public static Message user(String content) {
        return new Message("user", content);
    }
}
