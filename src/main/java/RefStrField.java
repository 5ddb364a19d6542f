/*
 * Reads and writes a public field of a target object as a String through reflection.
 */
import java.lang.reflect.Field;

class RefStrField extends RefString{
	private Field field;
	private Object obj;
	public RefStrField(Object o,String fieldname)
		throws NoSuchFieldException{
		try{
		obj=o;
		field=o.getClass().getField(fieldname);
		}catch(NoSuchFieldException e){
			throw new NoSuchFieldException("NoSuchFieldException: " + fieldname);
			}
		}
	public String get(){
		try{
		Object val=field.get(obj);
		// A null or non-String value, like denied access, reads as an empty string.
		if (!(val instanceof String)) return "";
		return (String)val;
		}catch(IllegalAccessException e){return "";}
		}
	public void set(String val){
		try{
		field.set(obj,val);
		}catch(IllegalAccessException e){}
		}
	}
