// Stand-in for Minecraft's GUI drawing: keeps the text drawn so a screen can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
	public final List<String> lines = new ArrayList<>();

	public void blurBeforeThisStratum() {
	}

	public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		lines.add(text.getString());
	}

	public static final class Font {
		public final int lineHeight = 9;
	}
}
