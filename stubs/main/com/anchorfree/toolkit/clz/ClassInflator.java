/* Stand-in for the maker's toolkit, which no registry serves. */
package com.anchorfree.toolkit.clz;

public final class ClassInflator {
  @SuppressWarnings("unchecked")
  public static <T> T inflate(String className) throws ClassInflateException {
    try {
      return (T) Class.forName(className).getConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      throw new ClassInflateException(e);
    }
  }
}
