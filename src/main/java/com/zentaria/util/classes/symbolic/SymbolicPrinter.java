/*
 * Rebuilds text from a parse tree by recursing over node types and concatenating leaf texts
 * without whitespace, so "a + b" comes out as "a+b". Call arguments and array elements are joined
 * by commas. Identifiers, function names included, are renamed through the parallel from and to
 * arrays.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.exprparser.ExprNode;

/**
 * Writes an expression parse tree back as text. Parentheses around a single operand are left out.
 */
public class SymbolicPrinter {
  private static final SymbolicPrinter INSTANCE = new SymbolicPrinter();

  public static SymbolicPrinter getInstance() {
    return INSTANCE;
  }

  /**
   * @param from names to rename.
   * @param to new names, parallel to {@code from}.
   */
  public String print(ExprNode node, String[] from, String[] to) {
    StringBuilder sb = new StringBuilder();
    append(sb, node, from, to);
    return sb.toString();
  }

  private void append(StringBuilder sb, ExprNode node, String[] from, String[] to) {
    switch (node.getType()) {
    case 0:
      ExprNode inner = node.getChild(0);
      // Parentheses go only around a body that is not a leaf, call or array and is not
      // parenthesized itself, so ((a+b)) prints as (a+b) and (x) as x.
      boolean parens = node.isParenthesized() && inner.getChildCount() > 0 && !inner.isFunction()
          && inner.getType() != 25 && !inner.isParenthesized();
      sb.append(parens ? "(" : "");
      append(sb, inner, from, to);
      sb.append(parens ? ")" : "");
      break;
    case 25:
    case 28:
      int first = node.isFunction() ? 1 : 0;
      if (node.isFunction()) {
        append(sb, node.getChild(0), from, to);
      }
      sb.append(node.isFunction() ? "(" : "{");
      for (int i = first; i < node.getChildCount(); ++i) {
        sb.append(i > first ? "," : "");
        append(sb, node.getChild(i), from, to);
      }
      sb.append(node.isFunction() ? ")" : "}");
      break;
    case 30:
      String name = node.getText();
      // The first match in from wins; to needs an entry for each index that from has.
      for (int i = 0; i < from.length; ++i) {
        if (from[i].equals(name)) {
          name = to[i];
          break;
        }
      }
      sb.append(name);
      break;
    default:
      if (node.getChildCount() == 0) {
        sb.append(node.getText());
      }
      for (int i = 0; i < node.getChildCount(); ++i) {
        append(sb, node.getChild(i), from, to);
      }
    }
  }
}
