package com.zentaria.util.methods;

/**
 * Specification of a parameter shown beside a widget, such as a label or an icon. The annotations
 * only store and hand it on.
 */
public class ParamSpec {
}
