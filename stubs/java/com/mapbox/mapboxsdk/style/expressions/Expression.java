package com.mapbox.mapboxsdk.style.expressions;

import java.util.Arrays;

/**
 * Stand-in for the legacy Mapbox Maps SDK's style Expression (the SDK needs its native GL
 * renderer, which doesn't load here): an operator and its arguments, kept for the layer that uses
 * it; nothing evaluates it, as nothing is drawn.
 */
public class Expression {
    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** The feature property named key. */
    public static Expression get(String key) {
        return new Expression("get", key);
    }

    /** input read as a colour. */
    public static Expression toColor(Expression input) {
        return new Expression("to-color", input);
    }

    @Override
    public String toString() {
        return "[\"" + operator + "\", " + Arrays.toString(arguments) + "]";
    }
}
