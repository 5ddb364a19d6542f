/**
 * abstract class for a reference to
 * integer array variables resp. to a List of Integers
 */
abstract class RefInts extends RefObj implements RefIntegers, Cloneable {


/**
 * Returns the value of the integer array variable or object
 *
 * @return  the value of the integer array variable or object
 */ 
public abstract Object get(); 


/**
 * Stores the value for the integer array variable or object
 *
 * @param o  the value for the integer array variable or object
 */ 
public abstract void set(Object o); 


/**
 * The copy is shallow, so a subclass holding an array must copy it itself to keep clones
 * independent.
 */
public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
