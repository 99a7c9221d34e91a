/*
 * Call node; ExprParser adds the name as child 0, then the arguments.
 */
package com.zentaria.util.classes.exprparser;

public class FunctionNode extends ExprNode {
  public FunctionNode(String text, int position) {
    super(CheckList.FUNCTION, text, position);
  }
}
