/*
 * Leaf node for a variable or function name, typed IDENTIFIER.
 */
package com.zentaria.util.classes.exprparser;

public class IdentifierNode extends ExprNode {
  public IdentifierNode(String text, int position) {
    super(CheckList.IDENTIFIER, text, position);
  }
}
