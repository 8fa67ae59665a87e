// Stand-in for Minecraft's text component: literal or translated through the lang files on the classpath.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Text resolves only from en_us lang files merged into one shared map, the minecraft namespace at
 * class load and others through loadLanguage.
 */
public class Component {
	private static final Map<String, String> LANGUAGE = new HashMap<>();

	static {
		loadLanguage("minecraft");
	}

	private final String text;
	private final String key;
	private final Object[] args;
	public final List<Component> siblings = new ArrayList<>();
	public Style style = new Style(null);

	private Component(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	public static void loadLanguage(String namespace) {
		try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
			if (in != null) {
				LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
						new TypeToken<Map<String, String>>() { }.getType()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static Component literal(String text) {
		return new Component(text, null, new Object[0]);
	}

	public static Component empty() {
		return literal("");
	}

	public static Component translatable(String key, Object... args) {
		return new Component(null, key, args);
	}

	public Component append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public Component withStyle(ChatFormatting... formatting) {
		// Drops the formatting and returns this unchanged; Minecraft adds it to the style.
		return this;
	}

	public Component withStyle(UnaryOperator<Style> change) {
		style = change.apply(style);
		return this;
	}

	public String getString() {
		StringBuilder out = new StringBuilder();
		if (key == null) {
			out.append(text);
		} else {
			Object[] shown = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
			}
			out.append(String.format(Locale.ROOT, LANGUAGE.getOrDefault(key, key), shown));
		}
		siblings.forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	public record Style(FontDescription font) {
		public Style withFont(FontDescription font) {
			return new Style(font);
		}
	}
}
