/*
 * Pairs post-processing data kinds with data indices for the JNI layer. InfoType wraps each
 * RenderPostDataJNI.InfoType one-to-one, and each entry appends its JNI type and its index to two
 * lists kept in step by position. addEntry is the checked way to add pairs, getJniTypes and
 * getIndices return the parallel arrays, and getIndexOf looks a kind up. serialize and deserialize
 * turn both lists into a space-separated token stream and back.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderPostDataJNI;
import com.zentaria.util.classes.IntList;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class RenderPostDataInfo {

    public static enum InfoType {
        Color(RenderPostDataJNI.InfoType.Color),
        Color2(RenderPostDataJNI.InfoType.Color2),
        DeformX(RenderPostDataJNI.InfoType.DeformX),
        DeformY(RenderPostDataJNI.InfoType.DeformY),
        DeformZ(RenderPostDataJNI.InfoType.DeformZ),
        Height(RenderPostDataJNI.InfoType.Height),
        Mesh(RenderPostDataJNI.InfoType.Mesh),
        Radius(RenderPostDataJNI.InfoType.Radius),
        Matrix11(RenderPostDataJNI.InfoType.Matrix11),
        Matrix12(RenderPostDataJNI.InfoType.Matrix12),
        Matrix13(RenderPostDataJNI.InfoType.Matrix13),
        Matrix21(RenderPostDataJNI.InfoType.Matrix21),
        Matrix22(RenderPostDataJNI.InfoType.Matrix22),
        Matrix23(RenderPostDataJNI.InfoType.Matrix23),
        Matrix31(RenderPostDataJNI.InfoType.Matrix31),
        Matrix32(RenderPostDataJNI.InfoType.Matrix32),
        Matrix33(RenderPostDataJNI.InfoType.Matrix33),
        Parameter(RenderPostDataJNI.InfoType.Parameter),
        TextureU(RenderPostDataJNI.InfoType.TextureU),
        TextureV(RenderPostDataJNI.InfoType.TextureV),
        VectorX(RenderPostDataJNI.InfoType.VectorX),
        VectorY(RenderPostDataJNI.InfoType.VectorY),
        VectorZ(RenderPostDataJNI.InfoType.VectorZ),
        IsoLevel(RenderPostDataJNI.InfoType.IsoLevel);
        
        private final RenderPostDataJNI.InfoType jniType;
        
        public RenderPostDataJNI.InfoType getJniType() {
            return this.jniType;
        }
        
        private InfoType(RenderPostDataJNI.InfoType jniType) {
            this.jniType = jniType;
        }
        
        /**
         * Scans all constants in order; a JNI value that no constant wraps, including null, raises
         * RuntimeException.
         */
        public static InfoType fromJniType(RenderPostDataJNI.InfoType type) {
            for(InfoType it : InfoType.values()) {
                if(it.jniType == type) {
                    return it;
                }
            }
            throw new RuntimeException("Illegal enum value");
        }
    };

    /**
     * Entry i is jniTypes.get(i) paired with indices.get(i); each mutation below touches both
     * lists so the positions stay aligned.
     */
    private final List<RenderPostDataJNI.InfoType> jniTypes;
    private final IntList indices;

    public RenderPostDataInfo(InfoType type, int index) {
        this.jniTypes = new ArrayList<>();;
        this.indices = new IntList();
        this.addEntry(type, index);
    }

    public RenderPostDataInfo() {
        this.jniTypes = new ArrayList<>();
        this.indices = new IntList();
    }

    public void addEntry(InfoType type, int index) {
        // Only indices must be unique. The same type may be added under several indices, and
        // getIndexOf then reports the first one.
        if ( this.indices.contains(index) ) {
            throw new RuntimeException("Duplicate indices");
        }
        if ( index < 0 ) {
            throw new RuntimeException("Negative index");
        }
        this.jniTypes.add(type.getJniType());
        this.indices.add(index);
    }

    public RenderPostDataJNI.InfoType[] getJniTypes() {
        return jniTypes.toArray(new RenderPostDataJNI.InfoType[jniTypes.size()]);
    }

    public int[] getIndices() {
        return indices.toArray();
    }

    public InfoType[] getInfoTypes() {
        InfoType[] infoTypes = new InfoType[this.jniTypes.size()];
    
        for (int i = 0; i < this.jniTypes.size(); ++i) {
            // Maps each JNI constant back through its string form, so this depends on that string
            // equalling an InfoType constant name; otherwise valueOf throws
            // IllegalArgumentException.
            infoTypes[i] =InfoType.valueOf(jniTypes.get(i).toString()); 
        }
        
        return infoTypes;
    }
    /**
     * Get the data index of the provided data type
     *
     * @param type - The data type to look for
     * @return
     * -1 if type does not exist. An index >= 0 if the selected type does exist.
     */
    public int getIndexOf(InfoType type) {
        // indexOf finds the first position holding this JNI type, and that position is used to
        // read the paired index from the parallel list.
        int idx = this.jniTypes.indexOf(type.getJniType());
        
        if (idx < 0) {
            return -1;
        }
        
        return this.indices.get(idx);
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();

        // The format is: count, indices, count, type names. For example, (Color,0) and (Height,2)
        // give "2 0 2 2 Color Height".
        builder.append(this.indices.size());
        for (int index : this.indices.toArray()) {
            builder.append(' ').append(index);
        }
        
        builder.append(' ').append(this.jniTypes.size());
        for (RenderPostDataJNI.InfoType type : this.jniTypes) {
            builder.append(' ').append(type.toString());
        }

        return builder.toString();
    }

    public void deserialize(Deque<String> data) {
        // Tokens are popped in serialize's order. Both lists are cleared before reading, so a
        // missing token (NoSuchElementException), a non-number (NumberFormatException) or an
        // unknown type name (IllegalArgumentException) leaves this object partly filled. Values
        // read here do not pass through addEntry's checks.
        this.indices.clear();

        int nIdx = Integer.parseInt(data.pop());
        for (int i = 0; i < nIdx; ++i) {
            int index = Integer.parseInt(data.pop());
            this.indices.add(index);
        }

        this.jniTypes.clear();
        int nType = Integer.parseInt(data.pop());
        for (int i = 0; i < nType; ++i) {
            String typeAsString = data.pop();
            this.jniTypes.add(InfoType.valueOf(typeAsString).jniType);
        }
    }
}
