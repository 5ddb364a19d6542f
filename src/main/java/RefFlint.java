/**
 * Abstract class for a reference to a
 * long or double variable. The long or double 
 * can be used for arithmetic operations <br>
 *
 * @see       RefFlint#set(long)
 * @see       RefFlint#set(double)
 */

abstract class RefFlint extends RefObj implements RefNumber, Cloneable {


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is integer (long) or real (double)
 *
 * @return if the variable is integer (long) - true,
 *         if the variable is real (double) - false
 *
 * @see          RefFlint#set(long)
 * @see          RefFlint#set(double)
 */

public abstract boolean isInt();


/**
 * This method returns the long value or the double value
 * depending on the reference absorbtion type of the RefFlint
 *
 * @return the long value
 *
 * @see RefFlint#getDbl()
 */
public abstract long getLong();


/**
 * This method returns the long value or the double value
 * depending on the reference absorbtion type of the RefFlint
 *
 * @return the double value
 *
 * @see RefFlint#getLong()
 */
public abstract double getDbl();


/**
 * Stores the long operand
 *
 * @param x     the long  value for the operand
 * @see         RefFlint#set(double)
 */
public abstract void set (long x);


/**
 * Stores the double operand
 *
 * @param x     the double  value for the operand
 * @see         RefFlint#set(long)
 */
public abstract void set (double x);


/**
 * Stores the RefReal operand
 *
 * @param refReal     the reference to a RefReal for the operand
 */
public abstract void set (RefReal refReal);


/**
 * Stores the RefInteger operand
 *
 * @param refInteger     the reference to a RefInteger for the operand
 */
public abstract void set (RefInteger refInteger);


/**
 * Stores the RefFlint operand
 *
 * @param refFlint     the reference to a RefFlint for the operand
 */
public abstract void set (RefFlint refFlint);


/**
 * Stores the Number operand
 *
 * @param n  the Number for the operand
 */
public abstract void set (Number n);


/**
 * If the objectref is a long then compare the long argument with the referenced long;
 * if the values are not equal then the object is replaced by the argument.
 * If the objectref is a double then compare the long argument with the referenced double value;
 * if the values are not equal then the object is replaced by the argument
 *
 * @param x   the long with the reference value
 *
 * @return    if the values were not equal, <i>true</i>; 
 *            otherwise <i>false</i>
 */
public synchronized boolean compareAndSet (long x) {
   // The comparison follows the held type: a long is compared exactly, a real against x widened to
   // double. On a mismatch set(long) runs, which in RefFlintVar makes the value integer. For
   // example, a held 2.5 with x = 2 becomes Int 2 and returns true, while a held 2.0 stays real
   // and returns false.
   if (isInt())
      {if (getLong() == x) return false;} 
   else {if (getDbl() == x) return false;} 
   set(x); return true;
}


/**
 * If the objectref is a long then the object is first cast to long;
 * compare the referenced long value with the argument; 
 * if the values are not equal then the object is replaced by the argument.
 * If the objectref is a double value then compare the referenced double value 
 * with the double argument; 
 * if the values are not equal then the object is replaced by the argument
 *
 * @param x   the double with the reference value
 *
 * @return    if the values were not equal, <i>true</i>; 
 *            otherwise <i>false</i>
 */
public synchronized boolean compareAndSet (double x) {
   // With an integer held, x is truncated toward zero first, so a held 3 with x = 3.9 returns
   // false and keeps 3. With x = 4.5, set(double) makes it Float 4.5. Being synchronized, the
   // check and the store take the same lock as the synchronized subclass methods.
   if (isInt()) 
      {if (getLong() == (long)x) return false;}
   else  {if (getDbl() == x) return false;}
   set(x); return true;
}


/**
 * Stores the long
 *
 * @param x   the value for the long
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
