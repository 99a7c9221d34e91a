/*
 * Turns expression text into an ExprNode tree in two stages. First, tokenize splits the whole text
 * into tokens ending with an END token; then the descent methods, from comparison down to primary,
 * consume them through pos. Each node gets a 1-based position and, via span, the source text it
 * covers. The listMode flag lets whitespace end an array element instead of forming a binary
 * operator. findTokens reuses the tokenizer and the same separation rule to split a top-level list
 * without building a tree.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.IntList;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser of numeric expressions. Grammar, lowest precedence first:
 * comparisons, + and -, * and /, unary + - and !, ^ (right-associative), a unit suffix x[unit],
 * and numbers, names (dotted names allowed), function calls f(a, b), parentheses and arrays
 * {a, b}. Inside braces, and between list items, elements are separated by commas or by
 * whitespace between two operands: {1 2} and {1 -2} have two elements, {1 - 2} has one.
 * Binary operators are left-associative. Node types and child order are those of {@link CheckList}.
 */
public class ExprParser implements CheckList {
  private static final int NUM = 0, ID = 1, OP = 2, LPAR = 3, RPAR = 4, LBRACE = 5, RBRACE = 6,
      BRACKET = 7, COMMA = 8, OTHER = 9, END = 10;
  private static final List<String> COMPARISON_OPS = List.of(">", ">=", "<", "<=", "==", "!=");

  private static final class Token {
    final int kind;
    final String text;
    final int start;
    final int end;
    final boolean space;

    Token(int kind, String source, int start, int end, boolean space) {
      this.kind = kind;
      this.text = source.substring(start, end);
      this.start = start;
      this.end = end;
      this.space = space;
    }
  }

  private final String text;
  private final List<Token> tokens;
  private int pos;
  /**
   * True while parsing directly inside braces; primary clears it for parentheses and call
   * arguments and restores it afterwards.
   */
  private boolean listMode;

  private ExprParser(String text) {
    this.text = text;
    this.tokens = tokenize(text);
  }

  /** Parse an expression. The root node (type 0) has the expression as its only child. */
  public static ExprNode parse(String text, boolean units) {
    return new ExprParser(text).parseRoot();
  }

  /** The flags are options of the program's parser; this parser accepts the full grammar for each. */
  public static ExprNode parse(String text, boolean units, boolean option) {
    return parse(text, units);
  }

  public static ExprNode parse(String text, boolean units, boolean option, boolean option2) {
    return parse(text, units);
  }

  /**
   * Find the top-level list items of a text: the parts separated by commas, or by whitespace
   * between two operands, outside parentheses and braces. Spans are 0-based, end exclusive.
   */
  public static void findTokens(String text, IntList startPos, IntList endPos) {
    List<Token> tk = tokenize(text);
    int depth = 0;
    int start = -1;
    int end = -1;
    // For example, in "1 -2, x" the "-" is a top-level separator, which records [0,1); then the
    // comma closes [2,4) and END closes [6,7).
    for (int i = 0; i < tk.size(); ++i) {
      Token t = tk.get(i);
      boolean listComma = depth == 0 && t.kind == COMMA;
      // An item is recorded only once it has begun, so leading, doubled or trailing commas add no
      // empty item.
      if ((t.kind == END || listComma || (depth == 0 && separates(tk, i))) && start >= 0) {
        startPos.add(start);
        endPos.add(end);
        start = -1;
      }
      // A comma inside parentheses or braces is not skipped, so it stays part of the current item.
      if (t.kind == END || listComma) {
        continue;
      }
      if (t.kind == LPAR || t.kind == LBRACE) {
        depth++;
      } else if ((t.kind == RPAR || t.kind == RBRACE) && depth > 0) {
        depth--;
      }
      if (start < 0) {
        start = t.start;
      }
      end = t.end;
    }
  }

  /**
   * Scans left to right, one token per pass. Whitespace is skipped but recorded in the next
   * token's space flag, and at the end of the text an END token at offset n is added.
   */
  private static List<Token> tokenize(String s) {
    List<Token> list = new ArrayList<>();
    int n = s.length();
    int i = 0;
    while (true) {
      int ws = i;
      while (i < n && Character.isWhitespace(s.charAt(i))) {
        i++;
      }
      boolean space = i > ws;
      if (i >= n) {
        list.add(new Token(END, s, n, n, space));
        return list;
      }
      char c = s.charAt(i);
      int st = i;
      int kind;
      // Numbers: digits, an optional fraction, and an exponent only when a digit follows, so "2e"
      // gives the number 2 and then the name e.
      if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
        i = digits(s, i);
        if (i < n && s.charAt(i) == '.') {
          i = digits(s, i + 1);
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
          int k = i + 1;
          if (k < n && (s.charAt(k) == '+' || s.charAt(k) == '-')) {
            k++;
          }
          if (k < n && Character.isDigit(s.charAt(k))) {
            i = digits(s, k);
          }
        }
        kind = NUM;
      } else if (isNameStart(c)) {
        i = name(s, i);
        // Dotted names such as a.b.c form one token; a dot followed by a digit ends the name.
        while (i + 1 < n && s.charAt(i) == '.' && isNameStart(s.charAt(i + 1))) {
          i = name(s, i + 1);
        }
        kind = ID;
      } else if (c == '[') {
        // A unit bracket is one token up to its matching ], nested brackets included. When the
        // text ends first, the rest becomes an OTHER token, which primary rejects.
        int depth = 0;
        do {
          char d = s.charAt(i++);
          depth += (d == '[') ? 1 : (d == ']') ? -1 : 0;
        } while (depth > 0 && i < n);
        kind = (depth == 0) ? BRACKET : OTHER;
      } else if ("<>=!".indexOf(c) >= 0 && i + 1 < n && s.charAt(i + 1) == '=') {
        i += 2;
        kind = OP;
      } else {
        i++;
        kind = ("+-*/^!<>".indexOf(c) >= 0) ? OP : (c == '(') ? LPAR : (c == ')') ? RPAR
            : (c == '{') ? LBRACE : (c == '}') ? RBRACE : (c == ',') ? COMMA : OTHER;
      }
      list.add(new Token(kind, s, st, i, space));
    }
  }

  private static int digits(String s, int i) {
    while (i < s.length() && Character.isDigit(s.charAt(i))) {
      i++;
    }
    return i;
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static int name(String s, int i) {
    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
      i++;
    }
    return i;
  }

  private static boolean isOp(Token t, String... ops) {
    if (t.kind == OP) {
      for (String op : ops) {
        if (op.equals(t.text)) {
          return true;
        }
      }
    }
    return false;
  }

  // Whitespace between an operand and the start of another one separates list elements. A + or -
  // counts as a start when no whitespace follows it.
  private static boolean separates(List<Token> tk, int i) {
    Token t = tk.get(i);
    if (i == 0 || !t.space) {
      return false;
    }
    int prev = tk.get(i - 1).kind;
    if (prev != NUM && prev != ID && prev != RPAR && prev != RBRACE && prev != BRACKET) {
      return false;
    }
    // For example, in "{1 -2}" the - has space before it, follows a number and is directly
    // followed by 2, so it separates; in "{1 - 2}" it does not.
    return t.kind == NUM || t.kind == ID || t.kind == LPAR || t.kind == LBRACE || isOp(t, "!")
        || (isOp(t, "+", "-") && i + 1 < tk.size() && !tk.get(i + 1).space);
  }

  private Token peek() {
    return tokens.get(pos);
  }

  private boolean binaryAhead(String... ops) {
    // In list mode an operator that separates starts the next element instead of joining a binary
    // expression.
    return isOp(peek(), ops) && !(listMode && separates(tokens, pos));
  }

  private void expect(int kind) {
    if (peek().kind != kind) {
      throw error(peek());
    }
    pos++;
  }

  private ExprParserException error(Token t) {
    return new ExprParserException(t.kind == END ? "Unexpected_end_of_expression"
        : "Syntax_error_at_position_X#" + (t.start + 1));
  }

  private String span(int start) {
    return text.substring(start, tokens.get(pos - 1).end);
  }

  private ExprNode binary(int type, ExprNode left, ExprNode op, ExprNode right) {
    // A binary node takes left's position and the text from left to the end of right; its children
    // are left, operator, right.
    return new ExprNode(type, span(left.getPosition() - 1), left.getPosition()).add(left).add(op).add(right);
  }

  private ExprNode parseRoot() {
    ExprNode root = new ExprNode(EXPRESSION, text, 1).add(comparison());
    // Leftover tokens fail: "1 2" outside braces raises an error at position 3.
    if (peek().kind != END) {
      throw error(peek());
    }
    return root;
  }

  private ExprNode comparison() {
    ExprNode left = additive();
    while (binaryAhead(COMPARISON_OPS.toArray(new String[0]))) {
      Token t = tokens.get(pos++);
      ExprNode op = new ComparisonNode(t.text, t.start + 1, COMPARISON_OPS.indexOf(t.text));
      left = binary(COMPARISON, left, op, additive());
    }
    return left;
  }

  private ExprNode additive() {
    ExprNode left = multiplicative();
    while (binaryAhead("+", "-")) {
      Token t = tokens.get(pos++);
      left = binary(ADDITIVE, left, new ExprNode(ADDITIVE_OP, t.text, t.start + 1), multiplicative());
    }
    return left;
  }

  private ExprNode multiplicative() {
    ExprNode left = unary();
    while (binaryAhead("*", "/")) {
      Token t = tokens.get(pos++);
      left = binary(PRODUCT, left, new ProductOpNode(t.text, t.start + 1, "*/".indexOf(t.text)), unary());
    }
    return left;
  }

  private ExprNode unary() {
    Token t = peek();
    // Prefix operators recurse, so --x nests. The operand is a power, so -2^2 means -(2^2).
    if (isOp(t, "+", "-", "!")) {
      pos++;
      ExprNode op = new UnaryOpNode(t.text, t.start + 1, "+-!".indexOf(t.text));
      ExprNode operand = unary();
      return new ExprNode(UNARY, span(t.start), t.start + 1).add(op).add(operand);
    }
    return power();
  }

  private ExprNode power() {
    ExprNode base = postfix();
    // An if is enough, because the right operand comes from unary, which reaches power again. So
    // 2^3^2 groups as 2^(3^2), and 2^-1 is accepted.
    if (binaryAhead("^")) {
      Token t = tokens.get(pos++);
      return binary(POWER, base, new ExprNode(POWER_OP, t.text, t.start + 1), unary());
    }
    return base;
  }

  private ExprNode postfix() {
    ExprNode node = primary();
    // Each bracket wraps the node built so far, so x[m][s] is a quantity inside a quantity.
    while (peek().kind == BRACKET) {
      Token t = tokens.get(pos++);
      node = new ExprNode(QUANTITY, span(node.getPosition() - 1), node.getPosition())
          .add(node).add(new ExprNode(UNIT, t.text, t.start + 1));
    }
    return node;
  }

  private ExprNode primary() {
    Token t = tokens.get(pos++);
    boolean outerListMode = listMode;
    ExprNode node;
    switch (t.kind) {
    case NUM:
      node = new ExprNode(NUMBER, t.text, t.start + 1);
      node.setNumber(Double.parseDouble(t.text));
      return node;
    case ID:
      // A name followed by ( is a call, except in a list when whitespace separates them: {f (x)}
      // has two elements.
      if (peek().kind != LPAR || (listMode && separates(tokens, pos))) {
        return new IdentifierNode(t.text, t.start + 1);
      }
      pos++;
      // Arguments are parsed outside list mode, so only commas split them.
      listMode = false;
      List<ExprNode> args = new ArrayList<>();
      if (peek().kind != RPAR) {
        args.add(comparison());
        while (peek().kind == COMMA) {
          pos++;
          args.add(comparison());
        }
      }
      expect(RPAR);
      // Child 0 is the name as an IdentifierNode, then come the arguments;
      // ExprNode.collectIdentifiers relies on this order.
      node = new FunctionNode(span(t.start), t.start + 1).add(new IdentifierNode(t.text, t.start + 1));
      for (ExprNode arg : args) {
        node.add(arg);
      }
      break;
    case LPAR:
      listMode = false;
      ExprNode inner = comparison();
      expect(RPAR);
      node = new ExprNode(EXPRESSION, span(t.start), t.start + 1).add(inner);
      // Kept as a flagged EXPRESSION node so that SymbolicPrinter can decide whether to print the
      // parentheses.
      node.setParenthesized();
      break;
    case LBRACE:
      listMode = true;
      List<ExprNode> elements = new ArrayList<>();
      // Ends at }; a missing } fails in primary at END. A trailing comma, as in {1,}, is accepted,
      // and {} gives an empty array.
      while (peek().kind != RBRACE) {
        elements.add(comparison());
        if (peek().kind == COMMA) {
          pos++;
        } else if (peek().kind != RBRACE && !separates(tokens, pos)) {
          // Two elements need a comma or separating whitespace between them.
          throw error(peek());
        }
      }
      pos++;
      node = new ExprNode(ARRAY, span(t.start), t.start + 1);
      for (ExprNode element : elements) {
        node.add(element);
      }
      break;
    // Closers, commas, binary operators, stray characters and END cannot start an operand.
    default:
      throw error(t);
    }
    listMode = outerListMode;
    return node;
  }
}
