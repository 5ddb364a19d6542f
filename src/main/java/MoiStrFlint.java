/*
 * Formats and parses a value that may hold either an integer or a double, choosing for each value
 * between the long formatter and the double formatter given at construction. Display and menu
 * calls dispatch on the holder's isInt flag. Parsing tries the integer formatter first and falls
 * back to the double formatter when it throws NumberFormatException. Every public method is
 * synchronized on this instance.
 */
import java.awt.Component;
import java.awt.PopupMenu;

class MoiStrFlint extends MoiStr
{
  MoiStrLong forint;
  MoiStrDbl fordbl;


  MoiStrFlint(MoiStrLong forint, MoiStrDbl fordbl)
  {
    this.forint = forint;
    this.fordbl = fordbl;
  }

  /**
   * The value is copied into a temporary long or double holder because each delegate formats its
   * own holder type; any target that is not a RefFlint is rejected.
   */
  public synchronized String valueStr(Object fo)
    throws IllegalArgumentException
  {
    if (fo instanceof RefFlint == false)
      {throw new IllegalArgumentException();}

    if (((RefFlint) fo).isInt())
      {return forint.valueStr(new RefLongVar(((RefFlint)fo).getLong()));}
    else
      {return fordbl.valueStr(new RefDblVar(((RefFlint)fo).getDbl()));}
  }

  public synchronized String baseStr(Object fo)
  {
    if (fo instanceof RefFlint == false)
      {throw new IllegalArgumentException();}

    if (((RefFlint) fo).isInt())
      {return forint.baseStr(new RefLongVar(((RefFlint)fo).getLong()));}
    else
      {return fordbl.baseStr(new RefDblVar(((RefFlint)fo).getDbl()));}
  }

  /**
   * The integer parse is tried first, so integer text stays integral. If the double parser also
   * fails, its NumberFormatException reaches the caller and the holder is left unchanged, since
   * set runs only after a successful parse.
   */
  public synchronized void strValue(String valueStr, Object fo)
    throws NumberFormatException
  {
    if (fo instanceof RefFlint == false)
      {throw new IllegalArgumentException();}

    try
    {
      Object v = forint.strValue(valueStr);
      long l = forint.getLongValue((RefObj) v);
      ((RefFlint) fo).set(l);
    }
    catch (NumberFormatException nfe)
    {
      Object v = fordbl.strValue(valueStr);
      double d = fordbl.getDblValue((RefObj) v);
      ((RefFlint) fo).set(d);
    }
  }

  public synchronized Object strValue(String valueStr)
    throws NumberFormatException
  {
    try
    {
      Object v = forint.strValue(valueStr);
      long l = forint.getLongValue((RefObj) v);
      return new RefFlintVar(l);
    }
    catch (NumberFormatException nfe)
    {
      Object v = fordbl.strValue(valueStr);
      double d = fordbl.getDblValue((RefObj) v);
      return new RefFlintVar(d);
    }
  }

  /**
   * Accepts flint, long or double pairs of the same kind, and a flint copy keeps the source's
   * integer or double form. Mixed or other pairs throw IllegalArgumentException.
   */
  public synchronized void copyValue(Object source, Object dest)
    throws IllegalArgumentException
  {
    if (source instanceof RefFlint && dest instanceof RefFlint)
    {
      if (((RefFlint) source).isInt())
        {((RefFlint) dest).set(((RefFlint)source).getLong());}
      else
        {((RefFlint) dest).set(((RefFlint)source).getDbl());}
    }

    else if (source instanceof RefLong && dest instanceof RefLong)
      {((RefLong) dest).set(((RefLong)source).get());}

    else if (source instanceof RefDbl && dest instanceof RefDbl)
      {((RefDbl) dest).set(((RefDbl)source).get());}

    else
      {throw new IllegalArgumentException();}
  }

  public synchronized void buildMenuOption(Component fobj, MuiInputee ownr,
						Object fo, PopupMenu pm, boolean tscript, boolean state)
  {
    // A holder that is not a flint gets no menu, and processMenuOption reports it as unhandled
    // with false, where the text methods throw instead.
    if (fo instanceof RefFlint == false)
      {return;}

    if (((RefFlint) fo).isInt())
      {forint.buildMenuOption(fobj, ownr, fo, pm, tscript, state);}
    else
      {fordbl.buildMenuOption(fobj, ownr, fo, pm, tscript, state);}
  }

  public synchronized boolean processMenuOption(Object fobj, Object fo,
      Object arg)
  {
    if (fo instanceof RefFlint == false)
      {return false;}

    if (((RefFlint) fo).isInt())
      {return forint.processMenuOption(fobj, fo, arg);}
    else
      {return fordbl.processMenuOption(fobj, fo, arg);}
  }

}
