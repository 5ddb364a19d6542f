/**
 * Static helpers for plain Object arrays: hasElement scans linearly, returning true at the first
 * hit and false for an empty array, while the dope overloads pack two, three or four values into a
 * new array in argument order.
 */
class ObjectX {

  // identity comparison, not equals()
  static boolean hasElement(Object[] array, Object element) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == element) {
        return true;
      }
    }
    return false;
  }

  static Object[] dope(Object first, Object second) {
    return new Object[] { first, second };
  }

  static Object[] dope(Object first, Object second, Object third) {
    return new Object[] { first, second, third };
  }

  static Object[] dope(Object first, Object second, Object third, Object fourth) {
    return new Object[] { first, second, third, fourth };
  }
}
