package com.zentaria.nativeutil.parser;

import com.zentaria.nativeutil.constants.ConstantStore;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.classes.exprparser.CheckList;
import com.zentaria.util.classes.exprparser.ComparisonNode;
import com.zentaria.util.classes.exprparser.ExprNode;
import com.zentaria.util.classes.exprparser.ExprParser;
import com.zentaria.util.classes.exprparser.FunctionNode;
import com.zentaria.util.classes.exprparser.IdentifierNode;
import com.zentaria.util.classes.exprparser.ProductOpNode;
import com.zentaria.util.classes.exprparser.UnaryOpNode;
import com.zentaria.util.classes.symbolic.SymbolicPrinter;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IScopedSymbol;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.ExprUtil;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utility methods for parsing numerical values and expressions including units
 * and named parameters.
 */
public class ParseUtil implements CheckList {
  /**
   * Shared constant store, created lazily and dropped by resetConstants.
   */
  private static ConstantStore constantEvaluator;
  private static boolean debugLogging = false;

  /**
   * Read an integer from a string.
   * 
   * @throws CsParserException if the input does not represent a valid integer.
   */
  public static int parseInteger(String ch) {
    // First attempt to parse as integer, which is faster than evaluating the
    // string.
    if (ch != null) {
      try {
        return Integer.parseInt(ch);
      } catch (NumberFormatException e) {
        // fall through
      }
    }

    double v = 0;
    try {
      v = toDouble(ch);
    } catch (FlException e) {
      // rethrowUnknownVariable always throws, so v is never used after a failed evaluation.
      rethrowUnknownVariable(e);
    }
    // The cast truncates fractions and clamps out-of-range values to the int limits, so any
    // mismatch means a fraction, an overflow or NaN. 2.5 casts to 2; 3e9 casts to 2147483647 and
    // fails the first check; NaN casts to 0 and falls through to the last message.
    int val = (int) v;
    if (val - v != 0) {
      // The value is out of range or contains a fractional part.
      if (v > Integer.MAX_VALUE) {
        throw new CsParserException("Maximum_integer_is_2^31-1");
      }
      if (v < Integer.MIN_VALUE) {
        throw new CsParserException("Minimum_integer_is_-2^31");
      }
      throw new CsParserException("X_is_not_an_integer#" + ch);
    }
    return val;
  }

  /**
   * Rethrow an exception from the numeric evaluator. An unknown variable is
   * reported as a parser exception saying that only constant expressions are
   * supported.
   * 
   * @param ex is the exception to rethrow.
   * @throws CsParserException
   */
  public static void rethrowUnknownVariable(FlException ex) {
    // The message key must match exactly. Every other exception is rethrown unchanged, and this
    // method never returns normally.
    if ("Unknown_variable_name"
        .equals(ex.getMessage())) {
      throw new CsParserException("This_property_only_supports_constant_expressions");
    } else {
      throw ex;
    }
  }

  /**
   * Build 'Unknown parameter name' error from an exception output by the
   * numeric expression evaluator.
   * 
   * @param ex exception output by the expression evaluator.
   * @param oneParam suppress listing all undefined parameters if true and only
   *          report the first one.
   * @return exception to be reported to the user.
   */
  public static FlException unknownParameterError(FlException ex, boolean oneParam) {
    // Exceptions with other messages are returned as given.
    if (ex.getMessage().equals("Unknown_variable_name")) {
      StringBuilder message = new StringBuilder("Unknown_parameter");
      CsParserException csException = new CsParserException(message.toString());
      // The first parameter pair entry, if present, holds an array of key and name pairs. With
      // oneParam the first name becomes part of the message; otherwise every pair is copied into
      // the new exception. Any other layout yields the bare message.
      ArrayList pairs = ex.getParameterPairs();
      if (pairs.size() == 1 && pairs.get(0) != null) {
        for (String[] v : (String[][]) pairs.get(0)) {
          if (oneParam) {
            return new CsParserException(message.append("_X#").append(v[1]).toString());
          }
          csException.addParameterPair(v[0], v[1]);
        }
      }
      return csException;
    }
    return ex;
  }

  /**
   * Check whether a string is a number without evaluating it.
   * 
   * @param s
   * @return true if the string is non-blank and parseable as a
   *         <code>double</code> value.
   */
  public static boolean isNumeric(String s) {
    // Double.parseDouble throws a NullPointerException on null, so null is handled here.
    if (s == null || s.trim().length() == 0) {
      return false;
    }
    try {
      Double.parseDouble(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Read a double from a string or a named string constant.
   * 
   * @param ch the string
   * @return the double value
   * @throws CsParserException if the input does not represent a double value.
   * @see #parseExpression(String)
   */
  public static double toDouble(String ch) {
    if (ch != null) {
      try {
        return Double.parseDouble(ch);
      } catch (NumberFormatException e) {
        // When SystemUtil.isLibLessApplication() holds, any non-numeric text yields 1 without
        // evaluation.
        if (SystemUtil.isLibLessApplication()) {
          return 1;
        }
      }
    }
    // This point is reached for null or for text that is not a plain number. Null is reported as
    // empty input.
    checkNotEmpty(ch);

    return evaluateConstant(ch);
  }

  /**
   * Parse a number or expression, possibly containing units.
   * 
   * @param ch string, may contain units.
   * @param unitConverter converter used to convert units inline, or null.
   * @return number.
   */
  public static double toDoubleWithUnit(String ch, IUnitConverter unitConverter) {
    // Checked first so that null input gets the empty-input message.
    checkNotEmpty(ch);
    if (unitConverter != null) {
      // Convert units inline before parsing.
      ch = ExprUtil.convertUnits(ch, unitConverter, new boolean[] { true });
    }
    return toDouble(ch);
  }

  /**
   * Check whether a string is a parseable double.
   *
   * @param ch
   * @return true if <code>ch</code> represents a parseable double.
   */
  public static boolean isParsableDouble(String ch) {
    try {
      Double.parseDouble(ch);
      return true;
    } catch (NumberFormatException ex) {
    }
    return false;
  }

  /**
   * Read a ComplexValue from a string, which may contain parameter names.
   * 
   * @param expr should contain a single-valued expression to be evaluated.
   * @return the value
   * @throws CsParserException if the input does not represent a valid value.
   */
  public static ComplexValue parseExpression(String expr) {
    checkNotEmpty(expr);
    return parseScalar(expr);
  }

  /**
   * Read a ComplexValue from a string with units, which may contain parameter names.
   * 
   * @param expr should contain a single-valued expression to be evaluated.
   * @param unitConverter converter used to convert units inline, or null.
   * @return the value
   * @throws CsParserException if the input does not represent a valid value.
   */
  public static ComplexValue parseExpressionWithUnit(String expr, IUnitConverter unitConverter) {
    checkNotEmpty(expr);
    if (unitConverter != null) {
      // Convert units inline before parsing.
      expr = ExprUtil.convertUnits(expr, unitConverter, new boolean[] { true });
    }
    return parseScalar(expr);
  }

  /**
   * Take a string array and convert each element to an integer. Throw an
   * exception at the first element that's not a valid integer.
   * 
   * @param val string array
   * @return integer array
   */
  public static int[] toIntArray(String[] val) {
    // Only the array is checked here. A null element fails in parseInteger with the empty-input
    // error, and an empty array gives an empty result.
    checkNotEmpty(val);
    int[] ia = new int[val.length];
    for (int i = 0; i < val.length; ++i) {
      ia[i] = parseInteger(val[i]);
    }
    return ia;
  }

  /**
   * Take a string array and convert each element to a double. Throw an
   * exception at the first element that's not a valid double.
   * 
   * @param val string array
   * @return double array
   */
  public static double[] toDoubleArray(String[] val) {
    checkNotEmpty(val);
    double[] da = new double[val.length];
    for (int i = 0; i < val.length; ++i) {
      da[i] = toDouble(val[i]);
    }
    return da;
  }

  /**
   * Take a string matrix and convert each element to a double. Throw an
   * exception at the first element that's not a valid double.
   * 
   * @param val string matrix
   * @return double matrix
   */
  public static double[][] toDoubleMatrix(String[][] val) {
    checkNotEmpty(val);
    double[][] data = new double[val.length][];
    for (int i = 0; i < val.length; ++i) {
      // A null row is rejected with the empty-input error.
      data[i] = toDoubleArray(val[i]);
    }
    return data;
  }

  /**
   * Take a string matrix and convert each element to a double, stripping units
   * first. Throw an exception at the first element that's not a valid double.
   * 
   * @param val string matrix
   * @param unitConverter unit converter
   * @return double matrix
   */
  public static double[][] toDoubleMatrixWithUnit(String[][] val, IUnitConverter unitConverter) {
    checkNotEmpty(val);
    double[][] data = new double[val.length][];
    for (int i = 0; i < val.length; ++i) {
      data[i] = toDoubleArrayWithUnit(val[i], unitConverter);
    }
    return data;
  }

  /**
   * Take a string array and convert each element to a double, stripping units
   * first. Throw an exception at the first element that's not a valid double.
   * 
   * @param val string array
   * @param unitConverter unit converter
   * @return double array
   */
  public static double[] toDoubleArrayWithUnit(String[] val, IUnitConverter unitConverter) {
    return toDoubleArrayWithErrors(val, unitConverter, null);
  }

  /**
   * Take a string array and convert each element to a double, stripping units
   * first. Instead of throwing an exception at the first element that's not a
   * valid double, a non-null {@code errors} array will be filled in with error
   * messages.
   * 
   * @param val string array
   * @param unitConverter unit converter
   * @param errors output string array that is filled with error messages.
   * @return double array
   */
  public static double[] toDoubleArrayWithErrors(String[] val, IUnitConverter unitConverter,
      String[] errors) {
    checkNotEmpty(val);
    // errors must be parallel to val.
    if ((errors != null) && (errors.length != val.length)) {
      throw new InvalidParameterException();
    }
    double[] da = new double[val.length];
    for (int i = 0; i < val.length; ++i) {
      if (errors != null) {
        // Clearing each slot keeps messages from an earlier call from surviving for elements that
        // now parse.
        errors[i] = null;
      }
      try {
        da[i] = toDoubleWithUnit(val[i], unitConverter);
      } catch (FlException e) {
        if (errors == null) {
          throw e;
        }
        // A failing element keeps the value 0 in the result; its message marks it as invalid.
        errors[i] = e.getMessage();
      }
    }
    return da;
  }

  /**
   * Split an input string into a list of strings. The splitting is done at
   * commas if the string contains a comma after its first character, otherwise
   * at spaces.
   * 
   * @param val string
   * @return string array after splitting
   */
  public static String[] splitList(String val) {
    if (val == null) {
      return new String[0];
    }
    String[] pieces;
    // A comma at index 0 does not count: ',a b' is split at spaces, while 'a,b' is split at
    // commas.
    if (val.indexOf(",") > 0) {
      pieces = FlStringUtil.strSplit(val, ',');
    } else {
      pieces = FlStringUtil.strSplit(val, ' ');
    }
    return pieces;
  }

  private static void checkNotEmpty(Object val) {
    if (val == null) {
      throw new CsParserException("Input_is_empty");
    }
  }

  /**
   * Evaluate a string containing a constant numeric value or a value which is a
   * non-parameterized expression, using the class' internal instance of a
   * constant store.
   *
   * @param ch string to be evaluated.
   * @return evaluated string.
   * @throws FlException if the string does not represent a valid numeric expression.
   */
  public static double evaluateConstant(String ch) {
    // The store is created on first use and shared with parseScalar. After resetConstants the next
    // call starts with a new store.
    if (constantEvaluator == null) {
      constantEvaluator = new ConstantStore();
    }
    return constantEvaluator.evaluate(ch);
  }

  /**
   * Evaluate a string containing an expression possibly including units.
   * 
   * @param expr expression string.
   * @param propertyName for error message.
   * @param unitConverter handles unit conversion, or null if units are not to be handled.
   * @return evaluated value expressed in base units.
   * @throws FlException if the string does not represent a valid numeric expression.
   */
  public static double[] evaluateExpressionWithUnit(String expr, String propertyName, IUnitConverter unitConverter) {
    try {
      checkNotEmpty(expr);
      if (unitConverter != null) {
        // Convert units inline before parsing. The expression is wrapped in
        // curly brackets since it may represent a vector.
        expr = ExprUtil.convertUnits("{" + expr + "}", unitConverter,
                                          new boolean[] { true, true });
      }
      ExprNode root;
      // Wrapping in braces makes the parse root an array node, so scalar and vector expressions
      // both evaluate to an array. Text already starting with a brace is parsed as it is.
      if (expr.startsWith("{")) {
        root = ExprParser.parse(expr, false);
      } else {
        root = ExprParser.parse("{" + expr + "}", false);
      }
      return evaluateNode(root);
    } catch (FlException e) {
      // propertyName must not be null. An empty name adds no pair.
      if (!propertyName.equals("")) {
        e.addParameterPair("Property_name",
                           propertyName);
      }
      throw e;
    }
  }

  /**
   * Evaluate a string array containing expressions possibly including units.
   * 
   * @param exprArray expression string array.
   * @param propertyName for error message.
   * @param unitConverter handles unit conversion, or null if units are not to be handled.
   * @return evaluated values expressed in base units.
   * @throws FlException if the string does not represent valid numeric expressions.
   */
  public static double[][] evaluateExpressionArrayWithUnit(String[] exprArray, String propertyName,
      IUnitConverter unitConverter) {
    try {
      checkNotEmpty(exprArray);
      double[][] numbers = new double[exprArray.length][];
      for (int i = 0; i < numbers.length; ++i) {
        String expr = exprArray[i];
        // A null element aborts the whole array with the empty-input error.
        checkNotEmpty(expr);
        if (unitConverter != null) {
          // Convert units inline before parsing. The expression is wrapped in
          // curly brackets since it may represent a vector.
          expr = ExprUtil.convertUnits("{" + expr + "}", unitConverter,
                                            new boolean[] { true, true });
        }
        ExprNode root;
        if (expr.startsWith("{")) {
          root = ExprParser.parse(expr, false);
        } else {
          root = ExprParser.parse("{" + expr + "}", false);
        }
        double[] element = evaluateNode(root);
        numbers[i] = element;
      }
      return numbers;
    } catch (FlException ex) {
      if (!propertyName.equals("")) {
        ex.addParameterPair("Property_name", propertyName);
      }
      throw ex;
    }
  }

  /**
   * Compute the value of an expression containing variables and functions.
   * 
   * @param val Expression to be evaluated.
   * @param propertyName property name for error message.
   * @return the value.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[] evaluateExpression(String val, String propertyName) {
    try {
      // The braces make the result an array, also for a scalar.
      ExprNode root = ExprParser.parse("{" + val + "}", false);
      return evaluateNode(root);
    } catch (FlException e) {
      if (!propertyName.equals("")) {
        e.addParameterPair("Property_name", propertyName);
      }
      throw e;
    }
  }

  /**
   * Compute the value of an array of expressions containing variables and
   * functions.
   * 
   * @param val Expressions to be evaluated.
   * @param propertyName property name for error message.
   * @return the value.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[][] evaluateExpressionArray(String[] val, String propertyName) {
    // A null array gives an empty result. Each element is evaluated on its own, and the first
    // failure aborts.
    double[][] values = new double[(val == null) ? 0 : val.length][];
    for (int i = 0; i < values.length; ++i) {
      values[i] = evaluateExpression(val[i], propertyName);
    }
    return values;
  }

  /**
   * Compute the value of an array of expressions containing variables and
   * functions.
   * 
   * @param val Expressions to be evaluated.
   * @param propertyName property name for error message.
   * @return the value.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[][] evaluateExpressionMatrix(String[][] val, String propertyName) {
    return evaluateExpressionMatrixWithUnit(val, null, propertyName);
  }

  /**
   * Compute the value of an array of expressions containing variables and
   * functions.
   * 
   * @param val Expressions to be evaluated.
   * @param unitConverter if non-null, convert units in the expressions.
   * @param propertyName property name for error message.
   * @return the value.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[][] evaluateExpressionMatrixWithUnit(String[][] val,
      IUnitConverter unitConverter, String propertyName) {
    return evaluateExpressionMatrixChecked(val, unitConverter, propertyName, null);
  }

  /**
   * Compute the value of an array of expressions containing variables and
   * functions.
   * If {@code errors} is non-null, exceptions from single elements are caught
   * and the error string is stored at the position of the element.
   *
   * @param val Expressions to be evaluated.
   * @param unitConverter if non-null, convert units in the expressions.
   * @param propertyName property name for error message.
   * @param errors (optional) output parameter that is filled with error messages.
   * @return Array with evaluated values.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[][] evaluateExpressionMatrixChecked(String[][] val,
      IUnitConverter unitConverter, String propertyName, String[][] errors) {
    double[][] values = new double[(val == null) ? 0 : val.length][];
    if ((errors != null) && (errors.length != val.length)) {
      throw new InvalidParameterException("Errors has wrong length");
    }
    try {
      for (int i = 0; i < values.length; ++i) {
        // A null row gives a zero-length row of values and of errors.
        int eqDim = (val[i] != null) ? val[i].length : 0;
        values[i] = new double[eqDim];
        if (errors != null) {
          errors[i] = new String[eqDim];
        }
        for (int j = 0; j < eqDim; ++j) {
          try {
            values[i][j] = toDoubleWithUnit(val[i][j], unitConverter);
          } catch (FlException ex) {
            if (errors == null) {
              throw ex;
            }
            // The element keeps 0, and evaluation continues with the next element.
            errors[i][j] = ex.getMessage();
          }
        }
      }
      return values;
    } catch (FlException ex) {
      // Reached only when no errors array was given, since element failures are otherwise stored.
      if (!propertyName.equals("")) {
        ex.addParameterPair("Property_name", propertyName);
      }
      throw ex;
    }
  }

  /**
   * Compute the value of an array of expressions containing variables and
   * functions. A row with a single expression is evaluated as a possibly
   * vector-valued expression.
   * If {@code errors} is non-null, exceptions from single elements are caught
   * and the error string is stored at the position of the element.
   *
   * @param val Expressions to be evaluated.
   * @param unitConverter if non-null, convert units in the expressions.
   * @param propertyName property name for error message.
   * @param errors (optional) output parameter that is filled with error messages.
   * @return Array with evaluated values.
   * @throws CsParserException if the expression could not be evaluated.
   */
  public static double[][] evaluateExpressionMatrixPerRow(String[][] val,
          IUnitConverter unitConverter, String propertyName, String[][] errors) {
    double[][] values = new double[(val == null) ? 0 : val.length][];
    if ((errors != null) && (errors.length != val.length)) {
      throw new InvalidParameterException("Errors has wrong length");
    }
    try {
      for (int i = 0; i < values.length; ++i) {
        int eqDim = (val[i] != null) ? val[i].length : 0;
        if (errors != null) {
          errors[i] = new String[eqDim];
        }
        // Rows with several entries are read as one scalar per entry. A single entry is evaluated
        // as a possibly vector-valued expression, so the row length follows the value.
        if (eqDim > 1) {
          values[i] = new double[eqDim];
          for (int j = 0; j < eqDim; ++j) {
            try {
              values[i][j] = toDoubleWithUnit(val[i][j], unitConverter);
            } catch (FlException ex) {
              if (errors == null) {
                throw ex;
              }
              errors[i][j] = ex.getMessage();
            }
          }
        } else if (eqDim == 1) {
          try {
            values[i] = evaluateExpressionWithUnit(val[i][0], "", unitConverter);
          } catch (FlException ex) {
            if (errors == null) {
              throw ex;
            }
            // On failure the row is left null and the message is stored at column 0.
            errors[i][0] = ex.getMessage();
          }
        } else {
          // An empty or null row yields a zero-length array.
          values[i] = new double[0];
        }
      }
      return values;
    } catch (FlException ex) {
      if (!propertyName.equals("")) {
        ex.addParameterPair("Property_name", propertyName);
      }
      throw ex;
    }
  }

  /**
   * Evaluate an expression that should evaluate to an integer array.
   * 
   * @param expr expression.
   * @param propertyName property name for error message.
   * @return integer array.
   */
  public static int[] evaluateIntegerArray(String expr, String propertyName) {
    double[] resultArray = evaluateExpression(expr, propertyName);
    int[] integers = new int[resultArray.length];
    for (int i = 0; i < resultArray.length; ++i) {
      int val = (int) resultArray[i];
      // The cast check rejects fractions, values outside the int range and NaN. 2.0 passes; 2.5
      // and 3e9 fail.
      if (val != resultArray[i]) {
        throw new CsParserException(
            "Property_X_requires_an_integer_array" + '#' + propertyName);
      }
      integers[i] = val;
    }
    return integers;
  }

  /**
   * Apply a binary operator element by element. Either x and y have the same
   * length, or either has length 1, in which case that value is combined with
   * each element of the other operand. The result is stored in one of the
   * operand arrays.
   *
   * @param x left-side operand.
   * @param y right-side operand.
   * @param op operator to apply to each value pair (x_i, y_i).
   * @param outputScalar if true, operands of equal length greater than 1 are
   *          also accepted.
   * @return array of expression evaluation results.
   */
  private static double[] applyArrayOperator(double[] x, double[] y, BinaryArrayOperator op,
      boolean outputScalar) {
    // The result is written into one of the operand arrays, so neither operand may be used after
    // this call. A length-1 operand gets stride 0 and is combined with every element of the other
    // operand, and that other array becomes the output. When both have length 1, y is the output.
    // Example: x={2}, y={1,3} with MINUS overwrites y with {1,-1}.
    int ix = 1;
    int iy = 1;
    double[] out;
    if (x.length == 1) {
      out = y;
      ix = 0;
    } else if (y.length == 1) {
      out = x;
      iy = 0;
    } else if (outputScalar && x.length == y.length) {
      out = x;
    } else {
      throw new CsParserException("Expression_could_not_be_evaluated");
    }
    int tmpX = 0;
    int tmpY = 0;
    for (int j = 0; j < out.length; ++j, tmpX += ix, tmpY += iy) {
      switch (op) {
      case PLUS:
        out[j] = x[tmpX] + y[tmpY];
        break;
      case MINUS:
        out[j] = x[tmpX] - y[tmpY];
        break;
      case TIMES:
        out[j] = x[tmpX] * y[tmpY];
        break;
      case POWER:
        out[j] = Math.pow(x[tmpX], y[tmpY]);
        break;
      case GT:
        out[j] = (x[tmpX] > y[tmpY]) ? 1 : 0;
        break;
      case GE:
        out[j] = (x[tmpX] >= y[tmpY]) ? 1 : 0;
        break;
      case LT:
        out[j] = (x[tmpX] < y[tmpY]) ? 1 : 0;
        break;
      case LE:
        out[j] = (x[tmpX] <= y[tmpY]) ? 1 : 0;
        break;
      case EQ:
        out[j] = (x[tmpX] == y[tmpY]) ? 1 : 0;
        break;
      case NE:
        out[j] = (x[tmpX] != y[tmpY]) ? 1 : 0;
        break;
      default:
        throw new CsParserException("Expression_could_not_be_evaluated");
      }
    }
    return out;
  }

  /**
   * Determine integer number of points in a range given by start, step and
   * end value.
   *
   * @param start start value.
   * @param step step size; a zero step gives no points.
   * @param end final value.
   * @return integer number of points.
   * @throws CsParserException if the number of elements is too high.
   */
  public static int countRangeElements(double start, double step, double end) {
    // A zero step, or an end on the wrong side of start for the sign of the step, gives an empty
    // range rather than an error.
    if (step == 0) {
      return 0;
    }
    if (step > 0) {
      if (end < start) {
        return 0;
      }
    } else if (end > start) {
      return 0;
    }
    // After the flip only a positive step remains. The count is the same as for the original
    // values.
    if (step < 0) {
      // Take care of negative values by flipping all values.
      start = -start;
      step = -step;
      end = -end;
    }
    // Relative tolerance for including the end value.
    final double Eps = 1e-15;

    final int maxNumelements = 10000000; // Do not allow more than 1e7 steps.
    // The count is the number of whole steps from start to end, rounded so that an exact multiple
    // still yields its last point. For range(0,0.1,1) the quotient is 10, and 10-0.5 rounds up to
    // 10. One is added below, giving 11 points.
    double numElements = (end - start) / step - 0.5;
    if (numElements < 0) {
      numElements = 0;
    }
    // The limit is checked on the unrounded count, before any value of the range is produced.
    if (numElements > maxNumelements) {
      final String[] par = { "Number_of_elements", FlNumberUtil
          .format(numElements,
                                    Preferences.getInstance().
                                    getIntegerPreference("general.precision.output"), true) };
      CsParserException ex = new CsParserException("The_range_contains_too_many_elements");
      ex.addParameterPair(par[0], par[1]);
      throw ex;
    }
    numElements = 1 + (int) Math.round(numElements);
    // Add one more element if the next value is still within the end value,
    // up to the tolerance.
    double largestVal = start + step * (numElements - 1);
    // Floating-point division can leave the quotient just under a whole number, so one more point
    // is added when it overshoots end by no more than the relative tolerance. For range(0,0.1,0.3)
    // the quotient is 2.9999999999999996, which gives 3 points up to 0.2. The next value,
    // 0.30000000000000004, lies within (1+1e-15)*0.3, so the count becomes 4.
    if (end > 0) {
      if (largestVal < end && largestVal + step < (1 + Eps) * end) {
        ++numElements;
      }
    } else if (largestVal < end && largestVal + step < (1 - Eps) * end) {
      ++numElements;
    }
    return (int) numElements;
  }

  /**
   * Compute the value of a parsed expression tree.
   *
   * @param root top tree node for expression to be evaluated.
   * @return the value of the expression.
   * @throws CsParserException if the operator could not be interpreted.
   */
  private static double[] evaluateNode(ExprNode root) {
    // A case that cannot be evaluated sets this flag and breaks. The single error at the end then
    // replaces any partial result.
    boolean exception = false;

    // Collects the values of the node; returned as an array at the end.
    DoubleList value = new DoubleList();

    // Each case reads a fixed child layout. Binary operations have operand, operator node and
    // operand as children 0 to 2. Unary operations have the operator at 0 and the operand at 1. A
    // function call has its name at 0, followed by the arguments.
    switch (root.getType()) {
    case 25:
      // Array: evaluate each element.
      for (int i = 0; i < root.getChildCount(); ++i) {
        value.add(evaluateNode(root.getChild(i)));
      }
      break;
    case 0:
      // Node wrapping a single child.
      value.add(evaluateNode(root.getChild(0)));
      break;
    case 9:
      {
        double[] x = evaluateNode(root.getChild(0));
        double[] y = evaluateNode(root.getChild(2));
        switch (((ProductOpNode) root.getChild(1)).getOperator()) {
        case 0: // times
          return applyArrayOperator(x, y, BinaryArrayOperator.TIMES, false);
        case 1: // divide
          // Only a scalar divisor is supported.
          if (y.length != 1) {
            exception = true;
          } else {
            // Division happens in place on x. A zero divisor gives infinity or NaN by IEEE
            // arithmetic, not an error.
            for (int i = 0; i < x.length; ++i) {
              x[i] /= y[0];
            }
            value.add(x);
          }
          break;
        default:
          exception = true;
        }
        break;
      }
    case 7:
      {
        double[] x = evaluateNode(root.getChild(0));
        double[] y = evaluateNode(root.getChild(2));
        // Any operator text other than + is treated as subtraction.
        if (root.getChild(1).getText().
            equals("+")) {
          return applyArrayOperator(x, y, BinaryArrayOperator.PLUS, true);
        }
        return applyArrayOperator(x, y, BinaryArrayOperator.MINUS, true);
      }
    case 15:
      {
        // Apply unary plus, minus or logical not.
        double[] x = evaluateNode(root.getChild(1));
        int unaryOp = ((UnaryOpNode) root.getChild(0)).getOperator();
        switch (unaryOp) {
        case 0: // plus
          value.add(x);
          break;
        case 1: // minus
          for (int i = 0; i < x.length; ++i) {
            value.add(-x[i]);
          }
          break;
        case 2: // not
          for (int i = 0; i < x.length; ++i) {
            value.add((x[i] == 0) ? 1 : 0);
          }
          break;
        }
        break;
      }
    case 5:
      {
        if (root.getChildCount() != 3) {
          exception = true;
        } else {
          double[] x = evaluateNode(root.getChild(0));
          double[] y = evaluateNode(root.getChild(2));
          // An unrecognised comparison code leaves UNDEFINED, which applyArrayOperator rejects.
          BinaryArrayOperator op = BinaryArrayOperator.UNDEFINED;
          switch (((ComparisonNode) root.getChild(1)).getOperator()) {
          case 0:
            op = BinaryArrayOperator.GT;
            break;
          case 1:
            op = BinaryArrayOperator.GE;
            break;
          case 2:
            op = BinaryArrayOperator.LT;
            break;
          case 3:
            op = BinaryArrayOperator.LE;
            break;
          case 4:
            op = BinaryArrayOperator.EQ;
            break;
          case 5:
            op = BinaryArrayOperator.NE;
            break;
          }
          value.add(applyArrayOperator(x, y, op, false));
        }
        break;
      }
    case 17:
      {
        if (root.getChildCount() != 3) {
          exception = true;
        } else {
          double[] x = evaluateNode(root.getChild(0));
          double[] y = evaluateNode(root.getChild(2));
          // A vector raised to a vector is rejected; one side must be a scalar.
          double[] vec = applyArrayOperator(x, y, BinaryArrayOperator.POWER, false);
          value.add(vec);
        }
        break;
      }
    case 28:
      {
        final String funcName = root.getChild(0).getText();
        // Only range with two or three arguments (three or four children) is expanded here. Any
        // other function, or range with another argument count, goes to the constant evaluator.
        if (!funcName.equals("range") || (root.getChildCount() != 3 && root.getChildCount() != 4)) {
          double[][] inVal = new double[root.getChildCount() - 1][];
          for (int j = 0; j < inVal.length; ++j) {
            inVal[j] = evaluateNode(root.getChild(j + 1));
          }
          if (inVal.length > 1) {
            // With several arguments, all of them must be scalar.
            for (int j = 0; j < inVal.length; ++j) {
              exception = exception || inVal[j].length != 1;
            }
            if (exception) {
              break;
            }
          }

          // Each call is rebuilt as text from Double.toString output and evaluated by the shared
          // constant store. A single argument {0,1} to sin gives the texts sin(0.0) and sin(1.0).
          for (int j = 0; j < ((inVal.length == 0) ? 1 : inVal[0].length); ++j) {
            StringBuilder expr = new StringBuilder(funcName);
            expr.append('(');
            for (int i = 0; i < inVal.length; ++i) {
              if (i > 0) {
                expr.append(',');
              }
              expr.append(inVal[i][j]);
            }
            expr.append(')');
            value.add(evaluateConstant(expr.toString()));
          }
          break;
        }

        // range(start,end) uses step 1, and range(start,step,end) takes the step from the middle
        // argument. range(1,2,7) gives 1, 3, 5, 7.
        double[] start = evaluateNode(root.getChild(1));
        double[] step = new double[] { 1 };
        if (root.getChildCount() == 4) {
          step = evaluateNode(root.getChild(2));
        }
        double[] end = evaluateNode(root.getLastChild());
        // All range arguments must be scalars.
        if (start.length * step.length * end.length != 1) {
          exception = true;
          break;
        }
        int list = countRangeElements(start[0], step[0], end[0]);
        for (int j = 0; j < list; ++j) {
          value.add(start[0] + j * step[0]);
        }
        break;
      }
    case 29:
      value.add(root.getNumber());
      break;
    case 30:
      // Identifiers are resolved by the constant store, so only names it knows can be evaluated.
      value.add(evaluateConstant(root.getText()));
      break;
    default:
      exception = true;
      break;
    }
    if (exception) {
      throw new CsParserException("Expression_could_not_be_evaluated");
    }
    return value.toArray();
  }

  public static ComplexValue parseScalar(String expression) {
    try {
      // Plain numbers skip the constant store and become purely real values. Everything else,
      // including complex expressions, goes to evaluateComplex.
      return new ComplexValue(Double.parseDouble(expression));
    } catch (NumberFormatException ex) {
    }

    // This is the same lazily created store that evaluateConstant uses.
    if (constantEvaluator == null) {
      constantEvaluator = new ConstantStore();
    }
    return constantEvaluator.evaluateComplex(expression);
  }

  public static ComplexValue[][] parseComplexMatrix(String[][] expressions) {
    ComplexValue[][] values = new ComplexValue[(expressions == null) ? 0 : expressions.length][];
    for (int i = 0; i < values.length; ++i) {
      // Rows must be non-null. A null outer array gives an empty result.
      values[i] = new ComplexValue[expressions[i].length];
      for (int j = 0; j < expressions[i].length; ++j) {
        values[i][j] = parseScalar(expressions[i][j]);
      }
    }
    return values;
  }

  public static ComplexValue[][] parseComplexMatrixChecked(String[][] expressions,
      String[][] errors) {
    ComplexValue[][] values = new ComplexValue[(expressions == null) ? 0 : expressions.length][];
    if ((errors != null) && (errors.length != expressions.length)) {
      throw new InvalidParameterException("Errors has wrong length");
    }
    for (int i = 0; i < values.length; ++i) {
      values[i] = new ComplexValue[expressions[i].length];
      if (errors != null) {
        errors[i] = new String[expressions[i].length];
      }
      for (int j = 0; j < expressions[i].length; ++j) {
        try {
          values[i][j] = parseScalar(expressions[i][j]);
        } catch (FlException ex) {
          if (errors == null) {
            throw ex;
          }
          errors[i][j] = ex.getMessage();
          // A failing element is set to 0+0i so the result has no null entries.
          values[i][j] = new ComplexValue(0, 0);
        }
      }
    }
    return values;
  }

  /**
   * Retrieve one token from an expression.
   *
   * @param text expression.
   * @param idx token index, starting with 0.
   * @return idx:th token.
   */
  public static String getNthToken(String text, int idx) {
    IntList startPos = new IntList();
    IntList endPos = new IntList();
    ExprParser.findTokens(text, startPos, endPos);
    if (idx >= startPos.size()) {
      throw new CsParserException("Index_out_of_bounds");
    }
    // Token end positions are exclusive, matching String.substring.
    return text.substring(startPos.get(idx), endPos.get(idx));
  }

  /**
   * Retrieve the tokens from an expression.
   *
   * @param text expression to parse.
   * @return array of string tokens.
   */
  public static String[] splitTokens(String text) {
    if (text == null) {
      return null;
    }
    IntList startPos = new IntList();
    IntList endPos = new IntList();
    ExprParser.findTokens(text, startPos, endPos);
    String[] tokens = new String[startPos.size()];
    for (int i = 0; i < tokens.length; ++i) {
      tokens[i] = text.substring(startPos.get(i), endPos.get(i));
    }
    return tokens;
  }

  /**
   * Replace one token in an expression.
   *
   * @param text expression.
   * @param replace token to replace with.
   * @param idx token index.
   * @return expression with the idx:th token replaced.
   */
  public static String replaceToken(String text, String replace, int idx) {
    IntList startPos = new IntList();
    IntList endPos = new IntList();
    ExprParser.findTokens(text, startPos, endPos);
    if (idx >= startPos.size()) {
      throw new CsParserException("Index_out_of_bounds");
    }
    // Only the text of the chosen token is replaced; surrounding text, including whitespace, is
    // kept.
    return text.substring(0, startPos.get(idx)) + replace + text.substring(endPos.get(idx));
  }

  /**
   * Retrieve the position of tokens in an expression.
   *
   * @param text expression.
   * @param startPos (output parameter) vector of starting index positions.
   * @param endPos (output parameter) vector of ending index positions.
   */
  public static void findTokenSpans(String text, IntList startPos, IntList endPos) {
    ExprParser.findTokens(text, startPos, endPos);
  }

  /**
   * Reset internal value store to avoid re-using values that should have been
   * deleted/modified.
   */
  public static void resetConstants() {
    constantEvaluator = null;
  }

  /**
   * Retrieve the function name of an expression that is a function call.
   *
   * @return the function name, or null if the expression is not a function call.
   */
  public static String getFunctionName(String xtra) {
    ExprNode root =
        ExprParser.parse(xtra, false, false);
    // Only the last top-level child of the parse root is examined. Its child 0 holds the function
    // name.
    if (root.getLastChild().isFunction()) {
      return root.getLastChild().getChild(0).getText();
    }
    return null;
  }

  public static boolean isEvaluable(String expr) {
    try {
      toDouble(expr);
    } catch (FlException ex) {
      return false;
    }
    return true;
  }

  /**
   * Check if an expression can be evaluated to a complex value.
   * 
   * @param expr
   * @return true if 'expr' can be evaluated.
   */
  public static boolean isParseable(String expr) {
    try {
      parseExpression(expr);
    } catch (CsParserException ex) {
      return false;
    }
    return true;
  }

  /**
   * Identify the variables and functions that appear in an expression and
   * return the lists in a 2-by-n string array.
   * 
   * @param expression string with expression to parse.
   * @return 2-by-n array; first component lists variables, second the
   *         functions.
   */
  public static String[][] extractVariables(String expression) {
    return extractSymbols(expression, false);
  }

  /**
   * Identify the variables and functions that appear in an expression and
   * return the lists in a 2-by-n string array.
   * 
   * @param expression string with expression to parse.
   * @param useVector if true, bound variables of integrate, sum, subst and
   *          substval are not treated specially.
   * @return 2-by-n array; first component lists variables, second the
   *         functions.
   */
  public static String[][] extractSymbols(String expression, boolean useVector) {
    // Null or empty input gives two empty lists.
    if (expression == null || expression.length() == 0) {
      return new String[2][0];
    }
    ExprNode root = ExprParser.parse(expression, true, false, false);
    return collectSymbols(useVector, root);
  }

  /**
   * Collect the list of symbols (variables and functions) belonging to parse tree.
   * 
   * @param useVector if true, bound variables of integrate, sum, subst and
   *          substval are not treated specially.
   * @param root the parse tree.
   * @return 2-by-n array; first component lists variables, second the
   *         functions.
   */
  public static String[][] collectSymbols(boolean useVector, ExprNode root) {
    FlStringList funcs = new FlStringList();
    FlStringList vars = new FlStringList();

    // Traverse the expression tree to identify contained functions and
    // variables.
    Stack work = new Stack();
    // Names bound by integrate, sum, subst and substval. A null entry on the
    // work stack marks the end of the subtree where the latest name is bound.
    Stack scopes = new Stack();
    work.push(root);
    while (work.size() > 0) {
      ExprNode nd = (ExprNode) work.pop();
      if (nd == null) {
        // End marker encountered, exit the local scope.
        scopes.pop();
        continue;
      }
      int nSubtreeElems = nd.getChildCount();
      // Child 0 of a function is its name and is not traversed, so a function name never shows up
      // as a variable.
      if (nd.isFunction()) {
        // 'nd' is a function.
        String funcName = nd.getChild(0).getText();
        funcs.add(funcName);
        // integrate and sum have the integrand at child 1 and the bound name at child 2. The bound
        // name is pushed onto scopes and hidden from the variable list while the integrand is
        // scanned. Children from 3 on are pushed first, below the end marker, so they are scanned
        // only after the scope has been left.
        if (!useVector && nSubtreeElems > 2 && ("integrate".equals(funcName) || "sum".equals(funcName))) {
          for (int i = 3; i < nSubtreeElems; ++i) {
            work.push(nd.getChild(i));
          }
          // The bound name itself is never pushed as work, so it is never reported as a variable.
          scopes.push(nd.getChild(2).getText());
          work.push(null);  // end marker
          work.push(nd.getChild(1));
        } else if (!useVector && nSubtreeElems > 1 && ("subst".equals(funcName) || "substval".equals(funcName))) {
          // Collect symbols from the expression and the substituted values,
          // but not from the substituted names.
          for (int i = 3; i < nSubtreeElems; i += 2) {
            work.push(nd.getChild(i));
          }
          // Each substituted name gets its own end marker. After the expression at child 1 is
          // scanned, all of these markers are popped before the values at odd indices are scanned.
          for (int i = 2; i < nSubtreeElems; i += 2) {
            scopes.push(nd.getChild(i).getText());
            work.push(null);  // end marker
          }
          work.push(nd.getChild(1));
        } else {
          for (int i = 1; i < nSubtreeElems; ++i) {
            work.push(nd.getChild(i));
          }
        }
      } else if (nd.isVariable()) {
        // 'nd' is a variable name.
        if (!scopes.contains(nd.getText())) {
          vars.add(nd.getText());
        }
      } else if (nd.isParenthesized()) {
        // Only child 0 of a parenthesized node is traversed.
        work.push(nd.getChild(0));
      } else {
        for (int i = 0; i < nSubtreeElems; ++i) {
          work.push(nd.getChild(i));
        }
      }
    }
    return new String[][] { vars.toArray(),
        funcs.toArray() };
  }

  /**
   * Expand scoped short names to their full form.
   *
   * @param expr expression to process.
   * @param scope current scope of the expression.
   * @param localNames names used to resolve variables.
   * @param symbolTable table of all symbols, used to resolve functions.
   * @param rootNames names used to resolve the variables given to root.var.
   * @param visitors map of custom tree traversal objects, or null.
   * @return expression in which the names are expanded.
   */
  public static String expandScopedNames(String expr, String scope, Collection<String> localNames,
                                         Map<String, ? extends IScopedSymbol> symbolTable,
                                         Collection<String> rootNames, Map<String, ScopeVisitor> visitors) {
    return expandScopedNamesImpl(expr, scope, localNames, symbolTable, rootNames, visitors, false);
  }

  /**
   * Expand scoped short names and then write them in relative form where
   * possible. See
   * {@link com.zentaria.nativeutil.parser.ParseUtil#relativizeName(String, String, Collection) relativizeName}.
   *
   * @param expr expression to process.
   * @param scope current scope of the expression.
   * @param localNames names used to resolve variables.
   * @param symbolTable table of all symbols, used to resolve functions.
   * @param rootNames names used to resolve the variables given to root.var.
   * @param visitors map of custom tree traversal objects, or null.
   * @return expression in which the names are processed.
   */
  public static String expandScopedNamesStrict(String expr, String scope, 
                                               Collection<String> localNames,
                                               Map<String, ? extends IScopedSymbol> symbolTable,
                                               Collection<String> rootNames,
                                               Map<String, ScopeVisitor> visitors) {
    return expandScopedNamesImpl(expr, scope, localNames, symbolTable, rootNames, visitors, true);
  }

  private static String expandScopedNamesImpl(String expr, String scope,
                                              Collection<String> localNames,
                                              Map<String, ? extends IScopedSymbol> symbolTable,
                                              Collection<String> rootNames,
                                              Map<String, ScopeVisitor> visitors, boolean strict) {
    if (expr == null) {
      return null;
    }
    if (expr.length() == 0) {
      return "";
    }

    Stack work = new Stack();
    List repl = new ArrayList();
    // All replacements are collected against positions in expr and applied at the end, so the text
    // is never edited during the walk.
    ExprNode root = ExprParser.parse(expr, true);
    work.push(new ScopedTask(root, scope, new ScopeContext(localNames, symbolTable, rootNames)));
    while (work.size() > 0) {
      ScopedTask task = (ScopedTask) work.pop();
      String currentScope = task.getScope();
      ExprNode nd = task.getNode();
      // Nodes of this type are skipped together with their whole subtree.
      if (nd.getType() == 12) {
        continue;
      }
      if (nd.isFunction()) {
        // 'nd' is a function.
        String oldName = nd.getChild(0).getText();
        // The name is first resolved to its full form, which is used for the symbol and visitor
        // lookups. The second call then writes it in its final form, relative to the scope when
        // strict. A name starting with root. passes the non-strict resolver unchanged.
        String fullFunctionName = resolveNameTrimmed(oldName, currentScope, context(task).symbolTable.keySet(), false);
        String newFuncName = resolveNameTrimmed(fullFunctionName, currentScope, context(task).symbolTable.keySet(), strict);
        repl.add(new Replacement(nd.getChild(0).getPosition(), oldName, newFuncName));

        IScopedSymbol param = symbolTable.get(fullFunctionName);
        // Arguments of a function whose symbol has a scope are resolved in that scope, not in the
        // scope of the call.
        String paramScope = (param != null) ? param.scopeDot() : null;
        if (paramScope == null) {
          paramScope = currentScope;
        }
        int nSubtreeElems = nd.getChildCount();
        ScopeContext context = task.getContext();
        if (visitors != null && visitors.containsKey(fullFunctionName)) {
          ScopeVisitor visitor = visitors.get(fullFunctionName);
          // The visitor may add its own replacements and chooses the context for each argument.
          visitor.onScopeEntered(nd, paramScope, repl);
          for (int i = 1; i < nSubtreeElems; ++i) {
            work.push(new ScopedTask(nd.getChild(i), paramScope, visitor.childContext(nd, i, context)));
          }
        } else if (nSubtreeElems > 2 && "root.var".equals(fullFunctionName)) {
          // For root.var the first argument is traversed normally. The variables after it are
          // resolved against rootNames, and non-variable arguments in those positions are not
          // traversed.
          work.push(new ScopedTask(nd.getChild(1), paramScope, context));
          for (int i = 2; i < nSubtreeElems; ++i) {
            final ExprNode argument = nd.getChild(i);
            if (argument.isVariable()) {
              String variableName = argument.getText();
              String trimmedName = resolveNameTrimmed(variableName, currentScope, context.rootNames, strict);
              repl.add(new Replacement(argument.getPosition(), variableName, trimmedName));
            }
          }
        } else {
          for (int i = 1; i < nSubtreeElems; ++i) {
            work.push(new ScopedTask(nd.getChild(i), paramScope, context));
          }
        }
      } else if (nd.isVariable()) {
        // 'nd' is a variable name.
        String oldName = nd.getText();
        // Variables are resolved against the names of the current task's context, which a visitor
        // may have replaced.
        String newVarName = resolveNameTrimmed(oldName, currentScope, task.getContext().localNames, strict);
        repl.add(new Replacement(nd.getPosition(), oldName, newVarName));
      } else {
        for (int i = 0; i < nd.getChildCount(); ++i) {
          work.push(new ScopedTask(nd.getChild(i), currentScope, task.getContext()));
        }
      }
    }

    return applyReplacements(expr, repl);
  }

  private static ScopeContext context(ScopedTask task) {
    return task.getContext();
  }

  private static String resolveNameTrimmed(String name, String scope,
                                           Collection<String> allNames, boolean strict) {
    // strict writes names relative to the scope; otherwise names are expanded to full form.
    // Surrounding whitespace is dropped either way.
    if (strict) {
      return relativizeName(name, scope, allNames).trim();
    }
    return resolveNameInScope(name, scope, allNames).trim();
  }

  /**
   * Extend the supplied name {@code shortName} to its full name by prefixing
   * it with the scope path, starting with the innermost scope. If no such name
   * is known, {@code shortName} is returned instead.
   *
   * @param shortName name to look for.
   * @param scope scope where one should start the search.
   * @param allNames collection of all known names.
   * @param skipScopes scope levels to skip in the search; levels beyond the
   *                   length of the array are not skipped.
   * @return X.shortName or {@code shortName}.
   */
  public static String resolveNameInScope(String shortName, String scope,
                                          Collection<String> allNames,
                                          boolean... skipScopes) {
    if (shortName.startsWith("root.")) {
      return shortName;
    }
    // Candidates are the scope prefixes ending at each dot, innermost first. With scope root.a.b.
    // and name x they are root.a.b.x, root.a.x and root.x. Text after the last dot of scope is not
    // used as a level.
    int[] points = FlStringUtil.find(scope, '.');

    // Candidate full names, starting from the inner scope and going outward.
    List<String> fullNames = new ArrayList<>();

    for (int i = points.length-1; i >= 0; --i) {
      // skipScopes is indexed by dot position counted from the outside, so index 0 is the root.
      // level.
      if (i >= skipScopes.length || !skipScopes[i]) {
        String candidate = new StringBuilder(scope.substring(0, points[i] + 1)).append(shortName).toString();
        if (allNames.contains(candidate)) {
          return candidate;
        }
        fullNames.add(candidate);
      }
    }
    // Exact names take precedence at every level. Only after that is a candidate accepted whose
    // suffix-free name exists, such as root.a.T_up when root.a.T is known.
    for (String candidate : fullNames) {
      // The expanded name is used if the name without a suffix operator
      // exists.
      if (suffixOperators.endsWithOperatorIn(candidate, allNames)) {
        return candidate;
      }
    }
    if (debugLogging) {
      CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG,
                   "Failed to expand name: " + shortName
                       + " in scope: " + scope);
    }
    // Without a match the input name is returned unchanged. This also happens when scope contains
    // no dot.
    return shortName;
  }

  /**
   * Write a name in the shortest relative form with respect to the given scope
   * that still resolves to the same full name.
   *
   * @param mangledName name to process, full or relative to {@code scope}.
   * @param scope scope, which must start with "root.".
   * @param allNames collection of all known names.
   * @return the relative name, or the input name if it cannot be shortened.
   */
  public static String relativizeName(String mangledName, String scope, Collection<String> allNames) {
    if (!scope.startsWith("root.")) {
      throw new RuntimeException("Illegal scope detected");
    }

    // Names without a dot are already short.
    if (!mangledName.contains(".")) {
      return mangledName;
    }
    // A name counts as known if it exists itself or if its suffix-free form exists.
    boolean isName = allNames.contains(mangledName) || suffixOperators.endsWithOperatorIn(mangledName, allNames);
    if (mangledName.startsWith("root.") && !isName) {
      return mangledName;
    }

    // The test is a plain text prefix, so scope is expected to end with a dot. Scope root.a. and
    // name root.a.x give x.
    if (mangledName.startsWith(scope)) {
      return mangledName.substring(scope.length());
    }

    // Operate on a fully resolved name below.
    String oldName = mangledName;
    // A relative name is first resolved from the scope. If that gives no known name, the input is
    // returned.
    if (!mangledName.startsWith("root.")) {
      mangledName = resolveNameInScope(mangledName, scope, allNames);
      isName = allNames.contains(mangledName) || suffixOperators.endsWithOperatorIn(mangledName, allNames);
    }
    if (!isName) {
      return oldName;
    }

    String[] scopeComps = FlStringUtil.dotSplit.split(scope);
    String[] unmanglingExprComps = FlStringUtil.dotSplit.split(mangledName);
    int iComp = 0;
    // The last component is never dropped, so at least the bare name remains.
    int minNames = Math.min(scopeComps.length, unmanglingExprComps.length-1);
    while (iComp < minNames && scopeComps[iComp].equals(unmanglingExprComps[iComp])) {
      iComp++;
    }

    StringBuilder unmangledName = new StringBuilder();
    while (iComp < unmanglingExprComps.length-1) {
      unmangledName.append(unmanglingExprComps[iComp]).append(".");
      iComp++;
    }
    unmangledName.append(unmanglingExprComps[iComp]);

    // Keep the original name if the short name does not resolve back to the
    // full name.
    String fullUnmangledName = resolveNameInScope(unmangledName.toString(), scope, allNames);
    // The shortened form must resolve back to the same full name. With scope root.a.b. and name
    // root.a.c.x the short form is c.x. If root.a.b.c.x also exists, c.x would resolve there
    // instead, so the input name is kept.
    if (!fullUnmangledName.equals(mangledName)) {
      return oldName;
    }

    return unmangledName.toString();
  }

  /**
   * Prefix a dotted name with the part of the given scope that precedes the
   * first component of the name.
   *
   * @param exprContainingNames name that should be translated to a full name
   * @param currentScope the scope of the name
   * @return qualified version of the input name.
   */
  public static String qualifyWithScope(String exprContainingNames, String currentScope) {

    // Names already starting at root., and names with a null or empty scope, are returned
    // unchanged.
    if (exprContainingNames.startsWith("root.") || currentScope == null || currentScope.length() == 0) {
      return exprContainingNames;
    }

    String[] terms = FlStringUtil.dotSplit.split(exprContainingNames);
    StringBuilder newExprContainingNames = new StringBuilder();

    // With scope root.a.b, the name x becomes root.a.b.x. The name b.x also becomes root.a.b.x,
    // because scope components are copied only up to the one equal to b. A first component not
    // found in scope gets the whole scope, so c.x becomes root.a.b.c.x.
    if (terms.length == 1) {
      // Single term: prefix with the whole scope.
      newExprContainingNames.append(currentScope);
      if (newExprContainingNames.charAt(newExprContainingNames.length() - 1) != '.') {
        newExprContainingNames.append('.');
      }
    } else {
      // Prefix with the components of the current scope up to the first
      // component of the name.
      for (String term : FlStringUtil.dotSplit.split(currentScope)) {
        if (term.equals(terms[0])) {
          break;
        }
        newExprContainingNames.append(term).append(".");
      }
    }
    newExprContainingNames.append(exprContainingNames);
    return newExprContainingNames.toString();
  }

  public static String stripScopePrefix(final String fullName, final String desiredFullPath) {
    // Leading name components that match the path are removed, and at least the last component is
    // kept. root.a.x with path root.a gives x. Path components before the first match are skipped,
    // so a.b.x with path root.a.b also gives x.
    String[] currentNameComps = FlStringUtil.dotSplit.split(fullName);
    // Don't even consider single atomic names
    if (currentNameComps.length == 1 || desiredFullPath == null || desiredFullPath.length() == 0) {
      return fullName;
    }

    String[] desiredPathComps = FlStringUtil.dotSplit.split(desiredFullPath);
    int i = 0;
    // Count the leading name components that match the path; the last
    // component of the name is always kept.
    for (int j = 0; j < desiredPathComps.length; j++) {
      if (i < currentNameComps.length-1 && desiredPathComps[j].equals(currentNameComps[i])) {
        i++;
        continue;
      }
      // Once matching has started, a later mismatch or a path longer than the name allows keeps
      // the full name: root.a.b.x with path root.a.c is returned unchanged.
      if (i > 0) {
        return fullName;
      }
    }

    StringBuilder buff = new StringBuilder();
    while (i < currentNameComps.length) {
      if (buff.length() > 0) {
        buff.append(".");
      }
      buff.append(currentNameComps[i++]);
    }
    return buff.toString();

  }

  /**
   * Replace the function names in an expression by their xmesh variable names.
   * 
   * @param rhs expression to transform.
   * @param scope reference scope.
   * @param allNames table of defined names.
   * @return transformed expression.
   */
  public static String replaceXmeshNames(String rhs, String scope,
                                         Map<String, ? extends IScopedSymbol> allNames) {
    if (rhs == null) {
      return null;
    }
    if (rhs.length() == 0) {
      return "";
    }

    Stack work = new Stack();
    List repl = new ArrayList();
    ExprNode root = ExprParser.parse(rhs, true);
    work.push(new ScopedNode(root, scope));
    while (work.size() > 0) {
      ScopedNode task = (ScopedNode) work.pop();
      String currentScope = task.getScope();
      ExprNode nd = task.getNode();
      if (nd.getType() == 12) {
        continue;
      }
      // Only function names are rewritten; variables are left as written.
      if (nd.isVariable()) {
          continue;
      }
      if (nd.isFunction()) {
        // 'nd' is a function.
        String oldName = nd.getChild(0).getText();
        String resolvedName = resolveNameTrimmed(oldName, currentScope, allNames.keySet(), false);
        String newFuncName = FlStringUtil.getXmeshVarName(resolvedName);
        repl.add(new Replacement(nd.getChild(0).getPosition(), oldName, newFuncName));

        IScopedSymbol param = allNames.get(newFuncName);
        String paramScope = (param != null) ? param.scopeDot() : null;
        if (paramScope == null) {
          paramScope = currentScope;
        }
        for (int i = 1; i < nd.getChildCount(); ++i) {
          work.push(new ScopedNode(nd.getChild(i), paramScope));
        }
      } else {
        for (int i = 0; i < nd.getChildCount(); ++i) {
          work.push(new ScopedNode(nd.getChild(i), currentScope));
        }
      }
    }

    return applyReplacements(rhs, repl);
  }

  /**
   * Check if the symbol tree contains a call to the 'range' function.
   *
   * @param root symbol tree.
   * @return true if a range call is found below the root.
   */
  public static boolean containsRange(ExprNode root) {
    // The root itself is not tested, only its descendants, to any depth.
    for (int l = 0; l < root.getChildCount(); ++l) {
      ExprNode chi = root.getChild(l);
      if (chi instanceof FunctionNode && chi.getChildCount() > 0) {
        if (chi.getChild(0) instanceof IdentifierNode &&
            chi.getChild(0).getText().equals("range")) {
          return true;
        }
      }
      if (containsRange(chi)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Convert a scalar value to another unit and return the result.
   *
   * @param value value in base units.
   * @param unit unit.
   * @param unitConverter converter.
   * @return value expressed using the requested unit.
   */
  public static double convertValueToUnit(double value, String unit, IUnitConverter unitConverter) {
    // With no unit, no converter, or a failed conversion, the base-unit value is returned
    // unchanged.
    if (!FlStringUtil.isNullOrEmpty(unit) && unitConverter != null) {
      try {
        return unitConverter.convertToUnit(value, unit);
      } catch (FlException ex) {
        // Return supplied value anyway.
      }
    }
    return value;
  }

  /**
   * Convert a complex-valued scalar value to another unit and return the result.
   *
   * @param value value in base units.
   * @param unit unit.
   * @param unitConverter converter.
   * @return value expressed using the requested unit.
   */
  public static ComplexValue convertComplexToUnit(ComplexValue value, String unit, IUnitConverter unitConverter) {
    if (!FlStringUtil.isNullOrEmpty(unit) && unitConverter != null) {
      try {
        return unitConverter.convertToUnit(value, unit);
      } catch (FlException ex) {
        // Return supplied value anyway.
      }
    }
    return value;
  }

  /**
   * Convert an array value to another unit and update the provided array.
   *
   * @param value value in base units.
   * @param unit unit.
   * @param unitConverter converter.
   */
  public static void convertArrayToUnit(double[] value, String unit, IUnitConverter unitConverter) {
    // For a pure scale, the factor is the converted value of 1 and is applied to all elements at
    // once. A conversion error here propagates, while the per-element path below keeps a value
    // unchanged on error.
    if (isScaleOnlyUnit(unit, unitConverter)) {
      double scale = unitConverter.convertToUnit(1, unit);
      MatrixUtil.scale(value, scale);
      return;
    }
    for (int i = 0; i < value.length; ++i) {
      value[i] = convertValueToUnit(value[i], unit, unitConverter);
    }
  }

  /**
   * Convert a complex array value to another unit and update the provided array.
   *
   * @param value value in base units.
   * @param unit unit.
   * @param unitConverter converter.
   */
  public static void convertComplexArrayToUnit(ComplexValue[] value, String unit, IUnitConverter unitConverter) {
    if (isScaleOnlyUnit(unit, unitConverter)) {
      double scale = unitConverter.convertToUnit(1, unit);
      // A factor of exactly 1 leaves the array untouched.
      if (scale != 1) {
        for (int i=0; i < value.length; ++i) {
          value[i] = value[i].multiply(new ComplexValue(scale));
        }
      }
      return;
    }
    for (int i = 0; i < value.length; ++i) {
      value[i] = convertComplexToUnit(value[i], unit, unitConverter);
    }
    
  }

  /**
   * Convert the values in a matrix column to another unit and update the
   * provided matrix.
   *
   * @param value value in base units.
   * @param col column index.
   * @param unit unit.
   * @param unitConverter converter.
   */
  public static void convertColumnToUnit(double[][] value, int col, String unit,
      IUnitConverter unitConverter) {
    if (isScaleOnlyUnit(unit, unitConverter)) {
      double scale = unitConverter.convertToUnit(1, unit);
      for (int row = 0; row < value.length; ++row) {
        // Rows shorter than col+1 are skipped.
        if (value[row].length > col) {
          value[row][col] *= scale;
        }
      }
      return;
    }
    for (int row = 0; row < value.length; ++row) {
      if (value[row].length > col) {
        value[row][col] = convertValueToUnit(value[row][col], unit, unitConverter);
      }
    }
  }

  /**
   * Convert the values in a matrix column to another unit and update the
   * provided matrix.
   *
   * @param real real part input value in base units.
   * @param imag imaginary part input value in base units.
   * @param col column index.
   * @param unit unit.
   * @param unitConverter converter.
   */
  public static void convertComplexColumnToUnit(double[][] real, double[][] imag, int col, String unit,
      IUnitConverter unitConverter) {
    if (isScaleOnlyUnit(unit, unitConverter)) {
      double scale = unitConverter.convertToUnit(1, unit);
      for (int row = 0; row < real.length; ++row) {
        // imag must have at least the same row lengths as real.
        if (real[row].length > col) {
          real[row][col] *= scale;
          imag[row][col] *= scale;
        }
      }
      return;
    }
    for (int row = 0; row < real.length; ++row) {
      if (real[row].length > col) {
        ComplexValue converted = convertComplexToUnit(new ComplexValue(real[row][col], imag[row][col]),
                                                      unit, unitConverter);
        real[row][col] = converted.getReal();
        imag[row][col] = converted.getImag();
      }
    }
  }

  // A unit is a pure scale factor if zero converts to zero.
  private static boolean isScaleOnlyUnit(String unit, IUnitConverter unitConverter) {
    // For a non-empty unit the converter must be non-null. Units with an offset map zero to a
    // nonzero value and fail this test.
    return (!FlStringUtil.isNullOrEmpty(unit) &&
            unitConverter.convertToUnit(0, unit) == 0);
  }

  /**
   * Format an integer list for writing to file or presentation to the user.
   * Arithmetic series of at least five elements are written as range().
   * 
   * @param intlist integer array.
   * @return string.
   * @see #parseIntegerRanges
   */
  public static String compressIntegers(int[] intlist) {
    final int maxElementCountInRange = 5;
    int sz = intlist.length;
    if (sz == 0) {
      return "";
    }

    String ret = "";
    int previousValue = 0;
    int rangeStart = 0;
    int rangeIncrement = 0;

    // Runs are found in one pass by comparing each difference with the current increment. The
    // extra pass with end set flushes the last run. Examples: {1,2,3} gives 1 2 3, {1,2,3,4,5,6}
    // gives range(1,1,6), and {5,4,3,2,1} gives range(5,-1,1).
    for (int i = 0; i <= sz; ++i) {
      // On the iteration after the last element, set 'iValue' so that the
      // current range will be output.
      final boolean end = (i == sz );
      int iValue = end ? 0 : intlist[i];
      if (!end && 0 == rangeIncrement) {
        // Start a new range.
        rangeStart = iValue;
        // The increment of 1 is only a placeholder. It is replaced when the second element differs
        // from the first by another amount.
        rangeIncrement = 1;
      } else if (end || iValue - previousValue != rangeIncrement) {
        // Range ends (after previous element).
        if (!end && previousValue == rangeStart) {
          // Still no range, only the recent value.
          if (iValue == previousValue) {
            ret += " " + previousValue;
          } else {
            // Start of a new arithmetic series.
            rangeIncrement = iValue - previousValue;
          }
        } else {
          // Fill in interval (including the last element if applicable).
          int numElements = (previousValue - rangeStart) / rangeIncrement + 1;
          // Runs shorter than five are written element by element, and the last element becomes
          // the start of the next run.
          if (numElements < maxElementCountInRange) {
            for (int k = rangeStart; k != previousValue; k += rangeIncrement) {
              ret += " " + k;
            }
            if (end) {
              ret += " " + previousValue;
            } else if (iValue == previousValue) {
              // A repeated value is written out and starts the next interval.
              ret += " " + previousValue;
              rangeStart = iValue;
              rangeIncrement = 1;
            } else {
              // Open a new interval.
              rangeStart = previousValue;
              rangeIncrement = iValue - previousValue;
            }
          } else {
            // Output a range expression in place of the array.
            ret += " range(" + rangeStart + "," + rangeIncrement + "," + previousValue + ")";
            // Open a new interval.
            rangeStart = iValue;
            rangeIncrement = 1;
          }
        }
      }
      previousValue = iValue;
    }
    // Every item is written with a leading space, which is removed here.
    return ret.substring(1);
  }

  /**
   * Parse a string of labeled integer ranges and return the integers for each
   * label.
   * @param text text to parse
   * @param names output list to which the labels are added.
   * @return array of arrays of integers, one per label.
   */
  public static int[][] parseNamedRanges(final String text, final List<String> names)
  {
    if (text.isEmpty()) {
      return new int[0][];
    }
    int[][] dots;
    // Groups are split at a run of separators followed by a letter, and each label is the text
    // before the first colon, semicolon or whitespace. 'a: 1-3, 5 b: 2' gives labels a and b with
    // values {1,2,3,5} and {2}.
    String[] groups = text.split("( and |[,:;\\s])+(?=[A-Za-z])");
    dots = new int[groups.length][];
    for (int i = 0; i < groups.length; i++) {
      String[] input = groups[i].split("[:;\\s]", 2);
      // Labels are appended to names; entries already in the list stay.
      names.add(input[0]);
      if (input.length > 1) {
        dots[i] = parseIntegerRanges(input[1]);
      } else {
        dots[i] = new int[0];
      }
    }
    return dots;
  }

  /**
   * Format the distinct values sorted smallest first, with runs of at least
   * three consecutive integers written as x-y.
   *
   * @param values Integer values to create string representation of.
   * @return Formatted string.
   */
  public static String formatIntArray(int[] values) {
    Set<Integer> set;
    // TreeSet sorts the values and removes duplicates: {5,1,2,3,3} gives 1-3, 5.
    set = new TreeSet<>();
    for (int next : values) {
      set.add(next);
    }
    return formatIntegerSet(set);
  }

  /**
   * Format the set of integers as a string in comma-separated form, representing
   * runs of at least three consecutive integers as a range x-y.
   * @param set Sorted set of values.
   * @return Readable string representation with ranges.
   */
  public static String formatIntegerSet(Set<Integer> set) {
    String formattedStr = "";
    for (Iterator iterator = 
                   set.iterator(); iterator.hasNext();) {
      Integer it = (Integer) iterator.next();
      if (formattedStr.length() > 0) {
        formattedStr += ", ";
      }
      // The run skip advances the iterator once per consecutive value, so the set must iterate in
      // ascending order. Two consecutive values do not form a run: {1,2} gives 1, 2.
      if (set.contains(it + 1) && set.contains(it + 2)) {
        Integer begin = it;
        Integer end = it + 1;
        while (set.contains(end)) {
          end += 1;
          iterator.next();
        }
        formattedStr += String.valueOf(begin) + "-" + 
          String.valueOf(end - 1);
      } else {
        formattedStr += String.valueOf(it);
      }
    }
    return formattedStr;
  }

  private static Pattern rangePattern;
  /**
   * A number, optionally followed by a hyphen, one of several Unicode dash or minus characters,
   * and a second number. Because the first number may be signed and whitespace is allowed around
   * the dash, 5 -3 also reads as the range from 5 to 3.
   */
  private static final String INTEGER_RANGE_PATTERN =
    "(-?\\d+)(\\s*[-\\u2010\\u2012\\u2013\\u2212]\\s*(-?\\d+))?";

  /**
   * Parse a string containing integers and integer ranges such as 3-7 and
   * return a complete list.
   *
   * @param text string to parse.
   * @return complete list of integers in the string.
   */
  public static int[] parseIntegerRanges(final String text) {
    // The pattern is compiled once, on first use.
    if (rangePattern == null) {
      rangePattern = Pattern.compile(INTEGER_RANGE_PATTERN);
    }
    Matcher matcher = rangePattern.matcher(text);
    IntList idx = new IntList();
    int iStart, iEnd;
    while (matcher.find()) {
      String catched = matcher.group(1);
      try {
        // Numbers too large for int are skipped. If the end of a range is too large, the whole
        // range is skipped.
        iStart = Integer.parseInt(catched);
      } catch (NumberFormatException e) {
        // Skip numbers that cannot be parsed and continue with the rest.
        continue;
      }
      catched = matcher.group(3);
      if (catched != null) {
        try {
          iEnd = Integer.parseInt(catched);
          // A range whose end is below its start adds nothing, so 7-3 is empty.
          for (int i = iStart; i <= iEnd; ++i) {
            idx.add(i);
          }
        } catch (NumberFormatException e) {
          continue;
        }
      } else {
        idx.add(iStart);
      }
    }
    return idx.toArray();
  }

  /**
   * Format a value with unit for presentation to user. If the expression can be
   * converted to the unit, give its value in that unit.
   *
   * @param value input value to convert
   * @param unit unit in square brackets.
   * @param unitConverter unit converter
   * @param symtab ParamDatabase for evaluating symbols in the expression, or null.
   * @param precision number of digits to write out
   * @param useSymbolic if {@code true}, the value is treated as a possibly
   *          vector-valued expression
   * @return Array with the value, the value with unit and the value without unit.
   */
  public static String[] formatQuantity(String value, String unit, IUnitConverter unitConverter,
                                         ParamDatabase symtab, int precision, boolean useSymbolic) {
    if (useSymbolic) {
      value = "{" + value + "}";
    }
    // The three results are the value in the given unit, the value with the unit, and the value
    // without the unit. Each starts as the input and keeps it wherever a later step fails.
    String[] expressions = new String[] {value, value, value};
    
    ExprNode ptr = null;
    try {
      ptr = ExprParser.parse(value, true, useSymbolic);
    } catch (FlException ex) {
      return expressions;
    }
    boolean hasUnit = ptr.getChild(0).getType() == 11; // node type of a quantity with a unit

    // Strip the unit suffix.
    if (unit.length() > 2 && hasUnit) {
      expressions[0] = FlStringUtil.stripSuffix(value, unit);
      expressions[2] = expressions[0];
    }
    // Plain number
    try {
      if (useSymbolic) {
        evaluateExpressionWithUnit(expressions[0], "", (IUnitConverter) null);
      } else {
        // A plain number left after stripping is taken as already given in the unit.
        Double.parseDouble(expressions[0]);
      }
      expressions[1] = expressions[0]+unit;
      return expressions;
    } catch (NumberFormatException e) {
    } catch (FlException ex) {
    }

    String baseUnit, outputUnit;
    if (unit.length() >= 3  && unitConverter != null) {
      baseUnit = "1" + unit;
      try {
        int[] der = unitConverter.getDimension(baseUnit, 0);
        int[] valDim = unitConverter.getDimension(value, 0);
        
        if (valDim == null) {
          // Without a known dimension the value is evaluated as given, without division by the
          // unit.
          outputUnit = "";
        } else if (!unitConverter.isConsistent(der, valDim, false)) {
          // The value has another dimension than the unit.
          expressions[0] = value;
          // A dimension mismatch returns the original value unconverted.
          return expressions;
        } else {
          // Multiplying by the inverse unit leaves the number expressed in that unit. Value 2[km]
          // with unit [m] becomes (2[km])[1/(m)], which evaluates to 2000.
          outputUnit = "[1/("+unit.substring(1, unit.length()-1)+")]";
        }
        String expRecoded = "("+value+")"+outputUnit; 
        // Evaluate the value expressed in the unit.
        try {
          if (useSymbolic) {
            expressions[0] = Arrays.stream(
                                                     evaluateExpressionWithUnit(expRecoded, "", unitConverter))
            .mapToObj(x -> FlNumberUtil.format(x, precision, true))
            .collect(Collectors.joining(","));
          } else {
            expressions[0] = FlNumberUtil.format(toDoubleWithUnit(expRecoded, unitConverter), precision, true);
          }
          if (valDim == null) {
            expressions[1] = value + unit;
            return expressions;
          }
          if (FlStringUtil.extractUnitExpr(value) != null) {
            expressions[1] = expressions[0] + unit;
            expressions[2] = expressions[0];
          }
          return expressions;
        } catch (FlException ex) {
          // Without a known dimension, the expression text is reprinted from the parse tree and
          // combined with the unit.
          if ((valDim == null) && (ptr != null)) {
            // Rewrite the expression from the parse tree.
            expressions[2] = SymbolicPrinter.getInstance().print(ptr, new String[0], new String[0]);
            expressions[1] = ExprUtil.normalize("(" + expressions[2] + ")" + unit);
          }
          boolean singleLine = Preferences.getInstance().
            getBooleanPreference("general.precision.suppress");
          ComplexValue result = null;
          try {
            result = parseExpressionWithUnit(expRecoded, unitConverter);
            expressions[0] = FlNumberUtil.formatComplex(result.getReal(), result.getImag(), "*i", false,
                                          singleLine, precision, true);
          } catch (FlException outerException) {
            // Try to evaluate the expression using the parameter database.
            if (symtab != null) {
              ParamDatabase.EvalResult[] partsOut = symtab.evaluateValues(null, expRecoded, 
                                                                          unitConverter, "root.");
              // Outside symbolic mode the database must give a single value. Every part must
              // evaluate without error, or the first result is left unchanged.
              if (useSymbolic || partsOut.length == 1) {
                if (Arrays.stream(partsOut).allMatch(x -> x.error == null)) {
                  expressions[0] = Arrays.stream(partsOut)
                  .map(x -> FlNumberUtil.formatComplex(x.value.getReal(), x.value.getImag(), "*i", false, 
                                           singleLine, precision, true))
                  .collect(Collectors.joining(","));
                }
              }
            }
          }
        }
      } catch (FlException ex) {
        // Value cannot be represented in the unit.
      }
    }
    return expressions;
  }

  /**
   * Rename local symbols in the given expressions.
   * 
   * @param expressions input expressions.
   * @param from old names.
   * @param to new names.
   * @param scope scope of the expressions.
   * @param allNewNames map of names to new names; updated with the local renamings.
   * @param symtab parameter database.
   */
  public static void renameLocalVariables(final String[][] expressions,
                                          final List<String> from,
                                          final List<String> to,
                                          final String scope,
                                          final Map<String, String> allNewNames,
                                          final Map<String, IScopedSymbol> symtab) {
    Map<String, String> allOldNames = new HashMap<>(from.size());
    for (int i = 0; i < from.size(); ++i) {
      // Only names that actually change are registered. The caller's map receives local.old mapped
      // to the new name, and allOldNames maps the bare local name to its local. form so
      // expressions can first be rewritten to that form.
      if (!from.get(i).equals(to.get(i))) {
        allNewNames.put("local." + from.get(i), to.get(i));
        allOldNames.put(from.get(i), "local." + from.get(i));
      }
    }
    // Both arrays come from the same unmodified HashMap, so index i pairs each key with its own
    // value.
    String[] old = allNewNames.keySet().toArray(new String[allNewNames.size()]);
    String[] newNames = allNewNames.values().toArray(new String[allNewNames.size()]);

    Map<String, String> emptyMap = new HashMap<>();
    Collection<String> rootNames = new ArrayList<String>(0);
    for (int i = 0; i < old.length; ++i) {
      // New names for non-local entries are themselves expressions. They are expanded in the scope
      // named by their own old name.
      if (!old[i].startsWith("local.")) {
        newNames[i] = replaceNamesInMaps(newNames[i], emptyMap, allOldNames);
        newNames[i] = expandScopedNames(newNames[i], old[i], allNewNames.keySet(), symtab, rootNames, null);
      }
    }

    for (int i = 0; i < expressions.length; ++i) {
      for (int j = 0; j < expressions[i].length; ++j) {
        // Order matters: bare local names get the local. prefix first, then scoped names are
        // expanded, and only then are old names replaced by new ones. A null or empty expression
        // comes back here as an empty string.
        expressions[i][j] = replaceNamesInMaps(expressions[i][j], emptyMap, allOldNames);
        expressions[i][j] = expandScopedNames(expressions[i][j], scope, allNewNames.keySet(), symtab, rootNames, null);
        expressions[i][j] = ExprUtil.replaceNames(expressions[i][j], old, newNames);
      }
    }
  }

  public static String replaceNamesFromArrays(final String text, String[] fromList,
                                              String[] toList, String[] fromExportList, String[] toExportList) {
    // Null or empty text gives an empty string, not null.
    if (text == null || text.length() == 0) {
      return "";
    }
    // The lists are parallel, and a name listed twice maps to its last replacement.
    Map<String, String> allNames = new HashMap<String, String>(fromList.length);
    for (int i = 0; i < fromList.length; ++i) {
      allNames.put(fromList[i], toList[i]);
    }
    Map<String, String> exportNames = new HashMap<String, String>(fromExportList.length);
    for (int i = 0; i < fromExportList.length; ++i) {
      exportNames.put(fromExportList[i], toExportList[i]);
    }
    return replaceNamesInMaps(text, allNames, exportNames);
  }
  
  /**
   * Replace names in a math expression.
   *
   * @param text base expression.
   * @param allNames name replacement map for function names.
   * @param exportNames name replacement map for variable names.
   * @return updated expression.
   */
  public static String replaceNamesInMaps(String text,
          final Map<String, String> allNames, final Map<String, String> exportNames) {
    if (text == null || text.length() == 0) {
      return "";
    }
    ExprNode root = ExprParser.parse(text, true, false, false);
    return replaceNamesInTree(text, root, allNames, exportNames);
  }

  /**
   * Replace names in a symbol tree using the provided maps.
   * 
   * @param text base expression corresponding to {@code root}.
   * @param root base parse tree.
   * @param allNames name replacement map for function names.
   * @param exportNames name replacement map for variable names.
   * @return updated expression.
   */
  public static String replaceNamesInTree(String text, ExprNode root, Map<String,
      String> allNames, Map<String, String> exportNames) {
    // text must be the exact string root was parsed from, since node positions index into it.
    // Function names are looked up in allNames and variable names in exportNames; names absent
    // from the map stay as written.
    List repl = new ArrayList();
    Stack work = new Stack();
    work.push(root);
    while (work.size() > 0) {
      final ExprNode nd = (ExprNode) work.pop();
      if (nd.isFunction()) {
        // 'nd' is a function.
        final FunctionNode fn = (FunctionNode) nd;
        final ExprNode obj = fn.getChild(0);
        String oldName = obj.getText();
        String newName = allNames.get(oldName);
        if (newName != null) {
          repl.add(new Replacement(obj.getPosition(), oldName, newName));
        }
        for (int i = 1; i < nd.getChildCount(); ++i) {
          work.push(nd.getChild(i));
        }
      } else if (nd.isParenthesized()) {
        work.push(nd.getChild(0));
      } else if (nd.isVariable()) {
        // 'nd' is a variable name.
        String oldName = nd.getText();
        String newName = exportNames.get(oldName);
        if (newName != null) {
          repl.add(new Replacement(nd.getPosition(), oldName, newName));
        }
      } else {
        for (int i = 0; i < nd.getChildCount(); ++i) {
          work.push(nd.getChild(i));
        }
      }
    }
    return applyReplacements(text, repl);
  }

  /**
   * Use a replacement vector to replace the old strings at each position by the new string.
   * 
   * @param input base expression.
   * @param repl list of replacements.
   * @return new expression.
   */
  public static String applyReplacements(String input, List<Replacement> repl) {
    Replacement[] sr = new Replacement[repl.size()];
    repl.toArray(sr);
    // Replacements are applied in order of start position and must not overlap. Example: in a+bb,
    // replacing a at position 1 by x.a and bb at position 3 by y gives x.a+y.
    Arrays.sort(sr);
    int from = 0;
    StringBuilder res = new StringBuilder();
    for (int k = 0; k < sr.length; ++k) {
      from = sr[k].appendTo(res, input, from);
    }
    res.append(input.substring(from));
    return res.toString();
  }

  /**
   * Collect the terms of a polynomial in one variable.
   *
   * @param expr expression to parse.
   * @param variable name of the polynomial variable.
   * @return pairs of exponent and coefficient, or null if the expression cannot
   *         be parsed or is not such a polynomial.
   */
  public static double[] polynomialTerms(String expr, String variable) {
    ExprNode root;
    // Only a CsParserException during parsing yields null; other exceptions propagate.
    try {
      root = ExprParser.parse(expr, false);
    } catch (CsParserException e) {
      return null;
    }
    // The result holds exponent and coefficient pairs sorted by exponent: 2*x^2+1 gives {0,1,2,2}.
    return collectPolynomialTerms(root, variable);
  }

  /**
   * Collect the polynomial terms of the argument of an expression exp(...).
   *
   * @param expr expression to parse.
   * @param variable name of the polynomial variable.
   * @return pairs of exponent and coefficient, or null if the expression is not
   *         the exponential of such a polynomial.
   */
  public static double[] exponentPolynomialTerms(String expr, String variable) {
    // No exception is caught here. Child 0 of the parse root must be an exp call with exactly one
    // argument.
    ExprNode root = ExprParser.parse(expr, false).getChild(0);
    if (root.getType() == 28 && root.getChildCount() == 2 && "exp".equals(root.getChild(0).getText())) {
      return collectPolynomialTerms(root.getChild(1), variable);
    }
    return null;
  }

  // Returns pairs of exponent and coefficient, sorted by exponent, or null.
  private static double[] collectPolynomialTerms(ExprNode node, String variable) {
    switch (node.getType()) {
    case 0:
      return collectPolynomialTerms(node.getChild(0), variable);
    case 7:
      {
        double[] result = null;
        double[][] terms = new double[2][];
        for (int i = 0; i < 2; ++i) {
          terms[i] = collectPolynomialTerms(node.getChild(2 * i), variable);
        }
        if (terms[0] != null && terms[1] != null) {
          if ("-".equals(node.getChild(1).getText())) {
            // Subtraction negates only the coefficients of the right operand.
            for (int i = 1; i < terms[1].length; i += 2) {
              terms[1][i] = -terms[1][i];
            }
          }
          // Merge the two sorted term lists.
          DoubleList merged = new DoubleList();
          int[] pos = new int[2];
          // The two lists sorted by exponent are merged, and equal exponents arriving in a row are
          // summed. x - x therefore keeps a zero coefficient as {1,0}.
          while (pos[0] < terms[0].length || pos[1] < terms[1].length) {
            int from = -1;
            for (int j = 0; j < 2; ++j) {
              if (pos[j] == terms[j].length) {
                from = 1 - j;
              }
            }
            if (from < 0) {
              if (terms[0][pos[0]] < terms[1][pos[1]]) {
                from = 0;
              } else {
                from = 1;
              }
            }
            double exponent = terms[from][pos[from]];
            double coefficient = terms[from][pos[from] + 1];
            pos[from] += 2;
            if (merged.size() >= 2 && merged.get(merged.size() - 2) == exponent) {
              double sum = merged.get(merged.size() - 1);
              merged.set(merged.size() - 1, sum + coefficient);
            } else {
              merged.add(exponent);
              merged.add(coefficient);
            }
          }
          return merged.toArray();
        }
        return result;
      }
    case 9:
      {
        double[] result = null;
        double[][] terms = new double[2][];
        for (int i = 0; i < 2; ++i) {
          terms[i] = collectPolynomialTerms(node.getChild(2 * i), variable);
        }
        // Only multiplication is handled; a quotient gives null.
        if (terms[0] != null && terms[1] != null && "*".equals(node.getChild(1).getText())) {
          // Every pair of terms contributes to the sum of their exponents, and the map gathers
          // equal exponents before sorting.
          HashMap<Double, Double> coefficients = new HashMap<>();
          for (int i = 0; i < terms[0].length; i += 2) {
            for (int j = 0; j < terms[1].length; j += 2) {
              double exponent = terms[0][i] + terms[1][j];
              Double sum = coefficients.get(exponent);
              if (sum == null) {
                sum = 0.0;
              }
              double product = sum + terms[0][i + 1] * terms[1][j + 1];
              coefficients.put(exponent, product);
            }
          }
          double[] exponents = new double[coefficients.size()];
          int k = 0;
          for (Double exponent : coefficients.keySet()) {
            exponents[k++] = exponent;
          }
          Arrays.sort(exponents);
          DoubleList product = new DoubleList();
          for (int j = 0; j < exponents.length; ++j) {
            product.add(exponents[j]);
            product.add(coefficients.get(exponents[j]));
          }
          return product.toArray();
        }
        return result;
      }
    case 15:
      {
        double[] result = collectPolynomialTerms(node.getChild(1), variable);
        if (result != null) {
          int unaryOp = ((UnaryOpNode) node.getChild(0)).getOperator();
          // Unary minus negates coefficients, unary plus keeps them, and any other unary operator
          // gives null.
          if (unaryOp == 1) {
            for (int i = 1; i < result.length; i += 2) {
              result[i] = -result[i];
            }
            return result;
          }
          if (unaryOp != 0) {
            result = null;
          }
        }
        return result;
      }
    case 17:
      {
        double[] base = collectPolynomialTerms(node.getChild(0), variable);
        double[] power = collectPolynomialTerms(node.getChild(2), variable);
        double[] result = null;
        // A single nonzero term raised to a constant integer power.
        if (base != null && power != null && base.length == 2 && base[1] != 0 && power.length == 2
            && power[0] == 0) {
          // (2*x)^3 gives {3,8}. A sum as base, such as (x+1)^2, gives null, and a zero
          // coefficient in the base is excluded.
          int n = (int) power[1];
          if (n == power[1]) {
            result = new double[] { base[0] * n, Math.pow(base[1], n) };
          }
        }
        return result;
      }
    case 29:
      {
        double[] result = null;
        try {
          // A literal is a constant term with exponent 0.
          result = new double[] { 0, Double.parseDouble(node.getText()) };
        } catch (NumberFormatException e) {
        }
        return result;
      }
    case 30:
      // Only the polynomial variable itself is accepted. Any other identifier makes the expression
      // non-polynomial.
      if (variable.equals(node.getText())) {
        return new double[] { 1, 1 };
      }
      return null;
    default:
      return null;
    }
  }

  private enum BinaryArrayOperator {
    PLUS,
    MINUS,
    TIMES,
    POWER,
    GT,
    GE,
    LT,
    LE,
    EQ,
    NE,
    /**
     * UNDEFINED is rejected by applyArrayOperator.
     */
    UNDEFINED
  }

  /**
   * Replacement of a name at a given position in an expression.
   */
  public static class Replacement implements java.lang.Comparable {
    private final int start;
    private final int length;
    private final String replacement;

    public Replacement(int start_, String key, String replacement_) {
      // Node positions are 1-based. The stored start is 0-based so that it can be used with
      // substring.
      this.start = start_ - 1;
      this.length = key.length();
      this.replacement = replacement_;
    }

    public int appendTo(StringBuilder res, String input, int from) {
      res.append(input.substring(from, this.start)).append(replacement);
      // The return value is the index just past the replaced text, where the next copy begins.
      return this.start + this.length;
    }

    /**
     * Ordering uses only the start. Length and replacement text are ignored.
     */
    public int compareStart(Replacement other) {
      if (this.start > other.start) {
        return 1;
      } else if (this.start < other.start) {
        return -1;
      } else {
        return 0;
      }
    }

    @Override
    public int compareTo(Object other) {
      return compareStart((Replacement) other);
    }
  }

  // A tree node together with its scope.
  private static class ScopedNode {
    private final ExprNode node;
    private final String scope;

    public ScopedNode(ExprNode nd, String scope) {
      this.node = nd;
      // A null scope is rejected here, so every traversal needs a scope.
      if (scope == null) {
        throw new NullPointerException("Scope cannot be null");
      }
      this.scope = scope;
    }

    public String getScope() {
      return scope;
    }

    public ExprNode getNode() {
      return node;
    }
  }

  /**
   * This interface allows specific functions to provide a different context
   * and replacements when their arguments are traversed.
   */
  public interface ScopeVisitor {
    default boolean skipScope() {
      return false;
    }
    /**
     * Supplies the context for the child at index of nd. The default keeps the parent's context.
     */
    default ScopeContext childContext(ExprNode nd, int index, ScopeContext parent) {
     return parent;
   }
   /**
    * Called once before the arguments are queued. Added replacements must not overlap the
    * function-name replacement already recorded.
    */
   default void onScopeEntered(ExprNode nd, String paramScope, List<Replacement> repl) {}
  }

  // Context during name resolution
  public static class ScopeContext {
    // Names used to resolve variables.
    Collection<String> localNames;

    // Symbols used to resolve function names.
    Map<String, ? extends IScopedSymbol> symbolTable;

    // Names used to resolve the variables given to root.var.
    Collection<String> rootNames;

    public ScopeContext(Collection<String> localNames, Map<String, ? extends IScopedSymbol> symbolTable,
            Collection<String> rootNames) {
      this.localNames = localNames;
      this.symbolTable = symbolTable;
      this.rootNames = rootNames;
    }
  }

  private static class ScopedTask extends ScopedNode {
    private final ScopeContext context;
    public ScopedTask(ExprNode nd, String scope, ScopeContext context) {
      super(nd, scope);
      this.context = context;
    }

    public ScopeContext getContext() {
      return context;
    }
  }

  /**
   * Suffixes that may end a name. Except for {@code _time}, each corresponds to
   * an operator that can be applied to the name without the suffix.
   */
  public enum suffixOperators {
    _test("test"),
    _time(null),
    _up("up"),
    _down("down"),
    _mean("mean");

    private final String operatorName;
    private final int len;

    suffixOperators(String operatorName) {
      this.operatorName = operatorName;
      // len counts the leading underscore, so stripSuffix on T_up gives T.
      this.len = name().length();
    }

    /**
     * Return input string wrapped by operator in case hasOperator is true.
     * @param input string to wrap
     * @return result
     */
    public String wrapWithOperator(String input) {
      if (hasOperator()) {
        // _up wraps T as up(T); _time has no operator and returns the input.
        return new StringBuilder(operatorName).append("(").append(input).append(")").toString();
      }
      return input;
    }

    public boolean hasOperator() {
      if (operatorName != null) {
        return true;
      }
      return false;
    }

    /**
     * Remove the suffix from a name.
     * 
     * @param target name ending with this suffix.
     * @return base name.
     */
    public String stripSuffix(String target) {
      return target.substring(0, (target.length()-len));
    }

    /**
     * Check if the given string ends with one of the suffixes and the name
     * without that suffix is among the given names.
     * 
     * @param exprIn string to check.
     * @param allNames collection of all names.
     * @return result
     */
    public static boolean endsWithOperatorIn(String exprIn, Collection<String> allNames) {
      String baseName;
      for (suffixOperators current : suffixOperators.values()) {
        // Only the first suffix the text ends with is checked, and its result is returned without
        // trying the others.
        if (exprIn.endsWith(current.name())) {
          baseName = current.stripSuffix(exprIn);
          return allNames.contains(baseName);
        }
      }
      return false;
    }
  };
}
