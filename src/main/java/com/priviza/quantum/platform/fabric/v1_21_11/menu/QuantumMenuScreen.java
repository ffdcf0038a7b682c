package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3936;
import net.minecraft.class_437;

/**
 * Tabbed companion menu screen. Renders the tab strip and, on the Inventory
 * tab, 4 stacked rare-item columns, the command bar, the 6x5 NOVA storage
 * grid, the 3x9 player inventory and the 1x9 hotbar. Slot clicks are
 * dispatched directly through the interaction manager.
 *
 * <p>The 5 tab strip headers ({@code Inventory}/{@code Stats}/{@code Settings}/
 * {@code Nova}/{@code FAQ}) switch the active tab when clicked.</p>
 *
 * <p>Slot order (matches {@link QuantumMenuLayout#layoutSlots}):</p>
 * <ul>
 *   <li>0-18: 4 stacked columns of rare items (Tools/Wpn/Misc/Arm)</li>
 *   <li>19-48: 6x5 NOVA storage</li>
 *   <li>49-75: 27-slot main player inventory</li>
 *   <li>76-84: 1x9 hotbar</li>
 * </ul>
 */
public final class QuantumMenuScreen extends class_437 implements class_3936<QuantumMenu> {

    // ===== Colour palette (0xAARRGGBB ints) =====
    static final int BG_DIM            = 0x88000000;  // semi-transparent backdrop dim
    static final int PANEL_COLOR       = 0xFF1B1D26;  // panel background — dark charcoal blue
    static final int HEADER_BG_COLOR   = 0xFF252834;  // section headers — lighter, stands out from panel
    static final int SLOT_BG_COLOR     = 0xFF6E6E78;  // slot interior
    static final int SLOT_FRAME        = 0xFF383844;  // slot border
    static final int BORDER_COLOR      = 0xFF000000;  // panel border
    static final int TAB_INACTIVE_BG   = 0xFF323744;
    static final int TAB_ACTIVE_BG     = 0xFF1B1D26;  // tab face matches panel so it merges
    static final int TAB_DIVIDER       = 0xFF55EAFC;
    static final int CMD_BAR_BG        = 0xFF20232C;
    static final int CMD_BTN_BG        = 0xFF323744;

    static final int LABEL_TITLE_YEL   = 0xFFE4DA52;  // title yellow
    static final int LABEL_NOVA_ORN    = 0xFFE48A2A;  // NOVA orange
    static final int LABEL_INV_CYAN    = 0xFF80DAEC;  // inventory cyan
    static final int LABEL_TEXT        = 0xFFC4C4C8;  // body text
    static final int LABEL_DIM         = 0xFF8E8E96;  // dim grey
    static final int HP_BAR_COLOR      = 0xFFD33A3A;  // HP bar red
    static final int FD_BAR_COLOR      = 0xFF52C45A;  // hunger bar green
    static final int BAR_TRACK         = 0xFF2A2A30;  // bar empty/track portion
    static final int HOTBAR_TINT       = 0x4030FF60;  // hotbar slot tint
    static final int SLOT_HOVER_TINT   = 0x80FFFFFF;  // hovered slot highlight

    // ===== Tab strip labels — full and short forms =====
    static final String[] TAB_LABELS       = { "Inventory", "Stats", "Settings", "Nova", "FAQ" };
    /**
     * Must have the same length and order as TAB_LABELS.
     */
    static final String[] TAB_LABELS_SHORT = { "Inv", "Sta", "Set", "Nov", "FAQ" };
    static final int TAB_INV = 0;
    static final int TAB_STATS = 1;
    static final int TAB_SETTINGS = 2;
    static final int TAB_NOVA = 3;
    static final int TAB_FAQ = 4;
    static final int TAB_GAP = 2;
    static final int TAB_LABEL_PAD = 6;

    /**
     * Per-tab placeholder content, one entry per tab; null where the tab has
     * its own renderer.
     */
    static final String[][] TAB_PLACEHOLDERS = new String[][] {
        null,   // Inventory
        null,   // Stats — implemented in QuantumMenuTabs.renderStatsTab
        null,   // Settings — implemented in QuantumMenuTabs.renderSettingsTab
        null,   // Nova — implemented in QuantumMenuTabs.renderNovaTab
        null,   // FAQ — implemented in QuantumMenuTabs.renderFaqTab
    };

    /**
     * FAQ tab content — split across two columns. Each section is the first
     * row (header), followed by command rows.
     */
    static final String[][] FAQ_LEFT_COLUMN = {
        { "Movement",   "follow me", "stop", "come here" },
        { "Mining",     "mine diamonds", "mine iron", "find [ore]" },
        { "Combat",     "fight", "kill [mob]", "protect me" },
        { "Building",   "build house", "build wall", "place torch" },
        { "Explore",    "find village", "find temple", "go explore" },
    };
    static final String[][] FAQ_RIGHT_COLUMN = {
        { "Crafting",   "craft [x]", "smelt [ore]", "cook [food]" },
        { "Inventory",  "give me [x]", "drop all", "what do you have" },
        { "Chat (GPT)", "how to craft [x]", "what is [x]", "tell me about [x]" },
        { "Settings",   "admin mode", "voice on/off", "name [x]" },
        { "Farming",    "harvest", "plant seeds", "fish" },
    };

    // Section labels above each rare-item column
    static final String[] SECTION_LABELS       = { "Tools", "Wpn", "Misc", "Arm" };
    /** Minimal short labels — single letter for each column. */
    static final String[] SECTION_LABELS_SHORT = { "T", "W", "M", "A" };

    // Layout state (computed in init) — package-private so QuantumMenuLayout can mutate them
    final QuantumMenu menu;
    private final class_1661 playerInv;

    /**
     * Indexes TAB_LABELS; valid values are TAB_INV through TAB_FAQ.
     */
    int activeTab = 0;

    /**
     * Placeholder defaults; computeLayout overwrites these before the first render.
     */
    int S = 18;             // slot cell size
    int tabH = 16;          // tab strip row height
    int colGap = 6;         // gap between the 4 columns + other groups
    int barH = 8;           // bar height
    int colStride = 24;     // horizontal stride between adjacent columns
    int panelX = 0, panelY = 0, panelW = 320, panelH = 296;

    // Slot rectangles + click hit-detection — populated by QuantumMenuLayout
    int slotCount;
    int[] slotX, slotY;

    public QuantumMenuScreen(QuantumMenu menu, class_1661 playerInv, class_2561 title) {
        super(title);
        this.menu = menu;
        this.playerInv = playerInv;
    }

    @Override
    public QuantumMenu method_17577() {
        return menu;
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /** Expose the screen's TextRenderer to the modular render methods in
     *  {@link QuantumMenuChrome} (which take the screen as their first arg). */
    class_327 font() {
        return field_22793;
    }

    /** Format the companion's HP as "current/max". */
    String formatHp() {
        // Shows the menu's values as they are, with no rounding here.
        return menu.getHealth() + "/" + menu.getMaxHealth();
    }

    /** Format the companion's hunger as "current/max". */
    String formatFd() {
        return menu.getHunger() + "/" + menu.getMaxHunger();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Layout is recomputed on every init, which also runs after a resize, so all positions
        // follow the current screen size.
        QuantumMenuLayout.computeLayout(this, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        // Translucent backdrop dim
        super.method_25394(g, mouseX, mouseY, partial);
        // The dim is drawn after the base render so it covers whatever that drew behind the panel.
        g.method_25294(0, 0, field_22789, field_22790, BG_DIM);

        // Panel border + face
        g.method_25294(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, BORDER_COLOR);
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_COLOR);

        // Render order: tabs always drawn, then the active tab's content.
        QuantumMenuChrome.renderTabs(this, g);
        switch (activeTab) {
            case TAB_INV -> {
                QuantumMenuChrome.renderEquipmentBg(this, g);
                QuantumMenuChrome.renderHpFdBars(this, g);
                QuantumMenuChrome.renderBottomBg(this, g);
                QuantumMenuChrome.renderCommandBar(this, g);
                QuantumMenuChrome.renderLabels(this, g);
                QuantumMenuChrome.renderAllItems(this, g, mouseX, mouseY);
                QuantumMenuChrome.renderCarriedItem(this, g, mouseX, mouseY);
                QuantumMenuChrome.renderHoverTooltip(this, g, mouseX, mouseY);
            }
            case TAB_STATS -> QuantumMenuTabs.renderStatsTab(this, g);
            case TAB_SETTINGS -> QuantumMenuTabs.renderSettingsTab(this, g);
            case TAB_NOVA -> QuantumMenuTabs.renderNovaTab(this, g);
            case TAB_FAQ -> QuantumMenuTabs.renderFaqTab(this, g);
            // Only reachable if activeTab holds a value outside 0-4.
            default -> QuantumMenuTabs.renderTabPlaceholder(this, g);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        int mx = (int) event.comp_4798();
        int my = (int) event.comp_4799();
        int button = event.method_74245();

        // Tab click — switches active tab everywhere.
        int tabIdx = findTabAt(mx, my);
        // A tab hit always consumes the click, even on the tab that is already active.
        if (tabIdx >= 0) {
            if (tabIdx != activeTab) {
                activeTab = tabIdx;
            }
            return true;
        }

        // For non-Inventory tabs, only the tab strip is interactive. Let vanilla
        // handle / swallow as it sees fit.
        if (activeTab != TAB_INV) {
            return super.method_25402(event, doubleClick);
        }

        // Slot click → route through the interaction manager.
        int idx = findSlotAt(mx, my);
        // Clicks that hit neither a tab nor a slot fall through to the base screen unless an item
        // is being carried.
        if (idx < 0) {
            // Off-slot with a carried item → drop it
            if (!menu.method_34255().method_7960()) {
                // Slot id -999 means a click outside the container, which drops the carried stack.
                dispatchClick(-999, button, class_1713.field_7790);
                return true;
            }
            return super.method_25402(event, doubleClick);
        }

        // Quick-move is chosen when the event reports a shift click; otherwise a normal pickup is
        // sent.
        class_1713 type = event.method_74239() ? class_1713.field_7794 : class_1713.field_7790;
        dispatchClick(idx, button, type);
        return true;
    }

    /** Returns the tab index under the mouse, or -1 if not hovering the tab strip. */
    private int findTabAt(int mouseX, int mouseY) {
        int tabsTotal = panelW - 16;
        // Tab width is split evenly from the panel width less 16 and the gaps, so it must match
        // the tab rendering or clicks land on the wrong tab; integer division can leave a few
        // unused pixels on the right.
        int tabW = (tabsTotal - (TAB_LABELS.length - 1) * TAB_GAP) / TAB_LABELS.length;
        int ty = panelY + 4;
        // The strip is hit-tested at panelY + 4 with height tabH.
        if (mouseY < ty || mouseY >= ty + tabH) return -1;
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int tx = panelX + 8 + i * (tabW + TAB_GAP);
            if (mouseX >= tx && mouseX < tx + tabW) return i;
        }
        return -1;
    }

    int findSlotAt(int mouseX, int mouseY) {
        // The first matching slot wins, in index order; slots do not overlap in the shown layout.
        for (int i = 0; i < slotCount; i++) {
            if (mouseX >= slotX[i] && mouseX < slotX[i] + S
                    && mouseY >= slotY[i] && mouseY < slotY[i] + S) {
                return i;
            }
        }
        return -1;
    }

    private void dispatchClick(int slotId, int button, class_1713 type) {
        // The client, its interaction manager or the player can be null during teardown, and the
        // click is then dropped silently.
        if (this.field_22787 == null || this.field_22787.field_1761 == null
                || this.field_22787.field_1724 == null) {
            return;
        }
        // The menu's sync id is sent with the click so the server applies it to the matching open
        // container.
        this.field_22787.field_1761.method_2906(
                this.menu.field_7763, slotId, button, type, this.field_22787.field_1724);
    }

    @Override
    public void method_25419() {
        if (field_22787 != null && field_22787.field_1724 != null) {
            // Closing the player's container on the client tells the server the menu is closed
            // before the screen itself is removed.
            field_22787.field_1724.method_7346();
        }
        super.method_25419();
    }
}
