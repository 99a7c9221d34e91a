/*
 * Stand-in for the native kernel's serializable object. The kernel writes its state to byte
 * blocks and reads it back; here the state is the object's own fields, written with Java
 * serialization and copied back field by field into the receiving object.
 */
package com.zentaria.nativejni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class FlNativeSerializable extends NativeObject {

   public boolean isValid() {
      return !isReleased();
   }

   public void releaseNativeData() {
      cleanup(getCPointer());
   }

   public BlockSerialization createBlockSerialization() {
      return new BlockSerialization(this);
   }

   public BlockDeserialization createBlockDeserialization() {
      return new BlockDeserialization(this);
   }

   protected byte[] saveState() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(this);
      } catch (IOException e) {
         throw new FlNativeException(e.getMessage());
      }
      return bytes.toByteArray();
   }

   protected void loadState(byte[] state) {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(state))) {
         Object source = in.readObject();
         if (source.getClass() != getClass()) {
            throw new FlNativeException("#Serialized " + source.getClass().getSimpleName() + " read into " + getClass().getSimpleName());
         }
         for (Class<?> c = getClass(); c != NativeObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
               if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                  f.setAccessible(true);
                  f.set(this, f.get(source));
               }
            }
         }
      } catch (IOException | ClassNotFoundException | IllegalAccessException e) {
         throw new FlNativeException(e.getMessage());
      }
   }
}
