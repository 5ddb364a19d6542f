/*
 * Reads and writes one element of a public long[] field on a target object, found by reflection.
 * The array is fetched anew on each call, so reassigning the field redirects later calls.
 */
import java.lang.reflect.Field;

class RefLongArrayField extends RefLong{
	private Field field;
	private Object obj;
	private int index;
	public RefLongArrayField(Object o,String fieldname,int index)
		throws NoSuchFieldException{
		try{
		this.obj=o;
		field=o.getClass().getField(fieldname);
		}catch(NoSuchFieldException e){
			throw new NoSuchFieldException("NoSuchFieldException: " + fieldname);
			}
		this.index=index;
		if (index<0) throw new IllegalArgumentException();
		}
	public synchronized long get(){
		// An index past the end, a field that is not long[], or denied access yields 0 instead of
		// an error.
		try{return ((long[])field.get(obj))[index];}
		catch(ArrayIndexOutOfBoundsException e){return 0;}
		catch(ClassCastException e){return 0;}
		catch(IllegalAccessException e){return 0;}
		}
	public synchronized void set(long val){
		try{((long[])field.get(obj))[index]=val;}
		catch(ArrayIndexOutOfBoundsException e){}
		catch(ClassCastException e){}
		catch(IllegalAccessException e){}
		}
	}
