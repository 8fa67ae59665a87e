// Stand-in for Minecraft's screen: init, tick, close, widgets, and a render that returns the text drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Rendering only records each widget's message as text, which render returns for reading.
 */
public abstract class Screen {
	protected final Component title;
	protected final GuiGraphicsExtractor.Font font = new GuiGraphicsExtractor.Font();
	public final List<Button> renderables = new ArrayList<>();
	public int width;
	public int height;

	protected Screen(Component title) {
		this.title = title;
	}

	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		renderables.clear();
		init();
	}

	protected void init() {
	}

	public void tick() {
	}

	public void removed() {
	}

	public void onClose() {
		Minecraft.getInstance().gui.setScreen(null);
	}

	protected <T extends Button> T addRenderableWidget(T widget) {
		renderables.add(widget);
		return widget;
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Button button : renderables) {
			graphics.centeredText(font, button.getMessage(), width / 2, 0, 0xFFFFFFFF);
		}
	}

	/**
	 * Defaults to false here, while Minecraft's Screen pauses by default.
	 */
	public boolean isPauseScreen() {
		return false;
	}

	public List<String> render() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		extractBackground(graphics, 0, 0, 0.0F);
		extractRenderState(graphics, 0, 0, 0.0F);
		return graphics.lines;
	}
}
