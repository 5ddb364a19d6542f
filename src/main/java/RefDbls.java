/**
 * Abstract class for a reference to
 * double array variables or object resp. to a List of Doubles
 * in an object
 */
abstract class RefDbls extends RefObj implements RefReals, Cloneable {


/**
 * Returns the value of the double array variable or object
 *
 * @return  the value of the double array variable or object
 */
public abstract Object get(); 


/**
 * Stores the value for the double array variable or object
 *
 * @param o  the value for the double array variable or object
 */
public abstract void set (Object o);


/**
 * The copy is shallow, so a subclass that holds an array must copy it itself, as RefDblsVar does.
 */
public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
