/*
 * Round-trips render data objects through block serialization via RenderDataClassFactory. transfer
 * pulls blocks by increasing index until readBlock returns null, hands each one to the
 * deserializer, then calls finish. The factory is looked up by class ID, and its holder's
 * serializable is the object that receives the blocks.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDraw3DJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.NativeSerializable;
import com.zentaria.nativeutil.SerializableHolder;
import com.zentaria.util.exceptions.FlException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SerializationTest {

  /** Reads every block of the source into the sink, as the program's persistence does. */
  static void transfer(BlockSerializationAdapter source, BlockDeserializerAdapter sink) {
    byte[] block;
    // Block indexes start at 0; the first null ends the loop, so an object that writes no blocks
    // goes straight to finish.
    for (int n = 0; (block = source.readBlock(n)) != null; n++) {
      sink.receiveBlock(block);
    }
    // finish runs once, after the last block has been handed over.
    sink.finish();
  }

  @Test
  void objectIsWrittenToBlocksAndReadBackIntoTheFactorysClass() {
    RenderDraw3D draw = new RenderDraw3D(RenderDraw3DJNI.Type3D.Curve, 5, "curve1");
    float[][] vertices = new float[3000][];
    for (int i = 0; i < vertices.length; i++) {
      // Vertices are (i, 2i, 0) for i from 0 to 2999, so the read-back bounding box can only match
      // if every vertex survived.
      vertices[i] = new float[] {i, 2 * i, 0};
    }
    draw.getJni().setRenderData(vertices, new int[][] {{0, 1}});

    // The holder's serializable is a new object of the class named by the ID; it receives the
    // blocks and is then cast back to RenderDraw3D.
    SerializableHolder holder = new RenderDataClassFactory().lookup(draw.getClassID());
    NativeSerializable target = holder.getSerializable();
    transfer(draw.createBlockSerialization(), target.createBlockDeserialization());
    RenderDraw3D read = (RenderDraw3D) target;
    assertEquals(5, read.getId2());
    assertEquals("curve1", read.getLabel2());
    assertArrayEquals(draw.getBoundingBox2(), read.getBoundingBox2());
    // The holder's proxy has a native pointer until release, after which getProxy returns null.
    assertNotNull(holder.getProxy().getCPointer());
    holder.release();
    assertNull(holder.getProxy());
  }

  @Test
  void factoryMakesEachClassAndRejectsOthers() {
    RenderDataClassFactory factory = new RenderDataClassFactory();
    for (String name : new String[] {"RenderDraw1D", "RenderDraw2D", "RenderDrawProj2D", "RenderDrawEdit2D", "RenderDraw3D",
        "RenderGeom1D", "RenderGeom2D", "RenderGeom3D", "RenderMeshCollection", "PostDataObject"}) {
      // Each listed class ID gives an object reporting that same ID.
      assertEquals(name, factory.lookup(name).getSerializable().getClassID());
    }
    // Lookup is case-sensitive, so the lowercase name throws FlException.
    assertThrows(FlException.class, () -> factory.lookup("renderdraw1d"));
  }

  @Test
  void aCopyOfEditDataKeepsItsEditTag() {
    RenderDrawEdit2D edit = new RenderDrawEdit2D(1, "sketch");
    edit.setEditTag(4);
    // copyOf carries the edit tag 4 over to the copy.
    RenderDrawEdit2D copy = RenderDrawEdit2D.copyOf(edit);
    assertEquals(4, copy.getEditTag());
  }
}
