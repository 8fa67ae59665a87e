/*
 * Lets the player flip keep-inventory. Each click toggles the shared JalmeToConfig value, writes
 * it to disk, sends it to the server, then relabels the button.
 */
package com.jalmeto.client.gui;

import com.jalmeto.client.JalmeToConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** The client settings screen opened with the jalmeto settings keybind. */
public class JalmeToSettingsScreen extends Screen {
	/**
	 * Kept so the label can change in place after a click without rebuilding the screen.
	 */
	private Button keepInventoryButton;

	public JalmeToSettingsScreen() {
		super(Component.translatable("screen.jalmeto.settings.title"));
	}

	@Override
	protected void init() {
		int cx = this.width / 2;
		// init runs again on resize and replaces this field with the new button. The label is
		// rebuilt from the current value.
		this.keepInventoryButton = this.addRenderableWidget(Button.builder(keepInventoryLabel(),
				b -> toggleKeepInventory()).bounds(cx - 130, this.height / 2 - 20, 260, 20).build());
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
				.bounds(cx - 75, this.height / 2 + 20, 150, 20).build());
	}

	private void toggleKeepInventory() {
		// The flip must come first, because save and sync both read this static field.
		JalmeToConfig.keepInventory = !JalmeToConfig.keepInventory;
		JalmeToConfig.save();
		JalmeToConfig.sync();
		this.keepInventoryButton.setMessage(keepInventoryLabel());
	}

	private static Component keepInventoryLabel() {
		// OPTION_ON or OPTION_OFF is inserted as the argument of the translated label.
		return Component.translatable("screen.jalmeto.settings.keep_inventory",
				JalmeToConfig.keepInventory ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.blurBeforeThisStratum();
		graphics.fillGradient(0, 0, this.width, this.height, 0xB0101018, 0xC8101018);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 60, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}
}
