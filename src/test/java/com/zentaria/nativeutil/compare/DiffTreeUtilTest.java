/*
 * Exercises DiffTreeUtil on comparison XML: loading and saving, load errors, migrating version 1
 * files to version 4, building difference tables, three-way merging of outgoing and incoming
 * trees, and moving between differences. v4 builds version 4 documents from label pairs, write
 * stores them in the JUnit temp dir and returns the file URI that loadComparisonFile takes, and
 * load parses XML straight into a root of a chosen type through loadComparison. child walks trees
 * by child index.
 */
package com.zentaria.nativeutil.compare;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.nativeutil.ComparisonResult.MergeTarget;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeItem;
import com.zentaria.util.interfaces.TreeNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffTreeUtilTest {
	@TempDir
	Path dir;

	/** A version 4 comparison of one model whose elements have a changed label each. */
	static String v4(String... labels) {
		// Every document has one Model with fixed local and remote URIs and paths under /w, which
		// the URI tests below rely on.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml_compare xmlns:cmp=\"")
			.append(CompareConstants.NAMESPACE_URL).append("\" cmp:version=\"4\">\n")
			.append("<Model tag=\"model\" cmp:fileIndex=\"0\" cmp:differ=\"yes\" cmp:displayString=\"a.mph\"")
			.append(" cmp:localURI=\"file:/w/a.mph\" cmp:remoteURI=\"file:/w/b.mph\" cmp:localPath=\"/w/a.mph\" cmp:remotePath=\"/w/b.mph\">\n");
		// Labels are used in pairs: the old label goes on the Geom and the new one on its nested
		// cmp:Difference. The tag uses i, so v4("a", "b", "c", "d") gives geom0 and geom2. An odd
		// count makes labels[i + 1] throw.
		for(int i = 0; i < labels.length; i += 2)
			b.append("<Geom tag=\"geom").append(i).append("\" label=\"").append(labels[i]).append("\" cmp:displayString=\"Geometry\">")
				.append("<cmp:Difference cmp:description=\"$descr_exist_in_both$\" cmp:icon=\"$icon_differ$\" cmp:diffType=\"diff.attribute\" label=\"")
				.append(labels[i + 1]).append("\"/></Geom>\n");
		return b.append("</Model>\n</xml_compare>\n").toString();
	}

	/**
	 * Returns the written file's URI string, the form the loader and saver take.
	 */
	String write(String name, String xml) throws IOException {
		return Files.writeString(dir.resolve(name), xml).toUri().toString();
	}

	/**
	 * Follows child indexes in order. For example, child(root, 0, 0, 0) is the Model, then its
	 * first Geom, then that Geom's cmp:Difference.
	 */
	static TreeNode child(TreeNode n, int... path) {
		for(int i : path) n = n.getChildList().get(i);
		return n;
	}

	@Test
	void loadAndSave() throws IOException {
		CsXMLTreeNode root = DiffTreeUtil.loadComparisonFile(write("c.xml", v4("Old", "New")));
		TreeNode diff = child(root, 0, 0, 0);
		assertEquals("cmp:Difference", diff.getType());
		// Loading replaces the $icon_differ$ token in the file with an icon file name.
		assertEquals("builder_compare_conflict.png", diff.get("cmp:icon"));

		String uri = dir.resolve("saved.xml").toUri().toString();
		// Saving to a new URI and loading again keeps the labels and the Model's URIs.
		DiffTreeUtil.saveComparisonFile(uri, root);
		CsXMLTreeNode again = DiffTreeUtil.loadComparisonFile(uri);
		assertEquals("New", child(again, 0, 0, 0).get("label"));
		assertEquals("file:/w/a.mph", child(again, 0).get("cmp:localURI"));
	}

	@Test
	void loadErrors() throws IOException {
		// A missing file, unclosed XML and a version 5 document each throw FlException.
		assertThrows(FlException.class, () -> DiffTreeUtil.loadComparisonFile(dir.resolve("none.xml").toUri().toString()));
		assertThrows(FlException.class, () -> DiffTreeUtil.loadComparisonFile(write("bad.xml", "<xml_compare><Model>")));
		assertThrows(FlException.class, () -> DiffTreeUtil.loadComparisonFile(write("v5.xml", v4("a", "b").replace("cmp:version=\"4\"", "cmp:version=\"5\""))));

		// A development run writes the failing input out before the error is passed on.
		String tmp = System.getProperty("java.io.tmpdir");
		// With cs.develop set and java.io.tmpdir redirected to the temp dir, a failing load writes
		// its input under api/comapre.xml there. finally restores both properties.
		System.setProperty("cs.develop", "true");
		System.setProperty("java.io.tmpdir", dir.toString());
		try {
			assertThrows(FlException.class, () -> load("cmp:Outgoing", "<xml_compare><Model>"));
		} finally {
			System.clearProperty("cs.develop");
			System.setProperty("java.io.tmpdir", tmp);
		}
		// The dumped file holds exactly the XML that failed to parse.
		assertEquals("<xml_compare><Model>", Files.readString(dir.resolve("api").resolve("comapre.xml")));
	}

	@Test
	void migrateVersion1() throws IOException {
		// Version 1 uses unprefixed attributes, a Windows path as localURI, a Difference element
		// with isLocal and Description, and a CopiedObjects block.
		String v1 = "<xml_compare version=\"1\"><Model tag=\"model\" localURI=\"C:\\m.mph\" remoteURI=\"file:/C:/r.mph\">"
			+ "<Geom tag=\"geom1\" label=\"Old\" type=\"x\"><Difference pos=\"0\" isLocal=\"true\" Description=\"d\"/></Geom></Model>"
			+ "<CopiedObjects modelType=\"Model\"><Geom type=\"kept\"/></CopiedObjects></xml_compare>";
		CsXMLTreeNode root = DiffTreeUtil.loadComparisonFile(write("v1.xml", v1));
		assertEquals("4", root.get("cmp:version"));
		TreeNode model = child(root, 0);
		// The Windows path becomes a file URI and is also kept as cmp:localPath. A remoteURI that
		// is already a URI stays as it is, and an empty one stays empty.
		assertEquals("file:/C:/m.mph", model.get("cmp:localURI"));
		assertEquals("C:\\m.mph", model.get("cmp:localPath"));
		assertEquals("file:/C:/r.mph", model.get("cmp:remoteURI"));
		String blank = v1.replace("remoteURI=\"file:/C:/r.mph\"", "remoteURI=\"\"");
		assertEquals("", child(DiffTreeUtil.loadComparisonFile(write("blank.xml", blank)), 0).get("cmp:remoteURI"));
		// Elements get their type attribute renamed to cmp:type, but children of cmp:CopiedObjects
		// keep a plain type.
		assertEquals("x", child(model, 0).get("cmp:type"));
		TreeNode diff = child(model, 0, 0);
		assertEquals("cmp:Difference", diff.getType());
		// isLocal="true" becomes cmp:diffType ".local" and the isLocal attribute is dropped.
		assertEquals(".local", diff.get("cmp:diffType"));
		assertEquals("d", diff.get("cmp:description"));
		assertNull(diff.get("isLocal"));
		TreeNode copied = child(root, 1);
		assertEquals("cmp:CopiedObjects", copied.getType());
		assertEquals("kept", child(copied, 0).get("type"));

		// Inverting rule 3 and applying it to the migrated difference restores the old element
		// name, Description and isLocal.
		TreeNode back = TreeMigration.migrateTree(diff, CompareConstants.getRule(3).invert());
		assertEquals("Difference", back.getType());
		assertEquals("d", back.get("Description"));
		assertEquals("true", back.get("isLocal"));
	}

	@Test
	void differenceTable() throws IOException {
		CsXMLTreeNode root = DiffTreeUtil.loadComparisonFile(write("c.xml", v4("Old", "New")));
		// For one difference, collectDiffs gives a row keyed by the changed attribute, holding
		// icon, display name, old value and new value.
		Map<String, DiffData> rows = DiffTreeUtil.collectDiffs(child(root, 0, 0, 0), true);
		assertEquals(List.of("label"), List.copyOf(rows.keySet()));
		assertArrayEquals(new String[] { "builder_compare_conflict.png", "Label", "Old", "New" }, rows.get("label").values);

		List<DiffData> list = DiffTreeUtil.collectDiffList(root, "", "", true);
		assertEquals(1, list.size());
		assertEquals("0/geom0:label(diff.attribute)", list.get(0).getLabel());
		assertEquals("a.mph\u2ba1Geometry", list.get(0).path);
	}

	/**
	 * Builds a root of the given type and parses the XML into it as file index 0, without reading
	 * from a file.
	 */
	static CsXMLTreeNode load(String rootType, String xml) {
		CsXMLTreeNode tree = new CsXMLTreeNode(rootType, null);
		DiffTreeUtil.CompareInfo info = new DiffTreeUtil.CompareInfo();
		info.fileIndex = 0;
		DiffTreeUtil.loadComparison(tree, xml, info);
		return tree;
	}

	@Test
	void threeWayMerge() {
		// local changed geom0 to L and geom2 to S, remote changed geom0 to R and geom2 to S
		CsXMLTreeNode local = load("cmp:Outgoing", v4("L", "B", "S", "B"));
		// Here geom0 is B→R and geom2 is B→S, so geom0 conflicts and geom2 matches the local
		// change.
		CsXMLTreeNode remote = load("cmp:Incoming", v4("B", "R", "B", "S"));
		CsXMLTreeNode merged = DiffTreeUtil.createCompareRoot();
		// geom0 ends with one cmp:Conflict carrying the remote label R and no cmp:Difference, and
		// the Model gets the conflict icon. geom2, changed the same way on both sides, ends with
		// no children.
		DiffTreeUtil.mergeTrees(merged, local, remote, CompareConstants.DEFAULT_TERM_RESOLVER);

		TreeNode model = child(merged, 0);
		assertEquals("builder_compare_conflict.png", model.get("cmp:icon"));
		TreeNode[] conflicts = child(model, 0).getChildrenOfType("cmp:Conflict");
		assertEquals(1, conflicts.length);
		assertEquals("R", conflicts[0].get("label"));
		assertEquals(0, child(model, 0).getChildrenOfType("cmp:Difference").length);
		assertEquals(0, child(model, 1).getNoOfChildren());

		// a file changed on the remote side takes the local file as its local side
		CsXMLTreeNode mine = load("cmp:Outgoing", v4());
		// The local Model gets a new localURI, which the merge is expected to carry over.
		child(mine, 0).set("cmp:localURI", "file:/w/L.mph");
		// Wrapping the remote Model in a diff.attribute cmp:Difference marks the file as changed
		// on the remote side.
		CsXMLTreeNode theirs = load("cmp:Incoming", v4().replace("<Model", "<cmp:Difference cmp:diffType=\"diff.attribute\"><Model")
			.replace("</Model>", "</Model></cmp:Difference>"));
		DiffTreeUtil.mergeTrees(DiffTreeUtil.createCompareRoot(), mine, theirs, CompareConstants.DEFAULT_TERM_RESOLVER);
		assertEquals("file:/w/L.mph", child(theirs, 0, 0).get("cmp:localURI"));
	}

	/**
	 * Adapts TreeNode to TreeItem. Child items are built anew on each call with this item as
	 * parent, so the tests compare items through getUserObject and not by identity.
	 */
	record Item(TreeNode node, Item parent) implements TreeItem<TreeNode> {
		public TreeNode getUserObject() { return node; }
		public TreeItem<?> getParentItem() { return parent; }
		public TreeItem<?>[] getChildItems() {
			return node.getChildList().stream().map(c -> new Item(c, this)).toArray(TreeItem[]::new);
		}
	}

	@Test
	void navigationAndTargets() throws IOException {
		CsXMLTreeNode root = DiffTreeUtil.loadComparisonFile(write("c.xml", v4("a", "b", "c", "d")));
		Item rootItem = new Item(root, null);
		// findSibling(false, …) moves forward in document order: from the root to geom0's
		// difference, then to geom2's, then null at the end. findSibling(true, …) moves back.
		TreeItem<?> first = DiffTreeUtil.findSibling(false, rootItem);
		assertSame(child(root, 0, 0, 0), first.getUserObject());
		TreeItem<?> second = DiffTreeUtil.findSibling(false, first);
		assertSame(child(root, 0, 1, 0), second.getUserObject());
		assertNull(DiffTreeUtil.findSibling(false, second));
		assertSame(first.getUserObject(), DiffTreeUtil.findSibling(true, second).getUserObject());

		TreeNode diff = child(root, 0, 1, 0);
		// A difference under geom2 is expected to map to MergeTarget.toLocal.
		assertEquals(MergeTarget.toLocal, DiffTreeUtil.findMergeTarget(diff));
		// With toRemote, both differences are grouped under the remote file URI, file:/w/b.mph.
		Map<String, List<TreeNode>> groups = DiffTreeUtil.groupByUri(List.of(child(root, 0, 0, 0), diff), MergeTarget.toRemote);
		assertEquals(Map.of("file:/w/b.mph", List.of(child(root, 0, 0, 0), diff)), groups);
	}
}
