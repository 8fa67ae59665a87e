/*
 * Shows the arena question, the mob count and a countdown. It sends at most one
 * ArenaResponsePayload per screen: true from accept, and false from decline, timeout or any other
 * close. The answered flag is shared by answer and removed. Whichever runs first sends the reply,
 * and the other only closes.
 */
package com.jalmeto.client.gui;

import com.jalmeto.net.ArenaResponsePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The client-side modal asking whether to enter the arena. Offers to accept
 * or decline; auto-declines on timeout. Closing it any other way also
 * declines.
 */
public class ArenaPromptScreen extends Screen {
	private final int mobCount;
	private int ticksLeft;
	private boolean answered;

	public ArenaPromptScreen(int mobCount, int timeoutTicks) {
		super(Component.translatable("screen.jalmeto.title"));
		this.mobCount = mobCount;
		this.ticksLeft = timeoutTicks;
	}

	@Override
	protected void init() {
		// Two 150-wide buttons with a 10-pixel gap are centred on cx. They span cx-155 to cx-5 and
		// cx+5 to cx+155.
		int cx = this.width / 2;
		int y = this.height / 2 + 30;
		this.addRenderableWidget(Button.builder(Component.translatable("screen.jalmeto.accept"),
				b -> answer(true)).bounds(cx - 155, y, 150, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("screen.jalmeto.decline"),
				b -> answer(false)).bounds(cx + 5, y, 150, 20).build());
	}

	@Override
	public void tick() {
		// Decrements once per client tick. A timeout of 1 or less declines on the first tick.
		if (--this.ticksLeft <= 0) {
			answer(false);
		}
	}

	private void answer(boolean accepted) {
		if (!this.answered) {
			this.answered = true;
			ClientPlayNetworking.send(new ArenaResponsePayload(accepted));
		}
		// onClose triggers removed, which finds answered already set and sends nothing more.
		this.onClose();
	}

	@Override
	public void removed() {
		// Any way the screen closes without an answer counts as a decline.
		if (!this.answered) {
			this.answered = true;
			// Unlike answer, this path checks canSend, because removed can run while the
			// connection is closing.
			if (ClientPlayNetworking.canSend(ArenaResponsePayload.TYPE)) {
				ClientPlayNetworking.send(new ArenaResponsePayload(false));
			}
		}
		super.removed();
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.blurBeforeThisStratum();
		graphics.fillGradient(0, 0, this.width, this.height, 0xB0181010, 0xC8181010);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int cx = this.width / 2;
		int y = this.height / 2 - 50;
		graphics.centeredText(this.font, this.title, cx, y, 0xFFFF5555);
		y += this.font.lineHeight + 10;
		// Exactly one mob uses the singular key. Any other count, including 0, uses the plural key
		// with the count filled in.
		Component message = this.mobCount == 1
				? Component.translatable("screen.jalmeto.message.single")
				: Component.translatable("screen.jalmeto.message.multi", this.mobCount);
		graphics.centeredText(this.font, message, cx, y, 0xFFFFFFFF);
		y += this.font.lineHeight + 4;
		graphics.centeredText(this.font, Component.translatable("screen.jalmeto.question"), cx, y, 0xFFFFFFFF);

		// Remaining time in whole seconds, rounded up.
		int seconds = Math.max(0, (this.ticksLeft + 19) / 20);
		graphics.centeredText(this.font, Component.translatable("screen.jalmeto.timeout", seconds),
				cx, this.height / 2 + 60, 0xFF909090);

		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning true pauses a singleplayer game while the question is open.
		return true;
	}
}
