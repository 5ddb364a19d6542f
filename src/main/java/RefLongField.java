/*
 * Exposes a public integral field of a target object, found by reflection, as a long. When the
 * direct primitive accessors reject the field's type, it falls back to the boxed value.
 */
import java.lang.reflect.Field;

class RefLongField extends RefLong{
	private Field field;
	private Object obj;
	public RefLongField(Object o,String fieldname)
		throws NoSuchFieldException{
		try{
		obj=o;
		field=o.getClass().getField(fieldname);
		}catch(NoSuchFieldException e){
			throw new NoSuchFieldException("NoSuchFieldException: " + fieldname);
			}
		}
	public long get(){
		// getInt widens byte, short, char and int fields but rejects long ones, which the fallback
		// reads from their Long box; any other type gives 0.
		try{return field.getInt(obj);} //may be others.
		catch(IllegalArgumentException e){
			try{
			Object val=field.get(obj);
			if (val instanceof Byte) return ((Byte)val).intValue();
			else if (val instanceof Short) return ((Short)val).intValue();
			else if (val instanceof Integer) return ((Integer)val).intValue();
			else if (val instanceof Long) return ((Long)val).longValue();
			}catch(IllegalAccessException e1){}
			}
		catch(IllegalAccessException e){}
		return 0;
		}
	public void set(long val){
		// setLong fails on byte, short and int fields, so the fallback narrows by cast: 300
		// written to a byte field becomes 44.
		try{field.setLong(obj,val);}
		catch(IllegalArgumentException e){
			try{
			Object fieldval=field.get(obj);
			if (fieldval instanceof Byte) field.set(obj,Byte.valueOf((byte)val));
			else if (fieldval instanceof Short) field.set(obj,Short.valueOf((short)val));
			else if (fieldval instanceof Integer) field.set(obj,Integer.valueOf((int)val));
			else if (fieldval instanceof Long) field.set(obj,Long.valueOf(val));
			}catch(IllegalAccessException e1){}
			}
		catch(IllegalAccessException e){}
		}
	}
