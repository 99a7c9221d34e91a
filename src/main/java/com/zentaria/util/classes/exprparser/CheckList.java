package com.zentaria.util.classes.exprparser;

/**
 * Node type codes of the expression parse tree, as returned by {@link ExprNode#getType()}.
 */
public interface CheckList {
  int EXPRESSION = 0;
  int COMPARISON = 5;
  int COMPARISON_OP = 6;
  int ADDITIVE = 7;
  int ADDITIVE_OP = 8;
  int PRODUCT = 9;
  int PRODUCT_OP = 10;
  int QUANTITY = 11;
  int UNIT = 12;
  int UNARY = 15;
  int UNARY_OP = 16;
  int POWER = 17;
  int POWER_OP = 18;
  int ARRAY = 25;
  int FUNCTION = 28;
  int NUMBER = 29;
  int IDENTIFIER = 30;
}
