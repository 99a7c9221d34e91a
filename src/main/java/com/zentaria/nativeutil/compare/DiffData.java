/*
 * Holds one comparison row: a type name, optional name, key and path, the tree node it belongs to,
 * and a values array that ComparedNode fills as icon, description, left content and right content.
 * DiffType maps type-name strings to kinds, and group kinds keep their type out of labels.
 * formatValue turns one stored value into display text with line-break offsets according to the
 * kind, while getShortDiff and getIndentedPath build compact summaries of the values and the path.
 */
package com.zentaria.nativeutil.compare;

import com.zentaria.nativeutil.constants.XmlPropUtil;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.interfaces.TreeNode;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.util.Arrays;
import java.util.Optional;

public class DiffData
{
    /**
     * Each constant carries its type-name string; the constants that override isGroup to return
     * true are the group kinds.
     */
    public static enum DiffType
    {
        listOrder(".order"), children(".children"), localNodes(".local") {
            @Override
            public boolean isGroup() {return true;}
        },
        remoteNodes(".remote") {
            @Override
            public boolean isGroup() {return true;}
        },
        conflictNode("diff.conflict") {
            @Override
            public boolean isGroup() {return true;}
        },
        properties("diff.properties") {
            @Override
            public boolean isGroup() {return true;}
        },
        variables("diff.variables") {
            @Override
            public boolean isGroup() {return true;}
        },
        selections("diff.attributes") {
            @Override
            public boolean isGroup() {return true;}
        },
        attribute("diff.attribute"), scalar("diff.scalar"),
        array("diff.array"), matrix("diff.matrix"),
        localAttributes("diff.localAttributes") {
            @Override
            public boolean isGroup() {return true;}
        },
        remoteAttributes("diff.remoteAttributes") {
            @Override
            public boolean isGroup() {return true;}
        },
        position("diff.position"),
        missing("diff.missing");

        public final String type;

        private DiffType(String type)
        {
            this.type = type;
        }

        public boolean isGroup()
        {
            return false;
        }

        /**
         * An exact match on a type string wins; otherwise a name ending in "matrix" or "array"
         * maps to that kind, and null or anything else maps to scalar, so "int.array" gives array.
         */
        public static DiffType fromTypeName(String typeName)
        {
            if(typeName == null) return scalar;

            for(DiffType type : values()) {
                if(type.type.equals(typeName)) return type;
            }

            if(typeName.endsWith("matrix")) return matrix;
            if(typeName.endsWith("array")) return array;

            return scalar;
        }
    }

    public String name;
    public String typeName;
    public String key;
    public String[] values;
    public String path;

    public TreeNode node;

    public DiffType getType()
    {
        // Recomputed on every call from typeName, so changing typeName changes the type.
        return DiffType.fromTypeName(typeName);
    }

    /**
     * Builds "name:key(type)" from whichever parts are non-null, omitting the type for group
     * kinds; name "w", key "k" and type "diff.scalar" give "w:k(diff.scalar)".
     */
    public String getLabel()
    {
        StringBuilder b = new StringBuilder();
        Optional.ofNullable(name).ifPresent(n -> b.append(n));
        Optional.ofNullable(key).ifPresent(k -> b.append(':').append(k));
        Optional.ofNullable(typeName).filter(tn -> !DiffType.fromTypeName(tn).isGroup())
                .ifPresent(tn -> b.append('(').append(tn).append(')'));
        return b.toString();
    }

    @Override
    public String toString() { return getLabel().concat(" ").concat(Arrays.toString(values)); }

    /**
     * index selects the values column to format; breakOffsets record the text length at each
     * inserted newline.
     */
    public DiffText formatValue(int index)
    {
        DiffText result = new DiffText();

        StringBuilder t = new StringBuilder();
        IntList offsets = new IntList();
        String value = FlStringUtil.toPlatformIndependent(values[index]);
        result.firstBreak = FlStringUtil.find(value, '\n');

        String[] flat;
        String[][] matrix;
        switch(getType())
        {
            case matrix:
                // Cells are joined with newlines both between cells and between rows, and counts
                // holds each row's cell count: rows [a,b] and [c] give text "a\nb\nc", counts
                // [2,1] and offsets [1,3].
                matrix = XmlPropUtil.unescapeArray2D(MatrixUtil.parseMatrix(value));
                result.counts = new int[matrix.length];
                for(int i=0; i<matrix.length; i++) {
                    if(i>0) {
                        offsets.add(t.length());
                        t.append("\n");
                    }
                    result.counts[i] = matrix[i].length;
                    for(int j=0; j<matrix[i].length; j++) {
                        if(j>0) {
                            offsets.add(t.length());
                            t.append("\n");
                        }
                        t.append(matrix[i][j]);
                    }
                }
                result.text = t.toString();
                result.breakOffsets = offsets.toArray();
                break;

            case array:
            case children:
                flat = XmlPropUtil.unescapeArray(MatrixUtil.parseArray(value));
                result.counts = new int[]{flat.length};
                for(int j=0; j<flat.length; j++) {
                    if(j>0) {
                        offsets.add(t.length());
                        t.append("\n");
                    }
                    t.append(flat[j]);
                }
                result.text = t.toString();
                result.breakOffsets = offsets.toArray();
                break;

            // Other kinds show the value unchanged with empty counts and offsets.
            default:
                result.counts = new int[0];
                result.text = value;
                result.breakOffsets = new int[0];
        }
        return result;
    }

    public static class DiffText
    {
        public String text;
        public int[] counts;
        public int[] breakOffsets;
        public int[] firstBreak;
    }

    public String getValue(int index) {return values[index];}

    /**
     * Returns icon, the last path element when path is set, the description, then left and right
     * summaries; values[2] and values[3] must be non-null for the split.
     */
    public String[] getShortDiff()
    {
        int n = (path != null ? 1 : 0);
        String[] vars = new String[values.length + n];
        int k = 0;

        vars[k++] = values[0]; // icon
        if(path != null) {
            String p[] = path.split("\u2ba1");
            vars[k++] = p[p.length-1];
        }
        vars[k++] = values[1]; // description

        String[] arr1 = CompareConstants.NEWLINE_PATTERN.split(values[2]);
        String[] arr2 = CompareConstants.NEWLINE_PATTERN.split(values[3]);

        // For multi-line left content, shows the first differing line among the lines both sides
        // share, prefixed by " ..." unless it is the first and suffixed when both sides continue:
        // "a\nb\nc" against "a\nx\nc" gives " ...b ..." and " ...x ...".
        if(arr1.length > 1) {
            String s1 = null;
            String s2 = null;
            String more = " ...";

            for(int i=0; i<arr1.length && i<arr2.length; i++) {
                if(!arr1[i].equals(arr2[i])) {
                    String pb = i > 0 ? more : "";
                    String ma = (i+1 < arr1.length && i+1 < arr2.length) ? more : "";
                    s1 = pb + arr1[i].trim() + ma;
                    s2 = pb + arr2[i].trim() + ma;
                    break;
                }
            }

            // With no differing shared line, the first lines are shown, with the ellipsis on the
            // right only if it has more lines.
            if(s1 == null) {
                s1 = arr1[0] + more;
                s2 = arr2[0] + (arr2.length>1 ? more : "");
            }

            vars[k++] = s1;
            vars[k++] = s2;
        }
        else {
            // Single-line left content shows only the first lines, even when the right side has
            // more.
            vars[k++] = arr1[0];
            vars[k++] = arr2[0];
        }

        return vars;
    }

    public String getIndentedPath()
    {
        // Drops the first and last path elements and starts each later element on a new line with
        // a marker from addBlanks; a path of two or fewer elements yields "#".
        if(path == null) return null;
        String[] p = path.split("\u2ba1");
        StringBuilder b = new StringBuilder();
        b.append('#');
        for(int i=1; i<p.length-1; i++) { // skip first and last path elements
            if(i>1)
                b.append("\n").append(FlStringUtil.addBlanks(-4*(i-1), "\u2ba1")).append(" ");
            b.append(p[i]);
        }
        return b.toString();
    }
}
