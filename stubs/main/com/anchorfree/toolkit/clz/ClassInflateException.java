/* Stand-in for the maker's toolkit, which no registry serves. */
package com.anchorfree.toolkit.clz;

public class ClassInflateException extends Exception {
  public ClassInflateException(Throwable cause) { super(cause); }
}
