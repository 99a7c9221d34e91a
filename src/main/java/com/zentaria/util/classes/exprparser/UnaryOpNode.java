/*
 * Prefix operator node; ExprParser sets its code from the text's index in "+-!".
 */
package com.zentaria.util.classes.exprparser;

public class UnaryOpNode extends ExprNode {
  private final int operator;

  public UnaryOpNode(String text, int position, int operator) {
    super(CheckList.UNARY_OP, text, position);
    this.operator = operator;
  }

  /** Operator code: 0 '+', 1 '-', 2 '!'. */
  public int getOperator() {
    return operator;
  }
}
