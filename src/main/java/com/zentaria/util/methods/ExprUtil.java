package com.zentaria.util.methods;

import com.zentaria.util.classes.exprparser.ExprNode;
import com.zentaria.util.classes.exprparser.ExprParser;
import com.zentaria.util.classes.symbolic.SymbolicPrinter;
import com.zentaria.util.interfaces.IUnitConverter;

/**
 * Text operations on expressions.
 */
public class ExprUtil {

  /**
   * Replace each quantity x[unit] by an expression without units worth x in base units, such as
   * 2[km] by ((2)/0.001). Text without units is returned unchanged.
   *
   * @param flags options of the program's converter; the conversion is the same for each.
   */
  public static String convertUnits(String expr, IUnitConverter converter, boolean[] flags) {
    if (expr.indexOf('[') < 0) {
      return expr;
    }
    ExprNode root = ExprParser.parse(expr, true);
    return convert(root, converter, expr);
  }

  // The source text of node, with its quantities converted.
  private static String convert(ExprNode node, IUnitConverter converter, String text) {
    int start = node.getPosition() - 1;
    if (node.getType() == 11) {
      String unitText = node.getChild(1).getText();
      String unit = unitText.substring(1, unitText.length() - 1);
      double offset = converter.convertToUnit(0, unit);
      double scale = converter.convertToUnit(1, unit) - offset;
      String value = "(" + convert(node.getChild(0), converter, text) + ")";
      return "(" + (offset == 0 ? value : "(" + value + "-(" + offset + "))") + "/(" + scale + "))";
    }
    StringBuilder sb = new StringBuilder();
    int from = start;
    for (int i = 0; i < node.getChildCount(); ++i) {
      ExprNode child = node.getChild(i);
      if (child.getChildCount() > 0 || child.getType() == 11) {
        int childStart = child.getPosition() - 1;
        sb.append(text, from, childStart).append(convert(child, converter, text));
        from = childStart + child.getText().length();
      }
    }
    return sb.append(text, from, start + node.getText().length()).toString();
  }

  /** The expression written back from its parse tree, without redundant parentheses. */
  public static String normalize(String expr) {
    return SymbolicPrinter.getInstance().print(ExprParser.parse(expr, true), new String[0], new String[0]);
  }

  /** Replace the whole names of variables and functions from[i] by to[i]. */
  public static String replaceNames(String expr, String[] from, String[] to) {
    if (expr == null || expr.isEmpty()) {
      return expr;
    }
    StringBuilder sb = new StringBuilder(expr);
    replace(ExprParser.parse(expr, true), from, to, sb, new int[1]);
    return sb.toString();
  }

  // Names are met in source order; shift holds the change in length so far.
  private static void replace(ExprNode node, String[] from, String[] to, StringBuilder sb, int[] shift) {
    if (node.getType() == 30) {
      int i = java.util.Arrays.asList(from).indexOf(node.getText());
      if (i >= 0) {
        int start = node.getPosition() - 1 + shift[0];
        sb.replace(start, start + node.getText().length(), to[i]);
        shift[0] += to[i].length() - node.getText().length();
      }
    }
    for (int i = 0; i < node.getChildCount(); ++i) {
      replace(node.getChild(i), from, to, sb, shift);
    }
  }
}
