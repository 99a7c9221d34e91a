/*
 * Product operator node of the parse tree: its type is always PRODUCT_OP, and it keeps a numeric
 * operator code beside its text.
 */
package com.zentaria.util.classes.exprparser;

public class ProductOpNode extends ExprNode {
  private final int operator;

  public ProductOpNode(String text, int position, int operator) {
    super(CheckList.PRODUCT_OP, text, position);
    this.operator = operator;
  }

  /** Operator code: 0 '*', 1 '/'. */
  public int getOperator() {
    return operator;
  }
}
