/*
 * Evaluates one comparison between two operands under a given Operator. evaluate dispatches to one
 * private helper per operator. The ordering and equality helpers first pick a comparison category
 * from the operand types through operandCategory. They then convert both sides with the shared
 * ValueConverter and compare them as strings, longs, doubles or DateTime milliseconds. Negated
 * operators invert their positive helper, and operators without a case return false.
 */
package CyraLor;

public class ConditionEvaluator {
  /**
   * A single converter is shared by all instances and calls.
   */
  private static ValueConverter converter = new ValueConverter();

  /**
   * Example: NOT_IN with a right operand that is not an Object[] returns true, because isInList
   * yields false for anything but an array.
   */
  public boolean evaluate(Object left, Object right, Operator operator) throws Exception {
    switch (operator) {
    case EQUAL: {
      return equalsOperands(left, right);
    }
    case NOT_EQUAL: {
      return !equalsOperands(left, right);
    }
    case BIGGER: {
      return isGreaterThan(left, right, false);
    }
    case BIGGER_EQUAL: {
      return isGreaterThan(left, right, true);
    }
    case SMALLER: {
      return isLessThan(left, right, false);
    }
    case SMALLER_EQUAL: {
      return isLessThan(left, right, true);
    }
    case IN: {
      return isInList(left, right);
    }
    case NOT_IN: {
      return !isInList(left, right);
    }
    case CONTAINS: {
      return containsValue(left, right);
    }
    case LIKE: {
      return matchesLike(left, right);
    }
    case IS: {
      return isSameAs(left, right);
    }
    case IS_NOT: {
      return !isSameAs(left, right);
    }
    default: {
      break;
    }
    }

    return false;
  }

  /**
   * Precedence decides mixed pairs: a Boolean on either side wins over a DateTime, a DateTime over
   * a Double or Float, and those over whole-number types, so an Integer against a Double is
   * compared as doubles; anything else, two nulls included, falls to string comparison.
   */
  private static int operandCategory(Object left, Object right) {
    // booleans are compared as numbers
    if (isBoolean(left) || isBoolean(right)) {
      return ARITHMETIC_LONG;
    }

    if (isTypedValue(left) || isTypedValue(right)) {
      return ARITHMETIC_DATE;
    }

    if (isFloating(left) || isFloating(right)) {
      return ARITHMETIC_DOUBLE;
    }

    if (isIntegral(left) || isIntegral(right)) {
      return ARITHMETIC_LONG;
    }

    return ARITHMETIC_STRING;
  }

  private static boolean isIntegral(Object value) {
    return ((value instanceof Long) || (value instanceof Integer) || (value instanceof Short) || (value instanceof Byte));
  }

  private static boolean isFloating(Object value) {
    return ((value instanceof Double) || (value instanceof Float));
  }

  private static boolean isTypedValue(Object value) {
    return (value instanceof DateTime);
  }

  private static boolean isBoolean(Object value) {
    return (value instanceof Boolean);
  }

  /**
   * A null right operand never equals anything, so EQUAL(null, null) is false while IS(null, null)
   * is true; in the date category a side that converts to a null DateTime also gives false.
   */
  private static boolean equalsOperands(Object left, Object right) throws Exception {
    int type = operandCategory(left, right);
    if (type == ARITHMETIC_STRING) {
      if (right == null) {
        return false;
      }
      return ConfigUtils.areEqual(converter.asString(left, ""), converter.asString(right, ""));
    } else if (type == ARITHMETIC_LONG) {
      if (right == null) {
        return false;
      }
      return (converter.asLong(left, 0L) == converter.asLong(right, 0L));
    } else if (type == ARITHMETIC_DOUBLE) {
      if (right == null) {
        return false;
      }
      return (converter.asDouble(left, 0.0) == converter.asDouble(right, 0.0));
    } else if (type == ARITHMETIC_DATE) {
      if (right == null) {
        return false;
      }
      DateTime leftValue = converter.asDateTime(left, null);
      DateTime rightValue = converter.asDateTime(right, null);
      if (leftValue == null || rightValue == null) {
        return false;
      }
      return (leftValue.toMillis() == rightValue.toMillis());
    } else {
      return (left == right);
    }
  }

  /**
   * Strings are ordered by String.compareTo, so for two String operands "10" and "9" BIGGER is
   * false because '1' sorts before '9'; orEqual turns the strict test into the inclusive one, and
   * in the date branch a side converting to null gives false.
   */
  private static boolean isGreaterThan(Object left, Object right, boolean orEqual) throws Exception {
    int type = operandCategory(left, right);
    if (type == ARITHMETIC_STRING) {
      if (right == null) {
        return false;
      }
      String leftValue = converter.asString(left, "");
      String rightValue = converter.asString(right, "");
      return orEqual ? leftValue.compareTo(rightValue) >= 0 : leftValue.compareTo(rightValue) > 0;
    } else if (type == ARITHMETIC_LONG) {
      if (right == null) {
        return false;
      }
      long leftValue = converter.asLong(left, 0L);
      long rightValue = converter.asLong(right, 0L);
      return orEqual ? leftValue >= rightValue : leftValue > rightValue;
    } else if (type == ARITHMETIC_DOUBLE) {
      if (right == null) {
        return false;
      }
      double leftValue = converter.asDouble(left, 0.0);
      double rightValue = converter.asDouble(right, 0.0);
      return orEqual ? leftValue >= rightValue : leftValue > rightValue;
    } else if (type == ARITHMETIC_DATE) {
      DateTime leftValue = converter.asDateTime(left, null);
      DateTime rightValue = converter.asDateTime(right, null);
      if (leftValue == null || rightValue == null) {
        return false;
      }
      long leftMillis = leftValue.toMillis();
      long rightMillis = rightValue.toMillis();
      return orEqual ? leftMillis >= rightMillis : leftMillis > rightMillis;
    } else {
      return false;
    }
  }

  /**
   * Mirrors isGreaterThan with the comparison reversed, so BIGGER and SMALLER_EQUAL are not always
   * opposites: in the string, long and double categories a null right operand makes both false.
   */
  private static boolean isLessThan(Object left, Object right, boolean orEqual) throws Exception {
    int type = operandCategory(left, right);
    if (type == ARITHMETIC_STRING) {
      if (right == null) {
        return false;
      }
      String leftValue = converter.asString(left, "");
      String rightValue = converter.asString(right, "");
      return orEqual ? leftValue.compareTo(rightValue) <= 0 : leftValue.compareTo(rightValue) < 0;
    } else if (type == ARITHMETIC_LONG) {
      if (right == null) {
        return false;
      }
      long leftValue = converter.asLong(left, 0L);
      long rightValue = converter.asLong(right, 0L);
      return orEqual ? leftValue <= rightValue : leftValue < rightValue;
    } else if (type == ARITHMETIC_DOUBLE) {
      if (right == null) {
        return false;
      }
      double leftValue = converter.asDouble(left, 0.0);
      double rightValue = converter.asDouble(right, 0.0);
      return orEqual ? leftValue <= rightValue : leftValue < rightValue;
    } else if (type == ARITHMETIC_DATE) {
      DateTime leftValue = converter.asDateTime(left, null);
      DateTime rightValue = converter.asDateTime(right, null);
      if (leftValue == null || rightValue == null) {
        return false;
      }
      long leftMillis = leftValue.toMillis();
      long rightMillis = rightValue.toMillis();
      return orEqual ? leftMillis <= rightMillis : leftMillis < rightMillis;
    } else {
      return false;
    }
  }

  /**
   * Only the string category applies, so a number, date or boolean on either side gives false; an
   * empty right string is contained in every left string, so CONTAINS with "" is true.
   */
  private static boolean containsValue(Object left, Object right) throws Exception {
    int type = operandCategory(left, right);
    if (type == ARITHMETIC_STRING) {
      String leftValue = converter.asString(left, "");
      String rightValue = converter.asString(right, "");
      return leftValue.contains(rightValue);
    }
    return false;
  }

  /**
   * The right operand is turned into a pattern by ConfigUtils.toLikePattern before StringMatcher
   * checks the left value against it; non-string categories give false.
   */
  private static boolean matchesLike(Object left, Object right) throws Exception {
    int type = operandCategory(left, right);
    if (type == ARITHMETIC_STRING) {
      String leftValue = converter.asString(left, "");
      String rightValue = converter.asString(right, "");
      return StringMatcher.matches(leftValue, ConfigUtils.toLikePattern(rightValue));
    }
    return false;
  }

  /**
   * Each array element is tested with equalsOperands, so the category is chosen per element and a
   * null element never matches.
   */
  private static boolean isInList(Object left, Object right) throws Exception {
    if (right instanceof Object[]) {
      Object[] valueList = (Object[]) right;
      for (Object value : valueList) {
        if (equalsOperands(left, value)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tests null-ness or truth value only: a null right operand checks that left is null, a Boolean
   * right operand compares both sides after asBoolean, and any other right operand gives false.
   */
  private static boolean isSameAs(Object left, Object right) throws Exception {
    if (right == null) {
      return (left == null);
    }

    if (right instanceof Boolean) {
      return (converter.asBoolean(left, false) == converter.asBoolean(right, false));
    }

    return false;
  }

  /**
   * Category codes returned by operandCategory; only their distinctness is used.
   */
  private static final int ARITHMETIC_STRING = 1;
  private static final int ARITHMETIC_LONG = 2;
  private static final int ARITHMETIC_DOUBLE = 3;
  private static final int ARITHMETIC_DATE = 4;
}
