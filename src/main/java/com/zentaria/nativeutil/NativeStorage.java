/*
 * Declares native buffer storage selected by an int field type: allocation, freeing and selection
 * per field type, buffer pointers, sizing, flushing and state queries.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.CPointer;

public interface NativeStorage {
   CPointer getPointer(final int fieldType);
   void allocate(final long targetSize, final int fieldType);
   void free(final long targetSize, final int fieldType);
   void select(final int fieldType);
   CPointer getBuffer();
   CPointer getCopyBuffer();
   CPointer getStaticSolution();
   void clear();
   void setSize(final int n);
   void flushBuffer();
   boolean isAllocated();
   String getDescription();
}
