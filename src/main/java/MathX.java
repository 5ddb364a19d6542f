/*===========================================================================*\
|                           *  M a t h X . j a v a  *                         |
\*===========================================================================*/

/**
 * Extended Java Math class.
 * <p>
 * Math is used to conjure up useful extensions to the Java Math class.
 */

class MathX
//  An extended Java Math class.
{
//----------------------------------------------------------------------------
// FUNCTIONS

public static final double toDegrees(double radians) {
    // Same as radians*180/PI; for example PI/2 gives 90.0.
    return radians*360.0/(2.0*Math.PI);
}

public static final double toRadians(double degrees) {
    return degrees*2.0*Math.PI/360.0;
}

public static final double hypot(double x, double y) {
    // Squares both inputs first, so magnitudes above about 1.3e154 give Infinity.
    return Math.sqrt(x*x + y*y);
}

public static final double min(double a, double b, double c, double d) {
    // A NaN in any argument makes the result NaN, as with Math.min.
    return Math.min(Math.min(a, b), Math.min(c, d));
}

public static final double max(double a, double b, double c, double d) {
    return Math.max(Math.max(a, b), Math.max(c, d));
}

public static final double min(double a, double b, double c) {
    return Math.min(Math.min(a, b), c);
}

public static final double max(double a, double b, double c) {
    return Math.max(Math.max(a, b), c);
}

public static final double min(double[] value) {
//  Returns the minimum value in array [value].
//  @exception IllegalArgumentException Argument array length is zero.
    if (value.length == 0)
        throw new IllegalArgumentException();
    // Seeding with the first element, not a sentinel, keeps NaN and infinite values as they are.
    double v = value[0];
    for(int i = 1; i < value.length; ++i)
        v = Math.min(v, value[i]);
    return v;
}

public static final double max(double[] value) {
//  Returns the maximum value in array [value].
//  @exception IllegalArgumentException Argument array length is zero.
    if (value.length == 0)
        throw new IllegalArgumentException();
    double v = value[0];
    for(int i = 1; i < value.length; ++i)
        v = Math.max(v, value[i]);
    return v;
}

public static final double mean(double[] value) {
//  Returns the mean value in array [value].
//  @exception IllegalArgumentException Argument array length is zero.
    if (value.length == 0)
        throw new IllegalArgumentException();
    // For example {1, 2, 6} sums to 9 and returns 3.0.
    double sum = value[0];
    for(int i = 1; i < value.length; ++i)
        sum += value[i];
    return sum/ value.length;
}

public static final double pow10(double x) {
//  10 raised to the [x] power.
    return Math.pow(10.0, x);
}

public static final double log10(double x) {
//  Logarithm of [x] to the base 10.
    return Math.log(x)/Math.log(10.0);
}

public static final double log2(double x) {
//  Logarithm of [x] base 2.
    return Math.log(x)/Math.log(2.0);
}

/**
 * Since 0.0 == -0.0, every signed-zero pair returns 0.0, where Math.atan2(0.0, -0.0) would give
 * PI.
 */
public static final double atan20(double y, double x) {
//  Returns 0.0 if both arguments are zero, otherwise Math.atan2(y, x).
    if ((y == 0.0) && (x == 0.0))
        return 0.0;
    else
        return Math.atan2(y, x);
}

/**
 * For example 20 dB gives 10.0 and 6 dB gives about 1.995.
 */
public static double dBGainToGain(double x) {
//  Given a dB gain [x], computes a gain.
//  This computes a value ten raised to [x]/20.0.
    return MathX.pow10(x/20.0);
}

/**
 * For example a gain of 10 gives 20 dB; a gain of 0 gives -Infinity.
 */
public static double gainToDBGain(double x) {
//  Given a gain [x], computes a dB level.
//  This computes 20.0*log10([x]).
    return 20.0*MathX.log10(x);
}

public static final double angle02PI(double angle) {
//  Raise/lower [angle] which is measured in radians to [0,+2*PI) radians.
    if (angle >= 2.0*Math.PI)  angle -= 2.0*Math.PI*Math.floor(angle/(2.0*Math.PI));
    // For example 7.0 becomes 7 - 2*PI, about 0.717, and -1.0 becomes -1 + 2*PI, about 5.283.
    if (angle < 0.0)           angle += -2.0*Math.PI*Math.floor(angle/(2.0*Math.PI));
    return angle;
}

public static final double angle0360(double angle) {
//  Force [angle] which is measured in degrees into [0,+360) degrees. Raise
//  angle if necessary.
    if (angle >= 360.0)  angle -= 360.0*Math.floor(angle/(360.0));
    // For example 725 becomes 5 and -30 becomes 330.
    if (angle < 0.0)     angle += -360.0*Math.floor(angle/(360.0));
    return angle;
}

//----------------------------------------------------------------------------
// LARGEST PRIME

public static final int largestPrimeUnder(int n)
//  Returns the largest prime not above N.  Returns N itself if N is at most 3.
//  @exception IllegalArgumentException Argument [n] is negative.
    {
    //  argument check
        if (n < 0)  throw new IllegalArgumentException();
        // 0 and 1 come back unchanged even though they are not prime.
        if (n <= 3)  return n;
        // Starting from an odd value and stepping by two keeps every candidate odd.
        if (n % 2 == 0)  n -= 1;
    //  conjure the largest prime
        while(true) {
            int i = 2;
            // Trial division by every value from 2 to n-1; reaching i == n means no divisor was
            // found.
            for(; i < n; ++i) {
                if (n%i == 0)  break;
            }
            if (i == n)  return n;
            // For example 10 becomes 9, which 3 divides, then 7, which is returned. The loop
            // always ends by 3.
            n -= 2;
        }
    }

//----------------------------------------------------------------------------

public static final double interpolateXtoY(double x, double x0, double x1, double y0, double y1)
//  Given a function passing through (x0,y0), (x1,y1), computes the image of it
//  at [x]. The function is assumed to be linear.
    {
    //  argument check
        if (x1 - x0 == 0.0)  return 0.0;
    //  conjure
        return x*((y1 - y0)/(x1 - x0)) + ((x1*y0 - y1*x0)/(x1 - x0));
    }

/**
 * Inverse of interpolateXtoY: solves y = slope*x + intercept for x. Only x0 == x1 is checked.
 */
public static final double interpolateYtoX(double y, double x0, double x1, double y0, double y1)
//  Given a function passing through (x0,y0), (x1,y1), computes its application
//  solution to [y]. The function is assumed to be linear.
    {
    //  argument check
        if (x1 - x0 == 0.0)  return 0.0;
    //  conjure
        return (y - ((x1*y0 - y1*x0)/(x1 - x0)))/((y1 - y0)/(x1 - x0));
    }

/**
 * With x0 = 0, x1 = 10, y0 = 0, y1 = 100: x = 5 gives 50, x = -3 gives 0, x = 12 gives 100.
 */
public static final double interpolateBoundedXtoY(double x, double x0, double x1, double y0, double y1)
//  Given a function passing through (x0,y0), (x1,y1), computes the image of it
//  at [x]. The function is assumed to be linear and bounded top and bottom.
    {
    //  argument check
        if (x1 - x0 == 0.0)              return 0.0;
        // These clamps compare against x0 first, so they expect x0 <= x1.
        if (x < x0)                      return y0;
        if (x > x1)                      return y1;
    //  conjure
        return x*((y1 - y0)/(x1 - x0)) + ((x1*y0 - y1*x0)/(x1 - x0));
    }

public static final double interpolateBoundedYtoX(double y, double x0, double x1, double y0, double y1)
//  Given a function passing through (x0,y0), (x1,y1), computes its application
//  solution to [y]. The function is assumed to be linear and bounded left and right.
    {
    //  argument check
        if (x1 - x0 == 0.0)              return 0.0;
        // These clamps compare against y0 first, so they expect y0 <= y1.
        if (y < y0)                      return x0;
        if (y > y1)                      return x1;
    //  conjure
        return (y - ((x1*y0 - y1*x0)/(x1 - x0)))/((y1 - y0)/(x1 - x0));
    }

//----------------------------------------------------------------------------
// ILOG2 CONJURES

    public static final long combinatorial(int n, int k)
    //  Computes the combinatorial C(N,K) of integers [n], [k].
    //  Returns 0 for input values beyond the limit.
        {
            // constants
                final int constantLimit = 48;
            // constant temporaries
                byte factorF[] = new byte[constantLimit + 1]; 
            // argument check
                if (n > constantLimit)  return 0;
                // Marks factors 2 to n-k of the (n-k)! denominator as pending.
                if (k > n)  return 0;
            // precompute factorial F
                for(int i = n - k; i > 1; --i)
                    factorF[i] = 1;
            // conjure the combinatorial
                long c = 1;
                // Multiplies the numerator terms n down to k+1, cancelling each one against a
                // pending factor that divides it, when there is one, to keep c small.
                for(int i = n; i > k; --i) {
                    int j = n - k;
                    for(; j > 1; --j) {
                        // For example C(5,2): 5 has no pending divisor, so c = 5; 4 cancels factor
                        // 2, giving 10; 3 cancels factor 3, leaving 10.
                        if (factorF[j] != 0 && i % j == 0) {
                            c *= i/j;
                            factorF[j] = 0;
                            break;
                        }
                    }
                    // no pending factor divides [i]
                    if (j <= 1)  c *= i; 
                }
            // finish factorial again F
                for(int i = n - k; i > 1; --i) {
                    // Factors that cancelled no numerator term are divided out at the end.
                    if (factorF[i] != 0)  c /= i;
                }
            // return
                return c;
        }public static final int ilog2a(int n)
    //  Conjures floor(log2(n)) of integer [n]. Returns 0 for [n] of 0 or 1.
    //  @exception IllegalArgumentException Argument [n] is negative.
        {
            // For example 8 gives 3 and 9 also gives 3.
            if (n < 0)  throw new IllegalArgumentException();
            int count = 0;
            while((n >>= 1) != 0)  ++count;
            return count;
        }

public static final int ilog2b(int n)
//  Conjures ceil(log2(n)) of integer [n]. Returns 0 for [n] of 0 or 1.
//  @exception IllegalArgumentException Argument [n] is negative.
    {
        if (n < 0)  throw new IllegalArgumentException();
        int count = 0;
        while((1L<<count) < n)  ++count;
        return count;
    }

public static final int ilog2e(int n)
//  Conjures the exact log2(n) of integer [n].
//  @return Returns the exponent if [n] is a power of two, -1 otherwise.
    {
        if (n == 0)  return -1;
        int count = 0;
        // Strips trailing zero bits. What remains is 1 only when the input had a single set bit.
        while((n != 0) && (n&1) == 0) {
            n >>= 1;
            ++count;
        }
        // For example 8 reduces to 1 after 3 shifts and returns 3; 12 reduces to 3 and returns -1.
        return (n&~1) != 0 ? -1 : count;
    }

public static final int ilog2e(long n)
//  Conjures the exact log2(n) of long [n].
//  @return Returns the exponent if [n] is a power of two, -1 otherwise.
    {
        if (n == 0)  return -1;
        int count = 0;
        while((n != 0) && (n&1) == 0) {
            n >>= 1;
            count++;
        }
        // Same rule as the int version, applied to 64 bits.
        return (n&~1) != 0 ? -1 : count;
    }

    public static double sqr(double x)
    //  squares [x]
    {
    return x*x;
    }public static float sqr(float x)
    //  squares [x]
        {
        return x*x;
        }public static int unit(int x)
    //  converts [x] into direction [-1,0,+1]
        {
        return x > 0 ? +1 : x < 0 ? -1 : 0;
        }public static double unit(double x)
    //  converts [x] into direction [-1,0,+1]
        {
        // NaN fails both comparisons and returns 0.
        return x > 0.0 ? +1 : x < 0.0 ? -1 : 0;
        }// end of class
    }

//----------------------------------------------------------------------------
