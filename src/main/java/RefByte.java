/**
 * Abstract class for a reference to a
 * byte variable or object
 */

abstract class RefByte extends RefObj implements RefInteger, Cloneable {


/**
 * Returns the byte
 *
 * @return  the value of the byte
 */
public abstract byte get();


/**
 * Stores the byte
 *
 * @param b   the value for the byte
 */
public abstract void set (byte b);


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
   // Both sides are compared after narrowing x to a byte, which keeps its low 8 bits. For example,
   // 300 becomes 44, so a held 44 with x = 300 returns false and stores nothing.
   if (get() != (byte)x)  {
      set((byte)x); return true;}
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
   // A double is first truncated toward zero to an int and then cut to 8 bits: 3.7 gives 3, 300.0
   // gives 44, and NaN gives 0.
   if (get() != (byte)x)  {
      set((byte)x); return true;}
   else  return false; }


/**
 * Returns the byte
 *
 * @see       java.lang.Number#longValue()
 *
 * @return  the value of the byte
 */
public long getLong() {return get();}


/**
 * Returns the byte
 *
 * @see       java.lang.Number#doubleValue()
 *
 * @return  the value of the byte
 */
public double getDbl() {return get();}


/**
 * Stores the long
 *
 * @param x   the value for the byte
 */
public void setLong (long x) {
   set((byte)x); }


/**
 * Stores the double
 *
 * @param x   the value for the byte
 */
public void setDbl (double x) {
   set((byte)x); }


public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
