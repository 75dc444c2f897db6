/*
 * Mutable holder for three public string fields, each starting as null.
 */
package com.alnetra.visionplus;

class StringTriple {
    public String first;
    public String second;
    public String third;
}
