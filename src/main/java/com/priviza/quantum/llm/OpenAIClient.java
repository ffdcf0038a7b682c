package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

public final class OpenAIClient implements LLMClient, TTSClient, STTClient {
    public OpenAIClient(String apiKey) {}
    public String ttsModel() { return "tts-1"; }
    @Override public String providerName() { return "openai"; }
    @Override public int embeddingDimension() { return 1536; }
    @Override public CompletableFuture<LLMResponse> complete(LLMRequest req) { return null; }
    @Override public CompletableFuture<Embedding> embed(String text) { return null; }
    @Override public CompletableFuture<byte[]> tts(String text, String voiceId) { return null; }
    @Override public CompletableFuture<String> transcribe(byte[] audio, String mime) { return null; }
}
