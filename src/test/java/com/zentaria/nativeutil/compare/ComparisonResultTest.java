/*
 * Writes a comparison document through ComparisonResult while PropSet.compareWith compares two
 * property sets, then reads the file back with DiffTreeUtil to check the differences. Each
 * property's value holder is a dynamic proxy of PropertyValueAccess whose compareWith writes
 * cmp:Property and cmp:Difference sections when the strings differ. The document is built from
 * startSection/endSection pairs between startDocument and endDocument, and getOutputString is read
 * only after all of them are closed.
 */
package com.zentaria.nativeutil.compare;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.ComparisonResult.Result;
import com.zentaria.nativeutil.ComparisonResult.ValueComparison;
import com.zentaria.nativeutil.properties.PropSet;
import com.zentaria.nativeutil.properties.PropertyValueAccess;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeNode;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComparisonResultTest {
	@TempDir
	Path dir;

	/** The program's value holder of a property: it writes a cmp:Property entry for a differing value. */
	static PropertyValueAccess holder(String name, String value) {
		// The handler dispatches on the method name, so the proxy serves every method of the
		// interface.
		return (PropertyValueAccess)Proxy.newProxyInstance(PropertyValueAccess.class.getClassLoader(), new Class<?>[] { PropertyValueAccess.class }, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getValue": return value;
			case "compareWith":
				// args[0] is the other side's holder and is null when the property exists only
				// locally; compareStrings then compares against null.
				ValueComparison c = ValueComparison.compareStrings(value, args[0] == null ? null : ((PropertyValueAccess)args[0]).getValue());
				ComparisonResult r = (ComparisonResult)args[1];
				// Only a differing value writes a cmp:Property. It holds a nested cmp:Difference
				// with the right value only when the other side exists, so a local-only property
				// gets a Property without a Difference.
				if(c.result == Result.differ) {
					r.startSection("cmp:Property", new String[] { "cmp:name", name, "cmp:value", value });
					if(args[0] != null) {
						r.startSection("cmp:Difference", new String[] { "cmp:value", c.rightValue });
						r.endSection();
					}
					r.endSection();
				}
				// The result goes back to PropSet.compareWith, which decides from it whether the
				// sets differ.
				return c.result;
			// Other methods return the zero value of a primitive return type, read from a
			// one-element array, or null for object and void returns. A proxy handler that returns
			// null for a primitive return type throws NullPointerException.
			default: return m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null;
			}
		});
	}

	/**
	 * Takes alternating name and value arguments, so the count must be even; an odd count makes
	 * nameValues[i + 1] throw. The name serves as both the first and the second constructor
	 * argument.
	 */
	static PropSet propSet(String... nameValues) {
		PropSet set = new PropSet("set", "Set");
		for(int i = 0; i < nameValues.length; i += 2) {
			StringProperty p = new StringProperty(nameValues[i], nameValues[i], nameValues[i + 1]);
			p.setPropValue(holder(nameValues[i], nameValues[i + 1]));
			set.registerProp(p);
		}
		return set;
	}

	@Test
	void writeComparison() throws Exception {
		StringWriter out = new StringWriter();
		ComparisonResult result = new ComparisonResult(out);
		result.startDocument();
		// The root declares the cmp namespace and version 4, the version loadComparisonFile reads
		// without migrating.
		result.startSection("xml_compare", new String[] { "xmlns:cmp", CompareConstants.NAMESPACE_URL, "cmp:version", "4" });
		result.startSection("Model", new String[] { "tag", "model", "cmp:fileIndex", "0" });
		PropSet local = propSet("a", "1", "b", "x", "only", "y");
		// A holder that keeps the default compareWith gives no result, which counts as equal.
		StringProperty plain = new StringProperty("plain", "plain", "z");
		plain.setPropValue((PropertyValueAccess)Proxy.newProxyInstance(PropertyValueAccess.class.getClassLoader(), new Class<?>[] { PropertyValueAccess.class },
				(proxy, m, args) -> m.isDefault() ? InvocationHandler.invokeDefault(proxy, m, args) : null));
		// The "plain" value is z on both sides, and its holder reports no result at all.
		local.registerProp(plain);
		// Local has a=1, b=x, only=y, plain=z and remote has a=2, b=x, plain=z. Here a differs,
		// "only" is missing remotely, and the call is expected to return true.
		assertTrue(local.compareWith(propSet("a", "2", "b", "x", "plain", "z"), result, Set.of(), Set.of()));
		result.endSection();
		result.endSection();
		result.endDocument();

		// The written file is reloaded from a URI, the same way a saved comparison is opened.
		Path file = Files.writeString(dir.resolve("c.xml"), result.getOutputString());
		CsXMLTreeNode root = DiffTreeUtil.loadComparisonFile(file.toUri().toString());
		// The first child of the root is the Model, which is expected to carry exactly two
		// cmp:Difference entries.
		TreeNode[] diffs = root.getChildList().get(0).getChildrenOfType("cmp:Difference");
		assertEquals(2, diffs.length);
		assertEquals(DiffData.DiffType.properties, DiffTreeUtil.getDiffType(diffs[0]));
		// In the row for "a", columns 2 and 3 hold the local and remote values 1 and 2.
		DiffData row = DiffTreeUtil.collectDiffs(diffs[0], true).get("a");
		assertArrayEquals(new String[] { "1", "2" }, new String[] { row.values[2], row.values[3] });
		// The second difference groups the local-only attributes; its first child names "only".
		assertEquals(DiffData.DiffType.localAttributes, DiffTreeUtil.getDiffType(diffs[1]));
		assertEquals("only", diffs[1].getChildList().get(0).get("cmp:name"));
	}
}
