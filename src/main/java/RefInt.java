/**
 * Abstract class for a reference to a
 * integer variable or object
 */
abstract class RefInt extends RefObj implements RefInteger, Cloneable {


/**
 * Returns the integer
 *
 * @return  the value of the integer
 */
public abstract int get();


/**
 * Stores the integer
 *
 * @param x   the value for the integer
 */
public abstract void set (int x);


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
   // Narrowing keeps the low 32 bits: 4294967297 becomes 1, so a held 1 returns false and stores
   // nothing.
   if (get() != (int)x)  {
      set((int)x); return true;}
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
   // The double is truncated toward zero and clamped to the int range: 2.9 gives 2, 1e10 gives
   // Integer.MAX_VALUE, and NaN gives 0, so NaN against a held 0 returns false.
   if (get() != (int)x)  {
      set((int)x); return true;}
   else  return false; }


/**
 * Returns the int
 *
 * @see       java.lang.Number#longValue()
 *
 * @return  the value of the int
 */
public long getLong() {return get();}


/**
 * Returns the int
 *
 * @see       java.lang.Number#doubleValue()
 *
 * @return  the value of the int
 */
public double getDbl() {return get();}


/**
 * Stores the long
 *
 * @param x   the value for the int
 */
public void setLong (long x) {
   set((int)x); }


/**
 * Stores the double
 *
 * @param x   the value for the int
 */
public void setDbl (double x) {
   set((int)x); }


public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
