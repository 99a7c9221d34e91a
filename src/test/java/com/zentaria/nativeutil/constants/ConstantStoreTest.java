/*
 * Checks that ConstantStore evaluates expressions over its own name/expression pairs and reports
 * unknown names, and that XmlPropUtil's escaping of string arrays and matrices round-trips.
 */
package com.zentaria.nativeutil.constants;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.zentaria.util.exceptions.CsParserException;

class ConstantStoreTest {

    @Test
    void evaluatesNamesDefinedInTheStore() {
        // The pairs give a = 2 and b = a*3 = 6, so b+1 evaluates to 7.
        ConstantStore store = new ConstantStore("a", "2", "b", "a*3");
        assertEquals(7, store.evaluate("b+1"));
        // c is not defined in the store, so evaluation throws CsParserException with the message
        // key shown.
        CsParserException ex = assertThrows(CsParserException.class, () -> store.evaluate("b+c"));
        assertEquals("Unknown_variable_name", ex.getMessage());
    }

    @Test
    void escapedPropertyTextRoundTrips() {
        String[] values = {"a,b", "c\\d\\", "", "x&y;z", "1", "a & b & c"};
        String[] escaped = XmlPropUtil.escapeArray(values);
        // A comma is escaped as backslash-c. The round trip covers empty strings, trailing
        // backslashes, ampersands and semicolons.
        assertEquals("a\\cb", escaped[0]);
        assertArrayEquals(values, XmlPropUtil.unescapeArray(escaped));
        String[][] matrix = {{"1,2", "\\"}, {""}};
        // The 2D form also round-trips rows of different lengths, including a row holding only an
        // empty string.
        assertArrayEquals(matrix, XmlPropUtil.unescapeArray2D(XmlPropUtil.escapeArray2D(matrix)));
    }
}
