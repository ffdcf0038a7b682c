package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import net.minecraft.class_10017;
import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_11677;
import net.minecraft.class_1306;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_909;
import net.minecraft.class_970;

/**
 * 1.21.11 companion renderer. Returns a fresh {@code class_10034} render
 * state per call and a single static texture.
 */
public class FabricCompanionRenderer
        extends class_909<FabricCompanionEntity, class_10034, CompanionModel<class_10034>> {

    /**
     * One texture for every companion, whatever the SKIN_ID tracked value holds.
     */
    private static final class_2960 TEXTURE =
            class_2960.method_60655("quantum", "textures/entity/quantum_default.png");

    public FabricCompanionRenderer(class_5617.class_5618 ctx) {
        super(ctx, new CompanionModel<>(ctx.method_32167(class_5602.field_27577)),
                /* shadowRadius */ 0.5f);
        // Visible armor layer, wired with the baked armor models.
        var armorModels = class_11677.method_72961(
                class_5602.field_61701, ctx.method_32170(),
                class_572::new);
        // The armor layer draws equipped armor with the baked armor models.
        this.method_4046(new class_970<>(
                this, armorModels, ctx.method_64072()));
    }

    @Override
    protected class_572.class_573 method_65564(FabricCompanionEntity entity, class_1306 arm) {
        // Always the same arm pose, regardless of arm or held item.
        return class_572.class_573.field_3409;
    }

    @Override
    public class_10034 method_55269() {
        // A fresh state per call so entities never share render data.
        return new class_10034();
    }

    @Override
    public class_2960 method_3885(class_10034 state) {
        // Quantum uses a single default skin.
        return TEXTURE;
    }

    protected float method_55831(class_10017 state) {
        // The cast lets this overload reuse the parent method written for class_10042 states; it
        // fails if given any other state type.
        return super.method_55832((class_10042) state);
    }
}
