package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import net.minecraft.class_10034;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Quantum-side model subclass. PlayerModel-style proportions with held-item
 * chomp animation while consuming.
 */
public class CompanionModel<T extends class_10034> extends class_572<T> {
	public CompanionModel(class_630 root) {
		super(root);
	}

	@Override
	public void method_17087(T state) {
		// The parent pose runs first, so the overrides below replace its arm angles only while an
		// item is in use.
		super.method_17087(state);
		if (!state.field_53414 || state.field_53409 == null) return;

		/* Pick the using hand, then the matching arm pivot. */
		class_1306 usingArm = (state.field_53409 == class_1268.field_5808)
			? state.field_55303 : state.field_55303.method_5928();
		class_630 arm = (usingArm == class_1306.field_6183)
			? field_3401 : field_27433;

		/* Snap the arm forward toward the head and add a slight sine bob
		 * driven by the use ticks. */
		float useTicks = state.method_75468(usingArm);
		// At 1.7 rad per use tick the bob covers a full sine cycle roughly every 3.7 ticks,
		// staying within ±0.05 rad.
		float chompWobble = (float) Math.sin(useTicks * 1.7F) * 0.05F;
		// The arm is pitched about 1 rad forward, plus half the head pitch, so the arm follows the
		// head. A head pitch of 0.4 gives -0.8 before the wobble.
		arm.field_3654 = -1.0F + field_3398.field_3654 * 0.5F + chompWobble;
		arm.field_3675 = field_3398.field_3675 * 0.5F + (usingArm == class_1306.field_6183 ? -0.1F : 0.1F);
		arm.field_3674 = 0.0F;
	}
}
