package com.zentaria.util.interfaces;

/**
 * Something that parameter values are taken from, such as the container of an entity. Checks
 * keep it as their current parameter container.
 */
public interface ValueSource {
}
