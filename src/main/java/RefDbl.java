/**
 * Abstract class for a reference to a
 * double variable or object
 */
abstract class RefDbl extends RefObj implements RefReal, Cloneable{


/**
 * Returns the double
 *
 * @return  the value of the double
 */
public abstract double get();


/**
 * Stores the double
 *
 * @param x   the value for the double
 */
public abstract void set (double x);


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
   // The long is widened to double, so above 2^53 it can round. For example, 9007199254740993
   // compares equal to a held 9007199254740992.0 and returns false.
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
   // NaN never equals anything, so with x = NaN this always stores and returns true, even when NaN
   // is already held.
   if (get() != x)  {
      set(x); return true;}
   else  return false; }


/**
 * Returns the double
 *
 * @see       java.lang.Number#longValue()
 *
 * @return  the value of the double
 */
public long getLong() {return (long)get();}


/**
 * Returns the double
 *
 * @see       java.lang.Number#doubleValue()
 *
 * @return  the value of the double
 */
public double getDbl() {return get();}


/**
 * Stores the long
 *
 * @param x   the value for the double
 */
public void setLong (long x) {
   set(x); }


/**
 * Stores the double
 *
 * @param x   the value for the double
 */
public void setDbl (double x) {
   set(x); }


public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
