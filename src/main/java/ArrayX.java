/**
 * Returns the length of a one-dimensional primitive array passed as an Object, testing each of the
 * eight primitive array types in turn; null, object arrays and non-arrays give 0.
 */
class ArrayX {

	static final int dimof(Object arry)
	{
		if (arry instanceof int[])		return ((int[])     arry).length ;
		if (arry instanceof short[])		return ((short[])   arry).length ;
		if (arry instanceof char[])		return ((char[])    arry).length ;
		if (arry instanceof byte[])		return ((byte[])    arry).length ;
		if (arry instanceof long[])		return ((long[])    arry).length ;
		if (arry instanceof float[])		return ((float[])   arry).length ;
		if (arry instanceof double[])		return ((double[])  arry).length ;
		if (arry instanceof boolean[])		return ((boolean[])arry).length ;

		return 0 ;
	}
}
