package com.zentaria.nativeutil.constants;

import com.zentaria.util.methods.FlStringUtil;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Function;

/**
 * Encodes string arrays into property text and back. escapeString writes null, empty, comma and
 * backslash as two-character backslash sequences. unescapeString reverses those and also resolves
 * &name; entities named after the XmlEscape constants. The format and toPropString methods build
 * bracketed lists with Arrays.toString, escaping each element so the ", " separator stays
 * unambiguous.
 */
public class XmlPropUtil {
    
    /**
     * Each constant pairs a literal with the character written after the backslash. decoded is set
     * only for one-character literals.
     */
    public static enum XmlEscape {
        comma(",", 'c'),
        backSlash("\\", '\\'),
        empty("", 'e'),
        NULL(null, 'N');

        public static final char ESCAPE_CHAR = '\\';

        private final String str;
        /**
         * '\0' in encoded or decoded means no character.
         */
        private char encoded = '\0';
        private char decoded = '\0';

        XmlEscape(String str, char escapeChar) {
            this.str = str;
            if (str!=null && str.length() == 1) {
                this.decoded = str.charAt(0);
            }
            this.encoded = escapeChar;
        }

        public String toEscapeSequence() {
            return "" + ESCAPE_CHAR + encoded;
        }
        public StringBuilder appendEscape(StringBuilder sb) {
            return sb.append(ESCAPE_CHAR).append(encoded);
        }
        public StringBuilder appendDecoded(StringBuilder sb) {
            // Only comma and backSlash have a decoded character. empty and NULL therefore decode
            // to nothing.
            if (decoded > (char) 0) {
                return sb.append(decoded);
            } else {
                return sb;
            }
        }
        public char getEncodedChar() {
            return encoded;
        }
        public char getDecodedChar() {
            return decoded;
        }
        public String getString() {
            return str;
        }
    }

    public static String[][] escapeArray2D(String[][] arrayIn) {
        String[][] arrayOut = new String[arrayIn.length][];

        for(int i = 0; i < arrayIn.length; i++)
            arrayOut[i] = escapeArray(arrayIn[i]);

        return arrayOut;
    }

    public static String[] escapeArray(String[] arrayIn) {
        String[] arrayOut = new String[arrayIn.length];

        for(int i = 0; i < arrayIn.length; i++)
            arrayOut[i] = escapeString(arrayIn[i]);

        return arrayOut;
    }

    /**
     * Maps null to "\N", "" to "\e", ',' to "\c" and '\' to two backslashes. For example, a,b\
     * becomes a\cb\\ and other characters pass through.
     */
    private static String escapeString(String strIn) {
        if (strIn == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        char[] strArray = strIn.toCharArray();
        if (strArray.length == 0) {
            return XmlEscape.empty.toEscapeSequence();
        }
                    
        StringBuilder strBuild = new StringBuilder(strArray.length);

        for(int i = 0; i < strArray.length; i++) {
            switch(strArray[i]) {
                case ',':
                    XmlEscape.comma.appendEscape(strBuild);
                    break;
                case '\\':
                    XmlEscape.backSlash.appendEscape(strBuild);
                    break;
                default:
                    strBuild.append(strArray[i]);
            }
        }
        return strBuild.toString();
    }

    public static String[][] unescapeArray2D(String[][] arrayIn) {
        String[][] arrayOut = new String[arrayIn.length][];

        for(int i = 0; i < arrayIn.length; i++)
            arrayOut[i] = unescapeArray(arrayIn[i]);

        return arrayOut;
    }

    public static String[] unescapeArray(String[] arrayIn) {
        String[] arrayOut = new String[arrayIn.length];

        for(int i = 0; i < arrayIn.length; i++)
            arrayOut[i] = unescapeString(arrayIn[i]);

        return arrayOut;
    }

    //Decodes backslash escapes and entities named after the escape constants (e.g. &comma;).
    private static String unescapeString(String strIn) {
        // Requires a non-null string. tempBuild is non-null while an &...; entity name is being
        // collected. "\e" and "\N" both decode to the empty string, not to null.
        char[] charArray = strIn.toCharArray();
        StringBuilder outBuild = new StringBuilder(charArray.length);
        StringBuilder tempBuild = null;
        
        for (int i=0; i<charArray.length; i++) {
            switch(charArray[i]) {
            case '&':
                // A second '&' before ';' writes the first one back as literal text and starts a
                // new entity.
                if (tempBuild!=null) {
                    outBuild.append('&').append(tempBuild);
                }
                tempBuild = new StringBuilder();
                break;
            case ';':
                if (tempBuild!=null) {
                    String tempStr = tempBuild.toString();
                    for(XmlEscape esc : XmlEscape.values()) {
                        // Entity names are the enum constant names, matched case-sensitively.
                        // "&comma;" gives ",", while "&empty;" and "&NULL;" give nothing. Unknown
                        // names are written back as they were.
                        if(tempStr.equals(esc.name())) {
                            esc.appendDecoded(outBuild);
                            tempStr = null;
                            break;
                        }
                    }
                    if (tempStr!=null) {
                        outBuild.append('&').append(tempStr).append(';');
                    }
                    tempBuild = null;
                } else {
                    // A ';' with no open entity is plain text.
                    outBuild.append(';');
                }
                break;
            case XmlEscape.ESCAPE_CHAR:
                // A backslash at the very end is treated as an escaped backslash, so it is kept as
                // one backslash.
                char escapedCh = i+1<charArray.length ? charArray[i+1] : XmlEscape.ESCAPE_CHAR;
                for (XmlEscape esc : XmlEscape.values()) {
                    if(esc.getEncodedChar() == escapedCh) {
                        if(tempBuild!=null) {
                            // Escapes inside an open entity go into the entity name.
                            esc.appendDecoded(tempBuild);
                        } else {
                            esc.appendDecoded(outBuild);
                        }
                        // Skips the escape character once it is consumed. For an unknown escape
                        // such as "\x", nothing matches, the backslash is dropped and x is handled
                        // on the next pass.
                        i++;
                        break;
                    } 
                }
                break;
            default:
                if (tempBuild!=null) {
                    tempBuild.append(charArray[i]);
                } else {
                    outBuild.append(charArray[i]);
                }
            }
        }
        //An unterminated entity is kept as it was.
        if (tempBuild!=null) {
            outBuild.append('&').append(tempBuild);
        }

        return outBuild.toString();
    }

    public static String formatString(String strIn, boolean preserveEscape) {
        // CRLF is normalized to LF before escaping. null gives "\N" in both modes. Without
        // preserveEscape, "" stays "" instead of "\e".
        Optional<String> strOp = Optional.ofNullable(strIn).map( s -> s.replace("\r\n", "\n"));
        return preserveEscape ? strOp.map((Function<String, String>) XmlPropUtil::escapeString).orElse(XmlEscape.NULL.toEscapeSequence()) : strOp.orElse(XmlEscape.NULL.toEscapeSequence());
    }

    public static String toPropString(String[] array) {
        if (array == null) {
           return XmlEscape.NULL.toEscapeSequence(); 
        }
        
        String[] array2 = new String[array.length];
        for(int i = 0; i < array.length; i++)
            array2[i] = formatString(array[i], true);
        // For example, {"x,y", null} gives "[x\cy, \N]".
        return Arrays.toString(array2);
    }
        
    public static String toPropString2D(String[][] array) {
        
        if (array == null) {
           return XmlEscape.NULL.toEscapeSequence(); 
        }
        String[] array2 = new String[array.length];
        for(int i = 0; i < array.length; i++)
            array2[i] = toPropString(array[i]);
        // Rows are rendered separately and wrapped again. For example, {{"a"},{"b","c"}} gives
        // "[[a], [b, c]]".
        return Arrays.toString(array2);
    }

    public static String formatDouble(String constExpr, double val) {
        if (constExpr == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        // A plain number is re-rendered from val, so "1" with val 1.0 gives "1.0". Any other
        // expression is returned unescaped.
        if (FlStringUtil.isNumber(constExpr)) {
            return Double.toString(val);
        }
        return constExpr;
    }

    public static String formatDoubles(String[] vec, double[] valVec) {
        if (vec == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        String[] vecEs = new String[vec.length];
        // If the lengths differ, every element falls back to its escaped text and valVec is
        // ignored.
        boolean working = (valVec.length==vec.length);
        for (int i=0; i<vec.length; i++) {
            if (working && FlStringUtil.isNumber(vec[i])) {
                vecEs[i] = Double.toString(valVec[i]);
            } else {
                vecEs[i] = formatString(vec[i], true);
            }
        }
        return Arrays.toString(vecEs);
    }

    public static String formatDoubles2D(String[][] mat, double[][] matVal) {
        if (mat == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        String[] vecEs = new String[mat.length];
        boolean working = (matVal.length == mat.length);
        for (int i=0; i<mat.length; i++) {
            // If the row counts differ, each row gets an empty value array, so each row uses its
            // text form.
            vecEs[i] = formatDoubles(mat[i], working ? matVal[i] : new double[0]);
        }
        return Arrays.toString(vecEs);
    }

    public static String formatInt(String constExpr, int val) {
        if (constExpr == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        if (FlStringUtil.isNumber(constExpr)) {
            return Integer.toString(val);
        }
        return constExpr;
    }

    public static String formatInts(String[] vec, int[] valVec) {
        if (vec == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        String[] vecEs = new String[vec.length];
        for (int i=0; i<vec.length; i++) {
            // valVec needs at least vec.length entries. Entries that are not numbers are kept as
            // text without escaping.
            vecEs[i] = formatInt(vec[i], valVec[i]);
        }
        return Arrays.toString(vecEs);
    }

    public static String formatInts2D(String[][] mat, int[][] matVal) {
        if (mat == null) {
            return XmlEscape.NULL.toEscapeSequence();
        }
        String[] vecEs = new String[mat.length];
        for (int i=0; i<mat.length; i++) {
            // matVal needs a row for each row of mat.
            vecEs[i] = formatInts(mat[i], matVal[i]);
        }
        return Arrays.toString(vecEs);
    }

}
