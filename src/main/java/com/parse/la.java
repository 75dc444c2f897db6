/*
 * Declares an empty abstract class with no members.
 */
package com.parse;

public abstract class la {

}
