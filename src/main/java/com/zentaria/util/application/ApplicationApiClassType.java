package com.zentaria.util.application;

/**
 * The kind of an object of the application programming interface, that a property context may
 * accept.
 */
public enum ApplicationApiClassType {
}
