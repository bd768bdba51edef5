/*
 * Evaluates a binary operator node against a row. It evaluates both operands and uses the numeric
 * table when each result is a number by its own node's test. Otherwise, if canUseStrings allows
 * it, both values become text, with numbers formatted by ConfigUtils.formatNumber, and go to the
 * string table; if not, the result is "#Error!". Comparisons and logical operators give Integer 1
 * or 0, and an operator code missing from a table also gives "#Error!".
 */
package CyraLor;

import java.util.regex.Pattern;

/**
 * A binary formula node. Results are computed right-to-left: _left is the left operand and _right the
 * right; d1 and s1 hold the right operand's value, d2 and s2 the left's.
 */
class BinaryExpression
        extends FormulaNode {

    /**
     * The right operand comes before the left in the parameter list.
     */
    public BinaryExpression( int op, FormulaNode right, FormulaNode left, int mask ) {
        super( mask );

        _right = right;
        _left = left;
        _op = op;
    }

    @Override
    protected Object evaluate( String[] row ) throws FormulaException {

        // operators 63 and 64 set mask bit 2 on both operands before they are evaluated
        if( _op == 63 || _op == 64 ) {
            // The bits are OR-ed into the operand nodes themselves, so they stay set for later
            // evaluations.
            _right._iMask |= 2;
            _left._iMask |= 2;
        }

        // The right operand is evaluated before the left.
        Object rightResult = _right.evaluate( row );
        Object leftResult = _left.evaluate( row );

        // If both sides are numbers (each as the node that gave it reads it) the numeric table is used; otherwise the values are compared
        // or joined as text.
        if ( _right.isNumber( rightResult ) && _left.isNumber( leftResult ) ) {

            return applyNumericOp(

                    toDouble( rightResult ),
                    toDouble( leftResult ) );

        } // OIf both operands are numbers
        else // otherwise
        {
            if (canUseStrings()) {
                String s1 = _right.isNumber( rightResult ) ? ConfigUtils.formatNumber(toDouble(rightResult)) : rightResult.toString();
                String s2 = _left.isNumber( leftResult ) ? ConfigUtils.formatNumber(toDouble(leftResult)) : leftResult.toString();

                return applyStringOp(s1, s2);
            } else {
                return "#Error!";
            }
        }
    }

    /**
     * Comparisons use String.compareTo order. Op 63 matches the left text against the right as a
     * StringMatcher pattern, and 64 compiles the right text as a regex and searches the left. For
     * 101 and 111, when boolean parsing throws, the test falls back to whether the strings are
     * empty; arithmetic codes such as 42 give "#Error!".
     */
    private Object applyStringOp(String s1, String s2) {
        switch( _op ) {
            case 41:		return s2 + s1;
            case 51: return s2.compareTo(s1) < 0 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 52:	return s2.compareTo(s1) <= 0 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 61:	return s2.equals(s1) ? Integer.valueOf(1) : Integer.valueOf(0);
            case 62: return s2.equals(s1) ? Integer.valueOf(0) : Integer.valueOf(1);
            case 53: return s2.compareTo(s1) >= 0 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 54: return s2.compareTo(s1) > 0 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 63: return StringMatcher.matches(s2, s1) ? Integer.valueOf(1) : Integer.valueOf(0);
            case 64: return Pattern.compile(s1).matcher(s2).find() ? Integer.valueOf(1) : Integer.valueOf(0);
            case 101:
                try {
                    return (ConfigUtils.toBoolean(s2, false) && ConfigUtils.toBoolean(s1, false)) ? Integer.valueOf(1) : Integer.valueOf(0);
                } catch (Exception e) {
                    return (!ConfigUtils.isNullOrEmpty(s2) && !ConfigUtils.isNullOrEmpty(s1)) ? Integer.valueOf(1) : Integer.valueOf(0);
                }
            case 111:
                try {
                    return (ConfigUtils.toBoolean(s2, false) || ConfigUtils.toBoolean(s1, false)) ? Integer.valueOf(1) : Integer.valueOf(0);
                } catch  (Exception e) {
                    return (ConfigUtils.isNullOrEmpty(s2) && ConfigUtils.isNullOrEmpty(s1)) ? Integer.valueOf(0) : Integer.valueOf(1);
                }
        } // end switch(_op)

        return "#Error!";
    }


    /**
     * d2 is the left value and d1 the right. Op 34 truncates the quotient, so 7/2 gives 3 and -7/2
     * gives -3. Bitwise ops truncate first, so 6.9 & 3 is 6 & 3 = 2. Logical ops treat only values
     * above 0.0 as true, so -1 counts as false.
     */
    private Object applyNumericOp(double d1, double d2) {
        switch( _op ) {
            case 41:			return d2 + d1;
            case 42:		return d2 - d1;
            case 31:		return d2 * d1;
            case 32:		return d2 / d1;
            case 33: return d2 % d1;
            case 34:return (int)(d2 / d1);
            case 21:         return Math.pow(d2, d1);
            case 51:		return d2 < d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 52:		return d2 <= d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 61:		return d2 == d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 62:		return d2 != d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 53:	return d2 >= d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 54:       return d2 > d1 ? Integer.valueOf(1) : Integer.valueOf(0);
            case 71: return (int)d2 & (int)d1;
            case 91: return (int)d2 | (int)d1;
            case 81: return (int)d2 ^ (int)d1;
            case 101:
                return (d2 > 0.0 && d1 > 0.0) ? Integer.valueOf(1) : Integer.valueOf(0);
            case 111:
                return (d2 > 0.0 || d1 > 0.0) ? Integer.valueOf(1) : Integer.valueOf(0);

        } // end switch(_op)

        return "#Error!";
    }

    @Override
    public int getDepth() {
        // Depth is taken from _left only.
        return _left.getDepth();
    }

    private FormulaNode _right;
    private FormulaNode _left;
    private int _op;
}
