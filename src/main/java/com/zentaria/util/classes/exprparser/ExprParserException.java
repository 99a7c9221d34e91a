/*
 * Signals an ExprParser syntax error; the message is passed to CsParserException.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.CsParserException;

public class ExprParserException extends CsParserException {
  public ExprParserException(String message) {
    super(message);
  }
}
