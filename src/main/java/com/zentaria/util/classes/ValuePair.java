/*
 * Holds two values of any types that can be set separately, and either may be null.
 */
package com.zentaria.util.classes;

/** A mutable pair of values. */
public class ValuePair<A, B> {

    private A first;
    private B second;

    /**
     * Both values stay null until the setters are called.
     */
    public ValuePair() {
    }

    public ValuePair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public void setSecond(B second) {
        this.second = second;
    }
}
