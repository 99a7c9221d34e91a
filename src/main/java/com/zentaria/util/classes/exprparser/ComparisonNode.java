/*
 * Comparison operator node; ExprParser takes its code from the operator's index in its list,
 * matching getOperator's table.
 */
package com.zentaria.util.classes.exprparser;

public class ComparisonNode extends ExprNode {
  private final int operator;

  public ComparisonNode(String text, int position, int operator) {
    super(CheckList.COMPARISON_OP, text, position);
    this.operator = operator;
  }

  /** Operator code: 0 '>', 1 '>=', 2 '<', 3 '<=', 4 '==', 5 '!='. */
  public int getOperator() {
    return operator;
  }
}
