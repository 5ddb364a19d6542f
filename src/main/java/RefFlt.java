/**
 * Abstract class for a reference to a
 * float variable or object
 */
abstract class RefFlt extends RefObj implements RefReal, Cloneable {


/**
 * Returns the float
 *
 * @return  the value of the float
 */
public abstract float get();


/**
 * Stores the float
 *
 * @param x   the value for the float
 */
public abstract void set (float x);


/**
 * The method compares the object with the argument; 
 * if the values are not equal then the object is replaced by the argument
 *
 * @param x   the long with the reference value
 *
 * @return    if the values were not equal, <i>true</i>; 
 *            otherwise <i>false</i>
 */
public boolean compareAndSet (long x) {
   // The long is widened to float, so above 2^24 it can round. For example, 16777217 compares
   // equal to a held 16777216f and returns false.
   if (get() != x)  {
      set(x); return true;}
   else  return false; }


/**
 * The method compares the object with the argument; 
 * if the values are not equal then the object is replaced by the argument
 *
 * @param x   the double with the reference value
 *
 * @return    if the values were not equal, <i>true</i>; 
 *            otherwise <i>false</i>
 */
public boolean compareAndSet (double x) {
   // Both sides are compared at float precision, so 0.1 equals a held 0.1f. NaN never compares
   // equal, so it always stores and returns true.
   if (get() != (float)x)  {
      set((float)x); return true;}
   else  return false; }


/**
 * Returns the float
 *
 * @see       java.lang.Number#longValue()
 *
 * @return  the value of the float
 */
public long getLong() {return (long)get();}


/**
 * Returns the float
 *
 * @see       java.lang.Number#doubleValue()
 *
 * @return  the value of the float
 */
public double getDbl() {return get();}


/**
 * Stores the long
 *
 * @param x   the value for the float
 */
public void setLong (long x) {
   set(x); }


/**
 * Stores the double
 *
 * @param x   the value for the float
 */
public void setDbl (double x) {
   set((float)x); }


public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
