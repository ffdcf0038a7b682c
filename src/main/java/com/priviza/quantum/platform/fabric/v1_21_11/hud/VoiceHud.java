package com.priviza.quantum.platform.fabric.v1_21_11.hud;

import com.priviza.quantum.client.VoiceState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Voice-pipeline phase indicator.
 *
 * <p>Renders a single text line showing the current voice-pipeline phase
 * when {@link VoiceState#phase()} is anything other than IDLE. The line is
 * drawn inside the {@link CompanionHud} panel via {@link #renderInto}, or
 * as a standalone top-right overlay when {@link #register()} is used.
 *
 * <p>Color coding:
 * <ul>
 *   <li>LISTENING — red, with elapsed-seconds counter</li>
 *   <li>THINKING  — yellow, with elapsed counter</li>
 *   <li>SPEAKING  — blue</li>
 *   <li>ERROR     — orange, with optional detail string</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class VoiceHud {

    private VoiceHud() {}

    private static final int RED    = 0xFFFF5555;
    private static final int YELLOW = 0xFFFFCC33;
    private static final int BLUE   = 0xFF55AAFF;
    private static final int ORANGE = 0xFFFFAA33;
    private static final int BG_DARK = 0x88000000;

    /** Registers the standalone voice HUD. Currently unused by
     *  {@link com.priviza.quantum.platform.fabric.v1_21_11.entrypoint.FabricClientEntrypoint}
     *  — rendering goes through {@link CompanionHud} via {@link #renderInto}. */
    public static void register() {
        HudRenderCallback.EVENT.register(VoiceHud::onHudRender);
    }

    private static void onHudRender(class_332 ctx, class_9779 delta) {
        // Tick the auto-clear so the public accessors return IDLE after
        // the timeout.
        VoiceState.tickAutoClear();
        VoiceState.Phase phase = VoiceState.phase();
        if (phase == VoiceState.Phase.IDLE) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        long elapsedMs = System.currentTimeMillis() - VoiceState.phaseStartedMs();
        String label = phaseLabel(phase, elapsedMs);
        if (label == null) return;
        int color = phaseColor(phase);

        // Top-right anchor: text rendered RIGHT-aligned 8px from the
        // screen edge, on a dark backdrop.
        class_2561 text = class_2561.method_43470(label);
        // Width is measured so the backdrop and text can be right-aligned 8 pixels from the edge.
        int textWidth = mc.field_1772.method_27525(text);
        int screenWidth = mc.method_22683().method_4486();
        int x = screenWidth - textWidth - 8;
        int y = 8;

        ctx.method_25294(x - 4, y - 2, x + textWidth + 4, y + 11, BG_DARK);
        ctx.method_51439(mc.field_1772, text, x, y, color, true);
    }

    /** Format the per-phase display label. Returns null if the phase has
     *  nothing to display. */
    public static String phaseLabel(VoiceState.Phase phase, long elapsedMs) {
        return switch (phase) {
            // Integer division before dividing by 10.0 truncates to tenths, e.g. 2479 ms shows as
            // 2.4s.
            case LISTENING -> "[* MIC LISTENING " + (elapsedMs / 100) / 10.0 + "s]";
            case THINKING  -> "[# QUANTUM THINKING " + (elapsedMs / 100) / 10.0 + "s]";
            case SPEAKING  -> "[> SPEAKING]";
            case ERROR     -> {
                String d = VoiceState.detail();
                // Empty or null detail drops the colon so the line reads just [X ERROR].
                yield "[X ERROR" + (d == null || d.isEmpty() ? "" : ": " + d) + "]";
            }
            // Phases without a case yield null, which callers treat as nothing to draw.
            default        -> null;
        };
    }

    /** ARGB tint for the phase glyph. */
    public static int phaseColor(VoiceState.Phase phase) {
        return switch (phase) {
            case LISTENING -> RED;
            case THINKING  -> YELLOW;
            case SPEAKING  -> BLUE;
            case ERROR     -> ORANGE;
            default        -> 0xFFCCCCCC;
        };
    }

    /**
     * Render the voice-state line at the supplied position. Called by
     * {@link CompanionHud} from inside its top-right panel rendering block
     * so the voice line shares the panel's coordinate space + scale
     * transform.
     *
     * <p>Returns the line height consumed — {@code 10} when a line was
     * drawn, {@code 0} otherwise.
     */
    public static int renderInto(class_332 ctx, class_327 font,
                                  int x, int y) {
        // Auto-clear runs here too, so the embedded line times out even when the standalone
        // callback is never registered.
        VoiceState.tickAutoClear();
        VoiceState.Phase phase = VoiceState.phase();
        if (phase == VoiceState.Phase.IDLE) return 0;
        long elapsedMs = System.currentTimeMillis() - VoiceState.phaseStartedMs();
        String label = phaseLabel(phase, elapsedMs);
        if (label == null) return 0;
        int color = phaseColor(phase);
        ctx.method_51433(font, label, x, y, color, true);
        // Returns a fixed 10, matching the panel's LINE_HEIGHT, while the caller currently ignores
        // the return value.
        return 10;
    }
}
