/* Stand-in for the maker's toolkit, which no registry serves. */
package com.anchorfree.toolkit.utils;

public final class ObjectHelper {
  public static <T> T requireNonNull(T value) {
    if (value == null) {
      throw new NullPointerException();
    }
    return value;
  }
}
