/*
 * A MoiStrLong variant whose parsing reads text only in the menu-selected base, with no prefix,
 * suffix or grouping handling. It rejects values for which MathX.ilog2e returns a negative result,
 * and depending on logMode it stores either that result or the parsed value. Formatting goes
 * through the parent class.
 */
import java.io.Serializable;

class MoiStrLongBit extends MoiStrLong implements Cloneable, Serializable
  {
    /**
     * Chooses between the log result and the raw value in both strValue methods; it starts false.
     */
    private boolean logMode=false;

    public
    MoiStrLongBit
            (int    baseP
            ,boolean uppercase
            )
      {
        super(baseP,uppercase);
      }

    public
    MoiStrLongBit
            (int    baseP
            )
      {
        super(baseP);
      }

    public
    MoiStrLongBit
            ()
      {
      }

    public
    MoiStrLongBit
            (int     base_
            ,long    value
            ,boolean uppercase_
            )
      {
        super(base_,value,uppercase_);
      }

    @Override
    public
    void
    strValue
            (String str
            ,RefObj integer_
            )
            throws NumberFormatException
      {
        long        bitValue =parseLong(str,base);
        int              log2=MathX.ilog2e(bitValue);
        // A rejected value surfaces as NumberFormatException, the same as unparsable text.
        if (log2<0) { throw new NumberFormatException();}
        setLongValue
              (integer_
              ,logMode?log2:bitValue
              );
      }
    @Override
    public
    Object
    strValue
            (String str
            ) 
            throws NumberFormatException
      {
        long        bitValue =parseLong(str,base);
        int              log2=MathX.ilog2e(bitValue);
        if (log2<0) { throw new NumberFormatException();}
        return new RefLongVar(logMode?log2:bitValue);
      }
    @Override
    public
    String
    valueStr
            (RefObj integer_
            ) 
            throws IllegalArgumentException
      {
        if (!logMode)
          {
            return super.valueStr(integer_);
          }
        return super.valueStr(integer_);
      }
  }
