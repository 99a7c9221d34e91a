/*
 * Lets a subclass find a SerializableHolder by session id; lookup is final and only forwards to
 * resolve.
 */
package com.zentaria.nativeutil;

import com.zentaria.util.exceptions.FlException;

public abstract class Resolver {
  protected abstract SerializableHolder resolve(final String sessionID)
      throws FlException;

  public final SerializableHolder lookup(final String id) throws FlException {
    return resolve(id);
  }
}
