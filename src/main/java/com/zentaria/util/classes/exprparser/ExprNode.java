package com.zentaria.util.classes.exprparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Node of an expression parse tree. The type codes are those of {@link CheckList}. Positions are
 * 1-based indices into the parsed text.
 */
public class ExprNode {
  private final int type;
  private final String text;
  private final int position;
  private final List<ExprNode> children = new ArrayList<>();
  private double number;
  private boolean parenthesized;

  public ExprNode(int type, String text, int position) {
    this.type = type;
    this.text = text;
    this.position = position;
  }

  ExprNode add(ExprNode child) {
    children.add(child);
    return this;
  }

  void setNumber(double number) {
    this.number = number;
  }

  void setParenthesized() {
    this.parenthesized = true;
  }

  public int getType() {
    return type;
  }

  public int getChildCount() {
    return children.size();
  }

  public ExprNode getChild(int i) {
    return children.get(i);
  }

  public ExprNode getLastChild() {
    return children.get(children.size() - 1);
  }

  /** The source text of the node; for an operator node the operator. */
  public String getText() {
    return text;
  }

  public double getNumber() {
    return number;
  }

  public int getPosition() {
    return position;
  }

  public boolean isFunction() {
    return type == CheckList.FUNCTION;
  }

  public boolean isVariable() {
    return type == CheckList.IDENTIFIER;
  }

  public boolean isParenthesized() {
    return parenthesized;
  }

  /**
   * Collect the names of the variables, and of the functions if {@code functions} is not null.
   * Unit brackets are skipped.
   */
  public void collectIdentifiers(Set<String> ids, Set<String> functions) {
    if (isFunction()) {
      if (functions != null) {
        functions.add(getChild(0).getText());
      }
      for (int i = 1; i < children.size(); ++i) {
        children.get(i).collectIdentifiers(ids, functions);
      }
    } else if (isVariable()) {
      ids.add(text);
    } else {
      for (ExprNode child : children) {
        child.collectIdentifiers(ids, functions);
      }
    }
  }
}
