package com.priviza.quantum.llm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priviza.quantum.core.QuantumCommon;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * {@link LLMClient}, {@link TTSClient} and {@link STTClient} backed by the
 * OpenAI REST API: chat completions, embeddings, speech and transcriptions.
 *
 * <p>Every call returns a {@link CompletableFuture}; failures complete it with an
 * {@link LLMException} (carrying the HTTP status for a non-2xx reply). The base URL
 * is {@code -Dquantum.openai.base-url} (default {@code https://api.openai.com/v1}).
 * The API key goes into the Authorization header only, never into a message.</p>
 */
public final class OpenAIClient implements LLMClient, TTSClient, STTClient {

    private static final int EMBED_DIMENSION = 1536;
    private static final String EMBED_MODEL = "text-embedding-3-small";
    private static final String STT_MODEL = "gpt-4o-mini-transcribe";
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /** Shared HTTP client; its default executor threads are daemon threads. */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .build();

    /** One speech request at a time, so TTS futures complete in call order. */
    private static final ExecutorService SPEECH = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "quantum-tts");
        t.setDaemon(true);
        return t;
    });

    private final String apiKey;
    private final String baseUrl;

    public OpenAIClient(String apiKey) {
        this.apiKey = apiKey;
        String base = System.getProperty("quantum.openai.base-url", "https://api.openai.com/v1");
        this.baseUrl = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** TTS model sent with every speech request. */
    public String ttsModel() { return "tts-1"; }

    @Override public String providerName() { return "openai"; }

    @Override public int embeddingDimension() { return EMBED_DIMENSION; }

    @Override
    public CompletableFuture<LLMResponse> complete(LLMRequest req) {
        long started = System.currentTimeMillis();
        return postJson("/chat/completions", () -> {
            JsonObject body = new JsonObject();
            body.addProperty("model", req.model());
            JsonArray messages = new JsonArray();
            for (Message m : req.messages()) {
                JsonObject msg = new JsonObject();
                msg.addProperty("role", m.role());
                msg.addProperty("content", m.content());
                messages.add(msg);
            }
            body.add("messages", messages);
            req.maxTokens().ifPresent(n -> body.addProperty("max_tokens", n));
            req.temperature().ifPresent(t -> body.addProperty("temperature", t));
            if (req.responseFormat() == ResponseFormat.JSON) {
                JsonObject format = new JsonObject();
                if (req.jsonSchema().isPresent()) {
                    // The schema arrives as a raw JSON literal; a malformed one fails the future.
                    JsonObject schema = new JsonObject();
                    schema.addProperty("name", "response");
                    schema.addProperty("strict", true);
                    schema.add("schema", JsonParser.parseString(req.jsonSchema().get()));
                    format.addProperty("type", "json_schema");
                    format.add("json_schema", schema);
                } else {
                    format.addProperty("type", "json_object");
                }
                body.add("response_format", format);
            }
            return body;
        }, o -> {
            JsonObject msg = o.getAsJsonArray("choices").get(0).getAsJsonObject()
                .getAsJsonObject("message");
            // A refusal has null content; its text stands in so content is never null.
            String content = string(msg, "content");
            if (content == null) content = string(msg, "refusal");
            String model = string(o, "model");
            JsonObject usage = o.getAsJsonObject("usage");
            return new LLMResponse(content == null ? "" : content,
                model == null || model.isBlank() ? req.model() : model,
                usage == null ? 0 : usage.get("prompt_tokens").getAsInt(),
                usage == null ? 0 : usage.get("completion_tokens").getAsInt(),
                System.currentTimeMillis() - started);
        });
    }

    @Override
    public CompletableFuture<Embedding> embed(String text) {
        return postJson("/embeddings", () -> {
            JsonObject body = new JsonObject();
            body.addProperty("model", EMBED_MODEL);
            body.addProperty("input", text);
            return body;
        }, o -> {
            JsonArray values = o.getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("embedding");
            float[] vector = new float[values.size()];
            for (int i = 0; i < vector.length; i++) vector[i] = values.get(i).getAsFloat();
            String model = string(o, "model");
            // A vector of any other length fails the Embedding constructor and so the future.
            return new Embedding(vector, EMBED_DIMENSION, model == null ? EMBED_MODEL : model);
        });
    }

    @Override
    public CompletableFuture<byte[]> tts(String text, String voiceId) {
        CompletableFuture<byte[]> out = new CompletableFuture<>();
        // The single speech thread waits for each reply before starting the next request, and
        // completes the futures itself, so callers' callbacks also run in call order.
        SPEECH.execute(() -> {
            try {
                out.complete(post("/audio/speech", "application/json", () -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("model", ttsModel());
                    body.addProperty("input", text);
                    body.addProperty("voice", voiceId);
                    body.addProperty("response_format", "pcm");
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                }, bytes -> bytes).join());
            } catch (CompletionException e) {
                out.completeExceptionally(e.getCause());
            }
        });
        return out;
    }

    @Override
    public CompletableFuture<String> transcribe(byte[] audioBytes, String audioMimeType) {
        return transcribe(audioBytes, audioMimeType, null);
    }

    @Override
    public CompletableFuture<String> transcribe(byte[] audioBytes, String audioMimeType,
                                                String promptBias) {
        String boundary = "quantum-" + Long.toHexString(System.nanoTime());
        return post("/audio/transcriptions", "multipart/form-data; boundary=" + boundary, () -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            part(body, boundary, "name=\"model\"", STT_MODEL.getBytes(StandardCharsets.UTF_8));
            // The file name's extension tells the service the format: audio/wav gives audio.wav.
            part(body, boundary, "name=\"file\"; filename=\"audio."
                + audioMimeType.substring(audioMimeType.indexOf('/') + 1)
                + "\"\r\nContent-Type: " + audioMimeType, audioBytes);
            if (promptBias != null && !promptBias.isBlank()) {
                part(body, boundary, "name=\"prompt\"", promptBias.getBytes(StandardCharsets.UTF_8));
            }
            body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return body.toByteArray();
        }, bytes -> {
            String text = string(json(bytes), "text");
            return text == null ? "" : text.trim();
        });
    }

    // ────────── HTTP helpers ──────────

    private static void part(ByteArrayOutputStream out, String boundary, String disposition, byte[] data) {
        out.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.writeBytes(data);
        out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private <T> CompletableFuture<T> postJson(String path, Supplier<JsonObject> body,
                                              Function<JsonObject, T> parse) {
        return post(path, "application/json",
            () -> body.get().toString().getBytes(StandardCharsets.UTF_8),
            bytes -> parse.apply(json(bytes)));
    }

    /**
     * POST {@code body} to {@code baseUrl + path}. The returned future fails with an
     * {@link LLMException} itself (not wrapped), whether building the body, the network, the
     * status or parsing failed.
     */
    private <T> CompletableFuture<T> post(String path, String contentType, Supplier<byte[]> body,
                                          Function<byte[], T> parse) {
        CompletableFuture<T> out = new CompletableFuture<>();
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(TIMEOUT)
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", contentType)
                .header("User-Agent", "Quantum/" + QuantumCommon.VERSION)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.get()))
                .build();
            HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
                try {
                    if (err != null) throw failure(path, err);
                    if (resp.statusCode() / 100 != 2) {
                        String excerpt = new String(resp.body(), StandardCharsets.UTF_8).trim();
                        if (excerpt.length() > 300) excerpt = excerpt.substring(0, 300) + "…";
                        throw new LLMException("OpenAI " + path + " returned HTTP " + resp.statusCode()
                            + ": " + excerpt.replace(apiKey, "***"), resp.statusCode());
                    }
                    out.complete(parse.apply(resp.body()));
                } catch (LLMException e) {
                    out.completeExceptionally(e);
                } catch (RuntimeException e) {
                    out.completeExceptionally(failure(path, e));
                }
            });
        } catch (RuntimeException e) {
            out.completeExceptionally(failure(path, e));
        }
        return out;
    }

    private LLMException failure(String path, Throwable err) {
        Throwable cause = err instanceof CompletionException && err.getCause() != null
            ? err.getCause() : err;
        String msg = "OpenAI " + path + " failed: " + cause.getClass().getSimpleName() + ": "
            + cause.getMessage();
        // A key the HTTP client rejects as a header value is echoed in the cause's message, so
        // that cause is dropped rather than logged.
        return msg.contains(apiKey) ? new LLMException(msg.replace(apiKey, "***"), 0)
            : new LLMException(msg, cause);
    }

    private static JsonObject json(byte[] bytes) {
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The string member {@code key}, or null when absent or JSON null. */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
