/**
 * Static helpers over double arrays: shifting a group of values by a common offset within bounds,
 * a running average kept in one array cell, nearest-element search, minimum, maximum and zero
 * counts, an ascending bubble sort that can carry a companion index array, and reordering by an
 * index array.
 */
class DoubleX
{
public static double setGangValuesAsMin( double m, double[]  v, double x, double y, boolean limitit )
{
	// Covers the whole array.
	return setGangValuesAsMin( m, v, v.length, x, y, limitit );
}
public static double setGangValuesAsMin( double m, double[]  v, int nval, double x, double y, boolean limitit )
{
	// Covers the first nval elements.
	return setGangValuesAsMin( m, v, 0, nval-1, x, y, limitit );
}
/**
 * The range from first to last is inclusive. With limitit, the group is shifted so its minimum
 * equals m, then raised if its minimum is below x, then lowered if its maximum is above y, so the
 * y limit wins when the spread exceeds y minus x. For example, v={2,5} with m=0, x=1, y=3 goes to
 * {0,3}, then {1,4}, then {0,3}, and 0 is returned.
 */
public static double setGangValuesAsMin( double m, double[]  v, int first, int last, double x, double y, boolean limitit )
{
	if( first < 0 || first >= v.length ||
	    last  < 0 || last  >= v.length ||
	    last  < first )
	{
		throw new IllegalArgumentException();
	}

	if( limitit )
	{
		double sm = v[ first ];		//shift min value
		for( int i = first + 1; i <= last; ++ i )
		{
			sm = Math.min( sm, v[i] );
		}
		for( int i = first; i <= last; ++ i )
		{
			v[i] += m - sm;
		}
		double tm = v[ first ];		//test min value
		for( int i = first + 1; i <= last; ++ i )
		{
			tm = Math.min( tm, v[i] );
		}
		if( tm < x )
		{
			for( int i = first; i <= last; ++ i )
			{
				v[i] += x - tm;
			}
		}
		double tx = v[ first ];		//test max value
		for( int i = first + 1; i <= last; ++ i )
		{
			tx = Math.max( tx, v[i] );
		}
		if( tx > y )
		{
			for( int i = first; i <= last; ++ i )
			{
				v[i] -= tx - y;
			}
		}
	}

	double mi = v[ first ];		//return min value
	for( int i = first + 1; i <= last; ++ i )
	{
		mi = Math.min( mi, v[i] );
	}
	return mi;
}


/**
 * Only arr[0] is used, as a carried sum. For example, with preval=4, arr[0]=30 and newval=10, the
 * sum is 40, 10 is returned, and arr[0] goes back to 30. The zero flag returns newval and reseeds
 * arr[0] as if every earlier sample had equalled it.
 */
public static double recursiveAverage( double  newval, double[]  arr, int preval, boolean zero )
{
	double  retval;
	if( preval < 0 )
	{
		throw new IllegalArgumentException();

	} else
	if( preval == 0 )
	{
		arr[0] = retval = newval;

	} else
	{
		arr[0] += newval;
		retval = arr[0] / preval;
		arr[0] -= retval;

		if( zero )
		{
			retval = newval;
			arr[0] = newval * ( preval - 1 );
		}
	}

	return retval;
}

public static final boolean nearEqual( double x, double y, double e )
{
	// The tolerance is inclusive, so a difference exactly equal to e counts as equal.
	return Math.abs( x - y ) <= e;
}


/**
 * The strict comparison keeps the first index on ties, so 2.5 in {1,2,3} gives 1.
 */
public static int indexOfNearestElement( double val, double[] array )
{
	int index = 0;
	if( array.length == 0 )
	{
		throw new IllegalArgumentException();

	} else
	{
		double closest = Math.abs( array[0] - val );
		for( int i = 1; i < array.length; ++ i )
		{
			if( Math.abs( array[i] - val ) < closest )
			{
				closest = Math.abs( array[i] - val );
				index = i;
			}
		}
	}
	return index;
}

static boolean hasElement( double[] array, double target )
{
	for( int i = 0; i < array.length; ++ i )
	{
		// Uses exact comparison, so NaN is never found.
		if( array[i] == target )
		{
			return true;
		}
	}
	return false;
}

static double minValue( double[] array )
{
	double minval;
	if( array.length == 0 )
	{
		throw new IllegalArgumentException();
	} else
	{
		minval = array[0];
		for( int i = 0; i < array.length; ++ i )
		{
			if( array[i] < minval )
			{
				minval = array[i];
			}
		}
	}
	return minval;
}

static double maxValue( double[] array )
{
	double maxval;
	if( array.length == 0 )
	{
		throw new IllegalArgumentException();
	} else
	{
		maxval = array[0];
		for( int i = 0; i < array.length; ++ i )
		{
			if( array[i] > maxval )
			{
				maxval = array[i];
			}
		}
	}
	return maxval;
}

static int countZeroValues( double[] array )
{
	int count = 0;
	for( int i = 0; i < array.length; ++ i )
	{
		// Both 0.0 and -0.0 are counted.
		if( array[i] == 0 )
		{
			++	count;
		}
	}
	return count;
}

public static void sort( double[] a )
{
	try
	{
		// With no companion array the length check can't fail.
		sort( a, null );
	} catch( IllegalArgumentException e ) {
	}
}

/**
 * The sort is stable because it swaps only on strict greater-than, and b moves in step with a. For
 * example, a={3,1,2} with b={0,1,2} gives a={1,2,3} and b={1,2,0}.
 */
public static void sort( double[] a, int b[] ) throws IllegalArgumentException
{
	if( a.length <= 1 )
	{
		return;
	}
	if( b != null && a.length != b.length )
	{
		throw new IllegalArgumentException();
	}

	for( int endpoint = a.length-1; endpoint > 0; )
	{
		int j = -1;
		for( int i = 0; i <= endpoint - 1; ++ i )
		{
			if( a[i+0] > a[i+1] )
			{
				double v = a[i+0];		// swap
				a[i+0] = a[i+1];
				a[i+1] = v;

				if( b != null )
				{
					int t = b[i+0];		// swap
					b[i+0] = b[i+1];
					b[i+1] = t;
				}
				j = i;
			}
		}
		// When no swap occurs, j stays -1 and the loop ends.
		endpoint = j;		// elements past the last swap are in place
	}
}

// sort array of indexes into
// a sorted order array where
// b[0] is index of smallest element, and so on....
public static void sortedOrder( double[] a, int[] b ) throws IllegalArgumentException
{
	if( a.length != b.length )
	{
		throw new IllegalArgumentException();
	}

	// Reads come from this snapshot so that in-place writes can't disturb them; a[i] becomes the
	// old a[b[i]], so a={3,1,2} with b={1,2,0} gives {1,2,3}.
	double c[] = new double[ a.length ];
	System.arraycopy( a, 0, c, 0, c.length );

	for( int i = 0; i < c.length; ++ i )
	{
		a[ i ] = c[ b[ i ]];
	}
}


};
