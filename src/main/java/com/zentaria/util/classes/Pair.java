package com.zentaria.util.classes;

/** An immutable pair of values. */
public record Pair<A, B>(A first, B second) {
}
