import java.io.Serializable;

/**
 * Class for a reference to
 * double array variables <br>
 * Cloneable and Serializable <br>
 *
 * @see       RefDblsVar#RefDblsVar(double[])
 * @see       RefDblsVar#get()
 * @see       RefDblsVar#set(Object)
 */
class RefDblsVar extends RefDbls implements Cloneable, Serializable {

/* @serial */ private double[] values;

/**
 * Constructor. A double array
 * is referenced.
 * The array is set to a0.
 *
 * @param a0   the values for double array
 */

public RefDblsVar (double[] a0)
{values = a0;}


/**
 * Returns the value of the double array variable or object
 *
 * @return  the value of the double array variable or object
 *
 * @see       RefDblsVar#set(Object)
 */ 
public synchronized Object get()
{return values.clone();
}


/**
 * Stores the double array  
 *
 * @param o  the double array variable or object to be stored
 *
 * @see       RefDblsVar#get()
 */ 
public synchronized void set (Object o) {
   // The held array is only overwritten, never replaced, so its length stays as built. A different
   // length or a non-double[] argument gives IllegalArgumentException.
   try{if(values.length!=((double[])o).length) throw new IllegalArgumentException();
       // The values are copied, so later changes to the caller's array do not reach this
       // reference.
       System.arraycopy(o,0,values,0,values.length);}
    catch(ClassCastException e){throw new IllegalArgumentException();}
}


/**
 * Returns the value of the double array variable or object as an array of double types
 *
 * @return  the value of the double array variable as an array of double types
 *
 * @see       RefDblsVar#setDbls(double[])
 */ 
public synchronized double[] getDbls()
{double[] objelem = new double[values.length];
 // This fills a fresh array, so changing the result leaves the held values untouched.
 for(int i=0; i<values.length; ++i) {
    objelem[i] = values[i];}
 return objelem;
}


/**
 * Stores array of double values
 *
 * @param array  the array of values to be stored in the RefReals
 *
 * @see       RefDblsVar#getDbls()
 */ 
public synchronized void setDbls
   (double[] array) 
{if(array.length!=values.length) throw new IllegalArgumentException();
 for(int i=0; i<values.length; ++i) {
    values[i] = array[i];}
}


/**
 * Returns the number of elements in the array
 *
 * @return  the number of elements in the array
 */ 
public int elements() {
    return values.length;};


public synchronized Object clone()
{try{if(false)throw new CloneNotSupportedException();final RefDblsVar copy = (RefDblsVar) super.clone();
    // Without this copy the clone would share the array, and a set on one would change the other.
    copy.values = values.clone();
    return copy;}
    catch(CloneNotSupportedException e) {throw new InternalError();}
}

}
