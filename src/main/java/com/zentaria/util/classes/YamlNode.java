package com.zentaria.util.classes;

import java.util.Map;

/**
 * Writes YAML text. A node writes its entries at its own indent; maps and mappings nest one level
 * deeper. Strings are written double-quoted, so values such as "on" keep their type.
 */
public class YamlNode {

	/** Something that writes itself into a YAML node. */
	public interface YamlNodeOwner {
		YamlNode toYaml(YamlNode parent);
	}

	private final StringBuilder out;
	private final YamlNode parent;
	private final String indent;

	public YamlNode() {
		this(new StringBuilder(), null, "");
	}

	private YamlNode(StringBuilder out, YamlNode parent, String indent) {
		this.out = out;
		this.parent = parent;
		this.indent = indent;
	}

	/** Writes key: value. A map value becomes a nested mapping, see putChild. */
	public YamlNode put(String key, Object value) {
		if (value instanceof Map) {
			return putChild(key, value);
		}
		out.append(indent).append(scalar(key)).append(": ").append(scalar(value)).append('\n');
		return this;
	}

	/**
	 * Writes key: and the entries of the map one level deeper. An entry whose value is a
	 * YamlNodeOwner writes itself; others are written as key: value.
	 */
	public YamlNode putChild(String key, Object value) {
		if (!(value instanceof Map)) {
			return put(key, value);
		}
		out.append(indent).append(scalar(key)).append(((Map<?, ?>) value).isEmpty() ? ": {}\n" : ":\n");
		YamlNode child = new YamlNode(out, this, indent + "  ");
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
			if (e.getValue() instanceof YamlNodeOwner) {
				((YamlNodeOwner) e.getValue()).toYaml(child);
			} else {
				child.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return this;
	}

	/** Opens a mapping under key whose first entry is value: the given value. endMapping closes it. */
	public YamlNode beginMapping(String key, String value) {
		out.append(indent).append(scalar(key)).append(":\n");
		return new YamlNode(out, this, indent + "  ").put("value", value);
	}

	public YamlNode endMapping() {
		return parent;
	}

	private static String scalar(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\t", "\\t") + "\"";
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
