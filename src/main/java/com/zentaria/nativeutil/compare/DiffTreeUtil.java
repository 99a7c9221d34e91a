/*
 * Helpers for comparison trees made of XML nodes whose "cmp:" attributes mark differences,
 * conflicts, file nodes, merge targets and display text. Predicates classify nodes by type,
 * collectDiffs and collectDiffList flatten Difference and Conflict subtrees into DiffData rows,
 * and mergeTrees combines a local and a remote comparison tree into one tree, pairing their rows
 * by label and rebuilding conflict nodes. Paths shared by collectDiffsRecursive, getPathInfo and
 * findNodeByPath take the form "fileIndex/tag/tag", built from file indexes and element "tag"
 * attributes. Loading reads XML, migrates it step by step to version 4, then replaces "$...$"
 * placeholders through applyTerminology, which must run before the tree is shown.
 */
package com.zentaria.nativeutil.compare;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.ValuePair;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.FileAccessMode;
import com.zentaria.util.interfaces.TreeItem;
import com.zentaria.util.interfaces.TreeNode;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.CsXMLReader;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.xml.sax.helpers.AttributesImpl;

public class DiffTreeUtil
{
  private static final boolean debugFlag = false;
  private static final boolean traceFlag = false;

  /**
   * Matches whole tags that start uppercase and end in "List", with an optional "Db" suffix, such
   * as "ItemList" or "ItemListDb"; tags with a "cmp:" prefix never match because of the colon.
   */
  public static final Pattern listTagPattern = Pattern.compile("[A-Z][a-zA-Z]+List(Db)?");
  /**
   * Any all-letter tag starting with an uppercase letter; element, list and plain tags all pass
   * this, so the predicates below narrow it down.
   */
  public static final Pattern capitalizedTagPattern = Pattern.compile("[A-Z][a-zA-Z]+");
  /**
   * Plain tags are those listed in CompareConstants.ALL_TAG_NAMES; they are excluded from element
   * detection.
   */
  public static final Predicate<String> isPlainTag = l -> MatrixUtil.contains(CompareConstants.ALL_TAG_NAMES, l);
  public static final Predicate<String> isListTag = l -> listTagPattern.matcher(l).matches();
  /**
   * An element tag is capitalized but neither a list tag nor a plain tag, so "ItemList" counts as
   * a list tag and not as an element tag.
   */
  public static final Predicate<String> isElementTag = l -> !DiffTreeUtil.isListTag.test(l) && !DiffTreeUtil.isPlainTag.test(l) && DiffTreeUtil.capitalizedTagPattern.matcher(l).matches();
  /**
   * File tags are those in CompareConstants.MODEL_TAGS; nodes of these types carry the URIs,
   * paths, file index and display string of one compared file.
   */
  public static final Predicate<String> isFileTag = l -> MatrixUtil.contains(CompareConstants.MODEL_TAGS, l);

  public static final Predicate<TreeNode> isFileNode = n -> DiffTreeUtil.isFileTag.test(n.getType());
  /**
   * Unlike isElementTag this does not exclude list tags, so ancestor searches through
   * findElementNode stop at list nodes too.
   */
  public static final Predicate<TreeNode> isElementNode = n -> !DiffTreeUtil.isPlainTag.test(n.getType()) && DiffTreeUtil.capitalizedTagPattern.matcher(n.getType()).matches();
  /**
   * Null-tolerant because it is often applied to getParent results, which are null at the top of a
   * tree.
   */
  public static final Predicate<TreeNode> isDifference = t -> t != null && "cmp:Difference".equals(t.getType());
  public static final Predicate<TreeNode> isConflict = t -> t != null && "cmp:Conflict".equals(t.getType());
  public static final Predicate<TreeNode> isDifferenceOrConflict = t -> DiffTreeUtil.isDifference.or(DiffTreeUtil.isConflict).test(t);
  /**
   * Null-tolerant test for a "cmp:Selection" node; the type itself must be non-null.
   */
  public static final Predicate<TreeNode> isSelection = n -> {
    return Optional.ofNullable(n).filter(t -> {
      return t.getType().equals("cmp:Selection");
    }).isPresent();
  };

  /**
   * Null-tolerant test for the "cmp:CopiedObjects" node, which buildHierarchyMap moves over
   * unchanged and applyIconsRecursive does not descend into.
   */
  public static final Predicate<TreeNode> isCopiedObjects = n -> {
    return Optional.ofNullable(n).map(t -> {
      return t.getType();
    }).filter(t -> {
      return t.equals("cmp:CopiedObjects");
    }).isPresent();
  };
  /**
   * Compares the node's "cmp:diffType" attribute with the localNodes type name; the node must not
   * be null, unlike the type checks above.
   */
  public static final Predicate<TreeNode> isLocalNodes = n -> {
    return DiffData.DiffType.localNodes.type.equals(n.get("cmp:diffType"));
  };
  public static final Predicate<TreeNode> isRemoteNodes = n -> {
    return DiffData.DiffType.remoteNodes.type.equals(n.get("cmp:diffType"));
  };

  /**
   * True when a view item wraps a Difference, Conflict or Selection node; findSibling uses this to
   * decide which items are stops when stepping through differences.
   */
  public static final Predicate<TreeItem<?>> isDiffNode = an -> {
    return Optional.ofNullable(an.getUserObject()).filter(t -> t instanceof TreeNode).map(t -> (TreeNode)t).filter(DiffTreeUtil.isDifferenceOrConflict.or(DiffTreeUtil.isSelection)).isPresent();
  };

  /**
   * Case-insensitive, so "YES" and "yes" both count; a missing "cmp:differ" attribute counts as
   * not differing.
   */
  public static final Predicate<TreeNode> isDiffering = t -> "yes".equalsIgnoreCase(t.get("cmp:differ"));

  /**
   * Casts without checking, so it is only for items whose user object is known to be a TreeNode.
   */
  public static final Function<TreeItem<?>, TreeNode> toNode = an -> (TreeNode)an.getUserObject();

  public static boolean isNodeInRemoteSubtree(TreeItem<?> adjTreeNode) {
    return DiffTreeUtil.isInRemoteSubtree((TreeNode)adjTreeNode.getUserObject());
  }

  /**
   * Only localNodes and remoteNodes are reported; any other diff type name gives an empty result,
   * which lets callers walking upwards skip attribute or property diffs and keep climbing to the
   * enclosing node diff.
   */
  public static Optional<DiffData.DiffType> findDiffType(TreeNode n) {
    String diffTypeName = n.get("cmp:diffType");
    if (diffTypeName != null) {
      DiffData.DiffType diffType = DiffData.DiffType.fromTypeName(diffTypeName);
      switch (diffType)
      {
      case localNodes:
      case remoteNodes:
        return Optional.of(diffType);
      default:
        break;
      }
    }
    return Optional.empty();
  }

  /**
   * Climbs from the node itself upwards and the nearest ancestor with a node diff type decides;
   * for example a node under a localNodes diff that itself sits inside a remoteNodes diff gives
   * false. With no such ancestor the answer is false.
   */
  public static boolean isInRemoteSubtree(TreeNode from) {
    TreeNode n = from;
    while (n != null) {
      Optional diffType = DiffTreeUtil.findDiffType(n);
      if (diffType.isPresent())
        return diffType.get() == DiffData.DiffType.remoteNodes;
      n = n.getParent();
    }
    return false;
  }

  /**
   * A missing or empty "cmp:target" defers to the parent, so a target set on a Conflict applies to
   * every node below it; null is returned when no ancestor sets one, and valueOf throws
   * IllegalArgumentException for a value that names no MergeTarget constant.
   */
  public static ComparisonResult.MergeTarget findMergeTarget(TreeNode __element_handler) {
    if (__element_handler == null) {
      return null;
    }
    String target = __element_handler.get("cmp:target");
    if (FlStringUtil.isNullOrEmpty(target))
    {
      return DiffTreeUtil.findMergeTarget(__element_handler.getParent());
    }
    return ComparisonResult.MergeTarget.valueOf(target);
  }

  public static boolean isFileReference(String string)
  {
    // Strings that look like URIs are judged by scheme; everything else falls through to the
    // separator test below.
    Matcher matcher = CompareConstants.URI_SCHEME_PATTERN.matcher(string);
    if (matcher.matches()) {
      CsURI uri = CsURI.parse(string);
      if (uri.isFileScheme())
      {
        // A file URI counts as an external reference only when the path it maps to is not a
        // managed file.
        return !FileManagerUtil.isManagedFile(FileManagerUtil.uriToPath(string), FileAccessMode.DEFAULT);
      }
      else
      {
        // Remote-scheme URIs are not treated as references while tests run; all other non-file
        // schemes are references.
        if ((uri.isRemoteScheme()) && (SystemUtil.isRunningTest())) {
          return false;
        }
        return true;
      }
    }
    // A bare string with a slash or backslash is treated as a path and counts unless it is
    // managed; a plain name without separators returns false.
    if ((string.contains("/")) || (string.contains("\\"))) {
      return !FileManagerUtil.isManagedFile(string, FileAccessMode.DEFAULT);
    }
    return false;
  }

  public static boolean isMergeCandidate(TreeNode difference, ComparisonResult.MergeTarget mergeTarget, boolean allowSpecialFiles)
  {
    // A file node directly under a Difference or Conflict represents a whole file present on one
    // side only, which is not merged item by item.
    if ((DiffTreeUtil.isFileNode.test(difference)) && (DiffTreeUtil.isDifferenceOrConflict.test(difference.getParent())))
    {
      return false;
    }
    // The isEmpty check matters because allMatch is true on an empty stream; without it a
    // childless difference would be rejected as a file-only difference.
    if ((DiffTreeUtil.isDifferenceOrConflict.test(difference)) && (!difference.getChildList().isEmpty()) && (difference.getChildList().stream().allMatch(DiffTreeUtil.isFileNode)))
    {
      return false;
    }

    // The triple is [localPath, remotePath, "!=" or "=="]; "==" means the enclosing file node is
    // not marked as differing.
    String[] pathInfo = DiffTreeUtil.getPathTriple(difference);
    if ((!allowSpecialFiles) && ("==".equals(pathInfo[2]))) {
      return false;
    }
    // The local path is checked when merging to local and the remote path otherwise, including for
    // a null target; a difference whose destination is an external reference is not a merge
    // candidate.
    return !DiffTreeUtil.isFileReference(pathInfo[(mergeTarget == ComparisonResult.MergeTarget.toLocal ? 0 : 1)]);
  }

  public static boolean isAttributeAllowed(String tag, String attribName)
  {
    // An attribute is allowed when it is listed for the tag in ATTRIBUTES_BY_TAG or when it is one
    // of the ignored compare attributes; an unknown tag only allows the ignored ones.
    return (Optional.ofNullable((String[])CompareConstants.ATTRIBUTES_BY_TAG.get(tag))
      .filter(t -> MatrixUtil.contains(t, attribName))
      .isPresent()) || 
      (MatrixUtil.contains(CompareConstants.COMPARE_IGNORED_ATTRS, attribName));
  }

  // Entries are encoded as "|key,length|value"
  private static String extractEncodedValue(String key, String map) {
    // The search text includes the leading '|' and trailing ',' so that a key such as "size" does
    // not match "fontsize"; the first occurrence wins, which is what lets appendNameToDescription
    // give prepended entries priority.
    int idx = map.indexOf("|" + key + ",");
    if (idx < 0) {
      return null;
    }
    // Skips the '|', the key and the ','; for "|key,3|abc" the content index points at "3" and the
    // next '|' ends the length field.
    int contentIdx = idx + (key.length() + 2);
    int sizeIdx = map.indexOf('|', contentIdx);
    if (sizeIdx < 0) {
      return null;
    }
    try
    {
      // The value starts after the second '|' and spans exactly the encoded length, so values may
      // contain '|' or ',' themselves; for "|key,3|abc|x,1|y" the result is "abc".
      int endIdx = sizeIdx + 1 + Integer.parseInt(map.substring(contentIdx, sizeIdx));
      // A length running past the end of the string, or a non-numeric length caught below, gives
      // null rather than an exception.
      if (endIdx > map.length()) {
        return null;
      }
      return map.substring(sizeIdx + 1, endIdx);
    }
    catch (NumberFormatException e)
    {
    }
    return null;
  }

  /**
   * Returns (apiName, description): apiName is the key shown to the user, normally the attribute
   * name, and description is localized text, formatted as labelled lines in verbose mode and as a
   * single line otherwise.
   */
  public static ValuePair<String, String> describeSetting(TreeNode mergeNode, String key, boolean verbose)
  {
    StringBuilder descriptionBuilder = new StringBuilder();
    String description = null;
    String apiName = key;
    // RemoteAttributes nodes and Difference or Conflict nodes describe attributes of their parent,
    // so the parent supplies the description data.
    TreeNode settingNode = (("cmp:RemoteAttributes".equals(mergeNode.getType())) || (DiffTreeUtil.isDifferenceOrConflict.test(mergeNode))) ? mergeNode.getParent() : mergeNode;
    String nodeType = settingNode.getType();

    if ((DiffTreeUtil.isElementTag.test(nodeType)) || (DiffTreeUtil.isListTag.test(nodeType))) {
      // Element and list nodes look the key up in their encoded "cmp:nameToDescription" map; when
      // the map is absent or lacks the key, map yields empty and the generic label from
      // ATTRIBUTE_LABELS is used.
      description = Optional.ofNullable(settingNode.get("cmp:nameToDescription")).map(t -> DiffTreeUtil.extractEncodedValue(key, t)).orElse((String)CompareConstants.ATTRIBUTE_LABELS.get(key));
    }
    else if ("cmp:Property".equals(nodeType))
    {
      description = settingNode.get("cmp:description");
      // For a property's value the property's own name becomes the API name, so the row reads as
      // that property rather than as "cmp:value".
      if ("cmp:value".equals(key)) {
        String nameAttrib = "cmp:name";
        String valueName = settingNode.get(nameAttrib);
        if (valueName == null) {
          valueName = "cmp:value";
        }
        apiName = valueName;
      }
    } else if ("cmp:Variable".equals(nodeType)) {
      description = Optional.ofNullable(settingNode.get("cmp:nameToDescription")).map(t -> DiffTreeUtil.extractEncodedValue(key, t)).orElse(null);
    } else if ("cmp:Selection".equals(nodeType)) {
      description = settingNode.get("cmp:description");
      String nameAttrib = "cmp:name";
      String valueName = settingNode.get(nameAttrib);
      if (valueName == null) {
        valueName = "selection";
      }
      apiName = valueName;
    }
    description = FlLocale.getString(description);
    // Verbose output has a "Text" line (or "Hidden_setting" when there is no description), an
    // "API_name" line and, when present and non-empty, a "Type" line.
    if (verbose)
    {
      if (!FlStringUtil.isNullOrEmpty(description))
        descriptionBuilder.append(FlLocale.getString("Text")).append(": ").append(description).append("\n");
      else {
        descriptionBuilder.append(FlLocale.getString("Hidden_setting")).append("\n");
      }
      descriptionBuilder.append(FlLocale.getString("API_name")).append(": ").append(apiName);

      Optional.ofNullable(settingNode.get("cmp:type")).filter(t -> !t.isEmpty())
        .ifPresent(t -> descriptionBuilder.append("\n").append(FlLocale.getString("Type")).append(": ").append(t)); 
    }
    else
    {
      // Compact output is the description alone, or the API name in parentheses when there is
      // none; for key "width" with no description this gives "(width)".
      if (!FlStringUtil.isNullOrEmpty(description)) {
        descriptionBuilder.append(description);
      } else
        descriptionBuilder.append('(').append(apiName).append(')');
      return new ValuePair(apiName, descriptionBuilder.toString());
    }
    return new ValuePair(apiName, descriptionBuilder.toString());
  }

  /**
   * With one selected item the map holds every row of that node, inactive selections included;
   * with several it holds one placeholder row under key "-" whose value columns are not
   * applicable; with none it is empty.
   */
  public static Map<String, DiffData> buildDiffMap(TreeItem<TreeNode>[] selectedNodes)
  {
    Map diffMap;
    if (selectedNodes.length == 1) {
      diffMap = DiffTreeUtil.collectDiffs((TreeNode)selectedNodes[0].getUserObject(), true);
    } else {
     if (selectedNodes.length > 1) {
        DiffData multiData = new DiffData();
        // Row values are laid out as [icon, description, value in column 2, value in column 3];
        // the collectors below fill columns 2 and 3 with the two compared sides.
        multiData.values = new String[] { null, FlLocale.getString("Multiple_nodes"), CompareConstants.NOT_APPLICABLE, CompareConstants.NOT_APPLICABLE };
        diffMap = Collections.singletonMap("-", multiData);
     } else {
        return Collections.emptyMap();
      }
    }
    return diffMap;
  }

  /**
   * Conflicts use their explicit "cmp:diffType" or default to conflictNode; differences use their
   * explicit type and otherwise deduce one from their children, logging a warning; any other node
   * type throws IllegalArgumentException.
   */
  public static DiffData.DiffType getDiffType(TreeNode difference) {
    DiffData.DiffType diffType;
    if ("cmp:Conflict".equals(difference.getType()))
    {
      String diffTypeName = difference.get("cmp:diffType");
      if (diffTypeName != null)
      {
        diffType = DiffData.DiffType.fromTypeName(diffTypeName);
      }
      else
        diffType = DiffData.DiffType.conflictNode;
    }
    else
    {
      if (!"cmp:Difference".equals(difference.getType())) {
        throw new IllegalArgumentException("Unknown diff type for node");
      }

      String diffTypeName = difference.get("cmp:diffType");
      if (diffTypeName != null) {
        diffType = DiffData.DiffType.fromTypeName(diffTypeName);
      } else {
        FlLogger.logWarning(String.format("No difference type found for node '%s'. Using hierarchal deduction", new Object[] { difference.toString() }));
        // The deduction order matters: Item children mean a list order diff even if other child
        // kinds are present, and a childless Difference is an attribute diff.
        if (difference.getChildrenOfType("cmp:Item").length > 0)
          diffType = DiffData.DiffType.listOrder;
        else if (difference.getChildrenOfType("cmp:Property").length > 0)
          diffType = DiffData.DiffType.properties;
        else if (difference.getChildrenOfType("cmp:Variable").length > 0)
          diffType = DiffData.DiffType.variables;
        else if (difference.getChildrenOfType("cmp:Selection").length > 0)
          diffType = DiffData.DiffType.selections;
        else if (difference.getNoOfChildren() == 0)
          diffType = DiffData.DiffType.attribute;
        else if ("cmp:Conflict".equals(difference.getType())) {
          diffType = DiffData.DiffType.conflictNode;
        }
        else {
          throw new IllegalArgumentException("Unknown diff type for node");
        }
      }
    }
    return diffType;
  }

  /**
   * Dispatches on the node type and diff type to one of the add* collectors; the LinkedHashMap
   * keeps rows in insertion order, and a later row with the same key replaces an earlier one.
   */
  public static Map<String, DiffData> collectDiffs(TreeNode difference, boolean includeNonActiveSelections) {
    Map result = new LinkedHashMap();

    if ("cmp:Difference".equals(difference.getType())) {
      DiffData.DiffType diffType = DiffTreeUtil.getDiffType(difference);
      switch (diffType) {
      case listOrder:
        DiffTreeUtil.addListItemDiffs(difference, result);
        break;
      case localNodes:
      case remoteNodes:
        DiffTreeUtil.addPositionalDiffs(difference, result, diffType);
        break;
      case selections:
      case properties:
        DiffTreeUtil.addChildDiffs(difference, includeNonActiveSelections, result);
        break;
      case variables:
        DiffTreeUtil.addVariableDiffs(difference, result);
        break;
      case localAttributes:
      case remoteAttributes:
        DiffTreeUtil.addPositionalDiffs(difference, result, diffType);
        break;
      case attribute:
        // Attribute diffs are only collected for parents that are elements, lists or selections;
        // other parents fall through to the warning below.
        if ((DiffTreeUtil.isElementTag.test(difference.getParent().getType())) || (DiffTreeUtil.isListTag.test(difference.getParent().getType())) || (DiffTreeUtil.isSelection.test(difference.getParent())))
        {
          DiffTreeUtil.addAttributeDiffs(difference, result);

          break;
        }
        // otherwise reported as unhandled
      default:
        FlLogger.logWarning(String.format("Unhandled difference type '%s' for node type '%s'", new Object[] { diffType.name(), difference.getType() }));
      }

    }
    else if ("cmp:Conflict".equals(difference.getType())) {
      DiffData.DiffType diffType = DiffTreeUtil.getDiffType(difference);
      int localIdx;
      int remoteIdx;
      switch (diffType) {
      case listOrder:
        DiffTreeUtil.addListItemDiffs(difference, result);
        break;
      case localNodes:
      case remoteNodes:
        DiffTreeUtil.addPositionalDiffs(difference, result, diffType);
        break;
      case properties:
        DiffTreeUtil.addChildDiffs(difference, includeNonActiveSelections, result);
        break;
      case variables:
        DiffTreeUtil.addVariableDiffs(difference, result);
        break;
      case conflictNode:
        // A conflictNode holds a localNodes and a remoteNodes child; their rows are collected into
        // two separate maps and then combined per key into rows that show both sides.
        ComparisonResult.MergeTarget mergeTarget = DiffTreeUtil.findMergeTarget(difference);
        // The indexes swap with the merge target so that the destination side's rows come first;
        // for toLocal the remote rows go into maps[0] and the local rows into maps[1].
        if (mergeTarget == ComparisonResult.MergeTarget.toLocal) {
          localIdx = 1; remoteIdx = 0;
        } else {
          localIdx = 0; remoteIdx = 1;
        }

        Map[] maps = { new LinkedHashMap(), new LinkedHashMap() };
        Arrays.stream(difference.getChildList().toArray(new TreeNode[0])).filter(DiffTreeUtil.isLocalNodes).findFirst().ifPresent(t -> DiffTreeUtil.addPositionalDiffs(t, maps[localIdx], DiffData.DiffType.localNodes));

        Arrays.stream(difference.getChildList().toArray(new TreeNode[0])).filter(DiffTreeUtil.isRemoteNodes).findFirst().ifPresent(t -> DiffTreeUtil.addPositionalDiffs(t, maps[remoteIdx], DiffData.DiffType.remoteNodes));

        // Rows of the first map go in unchanged, fixing the order of the combined rows.
        maps[0].forEach((k, v) -> result.put(k, v));

        maps[1].forEach((k, v) -> {
          DiffData data = (DiffData)result.get(k);
          if (data != null) {
            // For a key present on both sides only the second side's value column is copied in;
            // for toLocal remoteIdx is 0, so column 2, the local display string written by
            // addPositionalDiffs, is copied into the remote row.
            data.values[(2 + remoteIdx)] = ((DiffData)v).values[(2 + remoteIdx)];
          }
          else
            result.put(k, v);
        });
          break;
        case selections:
          DiffTreeUtil.addChildDiffs(difference, true, result);
          break;
        case localAttributes:
        case remoteAttributes:
          DiffTreeUtil.addPositionalDiffs(difference, result, diffType);
          break;
        case attribute:
          if ((DiffTreeUtil.isElementTag.or(DiffTreeUtil.isListTag).test(difference.getParent().getType())) || (DiffTreeUtil.isSelection.test(difference.getParent())))
          {
            DiffTreeUtil.addAttributeDiffs(difference, result);

            break;
          }
          // otherwise reported as unhandled
        default:
          FlLogger.logWarning(String.format("Unhandled conflict type '%s' for node type '%s'", new Object[] { diffType.name(), difference.getType() }));
      }
    } else {
      DiffData data;
      if ("cmp:UnsupportedProperty".equals(difference.getType()))
      {
        // UnsupportedProperty nodes list every attribute not used for comparison, with the value
        // in column 3 and column 2 left empty.
        String[] compareAttribs = (String[])CompareConstants.ATTRIBUTES_BY_TAG.getOrDefault(difference.getType(), CompareConstants.COMPARE_IGNORED_ATTRS);
        String[] attribs = (String[])MatrixUtil.difference(difference.getParameters(), compareAttribs);
        for (int i = 0; i < attribs.length; i++) {
          data = new DiffData();
          data.values = new String[] { null, attribs[i], "", difference.get(attribs[i]) };
          result.put(attribs[i], data);
        }
      }
      else if (DiffTreeUtil.isElementTag.or(DiffTreeUtil.isListTag).test(difference.getType()))
      {
        String[] compareAttribs = (String[])CompareConstants.ATTRIBUTES_BY_TAG.getOrDefault(difference.getType(), CompareConstants.COMPARE_IGNORED_ATTRS);
        String[] attribs = (String[])MatrixUtil.difference(difference.getParameters(), compareAttribs);
        // A non-null side means the element sits inside a localNodes or remoteNodes diff, so its
        // whole attribute set belongs to one side.
        ValuePair pathInfo = DiffTreeUtil.getPathInfo(difference, false);
        if (pathInfo.getSecond() != null)
        {
          for (int i = 0; i < attribs.length; i++) {
            data = new DiffData();
            data.values = new String[] { null, attribs[i], "", "" };
            // True selects column 2 for local-only elements, false column 3 for remote-only ones.
            data.values[(((Boolean)pathInfo.getSecond()).booleanValue() ? 2 : 3)] = difference.get(attribs[i]);
            result.put(attribs[i], data);
          }

        }
        else
        {
          // An element present on both sides shows its differing attributes from the first
          // RemoteAttributes child and from the first attribute-type Difference child.
          Arrays.stream(difference.getChildrenOfType("cmp:RemoteAttributes")).findFirst().ifPresent(t -> DiffTreeUtil.addAttributeDiffs(t, result));

          Arrays.stream(difference.getChildrenOfType("cmp:Difference")).filter(t -> DiffTreeUtil.getDiffType(t) == DiffData.DiffType.attribute)
            .findFirst().ifPresent(t -> DiffTreeUtil.addAttributeDiffs(t, result));
        }
      }
      else if (("cmp:Property".equals(difference.getType())) || ("cmp:Variable".equals(difference.getType())) || ("cmp:Selection".equals(difference.getType())))
      {
        // Only the exact value "false" marks a node as inactive; a missing "cmp:active" attribute
        // counts as active.
        if ((includeNonActiveSelections) || (!"false".equals(difference.get("cmp:active"))))
        {
          Arrays.stream(difference.getChildrenOfType("cmp:Difference"))
            .forEach(t -> DiffTreeUtil.addAttributeDiffs(t, result));
        }
      } else {
        FlLogger.logWarning(String.format("Unhandled node type: %s", new Object[] { difference.getType() }));
      }
    }
    return result;
  }

  /**
   * Rows are made only for attributes that the parent also carries, with the parent's value in
   * column 2 and the difference node's value in column 3; attributes used for comparison itself
   * are excluded first.
   */
  private static void addAttributeDiffs(TreeNode difference, Map<String, DiffData> result) {
    String[] compareAttribs = (String[])CompareConstants.ATTRIBUTES_BY_TAG.getOrDefault(difference.getType(), CompareConstants.COMPARE_IGNORED_ATTRS);
    String icon = difference.get("cmp:icon");

    String[] attribs = (String[])MatrixUtil.difference(difference.getParameters(), compareAttribs);
    for (int i = 0; i < attribs.length; i++) {
      if (difference.getParent().get(attribs[i]) != null) {
        String localValue = difference.get(attribs[i]);
        ValuePair descData = DiffTreeUtil.describeSetting(difference, attribs[i], false);
        DiffData data = new DiffData();

        data.values = new String[] { icon, (String)descData.getSecond(), difference.getParent().get(attribs[i]), localValue };

        data.node = difference;
        data.typeName = difference.get("cmp:diffType");

        // Rows are keyed by the API name from describeSetting, so a property value row is keyed by
        // the property's name instead of "cmp:value".
        result.put((String)descData.getFirst(), data);
      }
    }
  }

  /**
   * Each Variable child may hold Difference nodes; for each one, "cmp:value" and "descr" become
   * rows when the difference carries a value that differs from the variable's own.
   */
  private static void addVariableDiffs(TreeNode difference, Map<String, DiffData> result) {
    for (TreeNode varNode : difference.getChildrenOfType("cmp:Variable")) {
      String varName = varNode.get("cmp:name");

      TreeNode[] variableDiffs = varNode.getChildrenOfType("cmp:Difference");
      for (TreeNode varDiff : variableDiffs) {
        String icon = varDiff.get("cmp:icon");
        for (String attribName : new String[] { "cmp:value", "descr" }) {
          ValuePair descData = DiffTreeUtil.describeSetting(varDiff, attribName, false);
          String localValue = varNode.get(attribName);
          String remoteValue = varDiff.get(attribName);
          if ((remoteValue != null) && (!remoteValue.equals(localValue))) {
            DiffData data = new DiffData();
            // The row label is the description followed by the variable name in parentheses, with
            // no space before the parenthesis here unlike in addPositionalDiffs.
            String descName = ((String)descData.getSecond()).concat("(").concat(varName).concat(")");
            data.values = new String[] { icon, descName, localValue, remoteValue };
            data.typeName = varDiff.get("cmp:diffType");
            data.node = varDiff;
            // The key joins variable and attribute names, for example "speed_cmp:value", so the
            // two attributes of one variable get separate rows.
            result.put(varName.concat("_").concat(attribName), data);
          }
        }
      }
    }
  }

  /**
   * Pairs the children of a node diff with the comma-separated positions in its "cmp:pos"
   * attribute; only element and list children consume a position, so the n-th such child gets the
   * n-th position, and file children are skipped.
   */
  private static void addPositionalDiffs(TreeNode difference, Map<String, DiffData> result, DiffData.DiffType diffType) {
    String icon = difference.get("cmp:icon");
    String[] positions = (String[])Optional.ofNullable(difference.get("cmp:pos")).map(t -> FlStringUtil.split(t, ',', false)).orElse(new String[0]);

    int i = 0;
    for (TreeNode childNode : difference.getChildList())
    {
      if (!DiffTreeUtil.isFileTag.test(childNode.getType()))
      {
        // Element children beyond the number of positions produce no row.
        if ((positions.length > i) && ((DiffTreeUtil.isElementTag.test(childNode.getType())) || (DiffTreeUtil.isListTag.test(childNode.getType())))) {
          DiffData data = new DiffData();
          data.typeName = diffType.type;
          data.node = difference;
          data.values = new String[] { icon, ComparedNode.formatDescription(false, new String[] { positions[i], childNode.get("tag") }), "", "" };
          // The display string goes in column 2 for localNodes and in column 3 for every other
          // type.
          data.values[(diffType == DiffData.DiffType.localNodes ? 2 : 3)] = childNode.get("cmp:displayString");
          result.put(childNode.get("tag"), data);

          i++;
        }
        else if ("cmp:Variable".equals(childNode.getType())) {
          String varName = childNode.get("cmp:name");

          ValuePair descData = DiffTreeUtil.describeSetting(childNode, "cmp:value", false);
          DiffData data = new DiffData();
          data.typeName = diffType.type;
          data.node = difference;
          String descName = ((String)descData.getSecond()).concat(" (").concat(varName).concat(")");
          data.values = new String[] { icon, descName, "", "" };

          // Variables use column 2 only for localAttributes and column 3 otherwise, keyed by
          // variable name.
          data.values[(diffType == DiffData.DiffType.localAttributes ? 2 : 3)] = childNode.get("cmp:value");
          result.put(varName, data);
        }
      }
    }
  }

  /**
   * Each active child contributes only its first Difference node; inactive children, whose
   * "cmp:active" is "false", are skipped unless includeNonActiveSelections is set.
   */
  private static void addChildDiffs(TreeNode difference, boolean includeNonActiveSelections, Map<String, DiffData> result)
  {
    for (TreeNode child : difference.getChildList()) {
      if ((!includeNonActiveSelections) && ("false".equals(child.get("cmp:active")))) {
        continue;
      }

      Arrays.stream(child.getChildrenOfType("cmp:Difference")).findFirst().ifPresent(t -> DiffTreeUtil.addAttributeDiffs(t, result));
    }
  }

  /**
   * Items become rows keyed "item1", "item2" and so on in child order, plus an optional "children"
   * row when ComparedNode.collapseChildren yields one.
   */
  private static void addListItemDiffs(TreeNode difference, Map<String, DiffData> result) {
    TreeNode[] items = difference.getChildrenOfType("cmp:Item");

    List<ComparedNode> outgoingNodes = new ArrayList<>();
    for (int i = 0; i < items.length; i++) {
      ComparedNode node = new ComparedNode(items[i]);
      outgoingNodes.add(node);
      result.put("item".concat(String.valueOf(i + 1)), node.toDiffData());
    }
    ComparedNode.collapseChildren(outgoingNodes).ifPresent(t -> result.put("children", t));
  }

  /**
   * List order rows are removed after collection, so callers get rows for attribute, node and
   * value changes only.
   */
  public static List<DiffData> collectDiffList(TreeNode lhsNode, String lhsPrefix, String rhsPrefix, boolean includeNonActiveSelection)
  {
    List diffList = new ArrayList();

    DiffTreeUtil.collectDiffsRecursive(lhsNode, lhsPrefix, rhsPrefix, includeNonActiveSelection, diffList);
    for (Iterator iter = diffList.iterator(); iter.hasNext(); ) {
      DiffData diff = (DiffData)iter.next();
      if (DiffData.DiffType.listOrder.type.equals(diff.typeName))
        iter.remove();
    }
    return diffList;
  }

  /**
   * Walks down to the first Difference or Conflict on each branch and tags its rows: name holds
   * the slash path used by findNodeByPath, key the row key and path the display path; nested diffs
   * below that node are left to collectDiffs.
   */
  private static void collectDiffsRecursive(TreeNode parentNode, String lhsPrefix, String rhsPrefix, boolean includeNonActiveSelection, List<DiffData> result)
  {
    if ((parentNode.getType().equals("cmp:Difference")) || (parentNode.getType().equals("cmp:Conflict")))
    {
      DiffTreeUtil.collectDiffs(parentNode, includeNonActiveSelection).forEach((k, v) -> {
        v.name = lhsPrefix;
        v.key = k;
        v.path = rhsPrefix;
        result.add(v); });
    }
    else
    {
      // A file node at the top starts new prefixes from its file index and display string, so rows
      // under file index "2" and element tag "Motor" get the name "2/Motor".
      if ((lhsPrefix.isEmpty()) && (DiffTreeUtil.isFileTag.test(parentNode.getType()))) {
        String fileIndex = (String)Optional.ofNullable(parentNode.get("cmp:fileIndex")).orElse("");
        String displayString = (String)Optional.ofNullable(parentNode.get("cmp:displayString")).orElse("");

        for (TreeNode child : parentNode.getChildList()) {
          DiffTreeUtil.collectDiffsRecursive(child, fileIndex, displayString, includeNonActiveSelection, result);
        }
      }
      else
      {
        // Elements named "root" and nodes without a "tag" add no segment; tagged ones append
        // "/tag" to the name and the fixed separator character plus display string to the path.
        Optional optName = Optional.ofNullable(parentNode.get("tag")).filter(t -> !"root".equals(t));
        String nameSegment = (String)optName.map(t -> lhsPrefix + "/" + t).orElse(lhsPrefix);
        String pathSegment = (String)optName.map(t -> rhsPrefix + "⮡" + parentNode.get("cmp:displayString")).orElse(rhsPrefix);

        for (TreeNode child : parentNode.getChildList())
          DiffTreeUtil.collectDiffsRecursive(child, nameSegment, pathSegment, includeNonActiveSelection, result);
      }
    }
  }

  /**
   * Keeps the segments after the last one found in modelTags; for ["A","Model","B","C"] with
   * modelTags ["Model"] the result is "B/C", or "Model/B/C" when trimFromRoot is set. Note that
   * trimFromRoot always prefixes modelTags[0], not the matched tag.
   */
  public static String joinPath(String[] path, boolean trimFromRoot, String... modelTags)
  {
    Stack stringStack = new Stack();
    int i = path.length;
    while (i > 0)
    {
      i--;
      if (MatrixUtil.contains(modelTags, path[i])) {
        break;
      }
      stringStack.push(path[i]);
    }
    StringBuilder pathBuilder = new StringBuilder();
    if ((trimFromRoot) && (modelTags.length > 0))
      pathBuilder.append(modelTags[0]);
    else if (!stringStack.isEmpty()) {
      pathBuilder.append((String)stringStack.pop());
    }
    while (!stringStack.isEmpty()) {
      pathBuilder.append("/").append((String)stringStack.pop());
    }
    return pathBuilder.toString();
  }

  public static void mergeTrees(final CsXMLTreeNode mergedTree, CsXMLTreeNode localTree, CsXMLTreeNode remoteTree, CompareConstants.TermResolver termResolver)
  {
    // localDiffs first holds the rows of localTree; after clear it is reused for the rows of
    // remoteTree.
    List<DiffData> localDiffs = new ArrayList<>();
    DiffTreeUtil.collectDiffsRecursive(localTree, "", "", true, localDiffs);

    Map remoteDiffs = new LinkedHashMap();
    // remoteDiffs indexes localTree rows by label; a later row with the same label replaces an
    // earlier one.
    localDiffs.stream().forEach(t -> remoteDiffs.put(t.getLabel(), t));

    localDiffs.clear();

    DiffTreeUtil.collectDiffsRecursive(remoteTree, "", "", true, localDiffs);

    Map joinedMap = new LinkedHashMap();

    // Each localTree row is located in remoteTree by its name path and grouped under the nearest
    // enclosing Difference or Conflict there, that is, a change that falls inside a node-level
    // diff on the other side.
    for (Iterator it = remoteDiffs.values().iterator(); it.hasNext(); ) {
      DiffData localDiff = (DiffData)it.next();

      TreeNode n = DiffTreeUtil.findAncestor(DiffTreeUtil.findNodeByPath(remoteTree, localDiff.name, 0), DiffTreeUtil.isDifferenceOrConflict);

      if (n != null) {
        List joinedList = (List)joinedMap.get(n);
        if (joinedList == null) {
          joinedMap.put(n, joinedList = new ArrayList());
        }
        joinedList.add(localDiff);
      }
    }
    // The same grouping for remoteTree rows without a matching label, looked up in localTree.
    for (Iterator it = localDiffs.iterator(); it.hasNext(); ) {
      DiffData remoteDiff = (DiffData)it.next();
      if (!remoteDiffs.containsKey(remoteDiff.getLabel())) {
        TreeNode n = DiffTreeUtil.findAncestor(DiffTreeUtil.findNodeByPath(localTree, remoteDiff.name, 0), DiffTreeUtil.isDifferenceOrConflict);

        if (n != null) {
          List joinedList = (List)joinedMap.get(n);
          if (joinedList == null) {
            joinedMap.put(n, joinedList = new ArrayList());
          }
          joinedList.add(remoteDiff);
        }
      }
    }
    List aggregatedList = new ArrayList();

    // Rows sharing a label on both sides become pairs [localTree row, remoteTree row]; the paired
    // remoteTree rows are removed from the list, so only unpaired ones reach resolveIncomingDiff.
    for (Iterator it = localDiffs.iterator(); it.hasNext(); )
    {
      DiffData localDiff = (DiffData)it.next();
      DiffData remoteDiff = (DiffData)remoteDiffs.get(localDiff.getLabel());
      if (remoteDiff == null)
        continue;
      aggregatedList.add(new DiffData[] { remoteDiff, localDiff });

      it.remove();

      // The paired rows' own nodes are removed from the hierarchy groups, as they are merged as
      // pairs instead.
      if (joinedMap.remove(remoteDiff.node) != null)
      {
        FlLogger.logInfo(String.format("Removed a hierarchy diff from the outgoing tree:\n%s", new Object[] { remoteDiff.node }));
      }
      if (joinedMap.remove(localDiff.node) != null)
      {
        FlLogger.logInfo(String.format("Removed a hierarchy diff from the incoming tree:\n%s", new Object[] { localDiff.node }));
      }

    }

    // Must run before the pair handling below, because it moves the top-level children of both
    // trees into mergedTree that the merge steps then edit; the returned map leads from remoteTree
    // children to their localTree counterparts.
    Map trackingMap = DiffTreeUtil.buildHierarchyMap(mergedTree, localTree, remoteTree);

    // Separate tracking map shared by all pair merges, so conflict nodes created for one element
    // or file are reused by later pairs.
    Map aggregatedLists = new HashMap();

    if (!aggregatedList.isEmpty()) {
      for (Iterator it = aggregatedList.iterator(); it.hasNext(); ) {
        DiffData[] pair = (DiffData[])it.next();
        // The diff type comes from the node just below the element that contains the paired row's
        // node.
        TreeNode found = DiffTreeUtil.findElementNode(pair[0].node, true);

        DiffData.DiffType diffType = DiffData.DiffType.fromTypeName(found.get("cmp:diffType"));

        switch (diffType) {
        case children:
        case listOrder:
          DiffTreeUtil.mergeListOrder(aggregatedLists, pair);
          break;
        case localNodes:
        case remoteNodes:
          DiffTreeUtil.mergeFileConflict(aggregatedLists, pair, termResolver);
          break;
        case conflictNode:
          DiffTreeUtil.mergeFileConflict(aggregatedLists, pair, termResolver);

          // After moving its items, a conflict node that no longer holds the row node and has a
          // single child left is removed from its parent.
          if ((!found.getChildList().contains(pair[0].node)) && 
            (found.getNoOfChildren() == 1) && (found.getParent() != null)) {
            found.getParent().removeChild(found);
          }
          break;
        case properties:
        case variables:
        case selections:
          DiffTreeUtil.mergeMovedConflict(aggregatedLists, pair, found);
          break;
        case attribute:
          if (found == pair[0].node) {
            DiffTreeUtil.mergeAttributeConflict(aggregatedLists, pair, termResolver);
          }
          else
          {
            FlLogger.logWarning(String.format("Encountered an unexpected conflict difference (type = %s, key = %s):\n%s <-> %s", new Object[] { diffType.name(), pair[0].getLabel(), Arrays.toString(pair[0].values), Arrays.toString(pair[1].values) }));
          }
          break;
        case localAttributes:
        case remoteAttributes:
          break;
        default:
          FlLogger.logWarning(String.format("Encountered an unexpected conflict difference (type = %s, key = %s):\n%s <-> %s", new Object[] { diffType.name(), pair[0].getLabel(), Arrays.toString(pair[0].values), Arrays.toString(pair[1].values) }));

        }

      }

    }

    // Unpaired remoteTree rows are moved into the merged tree after all pairs have been merged.
    localDiffs.forEach(t -> resolveIncomingDiff(mergedTree, trackingMap, t));

    // Hierarchy conflicts are built last, once the pair merges have rearranged the nodes they
    // refer to.
    joinedMap.forEach((k, v) -> buildHierarchyConflict((TreeNode)k, (List<DiffData>)v, termResolver));

    // File nodes without any remaining difference or conflict below them are marked as equal
    fileLoop:
    for (TreeNode fileNode : mergedTree.getChildList().stream().filter(DiffTreeUtil.isFileNode).toArray(TreeNode[]::new))
    {
      // Depth-first search; one Difference or Conflict anywhere below the file keeps its differing
      // state.
      Stack nodeStack = new Stack();
      nodeStack.add(fileNode);

      while (!nodeStack.isEmpty()) {
        TreeNode curNode = (TreeNode)nodeStack.pop();
        if (DiffTreeUtil.isDifferenceOrConflict.test(curNode))
        {
          continue fileLoop;
        }
        nodeStack.addAll(curNode.getChildList());
      }

      fileNode.remove("cmp:differ");
      fileNode.set("cmp:icon", "builder_compare_equal.png");
    }
  }

  /**
   * Walks the top-level children of both trees in lockstep and decides, for each position, which
   * child goes into mergedTree; CopiedObjects nodes are taken alone from either side without
   * advancing the other, and the leftover children of a longer side are added as is.
   */
  private static Map<TreeNode, TreeNode> buildHierarchyMap(CsXMLTreeNode mergedTree, CsXMLTreeNode localTree, CsXMLTreeNode remoteTree)
  {
    Map newMap = new HashMap();

    int localIdx = 0;
    int remoteIdx = 0;
    while ((localIdx < localTree.getNoOfChildren()) || (remoteIdx < remoteTree.getNoOfChildren())) {
      TreeNode localChild = localIdx < localTree.getNoOfChildren() ? (TreeNode)localTree.getChildList().get(localIdx) : null;

      TreeNode remoteChild = remoteIdx < remoteTree.getNoOfChildren() ? (TreeNode)remoteTree.getChildList().get(remoteIdx) : null;

      if ((localChild != null) && (DiffTreeUtil.isCopiedObjects.test(localChild))) {
        mergedTree.addChild(localChild);
        localIdx++;
        continue;
      }
      if ((remoteChild != null) && (DiffTreeUtil.isCopiedObjects.test(remoteChild))) {
        mergedTree.addChild(remoteChild);
        remoteIdx++;
        continue;
      }
      if (localChild == null) {
        mergedTree.addChild(remoteChild);
        remoteIdx++;
        continue;
      }
      if (remoteChild == null) {
        mergedTree.addChild(localChild);
        localIdx++;
        continue;
      }

      // When both sides have a child, a file node's previous remote URI becomes its base and it
      // takes the remote URI and path from the remote side's child, so the merged node refers to
      // the base and to both sides.
      if (DiffTreeUtil.isFileNode.test(localChild)) {
        localChild.set("cmp:baseURI", localChild.get("cmp:remoteURI"));

        localChild.set("cmp:remoteURI", remoteChild.get("cmp:remoteURI"));

        localChild.set("cmp:remotePath", remoteChild.get("cmp:remotePath"));
      }

      // The symmetric step for the remote child: its previous local URI becomes its base and the
      // local URI and path come from the local child.
      if (DiffTreeUtil.isFileNode.test(remoteChild)) {
        remoteChild.set("cmp:baseURI", remoteChild.get("cmp:localURI"));

        remoteChild.set("cmp:localURI", localChild.get("cmp:localURI"));

        remoteChild.set("cmp:localPath", localChild.get("cmp:localPath"));
      }

      if (DiffTreeUtil.isDifferenceOrConflict.test(localChild))
      {
        // When the local side is missing this file, the remote child is kept with the incoming
        // icon and no mapping is recorded.
        if (DiffData.DiffType.missing.type.equals(localChild.get("cmp:diffType"))) {
          mergedTree.addChild(remoteChild);
          remoteChild.set("cmp:icon", "builder_compare_incoming.png");
        }
        else
        {
          String outgoingURI;
          String outgoingPath;
          // The remote URI and path come from the first file node below the remote child when that
          // child is itself a diff, otherwise from the child directly; missing values become empty
          // strings.
          if (DiffTreeUtil.isDifferenceOrConflict.test(remoteChild)) {
            outgoingURI = (String)remoteChild.getChildList().stream().filter(DiffTreeUtil.isFileNode).map(t -> t.get("cmp:remoteURI")).findFirst().orElse("");

            outgoingPath = (String)remoteChild.getChildList().stream().filter(DiffTreeUtil.isFileNode).map(t -> t.get("cmp:remotePath")).findFirst().orElse("");
          }
          else
          {
            outgoingURI = (String)Optional.ofNullable(remoteChild.get("cmp:remoteURI")).orElse("");

            outgoingPath = (String)Optional.ofNullable(remoteChild.get("cmp:remotePath")).orElse("");
          }

          // Every file node below the local diff has its remote URI moved to its base and is
          // pointed at the remote side's file.
          localChild.getChildList().stream().filter(DiffTreeUtil.isFileNode).forEach(t -> {
            t.set("cmp:baseURI", t.get("cmp:remoteURI"));
            t.set("cmp:remoteURI", outgoingURI);
            t.set("cmp:remotePath", outgoingPath);
          });
          mergedTree.addChild(localChild);
          // Records the local child as merged counterpart of the remote child; resolveIncomingDiff
          // uses this to place remote rows whose path is not found.
          newMap.put(remoteChild, localChild);
        }
      } else if (DiffTreeUtil.isDifferenceOrConflict.test(remoteChild))
      {
        // When the remote side is missing this file, the local child is kept with the outgoing
        // icon.
        if (DiffData.DiffType.missing.type.equals(remoteChild.get("cmp:diffType"))) {
          mergedTree.addChild(localChild);
          localChild.set("cmp:icon", "builder_compare_outgoing.png");
        }
        else
        {
          // The file nodes under the remote diff are pointed at the local side's URI and path,
          // with their previous local URI kept as base; the local child is still the one added to
          // mergedTree.
          String incomingURI = (String)Optional.ofNullable(localChild.get("cmp:localURI")).orElse("");

          String incomingPath = (String)Optional.ofNullable(localChild.get("cmp:localPath")).orElse("");

          remoteChild.getChildList().stream().filter(DiffTreeUtil.isFileNode).forEach(t -> {
            t.set("cmp:baseURI", t.get("cmp:localURI"));
            t.set("cmp:localURI", incomingURI);
            t.set("cmp:localPath", incomingPath);
          });
          mergedTree.addChild(localChild);
          newMap.put(remoteChild, localChild);
        }
      }
      else if (DiffTreeUtil.isDiffering.test(localChild)) {
        mergedTree.addChild(localChild);
        newMap.put(remoteChild, localChild);
      } else if (DiffTreeUtil.isDiffering.test(remoteChild)) {
        mergedTree.addChild(remoteChild);
      }
      else
      {
        mergedTree.addChild(remoteChild);
      }
      localIdx++;
      remoteIdx++;
    }

    return newMap;
  }

  /**
   * Moves one unpaired remoteTree row into mergedTree: rows already inside mergedTree are skipped,
   * and otherwise the node just below the row's element is attached under the matching node of the
   * merged tree.
   */
  private static void resolveIncomingDiff(CsXMLTreeNode mergedTree, Map<TreeNode, TreeNode> trackingMap, DiffData incomingDiff)
  {
    if (incomingDiff.node.isContainedBy(mergedTree)) {
      return;
    }

    // The node moved is the one whose parent is an element node, so the whole change including its
    // Difference wrapper moves together.
    TreeNode n = DiffTreeUtil.findElementNode(incomingDiff.node, true);

    TreeNode parentNode = DiffTreeUtil.findNodeByPath(mergedTree, incomingDiff.name, 0);
    // When the row's path is not found, the search climbs element by element, trying each ancestor
    // element's parent path, until a match is found or a file node is reached.
    if (parentNode == null)
    {
      n = n.getParent();
      parentNode = DiffTreeUtil.findNodeByPath(mergedTree, (String)DiffTreeUtil.getPathInfo(n.getParent(), true).getFirst(), 0);

      while ((parentNode == null) && (n != null) && 
        (!isFileNode.test(n.getParent())))
      {
        n = DiffTreeUtil.findElementNode(n.getParent(), false);

        parentNode = DiffTreeUtil.findNodeByPath(mergedTree, (String)DiffTreeUtil.getPathInfo(n.getParent(), true).getFirst(), 0);
      }
    }

    if (n == null) {
      FlLogger.logWarning("Incoming comparison tree do not contain a root node");
      return;
    }

    if (parentNode == null) {
      // Last resort: the merged counterpart recorded by buildHierarchyMap for the file ancestor.
      parentNode = (TreeNode)trackingMap.get(DiffTreeUtil.findFileAncestor(n, t -> {
      }));
    }
    if (parentNode != null) {
      // Nothing is moved into a node that is itself a Difference or Conflict.
      if (DiffTreeUtil.isDifferenceOrConflict.test(parentNode)) {
        return;
      }

      DiffTreeUtil.moveNode(n, parentNode);

      // The file containing the new location gets the conflict icon.
      TreeNode supNode = DiffTreeUtil.findFileAncestor(parentNode, t -> {
      });
      supNode.set("cmp:icon", "builder_compare_conflict.png");
    }
  }

  /**
   * Turns a node diff (localNodes or remoteNodes) of one tree into a Conflict when the other tree
   * changed things inside the nodes it adds or removes; any other diff type is left alone.
   */
  private static void buildHierarchyConflict(TreeNode localHierarchyConflict, List<DiffData> remoteConflicts, CompareConstants.TermResolver termResolver)
  {
    Optional diffType = DiffTreeUtil.findDiffType(localHierarchyConflict);
    if (!diffType.isPresent()) {
      return;
    }
    TreeNode mergeTarget = new CsXMLTreeNode("cmp:Conflict", null);

    // targetDiffType is the opposite of the source's type; an entity carrying it comes from the
    // other side's own node diff and is dropped below.
    String targetDiffType = diffType.get() == DiffData.DiffType.localNodes ? DiffData.DiffType.remoteNodes.type : DiffData.DiffType.localNodes.type;

    if (diffType.get() == DiffData.DiffType.localNodes) {
      mergeTarget.set("cmp:description", CompareConstants.Terminology.Items_removed_from_remote_but_have_changes_in_local.resolve(termResolver, true));

      mergeTarget.set("cmp:diffType", DiffData.DiffType.localNodes.type);
      targetDiffType = DiffData.DiffType.remoteNodes.type;
    }
    else {
      mergeTarget.set("cmp:description", CompareConstants.Terminology.Items_removed_from_local_but_have_changes_in_remote.resolve(termResolver, true));

      mergeTarget.set("cmp:diffType", DiffData.DiffType.remoteNodes.type);
    }

    mergeTarget.set("cmp:icon", "builder_compare_conflict.png");

    Set<TreeNode> mergeHierarchyConflicts = new HashSet<>();
    for (DiffData diffData : remoteConflicts) {
      ValuePair newPathInfo = DiffTreeUtil.getPathInfo(localHierarchyConflict, true);

      // The search starts after the hierarchy node's own path and its separator; for prefix
      // "1/Motor" (length 7) in the name "1/Motor/Gear", it starts at index 8 with "Gear".
      TreeNode targetNode = DiffTreeUtil.findNodeByPath(localHierarchyConflict, diffData.name, ((String)newPathInfo.getFirst()).length() + 1);

      boolean inHierarchyConflict = diffData.node.isContainedBy(mergeTarget);

      TreeNode entityNode = DiffTreeUtil.findElementNode(diffData.node, true);

      if (entityNode == null) {
        FlLogger.logWarning(String.format("Encountered a missing entity node parent for difference node %s (type = %s, key = %s):\n%s", new Object[] { localHierarchyConflict.toString(), diffData.typeName, diffData.getLabel(), Arrays.toString(diffData.values) }));
      }
      else if (((targetNode == null) && (!inHierarchyConflict)) || (targetDiffType.equals(entityNode.get("cmp:diffType"))))
      {
        entityNode.getParent().removeChild(entityNode);
      }
      else if (inHierarchyConflict) {
        entityNode.set("cmp:icon", "builder_compare_conflict.png");
      } else {
        TreeNode localDevConflict = null;
        if (diffType.get() == DiffData.DiffType.localNodes)
        {
          // For localNodes, the child of the hierarchy node that holds the counterpart is located,
          // and the entity is put next to the counterpart inside it.
          localDevConflict = DiffTreeUtil.findAncestor(targetNode, t -> localHierarchyConflict == t.getParent());

          if (localDevConflict != null) {
            // The remote-side node holding the row, found at the level of the hierarchy node's
            // siblings, is collected and removed after the loop.
            Optional.ofNullable(DiffTreeUtil.findAncestor(diffData.node, t -> localHierarchyConflict.getParent() == t.getParent()))
              .ifPresent(t -> mergeHierarchyConflicts.add(t));
            targetNode.addChild(entityNode);
          }
        }
        else {
          // For remoteNodes the hierarchy node's child is found from the entity itself.
          localDevConflict = DiffTreeUtil.findAncestor(entityNode, t -> localHierarchyConflict == t.getParent());
        }

        if ((localDevConflict == null) || (entityNode == null)) {
          FlLogger.logWarning(String.format("Encountered an unexpected hierarchy conflict difference for difference node %s (type = %s, key = %s):\n%s", new Object[] { localHierarchyConflict.toString(), diffData.typeName, diffData.getLabel(), Arrays.toString(diffData.values) }));
        }
        else {
          entityNode.set("cmp:icon", "builder_compare_conflict.png");

          // The child is moved together with its "cmp:pos" entry so that position rows stay
          // aligned.
          DiffTreeUtil.moveNodeWithPos(localDevConflict, mergeTarget);
        }
      }
    }
    for (TreeNode n : mergeHierarchyConflicts) {
      localHierarchyConflict.getParent().removeChild(n);
    }
    // The new Conflict is attached only if it received children, and an emptied original node diff
    // is removed.
    if (mergeTarget.getNoOfChildren() > 0) {
      DiffTreeUtil.moveNode(mergeTarget, localHierarchyConflict.getParent());
    }
    if (localHierarchyConflict.getNoOfChildren() == 0) {
      localHierarchyConflict.getParent().removeChild(localHierarchyConflict);
    }
    // Merge targets are stripped below the new Conflict so that findMergeTarget finds no target
    // there.
    DiffTreeUtil.removeAttributeRecursive(mergeTarget, "cmp:target");
  }

  /**
   * Compares column 2 of the localTree row with column 3 of the remoteTree row; when they differ,
   * the remote value is recorded as an attribute on a Conflict kept next to the local difference
   * node, one Conflict per difference node.
   */
  private static void mergeAttributeConflict(Map<TreeNode, TreeNode> trackingMap, DiffData[] aggregatedNodes, CompareConstants.TermResolver termResolver)
  {
    if (!aggregatedNodes[0].values[2].equals(aggregatedNodes[1].values[3])) {
      TreeNode mergeNode = (TreeNode)trackingMap.get(aggregatedNodes[0].node);
      if (mergeNode == null) {
        mergeNode = new CsXMLTreeNode("cmp:Conflict", null);
        trackingMap.put(aggregatedNodes[0].node, mergeNode);

        mergeNode.set("cmp:description", CompareConstants.Terminology.Conflicting_attribute_changes.resolve(termResolver, true));

        mergeNode.set("cmp:icon", "builder_compare_conflict.png");

        mergeNode.set("cmp:diffType", aggregatedNodes[0].node.get("cmp:diffType"));

        aggregatedNodes[0].node.getParent().addChild(mergeNode);
      }
      // The Conflict carries the attribute under its row key with the remote side's value.
      mergeNode.set(aggregatedNodes[0].key, aggregatedNodes[1].values[3]);

      TreeNode n = DiffTreeUtil.findFileAncestor(mergeNode, t -> {
      });
      n.set("cmp:icon", "builder_compare_conflict.png");
    }

    // In both cases the attribute is then removed from both difference nodes, and a difference
    // node with no attributes left besides those listed for its type is removed.
    String[] attribs = CompareConstants.ATTRIBUTES_BY_TAG.get(aggregatedNodes[0].node.getType());

    for (int i = 0; i < aggregatedNodes.length; i++)
    {
      aggregatedNodes[i].node.remove(aggregatedNodes[i].key);

      String[] validAttribs = (String[])MatrixUtil.difference(aggregatedNodes[i].node.getParameters(), attribs);

      if (validAttribs.length == 0)
        aggregatedNodes[i].node.getParent().removeChild(aggregatedNodes[i].node);
    }
  }

  /**
   * Merges a pair of property, variable or selection rows: the remote row's holder is removed from
   * the remote tree and the local holder is taken out of its parent; equal values leave both
   * removed.
   */
  private static void mergeMovedConflict(Map<TreeNode, TreeNode> trackingMap, DiffData[] aggregatedNodes, TreeNode localOutgoingParent)
  {
    TreeNode remoteHierarchyConflict = aggregatedNodes[1].node.getParent();
    remoteHierarchyConflict.getParent().removeChild(remoteHierarchyConflict);

    TreeNode conflictNode = aggregatedNodes[0].node.getParent();
    localOutgoingParent.removeChild(conflictNode);

    // For differing values the local Difference is replaced by the remote one, and the holder is
    // grouped under a single Conflict per parent, with a description chosen by the parent's diff
    // type.
    if (!aggregatedNodes[0].values[2].equals(aggregatedNodes[1].values[3])) {
      conflictNode.removeChild(aggregatedNodes[0].node);
      conflictNode.addChild(aggregatedNodes[1].node);

      aggregatedNodes[1].node.set("cmp:icon", "builder_compare_conflict.png");
      TreeNode mergeNode = (TreeNode)trackingMap.get(localOutgoingParent);
      if (mergeNode == null) {
        mergeNode = new CsXMLTreeNode("cmp:Conflict", null);
        localOutgoingParent.getParent().addChild(mergeNode);
        trackingMap.put(localOutgoingParent, mergeNode);
        String diffType = localOutgoingParent.get("cmp:diffType");
        if (DiffData.DiffType.selections.type.equals(diffType))
          mergeNode.set("cmp:description", FlLocale.getString("Conflicting_selection_changes"));
        else if (DiffData.DiffType.variables.type.equals(diffType))
          mergeNode.set("cmp:description", FlLocale.getString("Conflicting_variable_changes"));
        else if (DiffData.DiffType.properties.type.equals(diffType)) {
          mergeNode.set("cmp:description", FlLocale.getString("Conflicting_property_changes"));
        }
        else {
          mergeNode.set("cmp:description", FlLocale.getString("Conflicting_changes"));
        }
        mergeNode.set("cmp:icon", "builder_compare_conflict.png");
        mergeNode.set("cmp:diffType", diffType);
      }
      mergeNode.addChild(conflictNode);
      DiffTreeUtil.removeAttributeRecursive(mergeNode, "cmp:target");

      DiffTreeUtil.findFileAncestor(mergeNode, t -> {
      }).set("cmp:icon", "builder_compare_conflict.png");
    }

    // The parent is removed once all its children have been moved away.
    if (localOutgoingParent.getNoOfChildren() == 0)
      localOutgoingParent.getParent().removeChild(localOutgoingParent);
  }

  /**
   * Merges two list order rows of type children by walking both item lists in parallel into one
   * merged list; rows of other types are left unchanged.
   */
  private static void mergeListOrder(Map<TreeNode, TreeNode> trackingMap, DiffData[] entries)
  {
    if (DiffData.DiffType.children.type.equals(entries[0].typeName)) {
      List localItems = (List)Arrays.stream(entries[0].node.getChildrenOfType("cmp:Item")).map(t -> new ComparedNode(t))
        .collect(Collectors.toList());

      List remoteItems = (List)Arrays.stream(entries[1].node.getChildrenOfType("cmp:Item")).map(t -> new ComparedNode(t))
        .collect(Collectors.toList());

      TreeNode localNode = entries[0].node;
      // Both nodes are emptied and later refilled from the merged list.
      localNode.getChildList().clear();
      TreeNode remoteNode = entries[1].node;
      remoteNode.getChildList().clear();

      HashMap nameMap = new HashMap();
      // The counts record items attributed to each side; they decide below whether the merged list
      // goes back to one side or becomes a conflict.
      int localItemCount = 0;
      int remoteItemCount = 0;

      List<ComparedNode> mergedList = new ArrayList<>();
      int localIter = 0;
      int remoteIter = 0;
      while ((localIter < localItems.size()) || (remoteIter < remoteItems.size())) {
        ComparedNode localItem = localIter == localItems.size() ? null : (ComparedNode)localItems.get(localIter);

        ComparedNode remoteItem = remoteIter == remoteItems.size() ? null : (ComparedNode)remoteItems.get(remoteIter);

        // When one side is exhausted the rest of the other is copied in and counted for that side.
        if (remoteItem == null) {
          ComparedNode remoteMergedItem = localItem.copyValues(remoteItem);

          if (remoteMergedItem.registerInMap(nameMap, false, localItem.rightName)) {
            localItemCount++;
          }
          mergedList.add(remoteMergedItem);

          localIter++; continue;
        }if (localItem == null) {
          ComparedNode localMergedItem = remoteItem.copyValues(localItem);

          if (localMergedItem.registerInMap(nameMap, true, remoteItem.leftName)) {
            remoteItemCount++;
          }
          mergedList.add(localMergedItem);

          remoteIter++; continue;
        }if ((localItem.isLeftMissing()) && (remoteItem.isRightMissing()))
        {
          localIter++; remoteIter++;
        }
        else
        {
          ComparedNode remoteMergedItem;
          if (localItem.isLeftMissing()) {
            remoteMergedItem = remoteItem.copyValues(localItem);

            if (remoteMergedItem.registerInMap(nameMap, true, remoteItem.leftName)) {
              remoteItemCount++;
            }
            mergedList.add(remoteMergedItem);

            localIter++; remoteIter++;
          }
          else {
            if (remoteItem.isRightMissing()) {
              remoteMergedItem = localItem.copyWithLocal(remoteItem);

              if (remoteMergedItem.registerInMap(nameMap, false, localItem.rightName)) {
                localItemCount++;
              }
              mergedList.add(remoteMergedItem);

              localIter++; remoteIter++;
            }
            else
            {
              // The same item on both sides is kept only when its two positions differ, and then
              // counts for both sides.
              if (localItem.leftName.equals(remoteItem.rightName)) {
                remoteMergedItem = localItem.copyWithLocal(remoteItem);

                if (remoteMergedItem.leftPos != remoteMergedItem.rightPos) {
                  localItemCount++;
                  remoteItemCount++;
                  mergedList.add(remoteMergedItem);
                }
                localIter++; remoteIter++;
              }
              else if (localItem.hasSameName()) {
                if (remoteItem.registerInMap(nameMap, true, null)) {
                  remoteItemCount++;
                }
                mergedList.add(remoteItem);

                localIter++; remoteIter++;
              }
              else if (remoteItem.hasSameName()) {
                if (localItem.registerInMap(nameMap, false, null)) {
                  localItemCount++;
                }
                mergedList.add(localItem);

                localIter++; remoteIter++;
              }
              else {
                // Items that differ in name on both sides are kept with the conflict icon and
                // counted for neither side.
                remoteMergedItem = localItem.copyWithLocal(remoteItem);
                localItem.registerInMap(nameMap, false, null);
                remoteItem.registerInMap(nameMap, true, null);

                mergedList.add(remoteMergedItem);

                remoteMergedItem.node.set("cmp:icon", "builder_compare_conflict.png");

                localIter++; remoteIter++;
              }
            }
          }
        }
      }
      TreeNode conflictNode = new CsXMLTreeNode("cmp:Conflict", null);
      conflictNode.set("cmp:description", FlLocale.getString("Conflicting_list_order_differences"));

      conflictNode.set("cmp:diffType", DiffData.DiffType.listOrder.type);
      int listSize = mergedList.size();

      // A list made only of local items returns to the local node, one made only of remote items
      // to the remote node; otherwise a Conflict holds it.
      if (localItemCount == listSize) {
        for (ComparedNode item : mergedList)
          localNode.addChild(item.node);
      }
      else if (remoteItemCount == listSize) {
        for (ComparedNode item : mergedList)
          remoteNode.addChild(item.node);
      }
      else {
        for (ComparedNode item : mergedList) {
          conflictNode.addChild(item.node);
        }
        // The synchronize icon is used when the counts add up to exactly the list size; for
        // example three items, two local and one remote, give 2 + 1 = 3.
        String icon = remoteItemCount + localItemCount == listSize ? "builder_compare_synchronize.png" : "builder_compare_conflict.png";

        conflictNode.set("cmp:icon", icon);
      }

      TreeNode parentNode = localNode.getParent();
      if (localNode.getNoOfChildren() == 0) {
        parentNode.removeChild(localNode);
      }
      if (remoteNode.getNoOfChildren() > 0) {
        parentNode.addChild(remoteNode);
      }
      if (conflictNode.getNoOfChildren() > 0) {
        parentNode.addChild(conflictNode);
        DiffTreeUtil.removeAttributeRecursive(conflictNode, "cmp:target");
      }
    } else {
      DiffData.DiffType.listOrder.type.equals(entries[0].typeName);
    }
  }

  /**
   * Moves the items named by the row key from both sides into a "local" and a "remote" Difference;
   * when their "creationDate" values differ, the two are grouped under a Conflict attached to the
   * file's element node.
   */
  private static void mergeFileConflict(Map<TreeNode, TreeNode> trackingMap, DiffData[] entries, CompareConstants.TermResolver termResolver)
  {
    TreeNode file = DiffTreeUtil.findElementNode(entries[0].node, false);

    Optional<TreeNode>[] lastModifiedNodes = new Optional[entries.length];

    String nodeIdentifier = entries[0].key;
    String firstModified = null;

    boolean bothNewer = true;
    for (int i = 0; i < entries.length; i++)
    {
      // Each side's item is the child of its row node whose "tag" equals the row key.
      lastModifiedNodes[i] = Arrays.stream(entries[i].node.getChildList().toArray(new TreeNode[0])).filter(t -> nodeIdentifier.equals(t.get("tag"))).findFirst();
      // bothNewer stays true when the dates match; as a null date on the first side leaves
      // firstModified unset, such a pair also counts as matching.
      if (firstModified == null) {
        firstModified = (String)lastModifiedNodes[i].map(t -> t.get("creationDate")).orElse(null);
      }
      else
        bothNewer &= firstModified.equals(lastModifiedNodes[i].map(t -> t.get("creationDate")).orElse(null));
    }
    TreeNode localDev;
    TreeNode remoteDev;
    TreeNode mergeNode = (TreeNode)trackingMap.get(entries[0].node);
    // A Conflict already created for this row node is reused only when the dates differ; its
    // children are assumed to exist.
    if ((mergeNode != null) && (!bothNewer)) {
      localDev = (TreeNode)mergeNode.getChildList().stream().filter(DiffTreeUtil.isLocalNodes).findFirst().get();

      remoteDev = (TreeNode)mergeNode.getChildList().stream().filter(DiffTreeUtil.isRemoteNodes).findFirst().get();
    } else {
      localDev = new CsXMLTreeNode("cmp:Difference", null);
      localDev.set("cmp:description", CompareConstants.Terminology.Local_file.resolve(termResolver, true));

      localDev.set("cmp:icon", "builder_compare_conflict.png");

      localDev.set("cmp:pos", "");

      localDev.set("cmp:diffType", DiffData.DiffType.localNodes.type);

      remoteDev = new CsXMLTreeNode("cmp:Difference", null);
      remoteDev.set("cmp:description", CompareConstants.Terminology.Remote_file.resolve(termResolver, true));

      remoteDev.set("cmp:icon", "builder_compare_conflict.png");

      remoteDev.set("cmp:pos", "");

      remoteDev.set("cmp:diffType", DiffData.DiffType.remoteNodes.type);

      // With equal dates the new Differences are not attached anywhere, so moving the items into
      // them takes the items out of the tree.
      if (!bothNewer) {
        mergeNode = new CsXMLTreeNode("cmp:Conflict", null);
        mergeNode.set("cmp:description", CompareConstants.Terminology.Items_that_exist_in_both_files_but_are_not_the_same.resolve(termResolver, true));

        mergeNode.set("cmp:icon", "builder_compare_conflict.png");

        mergeNode.set("cmp:diffType", DiffData.DiffType.conflictNode.type);
        mergeNode.addChild(localDev);
        mergeNode.addChild(remoteDev);
        file.addChild(mergeNode);

        trackingMap.put(entries[0].node, mergeNode);
      }
    }
    Consumer<TreeNode> localMover = node -> DiffTreeUtil.moveNodeWithPos(node, localDev);

    Consumer<TreeNode> remoteMover = node -> DiffTreeUtil.moveNodeWithPos(node, remoteDev);

    lastModifiedNodes[0].ifPresent(localMover);
    lastModifiedNodes[1].ifPresent(remoteMover);

    DiffTreeUtil.removeAttributeRecursive(localDev, "cmp:target");
    DiffTreeUtil.removeAttributeRecursive(remoteDev, "cmp:target");

    // Row nodes left without children are removed from their parents.
    for (int i = 0; i < entries.length; i++)
      if ((entries[i].node.getNoOfChildren() == 0) && (entries[i].node.getParent() != null))
        entries[i].node.getParent().removeChild(entries[i].node);
  }

  /**
   * Copies the chain of ancestors from the nearest file node down to lowerNode's parent under
   * root, reusing copies recorded in nodeMap so that repeated calls share prefixes; returns the
   * copy of lowerNode's parent and throws when there is no file ancestor.
   */
  public static TreeNode copyPathToNode(CsXMLTreeNode root, TreeNode lowerNode, Map<TreeNode, TreeNode> nodeMap)
  {
    Stack nodes = new Stack();

    TreeNode n = lowerNode.getParent();

    while ((n != null) && (!DiffTreeUtil.isFileTag.test(n.getType()))) {
      nodes.push(n);
      n = n.getParent();
    }
    if (n == null) {
      throw new IllegalStateException("No root node found");
    }
    nodes.push(n);
    TreeNode current = root;
    while (!nodes.isEmpty()) {
      TreeNode source = (TreeNode)nodes.pop();
      TreeNode copy = (TreeNode)nodeMap.get(source);

      if (copy == null) {
        copy = source.copy(false);
        nodeMap.put(source, copy);
        current.addChild(copy);
      }
      current = copy;
    }
    return current;
  }

  /**
   * Parses the comparison XML; an "xml_compare" root has compare info applied, its attributes
   * copied to resultTree, placeholders resolved, and its children moved to resultTree; any other
   * single top node is added as is, and several top nodes are ignored.
   */
  public static void loadComparison(CsXMLTreeNode resultTree, String mergeCode, CompareInfo compareInfo)
  {
    try
    {
      StringReader reader = new StringReader(mergeCode);

      CsXMLTreeNode tempTree = new CsXMLTreeNode("root", null);
      CsXMLReader.read(reader, tempTree);
      TreeNode[] topNodes = tempTree.getAllChildren();
      if ((topNodes.length != 1) || (!"xml_compare".equals(topNodes[0].getType()))) {
        if (topNodes.length == 1) {
          resultTree.addChild(topNodes[0]);
        }
        return;
      }

      DiffTreeUtil.applyComparisonInfo(topNodes[0], compareInfo);

      for (String param : topNodes[0].getParameters()) {
        resultTree.set(param, topNodes[0].get(param));
      }

      // resultTree is passed as root node, so its type decides the icon and description set used.
      DiffTreeUtil.applyTerminology(topNodes[0], resultTree, compareInfo.terminology);

      topNodes = topNodes[0].getAllChildren();

      Stream.of(topNodes).forEach(t -> resultTree.addChild(t));
    } catch (Throwable _e) {
      // In develop mode the failing input is written to a file in the output directory before the
      // error is rethrown.
      if (SystemUtil.isDevelop()) {
        File file = new File(SystemUtil.getOutputRootDir("api"), "comapre.xml");
        try {
          FileWriter out = new FileWriter(file);
          out.append(mergeCode);
          out.flush();
          out.close();
        } catch (IOException error) {
          error.printStackTrace();
        }
      }
      throw _e;
    }
  }

  /**
   * Stamps the file's URIs, paths, display string and index on every file node found, without
   * descending into file nodes or CopiedObjects.
   */
  public static void applyComparisonInfo(TreeNode compareNode, CompareInfo compareInfo)
  {
    if (DiffTreeUtil.isFileTag.test(compareNode.getType()))
    {
      compareNode.set("cmp:displayString", compareInfo.displayString);
      compareNode.set("cmp:localURI", compareInfo.localUri);
      compareNode.set("cmp:localPath", compareInfo.localPath);
      compareNode.set("cmp:remoteURI", compareInfo.remoteUri);
      compareNode.set("cmp:remotePath", compareInfo.remotePath);
      compareNode.set("cmp:fileIndex", String.valueOf(compareInfo.fileIndex));
    } else {
      if ("cmp:CopiedObjects".equals(compareNode.getType())) {
        return;
      }
      for (TreeNode child : compareNode.getChildList())
        DiffTreeUtil.applyComparisonInfo(child, compareInfo);
    }
  }

  /**
   * Reads the merge information: an explicit "cmp:mergeType" gives (type, -1); a serialization
   * "tag|123" gives ("tag", 123) and a plain "123" gives ("", 123); null when neither attribute
   * exists.
   */
  public static ValuePair<String, Integer> parseSerialization(TreeNode node) {
    String mergeType = node.get("cmp:mergeType");
    if (mergeType != null) {
      return new ValuePair(mergeType, Integer.valueOf(-1));
    }
    String mergePayload = node.get("cmp:xmlSerialization");
    if (mergePayload == null) {
      return null;
    }
    int lengthBeginIdx = mergePayload.indexOf('|');
    if (lengthBeginIdx > 0) {
      return new ValuePair(mergePayload.subSequence(0, lengthBeginIdx), Integer.valueOf(Integer.parseInt(mergePayload.substring(lengthBeginIdx + 1))));
    }
    return new ValuePair("", Integer.valueOf(Integer.parseInt(mergePayload)));
  }

  public static CsXMLTreeNode createCompareRoot()
  {
    CsXMLTreeNode rootNode = new CsXMLTreeNode("xml_compare", null);
    rootNode.set("xmlns:cmp", "https://www.w3schools.com/xml/xml_namespaces.asp");
    // Version 4 is the format that loadComparisonFile migrates saved files to.
    rootNode.set("cmp:version", String.valueOf(4));
    return rootNode;
  }

  /**
   * Builds the placeholder table for the root's role: outgoing and incoming trees get fixed icon
   * and description sets and a merge tag, and any other root gets the multi-file set with no merge
   * tag.
   */
  public static void applyTerminology(TreeNode compareNode, TreeNode rootNode, CompareConstants.TermResolver terminology)
  {
    Map IconMap = new HashMap();
    IconMap.put("$icon_equal$", "builder_compare_equal.png");
    String termTag;
    if ("cmp:Outgoing".equals(rootNode.getType())) {
      IconMap.put("$icon_differ$", "builder_compare_outgoing.png");
      IconMap.put("$icon_outgoing$", "builder_compare_outgoing.png");
      IconMap.put("$icon_incoming$", "builder_compare_delete_remote.png");
      IconMap.put("$icon_conflict$", "builder_compare_conflict.png");

      IconMap.put("$descr_only_in_local$", CompareConstants.Terminology.Items_to_be_added_to_remote_file.resolve(terminology, true));

      IconMap.put("$descr_only_in_remote$", CompareConstants.Terminology.Items_to_be_deleted_from_remote_file.resolve(terminology, true));

      IconMap.put("$descr_exist_in_both$", CompareConstants.Terminology.Items_that_exist_in_both_files_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_local$", CompareConstants.Terminology.Models_to_be_added_to_remote.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_remote$", CompareConstants.Terminology.Models_to_be_deleted_from_remote.resolve(terminology, true));

      IconMap.put("$descr_model_exist_in_both$", CompareConstants.Terminology.Models_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_local$", CompareConstants.Terminology.Physics_to_be_added_to_remote.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_remote$", CompareConstants.Terminology.Physics_to_be_deleted_from_remote.resolve(terminology, true));

      IconMap.put("$descr_physics_exist_in_both$", CompareConstants.Terminology.Physics_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$target_undefined$", ComparisonResult.MergeTarget.toRemote.name());

      termTag = "cmp:Outgoing";
      DiffTreeUtil.applyIconsRecursive(compareNode, IconMap, false, termTag);
    } else if ("cmp:Incoming".equals(rootNode.getType())) {
      IconMap.put("$icon_differ$", "builder_compare_incoming.png");
      IconMap.put("$icon_outgoing$", "builder_compare_delete_local.png");
      IconMap.put("$icon_incoming$", "builder_compare_incoming.png");
      IconMap.put("$icon_conflict$", "builder_compare_conflict.png");

      IconMap.put("$descr_only_in_local$", CompareConstants.Terminology.Items_to_be_deleted_from_local_file.resolve(terminology, true));

      IconMap.put("$descr_only_in_remote$", CompareConstants.Terminology.Items_to_be_added_to_local_file.resolve(terminology, true));

      IconMap.put("$descr_exist_in_both$", CompareConstants.Terminology.Items_that_exist_in_both_files_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_local$", CompareConstants.Terminology.Models_to_be_deleted_from_local.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_remote$", CompareConstants.Terminology.Models_to_be_added_to_local.resolve(terminology, true));

      IconMap.put("$descr_model_exist_in_both$", CompareConstants.Terminology.Models_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_local$", CompareConstants.Terminology.Physics_to_be_deleted_from_local.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_remote$", CompareConstants.Terminology.Physics_to_be_added_to_local.resolve(terminology, true));

      IconMap.put("$descr_physics_exist_in_both$", CompareConstants.Terminology.Physics_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$target_undefined$", ComparisonResult.MergeTarget.toLocal.name());

      termTag = "cmp:Incoming";
      DiffTreeUtil.applyIconsRecursive(compareNode, IconMap, false, termTag);
    } else {
      IconMap.put("$icon_differ$", "builder_compare_conflict.png");
      IconMap.put("$icon_conflict$", "builder_compare_conflict.png");
      IconMap.put("$icon_outgoing$", "builder_compare_outgoing.png");
      IconMap.put("$icon_incoming$", "builder_compare_incoming.png");

      IconMap.put("$descr_only_in_local$", CompareConstants.Terminology.Items_that_only_exist_in_local_file.resolve(terminology, true));

      IconMap.put("$descr_only_in_remote$", CompareConstants.Terminology.Items_that_only_exist_in_remote_file.resolve(terminology, true));

      IconMap.put("$descr_exist_in_both$", CompareConstants.Terminology.Items_that_exist_in_both_files_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_local$", CompareConstants.Terminology.Models_that_only_exist_in_local.resolve(terminology, true));

      IconMap.put("$descr_model_only_in_remote$", CompareConstants.Terminology.Models_that_only_exist_in_remote.resolve(terminology, true));

      IconMap.put("$descr_model_exist_in_both$", CompareConstants.Terminology.Models_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_local$", CompareConstants.Terminology.Physics_that_only_exist_in_local.resolve(terminology, true));

      IconMap.put("$descr_physics_only_in_remote$", CompareConstants.Terminology.Physics_that_only_exist_in_remote.resolve(terminology, true));

      IconMap.put("$descr_physics_exist_in_both$", CompareConstants.Terminology.Physics_that_exist_in_both_but_are_not_the_same.resolve(terminology, true));

      IconMap.put("$target_undefined$", ComparisonResult.MergeTarget.toLocal.name());

      termTag = "";
      DiffTreeUtil.applyIconsRecursive(compareNode, IconMap, true, termTag);
    }
  }

  /**
   * Replaces icon and description placeholders throughout the subtree and assigns merge tags and
   * default targets, changing replaceMap only for the duration of a subtree.
   */
  private static void applyIconsRecursive(TreeNode n, Map<String, String> replaceMap, boolean multiFile, String defaultMergeTag)
  {
    String nodeType = n.getType();
    // Entries replaced for this subtree only; restored when leaving it
    Map<String, String> keyToRestore = null;
    String newMergeTag = defaultMergeTag;

    if ((!DiffTreeUtil.isListTag.test(nodeType)) && (!DiffTreeUtil.isElementTag.test(nodeType)) && (!DiffTreeUtil.isFileTag.test(nodeType)))
    {
      // CopiedObjects nodes get the merge tag and are not descended into.
      if ("cmp:CopiedObjects".equals(n.getType())) {
        if (!newMergeTag.isEmpty()) {
          n.set("cmp:mergeType", newMergeTag);
        }
        return;
      }
      if (("cmp:Selection".equals(n.getType())) && (!newMergeTag.isEmpty())) {
        n.set("cmp:mergeType", newMergeTag);
      }
    }
    else
    {
      if (multiFile) {
        // In multi-file mode a node's own timestamp is compared with its single RemoteAttributes
        // timestamp to choose the differ icon for its subtree; a missing remote timestamp reads as
        // Long.MIN_VALUE, so the local side wins.
        long outgoingTs = Optional.ofNullable(n.get("cmp:timeStamp")).map(t -> Long.parseLong(t)).orElse(Long.valueOf(Long.MIN_VALUE)).longValue();

        TreeNode[] remoteAttribs = n.getChildrenOfType("cmp:RemoteAttributes");
        if ((outgoingTs > 0L) && (remoteAttribs.length == 1)) {
          String localIcon = outgoingTs > Optional.ofNullable(remoteAttribs[0].get("cmp:timeStamp")).map(t -> Long.parseLong(t)).orElse(Long.valueOf(Long.MIN_VALUE))
            .longValue() ? "builder_compare_outgoing.png" : "builder_compare_incoming.png";

          // The previous value is kept so the finally block restores it for siblings.
          keyToRestore = Collections.singletonMap("$icon_differ$", replaceMap.put("$icon_differ$", localIcon));
        }
      }
      if (!newMergeTag.isEmpty()) {
        String payload = n.get("cmp:xmlSerialization");
        // The merge tag is prefixed once, as "tag|payload", and cleared for descendants so nested
        // nodes do not repeat it; a payload already containing '|' is left alone.
        if ((payload != null) && (payload.indexOf('|') < 0)) {
          n.set("cmp:xmlSerialization", newMergeTag.concat(String.valueOf('|')).concat(payload));
          newMergeTag = "";
        }
      }
    }

    try
    {
      // The first Difference on a path without its own target takes the default target; removing
      // it from the map stops nested Differences from receiving it too, and the finally block puts
      // it back.
      if ((DiffTreeUtil.isDifference.test(n)) && (n.get("cmp:target") == null)) {
        String target = (String)replaceMap.remove("$target_undefined$");

        if (target != null) {
          n.set("cmp:target", target);
          keyToRestore = Collections.singletonMap("$target_undefined$", target);
        }
      }
      // Only values equal to a placeholder key are replaced; other icons and descriptions stay.
      for (String attribName : new String[] { "cmp:icon", "cmp:description" })
      {
        Optional.ofNullable(n.get(attribName))
          .map(t -> (String)replaceMap.get(t))
          .ifPresent(t -> n.set(attribName, (String)t));
      }
      for (TreeNode r : n.getChildList())
        DiffTreeUtil.applyIconsRecursive(r, replaceMap, multiFile, newMergeTag);
      return;
    }
    finally
    {
      if (keyToRestore != null)
        keyToRestore.forEach((k, v) -> replaceMap.put((String)k, (String)v));
    }
  }

  /**
   * New entries are placed before an existing encoded value, and since extractEncodedValue takes
   * the first match, they take priority for duplicate keys.
   */
  public static void appendNameToDescription(AttributesImpl attribs, Map<String, String> valueMap)
  {
    String nameToDescription = "cmp:nameToDescription";

    int idx = attribs.getIndex(nameToDescription);
    if (idx < 0) {
      attribs.addAttribute("", "", nameToDescription, "CDATA", DiffTreeUtil.encodeDescriptionMap(valueMap));
    }
    else
      attribs.setValue(idx, DiffTreeUtil.encodeDescriptionMap(valueMap).concat(attribs.getValue(idx)));
  }

  public static String encodeDescriptionMap(Map<String, String> valueMap)
  {
    StringBuilder builder = new StringBuilder();
    // Each entry is written as "|key,length|value"; for key "width" and value "Width" this gives
    // "|width,5|Width".
    valueMap.forEach((k, v) -> builder.append('|').append(k).append(',').append(v.length()).append('|').append((String)v));
    return builder.toString();
  }

  /**
   * Finds the next or previous difference item in display order, starting at the first selected
   * item when going back and at the last one when going forward.
   */
  public static TreeItem<?> findSibling(boolean prev, TreeItem<?>... DiffNode)
  {
    if (DiffNode.length == 0) {
      return null;
    }

    TreeItem current = prev ? DiffNode[0] : DiffNode[(DiffNode.length - 1)];
    TreeItem parent = current.getParentItem();

    TreeItem<?> foundNode;
    // Moving forward from a non-difference item, or from a top item, searches its own descendants
    // first.
    if (((!prev) && (!DiffTreeUtil.isDiffNode.test(current))) || (parent == null)) {
      foundNode = DiffTreeUtil.findSiblingIn(prev, -1, current);
      if (foundNode != null) {
        return foundNode;
      }
    }
    // Then climbs the tree, searching the siblings after or before the current item, with their
    // descendants, at each level.
    while (parent != null)
    {
      TreeItem[] siblings = parent.getChildItems();
      int idx = MatrixUtil.indexOf(siblings, current) + (prev ? -1 : 1);

      if ((idx >= 0) && (idx < siblings.length)) {
        foundNode = DiffTreeUtil.findSiblingIn(prev, idx, parent);

        if (foundNode != null) {
          return foundNode;
        }
      }
      current = parent;
      parent = current.getParentItem();
    }

    return null;
  }

  /**
   * Depth-first search of the children from index, or from the end or start when index is -1; a
   * difference item is returned without descending into it.
   */
  private static TreeItem<?> findSiblingIn(boolean prev, int index, TreeItem<?> node)
  {
    TreeItem[] children = node.getChildItems();
    if (children.length == 0)
    {
      return null;
    }

    Iterator iter = new DirectionalIterator(prev, index, children);
    do
    {
      if (!iter.hasNext())
        break;
      TreeItem child = (TreeItem)iter.next();

      if (DiffTreeUtil.isDiffNode.test(child)) {
        return child;
      }
      TreeItem<?> foundChild = DiffTreeUtil.findSiblingIn(prev, -1, child);

      if (foundChild != null) {
        return foundChild;
      }
    }
    while (iter.hasNext());
    return null;
  }
  /**
   * Loads a saved comparison, returns null for a null uri, and requires exactly one root node;
   * older or newer versions are migrated one step at a time to version 4 before placeholders are
   * resolved.
   */
  public static CsXMLTreeNode loadComparisonFile(String uri) {
    if (uri == null) {
      return null;
    }
    File file = FileManagerUtil.getFile(uri, FileAccessMode.DEFAULT, false);
    try
    {
      CsXMLTreeNode virtualRoot = new CsXMLTreeNode("root", null);
      CsXMLReader.read(FlFileUtil.openReader(file), virtualRoot);
      TreeNode[] savedNodes = virtualRoot.getAllChildren();
      if ((savedNodes.length != 1) || (!(savedNodes[0] instanceof CsXMLTreeNode))) {
        throw new FlException("Invalid_comparison_file");
      }
      int version;
      try {
        version = (Integer)Optional.ofNullable(savedNodes[0].get("cmp:version")).map(t -> Integer.parseInt(t)
          ).orElse(Integer.valueOf(-1)).intValue();
      } catch (NumberFormatException exception) {
        version = -1;
      }

      // Without a usable version the format is guessed from the children: a namespace attribute
      // means 3, a "cmp:localPath" attribute means 2, anything else 1.
      if (version < 0) {
        if (Arrays.stream(savedNodes[0].getChildList().toArray(new TreeNode[0])).anyMatch(node -> node.get("xmlns:cmp") != null))
        {
          version = 3;
        }
        else
        {
          if (Arrays.stream(savedNodes[0].getChildList().toArray(new TreeNode[0])).anyMatch(node -> node.get("cmp:localPath") != null))
          {
            version = 2;
          }
          else
          {
            version = 1;
          }

        }

      }

      if (version < 4) {
        TreeNode toMigrate = savedNodes[0];
        while (version < 4) {
          // The rule for the current version is applied before incrementing, so a version 2 file
          // applies rules 2 and 3.
          TreeMigration migrationRule = CompareConstants.getRule(version++);

          toMigrate = TreeMigration.migrateTree(toMigrate, migrationRule);
        }

        DiffTreeUtil.applyTerminology(toMigrate, toMigrate, CompareConstants.DEFAULT_TERM_RESOLVER);

        return (CsXMLTreeNode)toMigrate;
      }
      if (version > 4) {
        TreeNode toMigrate = savedNodes[0];

        // Newer files are migrated down with inverted rules; a missing rule makes the file
        // invalid.
        while (version > 4) {
          version--;
          TreeMigration migrationRule = CompareConstants.getRule(version);
          if (migrationRule == null) {
            throw new FlException("Invalid_comparison_file");
          }
          toMigrate = TreeMigration.migrateTree(toMigrate, migrationRule.invert());
        }

        DiffTreeUtil.applyTerminology(toMigrate, toMigrate, CompareConstants.DEFAULT_TERM_RESOLVER);

        return (CsXMLTreeNode)toMigrate;
      }

      // The root is its own root node here, so its own type decides the placeholder set.
      DiffTreeUtil.applyTerminology(savedNodes[0], savedNodes[0], CompareConstants.DEFAULT_TERM_RESOLVER);

      return (CsXMLTreeNode)savedNodes[0];
    }
    catch (IOException exception)
    {
      throw new FlException("Failed_to_load_file", exception);
    }
  }

  /**
   * Writes the tree as XML to the file for uri; a null uri writes nothing, and an IOException
   * while writing is rethrown as FlException.
   */
  public static void saveComparisonFile(String uri, CsXMLTreeNode compareRoot)
  {
    if (uri == null) {
      return;
    }
    File file = FileManagerUtil.getFileForWriting(uri, FileAccessMode.DEFAULT);
    BufferedWriter fileOut = null;
    boolean written = false;
    try
    {
      fileOut = FlFileUtil.openWriter(file);
      CsXMLWriter writer = new CsXMLWriter(fileOut);

      writer.startDocument();
      CsXMLReader.write(writer, compareRoot, true);

      writer.endDocument();
      written = true;
    }
    catch (IOException e) {
      throw new FlException(e);
    } finally {
      if (fileOut != null)
        try {
          fileOut.close();

          // The file is committed only after the writer is closed, so buffered output is flushed
          // first, and only when the whole document was written. A failure in either step is
          // logged, not thrown.
          if (written)
            FileManagerUtil.commitFile(file, uri, FileAccessMode.DEFAULT);
        } catch (IOException e2) {
          FlLogger.logError(e2);
        }
    }
  }

  /**
   * Collects URI entries: the root concatenates the entries of its file and diff children, a file
   * node gives its URI triple with base in front when any part is non-empty, and a diff merges its
   * file children's entries into one.
   */
  public static List<String[]> collectFileEntries(TreeNode difference)
  {
    if ("xml_compare".equals(difference.getType())) {
      return (List)difference.getChildList().stream().filter(t -> DiffTreeUtil.isFileNode.or(DiffTreeUtil.isDifferenceOrConflict).test(t))
        .map(t -> collectFileEntries(t))
        .reduce(new ArrayList(), (l1, l2) -> {
          l1.addAll(l2);
          return l1;
        });
    }
    if (DiffTreeUtil.isFileNode.test(difference)) {
      return (List)Optional.ofNullable(DiffTreeUtil.getUriTriple(difference, true))
        .filter(t -> Arrays.stream(t).anyMatch(v -> !v.isEmpty())).map(Collections::singletonList).orElse(Collections.emptyList());
    }
    if (DiffTreeUtil.isDifferenceOrConflict.test(difference))
    {
      return (List)difference.getChildList().stream().filter(DiffTreeUtil.isFileNode).map(t -> collectFileEntries(t))
        .reduce(Collections.emptyList(), (l1, l2) -> {
          // Null slots of the first entry are filled from later ones in place, so the first array
          // is changed.
          if (l1.isEmpty()) {
            return l2;
          }
          if (!l2.isEmpty()) {
            String[] e1 = (String[])l1.get(0);
            String[] e2 = (String[])l2.get(0);
            for (int i = 0; i < e1.length; i++) {
              if (e1[i] == null) {
                e1[i] = e2[i];
              }
            }
            return l1;
          }
          return l1;
        });
    }
    return Collections.emptyList();
  }

  /**
   * With no indexes the whole path triple is returned; otherwise only the selected entries, so
   * index 1 gives just the remote path.
   */
  public static String[] getPaths(TreeItem<?> treeItem, int... triplePaths)
  {
    TreeNode node = (TreeNode)treeItem.getUserObject();
    String[] paths = DiffTreeUtil.getPathTriple(node);
    return (String[])(triplePaths.length == 0 ? paths : MatrixUtil.select(paths, triplePaths));
  }

  /**
   * Path attribute of the nearest file ancestor for the merge target's side; empty when there is
   * no file ancestor or no attribute.
   */
  public static String getPathForTarget(TreeNode node, ComparisonResult.MergeTarget mergeTarget)
  {
    String pathAttrib = mergeTarget == ComparisonResult.MergeTarget.toLocal ? "cmp:localPath" : "cmp:remotePath";

    String result = (String)Optional.ofNullable(DiffTreeUtil.findFileAncestor(node, t -> {
    })).map(t -> t.get(pathAttrib)).orElse("");
    return result;
  }

  public static String getUriForTarget(TreeNode node, ComparisonResult.MergeTarget mergeTarget)
  {
    String uriAttrib = mergeTarget == ComparisonResult.MergeTarget.toLocal ? "cmp:localURI" : "cmp:remoteURI";

    String result = (String)Optional.ofNullable(DiffTreeUtil.findFileAncestor(node, t -> {
    })).map(t -> t.get(uriAttrib)).orElse("");
    return result;
  }

  /**
   * Returns [localPath, remotePath, "!=" or "=="] from the nearest file ancestor, or three empty
   * strings when it or either path is missing.
   */
  public static String[] getPathTriple(TreeNode difference)
  {
    TreeNode fileNode = DiffTreeUtil.findFileAncestor(difference, t -> {
    });
    if (fileNode != null) {
      String localPath = fileNode.get("cmp:localPath");
      String remotePath = fileNode.get("cmp:remotePath");
      if ((localPath != null) && (remotePath != null)) {
        return new String[] { localPath, remotePath, DiffTreeUtil.isDiffering.test(fileNode) ? "!=" : "==" };
      }
    }
    return new String[] { "", "", "" };
  }

  @Deprecated
  public static Map<String, List<TreeNode>> groupByPath(List<TreeNode> differences, ComparisonResult.MergeTarget mergeTarget)
  {
    // Groups nodes by the target-side path, in the order paths are first seen; nodes outside any
    // file share the "" group.
    Map result = new LinkedHashMap();
    for (TreeNode difference : differences) {
      String path = DiffTreeUtil.getPathForTarget(difference, mergeTarget);
      List targets = (List)result.get(path);
      if (targets == null) {
        result.put(path, targets = new ArrayList());
      }
      targets.add(difference);
    }
    return result;
  }

  public static Map<String, List<TreeNode>> groupByUri(List<TreeNode> differences, ComparisonResult.MergeTarget mergeTarget)
  {
    // Same grouping by target-side URI.
    Map result = new LinkedHashMap();
    for (TreeNode difference : differences) {
      String uri = DiffTreeUtil.getUriForTarget(difference, mergeTarget);
      List targets = (List)result.get(uri);
      if (targets == null) {
        result.put(uri, targets = new ArrayList());
      }
      targets.add(difference);
    }
    return result;
  }

  /**
   * Gives [local, base, remote] only when requested and a base URI is present, otherwise [local,
   * remote]; without a file ancestor or either URI, three empty strings.
   */
  public static String[] getUriTriple(TreeNode difference, boolean baseInFront)
  {
    TreeNode fileNode = DiffTreeUtil.findFileAncestor(difference, t -> {
    });
    if (fileNode != null) {
      String localUri = fileNode.get("cmp:localURI");
      String remoteUri = fileNode.get("cmp:remoteURI");
      if ((localUri != null) && (remoteUri != null)) {
        String baseUri = fileNode.get("cmp:baseURI");
        return (baseInFront) && (baseUri != null) ? new String[] { localUri, baseUri, remoteUri } : new String[] { localUri, remoteUri };
      }

    }

    return new String[] { "", "", "" };
  }

  /**
   * Uses the nearest item holding a TreeNode; with none, the path is "/" and the side is unset.
   */
  public static ValuePair<String, Boolean> getNodeSide(TreeItem<?> adjTreeNode)
  {
    TreeItem pathNode = adjTreeNode;
    while (pathNode != null)
    {
      if ((pathNode.getUserObject() instanceof TreeNode)) {
        ValuePair pathInfo = DiffTreeUtil.getPathInfo((TreeNode)pathNode.getUserObject(), false);
        return pathInfo;
      }
      pathNode = pathNode.getParentItem();
    }
    ValuePair def = new ValuePair();
    def.setFirst("/");

    return def;
  }

  /**
   * With includesParent the result is the node whose parent is an element node, one level below
   * the element; without it, the element itself, such as the Difference under Motor versus Motor.
   */
  public static TreeNode findElementNode(TreeNode node, boolean includesParent) {
    if (includesParent) {
      return DiffTreeUtil.findAncestor(node, t -> {
        return DiffTreeUtil.isElementNode.test(t.getParent()); });
    }
    return DiffTreeUtil.findAncestor(node, DiffTreeUtil.isElementNode);
  }

  /**
   * Inclusive of the start node; returns null when nothing up to the top matches or the start is
   * null.
   */
  private static TreeNode findAncestor(TreeNode node, Predicate<TreeNode> condition)
  {
    while ((node != null) && (!condition.test(node))) {
      node = node.getParent();
    }

    return node;
  }

  private static void removeAttributeRecursive(TreeNode node, String attribute)
  {
    node.remove(attribute);
    node.getChildList().forEach(t -> DiffTreeUtil.removeAttributeRecursive(t, attribute));
  }

  // Moves the node and carries its entry of the parent's "cmp:pos" list along
  private static TreeNode moveNodeWithPos(TreeNode node, TreeNode targetSubNode)
  {
    // The position list is split before the move because the node's index in its old parent is
    // needed; for "3,5,7" and index 1 the target gains "5" and the old parent keeps "3,7".
    TreeNode localParent = node.getParent();
    if (DiffTreeUtil.isDifferenceOrConflict.test(localParent)) {
      String[] siblingPos = (String[])Optional.ofNullable(localParent.get("cmp:pos")).map(t -> t.split(",")).orElse(new String[0]);

      int i = localParent.getChildList().indexOf(node);

      if ((i >= 0) && (i < siblingPos.length)) {
        targetSubNode.set("cmp:pos", (String)Optional.ofNullable(targetSubNode.get("cmp:pos")).filter(t -> !t.isEmpty()).map(t -> t.concat(",").concat(siblingPos[i])).orElse(siblingPos[i]));

        localParent.set("cmp:pos", String.join(",", (CharSequence[])MatrixUtil.removeAt(siblingPos, i)));
      }
    }

    return moveNode(node, targetSubNode);
  }

  /**
   * Returns the former parent, or null when the node had none.
   */
  private static TreeNode moveNode(TreeNode node, TreeNode targetSubNode)
  {
    TreeNode localParent = node.getParent();
    Optional.ofNullable(localParent).ifPresent(t -> t.removeChild(node));
    targetSubNode.addChild(node);
    return localParent;
  }

  /**
   * The handler is called on every non-file node from n upwards, n included; returns null when
   * there is no file ancestor.
   */
  public static TreeNode findFileAncestor(TreeNode n, Consumer<TreeNode> nonFileNodeHandler)
  {
    TreeNode c = n;
    while ((c != null) && (!isFileNode.test(c))) {
      nonFileNodeHandler.accept(c);
      c = c.getParent();
    }
    return c;
  }

  /**
   * Builds the slash path from element and list tags, "2/Motor/Gear" with file index 2, or
   * "/Motor/Gear" without it, and "2/" or "/" when there are no elements; the second value is true
   * inside localNodes, false inside remoteNodes, null otherwise.
   */
  public static ValuePair<String, Boolean> getPathInfo(TreeNode n, boolean getFileIndex)
  {
    String tag = null;
    Stack path = new Stack();
    Optional fileIndex = Optional.empty();
    Optional isLocal = Optional.empty();
    ValuePair pathInfo = new ValuePair();
    while (n != null) {
      tag = n.getType();
      if (DiffTreeUtil.isFileTag.test(tag)) {
        if (getFileIndex) {
          fileIndex = Optional.ofNullable(n.get("cmp:fileIndex"));
        }
      } else if ((DiffTreeUtil.isElementTag.test(tag)) || (DiffTreeUtil.isListTag.test(tag))) {
        tag = n.get("tag");

        path.push(tag);
      } else if (pathInfo.getSecond() == null) {
        isLocal = DiffTreeUtil.findDiffType(n);
        isLocal.ifPresent(itemType -> pathInfo.setSecond(Boolean.valueOf(itemType == DiffData.DiffType.localNodes)));
      }

      n = n.getParent();
    }
    if (!path.isEmpty()) {
      StringBuilder pathBuilder = new StringBuilder();
      fileIndex.ifPresent(idx -> pathBuilder.append((String)idx));

      while (!path.isEmpty()) {
        pathBuilder.append('/').append((String)path.pop());
      }
      pathInfo.setFirst(pathBuilder.toString());

      return pathInfo;
    }

    if (fileIndex.isPresent()) {
      pathInfo.setFirst(((String)fileIndex.get()).concat("/"));
    } else
      pathInfo.setFirst("/");
    return pathInfo;
  }

  public static TreeNode findNodeByPath(TreeNode node, String treePath, int beginIndex) {
    // Splits at '/'; file nodes match the segment against their file index or label, an empty
    // segment matching any file, and elements match their "tag".
    int separatorIndex = treePath.indexOf(47, beginIndex);
    boolean lastElement = separatorIndex < 0;
    if (lastElement) {
      separatorIndex = treePath.length();
    }
    String tag = treePath.substring(beginIndex, separatorIndex);

    for (TreeNode child : node.getChildList()) {
      if (DiffTreeUtil.isFileTag.test(child.getType())) {
        if (beginIndex > 0) {
          throw new IllegalStateException("A root node can't be under a normal node");
        }
        if ((tag.isEmpty()) || (tag.equals(Optional.ofNullable(child.get("cmp:fileIndex")).orElse(child.get("label")))))
        {
          if (lastElement) {
            return child;
          }
          TreeNode foundChild = findNodeByPath(child, treePath, separatorIndex + 1);

          if (foundChild != null) {
            return foundChild;
          }
        }
      }
      else if ((DiffTreeUtil.isElementTag.test(child.getType())) || (DiffTreeUtil.isListTag.test(child.getType())))
      {
        if (tag.equals(child.get("tag"))) {
          if (lastElement) return child;
          TreeNode foundChild = findNodeByPath(child, treePath, separatorIndex + 1);

          if (foundChild != null) return foundChild;
        }
      }
      else {
        // Other nodes such as diffs are transparent: their children are searched with the same
        // segment.
        TreeNode foundChild = findNodeByPath(child, treePath, beginIndex);

        if (foundChild != null) {
          return foundChild;
        }
      }
    }
    return null;
  }

  /**
   * Starts a Selection section and a Difference inside it with a localized description, then calls
   * endSection once; the description is added to the caller's diffAttribs, which is changed.
   */
  public static void writeEmptySelection(CsXMLWriter writer, AttributesImpl attribs, AttributesImpl diffAttribs)
  {
    writer.startSection("cmp:Selection", attribs);

    diffAttribs.addAttribute("", "", "cmp:description", "CDATA", FlLocale.getString("Attributes_differ"));

    writer.startSection("cmp:Difference", diffAttribs, true, false);
    writer.endSection();
  }

  public static void writeSelectionDiff(ComparisonResult result, String oldActive)
  {
    // Nothing is written for blank data; otherwise the raw data goes inside a Difference whose
    // icon placeholder applyTerminology resolves later.
    if (!oldActive.trim().isEmpty()) {
      result.startSection("cmp:Difference", new String[] { "cmp:description", FlLocale.getString("Selections_differ"), "cmp:icon", "$icon_differ$", "cmp:diffType", DiffData.DiffType.selections.type });

      result.writeRawData(oldActive);
      result.endSection();
    }
  }

  /**
   * Array iterator that walks backwards when nextItem is true; index -1 starts at the end going
   * back or at the start going forward.
   */
  private static class DirectionalIterator implements Iterator
  {
    private final boolean nextItem;
    private final TreeItem<?>[] items;
    private int index;

    private DirectionalIterator(boolean reverse, int start, TreeItem<?>[] items)
    {
      this.nextItem = reverse;
      this.items = items;
      if (start < 0)
        this.index = (reverse ? items.length - 1 : 0);
      else
        this.index = start;
    }

    public TreeItem<?> advance()
    {
      // Returns the current item and then moves the index, so callers check hasNext first.
      return this.items[(this.nextItem ? this.index-- : this.index++)];
    }

    @Override
    public boolean hasNext() {
      return this.nextItem ? this.index >= 0 : this.index < this.items.length;
    }

    @Override
    public Object next()
    {
      return advance();
    }
  }

  /**
   * File information stamped on file nodes by applyComparisonInfo; fileIndex -1 is written as
   * "-1".
   */
  public static class CompareInfo
  {
    public String localUri = "";
    public String localPath = "";
    public String displayString = "";
    public String remoteUri = "";
    public String remotePath = "";
    public int fileIndex = -1;
    /**
     * The default terminology returns each term's own description.
     */
    public CompareConstants.TermResolver terminology = term -> {
      return term.getDescription(); } ;
  }
}
