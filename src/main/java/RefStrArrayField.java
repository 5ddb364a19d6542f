/*
 * Reads and writes one element of a public String[] field on a target object, found by reflection.
 * It locks on this reference, not on the target.
 */
import java.lang.reflect.Field;

class RefStrArrayField extends RefString{
	private Field field;
	private Object obj;
	private int index;
	public RefStrArrayField(Object o,String fieldname,int index)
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
	public synchronized String get(){
		// An out-of-range index, a field that is not String[], or denied access reads as an empty
		// string; a null field value throws NullPointerException.
		try{return ((String[])field.get(obj))[index];}
		catch(ArrayIndexOutOfBoundsException e){return "";}
		catch(ClassCastException e){return "";}
		catch(IllegalAccessException e){return "";}
		}
	public synchronized void set(String val){
		try{((String[])field.get(obj))[index]=val;}
		catch(ArrayIndexOutOfBoundsException e){}
		catch(ClassCastException e){}
		catch(IllegalAccessException e){}
		}
	}
