/*
 * Stand-in for the native kernel's expression evaluator (JNI). A plain Java evaluator over the
 * ExprParser tree: numbers, + - * / ^, unary + - !, comparisons, parentheses, the built-in
 * constants named by FlStringUtil.getNumberVars() (and Infinity, as Double.toString writes it),
 * elementary functions, and the names of the map, whose values are expressions themselves.
 * Values are complex numbers {re, im}.
 */
package com.zentaria.nativejni.constants;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.classes.exprparser.ComparisonNode;
import com.zentaria.util.classes.exprparser.ExprNode;
import com.zentaria.util.classes.exprparser.ExprParser;
import com.zentaria.util.classes.exprparser.ProductOpNode;
import com.zentaria.util.classes.exprparser.UnaryOpNode;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates an expression string in plain Java to a complex value held as a {re, im} array. The
 * string is parsed with ExprParser. Identifiers that are neither map keys nor constants are all
 * reported in one exception before any value is computed. The tree is then walked recursively. Map
 * entries are expressions evaluated on demand, and a set of names under evaluation rejects
 * circular references. eval accepts a result only when its imaginary part is at most 1e-12 times
 * the magnitude of the real part.
 */
public class NativeEvaluator {
  private static final double[] I = {0, 1};
  private static final Map<String, double[]> CONSTANTS = Map.of(
      "pi", new double[] {Math.PI, 0}, "i", I, "j", I, "eps", new double[] {Math.ulp(1.0), 0},
      "inf", new double[] {Double.POSITIVE_INFINITY, 0}, "Inf", new double[] {Double.POSITIVE_INFINITY, 0},
      "Infinity", new double[] {Double.POSITIVE_INFINITY, 0},
      "NaN", new double[] {Double.NaN, 0}, "nan", new double[] {Double.NaN, 0});

  private final Map<String, String> vars;
  private final Set<String> evaluating = new HashSet<>();

  public NativeEvaluator(Map<String, String> vars) {
    this.vars = vars;
  }

  public double eval(String expr) throws FlNativeException {
    double[] v = evaluate(expr);
    if (Math.abs(v[1]) > Math.abs(v[0]) * 1e-12) {
      throw new FlNativeException("Complex_number_encountered_in_real_expression");
    }
    return v[0];
  }

  public ComplexValue evalComplex(String expr) throws FlNativeException {
    double[] v = evaluate(expr);
    return new ComplexValue(v[0], v[1]);
  }

  private double[] evaluate(String expr) {
    ExprNode root = ExprParser.parse(expr, false);
    Set<String> ids = new LinkedHashSet<>();
    root.collectIdentifiers(ids, null);
    FlNativeException unknown = null;
    for (String id : ids) {
      if (!vars.containsKey(id) && !CONSTANTS.containsKey(id)) {
        if (unknown == null) {
          unknown = new FlNativeException("Unknown_variable_name");
        }
        unknown.addParameterPair("Variable_name", id);
      }
    }
    if (unknown != null) {
      throw unknown;
    }
    return value(root);
  }

  private double[] value(ExprNode nd) {
    switch (nd.getType()) {
    case 0:
      return value(nd.getChild(0));
    case 29:
      return new double[] {nd.getNumber(), 0};
    case 30:
      return variable(nd.getText());
    case 15: {
      double[] x = value(nd.getChild(1));
      switch (((UnaryOpNode) nd.getChild(0)).getOperator()) {
      case 1:
        return new double[] {-x[0], 0 - x[1]};
      case 2:
        return new double[] {(x[0] == 0 && x[1] == 0) ? 1 : 0, 0};
      default:
        return x;
      }
    }
    case 7: {
      double[] x = value(nd.getChild(0));
      double[] y = value(nd.getChild(2));
      double s = "+".equals(nd.getChild(1).getText()) ? 1 : -1;
      return new double[] {x[0] + s * y[0], x[1] + s * y[1]};
    }
    case 9: {
      double[] x = value(nd.getChild(0));
      double[] y = value(nd.getChild(2));
      return (((ProductOpNode) nd.getChild(1)).getOperator() == 0) ? mul(x, y) : div(x, y);
    }
    case 17:
      return pow(value(nd.getChild(0)), value(nd.getChild(2)));
    case 5: {
      double[] x = value(nd.getChild(0));
      double[] y = value(nd.getChild(2));
      boolean r;
      switch (((ComparisonNode) nd.getChild(1)).getOperator()) {
      case 0: r = x[0] > y[0]; break;
      case 1: r = x[0] >= y[0]; break;
      case 2: r = x[0] < y[0]; break;
      case 3: r = x[0] <= y[0]; break;
      case 4: r = x[0] == y[0] && x[1] == y[1]; break;
      default: r = x[0] != y[0] || x[1] != y[1];
      }
      return new double[] {r ? 1 : 0, 0};
    }
    case 28: {
      double[][] args = new double[nd.getChildCount() - 1][];
      for (int k = 0; k < args.length; ++k) {
        args[k] = value(nd.getChild(k + 1));
      }
      return function(nd.getChild(0).getText(), args);
    }
    default:
      throw new FlNativeException("Expression_could_not_be_evaluated");
    }
  }

  private double[] variable(String name) {
    String expr = vars.get(name);
    if (expr == null) {
      return CONSTANTS.get(name).clone();
    }
    if (!evaluating.add(name)) {
      throw new FlNativeException("Circular_variable_dependency_X#" + name);
    }
    try {
      return evaluate(expr);
    } finally {
      evaluating.remove(name);
    }
  }

  private static double[] function(String name, double[][] a) {
    boolean pair = name.equals("atan2") || name.equals("mod");
    if ((pair && a.length != 2) || (!pair && !name.equals("min") && !name.equals("max") && a.length != 1) || a.length == 0) {
      throw new FlNativeException("Wrong_number_of_arguments_to_X#" + name);
    }
    double[] z = a[0];
    switch (name) {
    case "exp":
      return exp(z);
    case "log":
      return log(z);
    case "sqrt": {
      double r = Math.hypot(z[0], z[1]);
      return new double[] {Math.sqrt((r + z[0]) / 2), Math.copySign(Math.sqrt((r - z[0]) / 2), z[1] < 0 ? -1 : 1)};
    }
    case "sin":
      return new double[] {Math.sin(z[0]) * Math.cosh(z[1]), Math.cos(z[0]) * Math.sinh(z[1])};
    case "cos":
      return new double[] {Math.cos(z[0]) * Math.cosh(z[1]), -Math.sin(z[0]) * Math.sinh(z[1])};
    case "abs":
      return new double[] {Math.hypot(z[0], z[1]), 0};
    case "real":
      return new double[] {z[0], 0};
    case "imag":
      return new double[] {z[1], 0};
    case "conj":
      return new double[] {z[0], -z[1]};
    case "arg":
      return new double[] {Math.atan2(z[1], z[0]), 0};
    default:
    }
    double[] x = new double[a.length];
    for (int k = 0; k < a.length; ++k) {
      if (a[k][1] != 0) {
        throw new FlNativeException("Complex_argument_to_X#" + name);
      }
      x[k] = a[k][0];
    }
    double v;
    switch (name) {
    case "tan": v = Math.tan(x[0]); break;
    case "asin": v = Math.asin(x[0]); break;
    case "acos": v = Math.acos(x[0]); break;
    case "atan": v = Math.atan(x[0]); break;
    case "atan2": v = Math.atan2(x[0], x[1]); break;
    case "sinh": v = Math.sinh(x[0]); break;
    case "cosh": v = Math.cosh(x[0]); break;
    case "tanh": v = Math.tanh(x[0]); break;
    case "log10": v = Math.log10(x[0]); break;
    case "sign": v = Math.signum(x[0]); break;
    case "floor": v = Math.floor(x[0]); break;
    case "ceil": v = Math.ceil(x[0]); break;
    case "round": v = Math.signum(x[0]) * Math.floor(Math.abs(x[0]) + 0.5); break;
    case "mod": v = x[0] - Math.floor(x[0] / x[1]) * x[1]; break;
    case "min": v = java.util.Arrays.stream(x).min().getAsDouble(); break;
    case "max": v = java.util.Arrays.stream(x).max().getAsDouble(); break;
    default:
      throw new FlNativeException("Unknown_function_X#" + name);
    }
    return new double[] {v, 0};
  }

  private static double[] mul(double[] x, double[] y) {
    return new double[] {x[0] * y[0] - x[1] * y[1], x[0] * y[1] + x[1] * y[0]};
  }

  private static double[] div(double[] x, double[] y) {
    if (y[1] == 0) {
      return new double[] {x[0] / y[0], x[1] / y[0]};
    }
    double d = y[0] * y[0] + y[1] * y[1];
    return new double[] {(x[0] * y[0] + x[1] * y[1]) / d, (x[1] * y[0] - x[0] * y[1]) / d};
  }

  private static double[] exp(double[] z) {
    double r = Math.exp(z[0]);
    return (z[1] == 0) ? new double[] {r, 0} : new double[] {r * Math.cos(z[1]), r * Math.sin(z[1])};
  }

  private static double[] log(double[] z) {
    return new double[] {Math.log(Math.hypot(z[0], z[1])), Math.atan2(z[1] + 0.0, z[0])};
  }

  private static double[] pow(double[] x, double[] y) {
    if (x[1] == 0 && y[1] == 0 && (x[0] >= 0 || y[0] == Math.rint(y[0]))) {
      return new double[] {Math.pow(x[0], y[0]), 0};
    }
    if (x[0] == 0 && x[1] == 0) {
      return new double[] {0, 0};
    }
    return exp(mul(y, log(x)));
  }
}
