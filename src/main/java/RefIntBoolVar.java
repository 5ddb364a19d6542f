/**
 * Class for a reference to a
 * boolean variable. The value is treated
 * as integer: true = 1; false = 0
 */
class RefIntBoolVar extends RefInt 
{

/**
 * get returns only 0 or 1, while set treats any nonzero value, such as -5 or 256, as true, so
 * set(256) followed by get() gives 1.
 */
private boolean b;

/**
 * Constructor. A boolean variable is
 * referenced. The boolean is set to b.
 */

public RefIntBoolVar (boolean b)
{this.b = b;}


/**
 * Returns the boolean value of a variable.
 * The value is treated as integer, e.g. true = 1; false = 0 <br>
 *
 * @return    0 if false, or 1 if true
 *
 * @see       RefIntBoolVar#set(int)
 */

public int get()
{return b?1:0;}


/**
 * Stores the integer operand  <br>
 * The value is treated as integer, e.g. true = 1; false = 0<br>
 *  
 *
 * @param x     the integer operand;
 *                           if it is different from 0 then the value is true
 *
 * @see         RefIntBoolVar#get()
 */

public void set (int x) 
{b=(x!=0);}


}
