/**
 * interface for a reference to
 * integer array variables resp. to a List of Integers
 */
interface RefIntegers extends RefNumbers
{

/**
 * Returns the number of elements
 *
 * @return  the number of elements
 */ 
public abstract int elements(); 


/**
 * Returns an array of long values
 *
 * @return  the array of long values
 */ 
public abstract long[] getLongs();


/**
 * Stores an array of long values 
 *
 * @param array  the array of long values
 */ 
public abstract void setLongs(long[] array); 


}
