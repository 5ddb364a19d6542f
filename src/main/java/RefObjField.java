/*
 * Reads and writes a public field of a target object through reflection as an Object. Denied
 * access reads as null and drops writes.
 */
import java.lang.reflect.Field;

class RefObjField extends RefObject{
	private Field field;
	private Object obj;
	public RefObjField(Object o,String fieldname)
		throws NoSuchFieldException{
		try{
		obj=o;
		field=o.getClass().getField(fieldname);
		}catch(NoSuchFieldException e){
			throw new NoSuchFieldException("NoSuchFieldException: " + fieldname);
			}
		}
	public Object get(){
		try{
		return field.get(obj);
		}catch(IllegalAccessException e){return null;}
		}
	public void set(Object val){
		try{
		field.set(obj,val);
		}catch(IllegalAccessException e){}
		}
	}
