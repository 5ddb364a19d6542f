/* RefObj establishes the set of actions common to all references.
 */

abstract class RefObj implements Cloneable{

//clone
	public Object clone(){
		// RefObj implements Cloneable, so Object.clone succeeds and the catch only satisfies the
		// checked exception.
		try{return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}

	public static boolean compareAndSet(RefObj refobj,long val){
		// A reference that is not a RefNumber turns the ClassCastException into
		// IllegalArgumentException; the result is whatever that reference's compareAndSet returns.
		try{return ((RefNumber)refobj).compareAndSet(val);}
		catch(ClassCastException e){throw new IllegalArgumentException();}
		}
	public static boolean compareAndSet(RefObj refobj,double val){
		try{return ((RefNumber)refobj).compareAndSet(val);}
		catch(ClassCastException e){throw new IllegalArgumentException();}
		}
	public static boolean compareAndSet(RefObj refobj1,RefObj refobj2){
		// Chooses how to read refobj2: RefInteger as a long, then RefReal as a double, and
		// RefFlint by isInt. The first matching test wins, and any other type throws.
		if (refobj2 instanceof RefInteger) return compareAndSet(refobj1,((RefInteger)refobj2).getLong());
		else if (refobj2 instanceof RefReal) return compareAndSet(refobj1,((RefReal)refobj2).getDbl());
		else if (refobj2 instanceof RefFlint){
			if (((RefFlint)refobj2).isInt())
				return compareAndSet(refobj1,((RefFlint)refobj2).getLong());
			else return compareAndSet(refobj1,((RefFlint)refobj2).getDbl());
			}
		else throw new IllegalArgumentException();
		}

 }
