// Stand-in for OpenAI's service (chat, embeddings, speech, transcription) on 127.0.0.1, not the real one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The four endpoints OpenAIClient calls, under {@code /v1}: chat and embeddings computed from the
 * words of the input, speech made by Debian's flite (voice slt) and returned as 24 kHz mono s16le
 * raw PCM, transcription decoded by Debian's pocketsphinx with a grammar of command and question
 * shapes. A request without a "Bearer" key gets 401.
 */
public final class OpenAIStandIn {

    private static final String MODEL_DIR = "/usr/share/pocketsphinx/model/en-us/";
    private static final int DIM = 1536;
    private static final int SPEECH_RATE = 24000;
    private static final int DECODE_RATE = 16000;

    private static final Set<String> MOVES = Set.of("follow", "come", "go", "stay", "stop", "wait", "halt", "freeze");
    private static final Set<String> VERBS = Set.of("spawn", "summon", "appear", "despawn", "dismiss", "disappear",
        "leave", "give", "hand", "transfer", "take", "drop", "discard", "release", "chop", "fell", "pickup", "scoop",
        "grab", "suit", "kit", "gear", "equip", "armor", "outfit", "craft", "make", "smelt", "cook", "build", "mine",
        "dig", "break", "harvest", "find", "locate", "get", "fetch", "bring", "gather", "collect", "pick", "pluck",
        "kill", "attack", "fight", "slay");
    private static final Set<String> FIGHT = Set.of("kill", "attack", "fight", "slay");
    private static final Set<String> FILLERS = Set.of("a", "an", "the", "some", "my", "your", "this", "that", "these",
        "those", "all", "of", "me", "you", "it", "them", "us", "him", "her", "i", "up", "down", "here", "there",
        "away", "please", "items");
    private static final Set<String> ASKS = Set.of("what", "where", "how", "who", "why", "when", "which", "do", "does",
        "did", "can", "could", "are", "is", "have", "will");
    private static final Set<String> YES = Set.of("yes", "yeah", "yep", "yup", "sure", "okay", "ok");
    private static final Set<String> NO = Set.of("no", "nope", "nah");
    private static final List<String> NUMBERS = List.of("zero", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
        "eighteen", "nineteen", "twenty");
    private static final Map<String, Integer> TENS = Map.of("thirty", 30, "forty", 40, "fifty", 50, "sixty", 60,
        "dozen", 12, "hundred", 100);

    /** The stand-in's own words per grammar slot (the slot name first): game words and plain English. */
    private static final String[] OWN_WORDS = {
        "move follow come go stay stop wait",
        "verb mine dig get find fetch bring gather collect chop pick grab kill"
            + " attack fight suit craft make smelt cook build give take drop spawn summon dismiss equip place break",
        "pron me you",
        "part up here away",
        "count one two three four five six seven eight nine ten eleven twelve fifteen twenty thirty fifty"
            + " hundred some all few every",
        "art a an the some my your",
        "adj wooden stone iron golden gold diamond oak birch spruce raw cooked small big",
        "noun cobblestone stone iron gold diamond coal copper ore logs log wood planks trees tree items zombie"
            + " skeleton creeper spider cow pig sheep chicken pickaxe axe sword shovel shield armor helmet beef pork"
            + " bread dirt sand gravel torch torches furnace table chest everything stuff quantum nova",
        "building cottage spaceship wall house tower hut barn farm",
        "wh what where how who why",
        "aux do does are is can did",
        "do have see doing need want carry got",
        "reply yes no yeah nope okay sure thanks hello hi help"};

    private static Map<String, List<String>> dictionary;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private OpenAIStandIn(HttpServer server) { this.server = server; }

    public static OpenAIStandIn start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        OpenAIStandIn s = new OpenAIStandIn(http);
        http.createContext("/v1/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Starts on the port in args[0] (ephemeral when absent) and prints the base URL line. */
    public static void main(String[] args) throws IOException {
        OpenAIStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any Authorization value of the form "Bearer" plus one non-blank token passes here,
            // unlike the OpenAI service, which checks the key against an account and answers 401
            // to keys it does not know.
            if (auth == null || !auth.matches("Bearer \\S+")) {
                send(ex, 401, "application/json", error("Incorrect API key provided.", "invalid_api_key"));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            try {
                switch (path) {
                    case "/v1/chat/completions" -> send(ex, 200, "application/json", chat(json(body)));
                    case "/v1/embeddings" -> send(ex, 200, "application/json", embeddings(json(body)));
                    // Only "input" is read here: model, voice and response_format are ignored, and
                    // the result is always raw 24 kHz mono 16-bit little-endian PCM spoken by
                    // flite's slt voice. The OpenAI endpoint returns mp3 unless response_format
                    // asks for another format such as pcm.
                    case "/v1/audio/speech" ->
                        send(ex, 200, "audio/pcm", speech(json(body).get("input").getAsString()));
                    case "/v1/audio/transcriptions" -> send(ex, 200, "application/json",
                        transcription(body, ex.getRequestHeaders().getFirst("Content-Type")));
                    default -> send(ex, 404, "application/json", error("Unknown path " + path, null));
                }
            } catch (Exception e) {
                send(ex, 500, "application/json", error(e.getClass().getSimpleName() + ": " + e.getMessage(), null));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static JsonObject error(String message, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("type", "invalid_request_error");
        e.add("param", JsonNull.INSTANCE);
        e.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<String> words(String text) {
        String t = text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9']+", " ").trim();
        return t.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(t.split(" ")));
    }

    // ────────── Chat ──────────

    private static JsonObject chat(JsonObject req) {
        String system = "", user = "";
        int promptWords = 0;
        for (JsonElement m : req.getAsJsonArray("messages")) {
            String role = m.getAsJsonObject().get("role").getAsString();
            // Content is read as a plain string here, so a message whose content is an array of
            // parts, which the OpenAI chat endpoint accepts, throws and comes back as a 500.
            String content = m.getAsJsonObject().get("content").getAsString();
            // The usage figures count words as split by words(), not model tokens as OpenAI
            // reports them, so they differ from what the service would bill.
            promptWords += words(content).size();
            if (role.equals("system")) system = content;
            if (role.equals("user")) user = content;
        }
        JsonElement format = req.get("response_format");
        // No model writes the reply here. A response_format mentioning "additional_actions" gets
        // intent JSON built by fixed word rules from the last user message, and anything else gets
        // the canned text() answer. Other messages only feed the word count, and the system
        // message is used only by text().
        String content = format != null && format.toString().contains("\"additional_actions\"")
            ? intent(user).toString() : text(system, user);
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", content);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        int completionWords = words(content).size();
        usage.addProperty("prompt_tokens", promptWords);
        usage.addProperty("completion_tokens", completionWords);
        usage.addProperty("total_tokens", promptWords + completionWords);
        JsonObject o = new JsonObject();
        o.addProperty("id", "chatcmpl-standin-" + System.nanoTime());
        o.addProperty("object", "chat.completion");
        o.addProperty("created", System.currentTimeMillis() / 1000);
        o.addProperty("model", req.has("model") ? req.get("model").getAsString() : "gpt-4o-mini");
        o.add("choices", choices);
        o.add("usage", usage);
        return o;
    }

    /** The intent schema's JSON for the words after "Player said:". */
    private static JsonObject intent(String user) {
        int at = user.lastIndexOf("Player said:");
        String said = (at < 0 ? user : user.substring(at + "Player said:".length())).trim();
        List<String> w = words(said);
        while (w.size() > 1 && Set.of("hey", "quantum", "nova", "please").contains(w.get(0))) w.remove(0);
        String first = w.isEmpty() ? "" : w.get(0);
        String type;
        String reply = "Okay, " + said.replaceAll("[.!?]+$", "") + ".";
        JsonObject entities = blankSlots();
        JsonArray more = new JsonArray();
        if (YES.contains(first)) {
            type = "CONFIRMATION_YES";
        } else if (NO.contains(first)) {
            type = "CONFIRMATION_NO";
            reply = "Alright, not doing that.";
        } else if (ASKS.contains(first) || said.endsWith("?")) {
            type = "QUESTION_WORLD";
            reply = inventoryReply(user);
        } else {
            List<List<String>> parts = new ArrayList<>();
            parts.add(new ArrayList<>());
            for (String x : w) {
                if (x.equals("and") || x.equals("then")) parts.add(new ArrayList<>());
                else parts.get(parts.size() - 1).add(x);
            }
            parts.removeIf(List::isEmpty);
            JsonObject head = parts.isEmpty() ? null : slots(parts.get(0));
            if (head == null) {
                type = "CONVERSATION";
                reply = "You said: " + said;
            } else {
                type = head.get("action").isJsonNull() ? "COMMAND_ACTION" : "COMMAND_MOVEMENT";
                entities = head;
                for (List<String> p : parts.subList(1, parts.size())) {
                    JsonObject s = slots(p);
                    if (s != null) more.add(s);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("intent", type);
        o.addProperty("confidence", 0.9);
        o.addProperty("reply", reply);
        o.add("entities", entities);
        o.add("additional_actions", more);
        return o;
    }

    /** The seven slots of one action, or null when its first word is no known verb. */
    private static JsonObject slots(List<String> w) {
        JsonObject e = blankSlots();
        // "go away" dismisses the companion; the other movement words are the action.
        String verb = w.size() > 1 && w.get(1).equals("away") ? "dismiss" : w.get(0);
        if (MOVES.contains(verb)) {
            e.addProperty("action", verb);
            return e;
        }
        if (!VERBS.contains(verb)) return null;
        Integer count = null;
        List<String> rest = new ArrayList<>();
        for (String x : w.subList(1, w.size())) {
            if (x.equals("up") && verb.equals("pick")) verb = "pickup";
            if (x.equals("me")) e.addProperty("target", "me");
            Integer n = x.matches("\\d+") ? Integer.valueOf(x)
                : NUMBERS.contains(x) ? Integer.valueOf(NUMBERS.indexOf(x)) : TENS.get(x);
            if (n != null && count == null) count = n;
            else if (!FILLERS.contains(x)) rest.add(x);
        }
        e.addProperty("verb", verb);
        if (count != null) e.addProperty("count", count);
        // Items as the prompt asks, Minecraft ids: "oak logs" is oak_log, "torches" torch.
        if (!rest.isEmpty()) e.addProperty(FIGHT.contains(verb) ? "mob" : "item", FIGHT.contains(verb)
            ? String.join(" ", rest) : String.join("_", rest).replaceAll("(ch|sh|x)es$|(?<=[^s])s$", "$1"));
        return e;
    }

    private static JsonObject blankSlots() {
        JsonObject e = new JsonObject();
        for (String k : List.of("action", "verb", "item", "count", "mob", "target", "mode")) {
            e.add(k, JsonNull.INSTANCE);
        }
        return e;
    }

    /** "I have 5 bread and 3 cobblestone." from the "Quantum_Inventory: [5xminecraft:bread, ...]" part. */
    private static String inventoryReply(String user) {
        Matcher m = Pattern.compile("Quantum_Inventory: \\[([^\\]]*)]").matcher(user);
        List<String> items = new ArrayList<>();
        if (m.find()) {
            for (String s : m.group(1).split(",\\s*")) {
                Matcher c = Pattern.compile("(\\d+)x(?:[a-z_]+:)?([a-z0-9_]+)").matcher(s.trim());
                if (c.matches()) items.add(c.group(1) + " " + c.group(2).replace('_', ' '));
            }
        }
        if (items.isEmpty()) return "I have nothing with me.";
        String last = items.remove(items.size() - 1);
        return "I have " + (items.isEmpty() ? last : String.join(", ", items) + " and " + last) + ".";
    }

    /** A short text from the last user message: a one-line summary of its turns, or what it asks to say. */
    private static String text(String system, String user) {
        Matcher begin = Pattern.compile("Begin with: \"([^\"]*)\"").matcher(system);
        if (begin.find()) {
            List<String> said = user.lines().filter(l -> l.startsWith("Player: "))
                .map(l -> l.substring(8).trim()).toList();
            return begin.group(1) + " the player said \"" + String.join("\", \"", said) + "\".";
        }
        Matcher say = Pattern.compile("(?i)say (.+?)(?: in .*)?[.!]?").matcher(user.trim());
        if (say.matches()) {
            return say.group(1).substring(0, 1).toUpperCase(Locale.ROOT) + say.group(1).substring(1) + "!";
        }
        String line = user.lines().findFirst().orElse("").trim();
        return "You said: " + (line.length() > 100 ? line.substring(0, 100) : line);
    }

    // ────────── Embeddings ──────────

    private static JsonObject embeddings(JsonObject req) {
        float[] v = new float[DIM];
        // Only a single string input is accepted here. The OpenAI endpoint also takes an array of
        // inputs and returns one embedding per entry, while this always returns one item. Each
        // word adds ±1 to one hashed slot out of 1536, so two texts come out similar only when
        // they share words, never by meaning.
        List<String> w = words(req.get("input").getAsString());
        for (String x : w) v[Math.floorMod(x.hashCode(), DIM)] += (x.hashCode() & 0x10000) == 0 ? 1 : -1;
        double norm = 0;
        for (float f : v) norm += f * f;
        JsonArray values = new JsonArray();
        for (float f : v) values.add(norm == 0 ? 0f : (float) (f / Math.sqrt(norm)));
        JsonObject item = new JsonObject();
        item.addProperty("object", "embedding");
        item.addProperty("index", 0);
        item.add("embedding", values);
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", w.size());
        usage.addProperty("total_tokens", w.size());
        JsonObject o = new JsonObject();
        o.addProperty("object", "list");
        o.add("data", data);
        // The model name is fixed here whatever the request's "model" asks, and a "dimensions"
        // field is ignored, so the vector is always 1536 long.
        o.addProperty("model", "text-embedding-3-small");
        o.add("usage", usage);
        return o;
    }

    // ────────── Speech ──────────

    private static byte[] speech(String text) throws IOException, InterruptedException {
        Path wav = Files.createTempFile("standin-tts", ".wav");
        try {
            run(List.of("flite", "-voice", "slt", "-t", text, "-o", wav.toString()));
            Pcm in = pcm(Files.readAllBytes(wav));
            short[] out = resample(in.samples, in.rate, SPEECH_RATE);
            ByteBuffer b = ByteBuffer.allocate(out.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (short s : out) b.putShort(s);
            return b.array();
        } finally {
            Files.deleteIfExists(wav);
        }
    }

    // ────────── Transcription ──────────

    private static JsonObject transcription(byte[] body, String contentType) throws IOException, InterruptedException {
        // Only the "file" and "prompt" parts are read here: model, language and response_format
        // are ignored. The prompt does not guide the recognizer as it does at OpenAI. Instead, its
        // "Verbs:", "Counts:", "Items:", "Mobs:" and "Player:" lists become grammar words, and
        // pocketsphinx can only output sentences that this grammar allows.
        Map<String, byte[]> parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        byte[] prompt = parts.get("prompt");
        Pcm in = pcm(parts.get("file"));
        Path dir = Files.createTempDirectory("standin-stt");
        try {
            Path wav = dir.resolve("in.wav"), gram = dir.resolve("g.jsgf"), dict = dir.resolve("g.dict");
            // Half a second of silence on each side, as a microphone held around the speech gives.
            short[] s = resample(in.samples, in.rate, DECODE_RATE), padded = new short[s.length + DECODE_RATE];
            System.arraycopy(s, 0, padded, DECODE_RATE / 2, s.length);
            Files.write(wav, wav(padded, DECODE_RATE));
            Map<String, Set<String>> slots =
                grammarWords(prompt == null ? "" : new String(prompt, StandardCharsets.UTF_8));
            Set<String> used = new LinkedHashSet<>(List.of("and", "then"));
            StringBuilder g = new StringBuilder("#JSGF V1.0;\ngrammar quantum;\n"
                + "public <s> = <cmd> ((and | then) <cmd>)*"
                + " | <wh> [<aux>] [<pron>] [<do> | <verb> | <move>] [<art> [<adj>] <noun>] | <reply> [you];\n"
                // Movement words take no object, structures follow only "build", a count takes no article.
                + "<cmd> = <move> [<pron>] [<part>] | build [a] <building>"
                + " | <verb> [<pron>] [<part>] [[<count> | <art>] [<adj>] <noun>];\n");
            for (Map.Entry<String, Set<String>> slot : slots.entrySet()) {
                g.append('<').append(slot.getKey()).append("> = ")
                    .append(String.join(" | ", slot.getValue())).append(";\n");
                for (String phrase : slot.getValue()) used.addAll(Arrays.asList(phrase.split(" ")));
            }
            StringBuilder d = new StringBuilder();
            for (String word : used) {
                List<String> p = pronunciations(word);
                for (int i = 0; i < p.size(); i++) {
                    d.append(i == 0 ? word : word + "(" + (i + 1) + ")").append(' ').append(p.get(i)).append('\n');
                }
            }
            Files.writeString(gram, g);
            Files.writeString(dict, d);
            String text = run(List.of("pocketsphinx_continuous", "-infile", wav.toString(), "-jsgf", gram.toString(),
                "-dict", dict.toString(), "-hmm", MODEL_DIR + "en-us", "-logfn", "/dev/null"));
            JsonObject o = new JsonObject();
            // The answer here always carries only "text", whatever response_format the request
            // names, unlike OpenAI, where formats such as verbose_json add further fields.
            o.addProperty("text", text.replaceAll("\\s+", " ").trim());
            return o;
        } finally {
            try (var files = Files.list(dir)) {
                for (Path p : files.toList()) Files.delete(p);
            }
            Files.delete(dir);
        }
    }

    /**
     * Phrases per grammar slot: the own words plus the prompt's "Verbs:", "Counts:" and (as nouns) "Items:",
     * "Mobs:" and "Player:" lists; only phrases whose words all have a pronunciation.
     */
    private static Map<String, Set<String>> grammarWords(String prompt) {
        Map<String, Set<String>> slots = new LinkedHashMap<>();
        for (String own : OWN_WORDS) {
            List<String> w = Arrays.asList(own.split(" "));
            slots.put(w.get(0), new LinkedHashSet<>(w.subList(1, w.size())));
        }
        Matcher m = Pattern.compile("(Verbs|Counts|Items|Mobs|Player): ([^.:]+)\\.").matcher(prompt);
        while (m.find()) {
            String slot = m.group(1).equals("Verbs") ? "verb" : m.group(1).equals("Counts") ? "count" : "noun";
            for (String entry : m.group(2).split(",")) {
                String phrase = String.join(" ", words(entry));
                if (phrase.matches("[a-z' ]+")) slots.get(MOVES.contains(phrase) ? "move" : slot).add(phrase);
            }
        }
        for (Set<String> phrases : slots.values()) {
            phrases.removeIf(p -> Arrays.stream(p.split(" ")).anyMatch(x -> pronunciations(x).isEmpty()));
        }
        return slots;
    }

    /**
     * The word's lines in cmudict-en-us.dict; for a word it lacks ("pickaxe"), the phones flite's letter-to-sound
     * rules give it, which is how the speech endpoint says it; none when flite fails.
     */
    private static synchronized List<String> pronunciations(String word) {
        if (dictionary == null) {
            dictionary = new HashMap<>();
            try {
                for (String line : Files.readAllLines(Path.of(MODEL_DIR + "cmudict-en-us.dict"))) {
                    int sp = line.indexOf(' ');
                    if (sp < 0) continue;
                    String w = line.substring(0, sp).replaceAll("\\(\\d+\\)$", "");
                    dictionary.computeIfAbsent(w, k -> new ArrayList<>()).add(line.substring(sp + 1).trim());
                }
            } catch (IOException e) {
                throw new IllegalStateException("pocketsphinx-en-us dictionary missing", e);
            }
            // flite's "beef", "coal" and "dirt" reach the acoustic model as these ("cook an sheep", "the wall",
            // "ten iron" otherwise).
            dictionary.get("beef").add("D IY F");
            dictionary.get("coal").add("K AO L");
            dictionary.get("dirt").add("D EH R T");
        }
        return dictionary.computeIfAbsent(word, w -> {
            try {
                String phones = run(List.of("flite", "-voice", "slt", "-t", w, "-ps", "-o", "none")).replace("pau", "");
                phones = phones.trim().toUpperCase(Locale.ROOT).replace("AXR", "ER").replace("AX", "AH");
                return phones.isEmpty() ? List.of() : List.of(phones);
            } catch (IOException | InterruptedException e) {
                return List.of();
            }
        });
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int next = indexOf(body, sep, at + sep.length);
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (next < 0 || split < 0) break;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"")
                .matcher(new String(body, at, split - at, StandardCharsets.ISO_8859_1));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, split + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ────────── Audio ──────────

    private record Pcm(short[] samples, int rate) {}

    /** Mono samples of a 16-bit WAV at any rate (channels averaged), or of headerless 24 kHz s16le PCM. */
    private static Pcm pcm(byte[] b) {
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int rate = SPEECH_RATE, channels = 1, start = 0, end = b.length;
        if (b.length >= 12 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            for (int at = 12; at + 8 <= b.length; ) {
                String id = new String(b, at, 4, StandardCharsets.ISO_8859_1);
                int size = in.getInt(at + 4);
                if (id.equals("fmt ")) {
                    channels = in.getShort(at + 10);
                    rate = in.getInt(at + 12);
                } else if (id.equals("data")) {
                    start = at + 8;
                    end = size < 0 || start + size > b.length ? b.length : start + size;
                    break;
                }
                at += 8 + size + (size & 1);
            }
        }
        short[] s = new short[(end - start) / 2 / channels];
        for (int i = 0; i < s.length; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) sum += in.getShort(start + (i * channels + c) * 2);
            s[i] = (short) (sum / channels);
        }
        return new Pcm(s, rate);
    }

    /** From one sample rate to another: windowed-sinc interpolation, low-passed below the lower Nyquist rate. */
    private static short[] resample(short[] in, int from, int to) {
        if (from == to) return in;
        double scale = Math.min(1.0, (double) to / from);
        short[] out = new short[(int) ((long) in.length * to / from)];
        for (int i = 0; i < out.length; i++) {
            double pos = (double) i * from / to, sum = 0;
            for (int k = Math.max(0, (int) pos - 8); k <= Math.min(in.length - 1, (int) pos + 8); k++) {
                double d = pos - k, x = Math.PI * d * scale;
                sum += in[k] * scale * (x == 0 ? 1 : Math.sin(x) / x) * (0.5 + 0.5 * Math.cos(Math.PI * d / 9));
            }
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sum)));
        }
        return out;
    }

    private static byte[] wav(short[] s, int rate) {
        ByteBuffer b = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + s.length * 2)
            .put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(s.length * 2);
        for (short v : s) b.putShort(v);
        return b.array();
    }

    /** Runs a tool and returns its standard output; a non-zero exit fails. */
    private static String run(List<String> command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(command.get(0) + " exited with " + p.exitValue());
        return out;
    }
}
