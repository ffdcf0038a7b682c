package com.priviza.quantum.platform.fabric.v1_21_11.hud;

import com.priviza.quantum.client.VoiceState;
import com.priviza.quantum.core.QuantumConfig;
import com.priviza.quantum.entity.CompanionBrain;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionEntity;
import com.priviza.quantum.tasks.Task;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Fabric 1.21.11 HUD overlay — top-RIGHT.
 *
 * <p>One top-right panel: name line, keybind hint, two stat bars with
 * HP-color-gradient / hunger tiers, voice line at the bottom.
 *
 * <p><b>Layout:</b>
 * <pre>
 *   ┌─────────────────────────────┐
 *   │ ✦ Quantum [Mining]          │  ← name + task (cyan if active, gray if idle)
 *   │ G=Menu  Z=Talk  H=HUD       │  ← keybind hint (rendered + scaled)
 *   │ HP  ████████████░░░  42/60  │  ← 4px bar + numeric readout
 *   │ FD  ████████████░░░  18/20  │
 *   │ [* MIC LISTENING 2.4s]      │  ← only when phase != IDLE
 *   └─────────────────────────────┘
 *                       margin 4px right, 2px top
 * </pre>
 *
 * <p><b>Visibility:</b> gated on {@link QuantumConfig#hudEnabled()}. Also
 * hides when F1 is toggled (vanilla convention) or no living companion
 * exists.
 *
 * <p><b>Coordinate space</b>: ALL draw calls are scaled by 0.6 and
 * screen-W is divided by 0.6 so the panel anchors at the right edge.
 */
@Environment(EnvType.CLIENT)
public final class CompanionHud {

    private CompanionHud() {}

    // ─── Color palette (ARGB) ───────────────────────────────────────
    private static final int BG_DARK         = 0xAA000000;   // semi-transparent panel backdrop
    private static final int ACCENT_CYAN     = 0xFF55FFFF;   // active-state stripe + name
    private static final int ACCENT_GRAY     = 0xFF888888;   // idle-state stripe
    private static final int BAR_EMPTY       = 0xFF1A1A1A;   // unfilled stat-bar trough
    private static final int TEXT_GRAY       = 0xFF888888;   // keybind hint
    private static final int TEXT_WHITE      = 0xFFCCCCCC;   // numeric readouts
    private static final int TEXT_HP_LABEL   = 0xFF44CC44;   // "HP" label
    private static final int TEXT_FD_LABEL   = 0xFFBB8822;   // "FD" label (food row)

    private static final int HP_GREEN        = 0xFF44CC44;
    private static final int HP_YELLOW_GREEN = 0xFF88CC22;
    private static final int HP_YELLOW       = 0xFFCCAA00;
    private static final int HP_ORANGE       = 0xFFFF8800;
    private static final int HP_RED          = 0xFFFF3333;

    private static final int HUNGER_NORMAL   = 0xFFBB8822;   // satiated
    private static final int HUNGER_LOW      = 0xFFBBAA00;   // 9-14 → yellow
    private static final int HUNGER_WARN     = 0xFFFF8800;   // 5-8 → orange
    private static final int HUNGER_CRIT     = 0xFFFF3333;   // 0-4 → red

    // ─── Layout constants ───────────────────────────────────────────
    private static final float SCALE         = 0.6f;
    private static final int   LINE_HEIGHT   = 10;
    private static final int   PANEL_W       = 130;
    private static final int   MARGIN_R      = 4;
    private static final int   MARGIN_T      = 2;
    private static final int   BAR_H         = 4;
    private static final int   LABEL_W       = 14;     // "HP" / "FD" width
    private static final int   NUMW_HP       = 42;     // "60/60" width reserve
    private static final int   NUMW_FD       = 28;     // "20/20" width reserve

    /** Register the HUD renderer. Called once from
     *  {@link com.priviza.quantum.platform.fabric.v1_21_11.entrypoint.FabricClientEntrypoint}. */
    public static void register() {
        HudRenderCallback.EVENT.register(CompanionHud::onHudRender);
    }

    /**
     * Draw order per frame: config gate, player present, HUD not hidden, then a living companion;
     * any failed check skips the whole panel.
     */
    private static void onHudRender(class_332 ctx, class_9779 delta) {
        if (!QuantumConfig.hudEnabled()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        // This options flag is the F1 hide-GUI toggle; the panel honours it like vanilla overlays.
        if (mc.field_1690.field_1842) return;

        // Find our one active companion. Other entity types are ignored.
        Optional<PlatformEntity> active = PlatformProvider.get().getWorld().getActiveCompanion();
        if (active.isEmpty()) return;
        // Only the Fabric entity type carries the hunger and brain accessors used below; any other
        // implementation hides the panel.
        if (!(active.get() instanceof FabricCompanionEntity me)) return;
        if (!me.method_5805()) return;

        // Read companion stats from the entity.
        float hp       = me.method_6032();
        float maxHp    = me.method_6063();
        int   hunger   = me.getHungerLevel();

        // Resolve current task label via the brain's queue. Null → "Idle".
        Task currentTask = readCurrentTask(me);
        String taskLabel = shortTaskLabel(currentTask);

        // Voice state for the bottom-of-panel line.
        VoiceState.Phase voicePhase = VoiceState.phase();
        boolean showVoiceLine = voicePhase != VoiceState.Phase.IDLE;

        // ─── Scaled drawing ────────────────────────────────────────
        int screenW = mc.method_22683().method_4486();
        class_327 font = mc.field_1772;

        // Every push must be matched by the pop in finally, otherwise the scale would leak into
        // later HUD layers.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().scale(SCALE, SCALE);
        try {
            // Dividing by SCALE converts the real width into the scaled space, e.g. 854 / 0.6
            // gives 1423, so x = 1423 - 130 - 4 = 1289 lands at the right edge after scaling.
            int scaledScreenW = (int) (screenW / SCALE);
            int hudW = PANEL_W;
            int x    = scaledScreenW - hudW - MARGIN_R;
            int y    = MARGIN_T;

            // Height: name(1) + keybind(1) + bar(1) + bar(1) + voice(0 or 1)
            // plus internal padding 3 top + 3 bottom.
            int lines = 4 + (showVoiceLine ? 1 : 0);     // base lines + voice
            // Four lines give 46 and five give 56; the voice line adds height only when it is
            // drawn.
            int hudH  = lines * LINE_HEIGHT + 6;           // +6 for top/bottom pad

            drawChrome(ctx, x, y, hudW, hudH, currentTask != null);
            drawNameLine(ctx, font, x, y, taskLabel);
            drawKeybindHint(ctx, font, x, y);

            // Bar baselines — uppercased label at LABEL_W, value at right
            int hpBarY   = y + 3 + LINE_HEIGHT * 2 + 4;   // after name+keybind, +4 for visual gap
            // The hunger bar starts 6 units below the HP bar, so the two 4-unit bars leave a
            // 2-unit gap.
            int hungerBarY = hpBarY + LINE_HEIGHT - 4;    // tight stack

            drawHpBar(ctx, font, x, hpBarY, hudW, hp, maxHp);
            drawHungerBar(ctx, font, x, hungerBarY, hudW, hunger);

            if (showVoiceLine) {
                // The voice text starts 4 units below the bottom edge of the hunger bar.
                int voiceY = hungerBarY + BAR_H + 4;
                VoiceHud.renderInto(ctx, font, x + 6, voiceY);
            }
        } finally {
            ctx.method_51448().popMatrix();
        }
    }

    // ─── Drawing primitives ─────────────────────────────────────────

    private static void drawChrome(class_332 ctx, int x, int y, int hudW, int hudH, boolean active) {
        ctx.method_25294(x, y, x + hudW, y + hudH, BG_DARK);
        int stripe = active ? ACCENT_CYAN : ACCENT_GRAY;
        ctx.method_25294(x, y, x + 2, y + hudH, stripe);
        // Subtle 1px top border for a finished look
        ctx.method_25294(x + 2, y, x + hudW, y + 1, (stripe & 0x00FFFFFF) | 0x66000000);
    }

    private static void drawNameLine(class_332 ctx, class_327 font, int x, int y, String taskLabel) {
        String line = "✦ Quantum [" + taskLabel + "]";
        ctx.method_51433(font, line, x + 6, y + 3, ACCENT_CYAN, true);
    }

    private static void drawKeybindHint(class_332 ctx, class_327 font, int x, int y) {
        ctx.method_51433(font, "G=Menu Z=Talk H=HUD", x + 6, y + 3 + LINE_HEIGHT, TEXT_GRAY, false);
    }

    private static void drawHpBar(class_332 ctx, class_327 font,
                                   int x, int barY, int hudW, float hp, float maxHp) {
        int barX = x + 6 + LABEL_W;
        // Width is 130 - 14 - 14 - 42 = 60 units, leaving room on the right for the numeric
        // readout.
        int barW = hudW - LABEL_W - LABEL_W - NUMW_HP;
        ctx.method_25294(barX, barY, barX + barW, barY + BAR_H, BAR_EMPTY);
        // A non-positive max gives an empty bar instead of a division by zero; hp above max would
        // overfill past barW.
        int hpFillW = maxHp > 0 ? (int) ((barW * hp) / maxHp) : 0;
        if (hpFillW > 0) {
            ctx.method_25294(barX, barY, barX + hpFillW, barY + BAR_H, hpColor(hp, maxHp));
        }
        // Label "HP" to the left
        ctx.method_51433(font, "HP", x + 5, barY - 2, TEXT_HP_LABEL, false);
        // Numeric readout to the right
        String hpStr = (int) Math.ceil(hp) + "/" + (int) maxHp;
        ctx.method_51433(font, hpStr, barX + barW + 4, barY - 2, TEXT_WHITE, false);
    }

    private static void drawHungerBar(class_332 ctx, class_327 font,
                                       int x, int barY, int hudW, int hunger) {
        int barX = x + 6 + LABEL_W;
        // Width is 130 - 14 - 14 - 28 = 74 units; hunger is assumed to be on a 0 to 20 scale.
        int barW = hudW - LABEL_W - LABEL_W - NUMW_FD;
        ctx.method_25294(barX, barY, barX + barW, barY + BAR_H, BAR_EMPTY);
        // For example hunger 10 fills 74 * 0.5 = 37 units; values above 20 would overflow the
        // trough.
        int hungerFillW = (int) (barW * (hunger / 20f));
        if (hungerFillW > 0) {
            ctx.method_25294(barX, barY, barX + hungerFillW, barY + BAR_H, hungerColor(hunger));
        }
        ctx.method_51433(font, "FD", x + 5, barY - 2, TEXT_FD_LABEL, false);
        ctx.method_51433(font, hunger + "/20", barX + barW + 4, barY - 2, TEXT_WHITE, false);
    }

    // ─── Helpers ────────────────────────────────────────────────────

    private static Task readCurrentTask(FabricCompanionEntity me) {
        try {
            CompanionBrain brain = me.getCompanionBrain();
            if (brain == null) return null;
            return brain.queue().currentTask();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Convert polymorphic Task SimpleName → user-facing short label. */
    static String shortTaskLabel(Task task) {
        if (task == null) return "Idle";
        // Matching on the simple class name means renaming a task class silently turns its label
        // into Working.
        return switch (task.getClass().getSimpleName()) {
            case "MineBlockTask"     -> "Mining";
            case "ChopTreeTask"      -> "Chopping";
            case "FollowPlayerTask"  -> "Following";
            case "StayPutTask"       -> "Staying";
            case "ItemPickupTask"    -> "Collecting";
            case "CombatTask"        -> "Fighting";
            case "SuitUpTask"        -> "Equipping";
            case "SuitOwnerUpTask"   -> "Equipping";
            default                  -> "Working";
        };
    }

    /** HP-color tiers by percentage of max health. */
    private static int hpColor(float hp, float maxHp) {
        if (maxHp <= 0) return HP_RED;
        // Thresholds are strict, so exactly 70 percent is yellow-green and exactly 10 percent is
        // red.
        float pct = (hp * 100f) / maxHp;
        if (pct > 70) return HP_GREEN;
        if (pct > 50) return HP_YELLOW_GREEN;
        if (pct > 25) return HP_YELLOW;
        if (pct > 10) return HP_ORANGE;
        return HP_RED;
    }

    /** Hunger-color tiers. */
    private static int hungerColor(int hunger) {
        // 15 to 20 normal, 9 to 14 low, 5 to 8 warn, 4 and under critical.
        if (hunger > 14) return HUNGER_NORMAL;
        if (hunger > 8)  return HUNGER_LOW;
        if (hunger > 4)  return HUNGER_WARN;
        return HUNGER_CRIT;
    }
}
