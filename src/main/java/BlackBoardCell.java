import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

class BlackBoardCell
   {
   protected int cellid;                 // letter, number, column and row packed into bits
   protected BlackBoardPage bp;          // owner of this cell
   static final byte UNUSED        = (byte)0;
   static final byte INTEGER       = (byte)1;
   static final byte REAL          = (byte)2;
   static final byte EXPRESSION    = (byte)3;
   static final byte NUMEXP        = (byte)4;
   static final byte STREXP        = (byte)5;
   static final byte STRING        = (byte)6;
   static final byte TIMER         = (byte)7;
   static final byte GATEWAY       = (byte)8;
   static final byte CLOCK         = (byte)9;
   static final int GATE_OFF           = 0;
   static final int GATE_ULLR_STOP     = 1;
   static final int GATE_ULLR_REPEAT   = 2;
   static final int GATE_ULLR_PUSHDOWN = 3;
   static final int GATE_ULLR_PUSHUP   = 4;
   /**
    * Shared parsers. Cells hold clones, so a cell's parser is separate from these.
    */
   static MoiStrLong smoistrlong2      = new MoiStrLong(2,true);
   static MoiStrLong smoistrlong8      = new MoiStrLong(8,true);
   static MoiStrLong smoistrlong10     = new MoiStrLong(10,true);
   static MoiStrLong smoistrlong16     = new MoiStrLong(16,true);
   static MoiStrDbl smoistrdbl         = new MoiStrDbl(102,2,MuiStyle.intWidth);
   protected MoiStrLong amoistrlong    = null;
   protected MoiStrDbl amoistrdbl      = null;
   protected Object dope               = null;
   protected BlackBoardCellState state = new BlackBoardCellState();
   protected Vector notifeeList        = null;
   protected short flags               = 0x0000;
   protected final int USEASSTRING     = 0x0001;
   protected final int SYNCEXPORT      = 0x0002;
   protected final int LOGEXPORT       = 0x0004;
   protected final int LOGIMPORT       = 0x0008;
   protected final int NOAUTOEVAL      = 0x0010;
   protected final int LOGEVAL         = 0x0020;
   protected final int NODIFFNOIMPORT  = 0x0040;
   /**
    * These bits are stored in the import filter's option value, not in flags.
    */
   protected final int IMPORTFILTER_IGNORECASE  = 0x0100;
   protected final int IMPORTFILTER_ANCHORSOL   = 0x0200;
   protected final int IMPORTFILTER_ANCHOREOL   = 0x0400;
   protected final int IMPORTFILTER_INVERT      = 0x0800;
   protected Vector expDependsOnList   = null;
   protected Vector expInWhichUsedList = null;
   protected Vector exporteeList       = null;
   protected String sendInputIsFrom    = "";
   protected Object importFilter       = null;
   static final String fromUser        = "User";
   static final String fromScript      = "Script";
   static final String fromTimer       = "Timer";
   static final String fromClock       = "Clock";
   static final String fromGateway     = "Gateway";


   /**
    * Constructor
    * --Cell Constructor.
    */
   public BlackBoardCell(BlackBoard bb, BlackBoardPage parentpg,
         int letter, int number, int column, int row)
      {
      bp = parentpg;
      // Letter goes in bits 26-30, number in 22-25, column in 16-21 and row in 0-15. Values above
      // 31, 15, 63 or 65535 spill into the next field. For example letter 1, number 2, column 3,
      // row 4 gives 0x04830004.
      cellid =  (letter<<26) | (number<<22) | (column<<16) | (row<<0);
      }

   public BlackBoardCell(BlackBoard bb, BlackBoardPage parentpg,
         int cellid)
      {
      bp = parentpg;
      this.cellid =  cellid;
      }

   /**
    * Return a name of this cell in the formats:
    *     "Aa1" or "AA1".
    * --Get Cell's Name.
    */
   public String getCellName(boolean lowercase)
      {
      char[] tempbuf = new char[2];
      // The letter becomes 'a' or 'A' plus its value and the number a single character after '0',
      // e.g. letter 2, number 3 gives "c3" ahead of column and row.
      tempbuf[0] = (char)(((cellid>>26)&0x1F) + (lowercase ? 'a' : 'A'));
      tempbuf[1] = (char)(((cellid>>22)&0x0F) + '0');
      return new String(tempbuf)
               + ""
               + BlackBoardMoiStr.toAlphaString(((cellid>>16)&0x3F),lowercase)
               + Integer.toString(((cellid>>0)&0xFFFF));
      }

   /**
    * Return a name of a cell in the formats:
    *     "Aa1" or "AA1".
    * --Get Cell's Name Static.
    */
   public static String getCellName(int letter, int number,
         int column, int row, boolean lowercase)
      {
      // This takes the fields already unpacked, and nothing is masked.
      char[] tempbuf = new char[2];
      tempbuf[0] = (char)(letter + (lowercase ? 'a' : 'A'));
      tempbuf[1] = (char)(number + '0');
      return new String(tempbuf)
               + ""
               + BlackBoardMoiStr.toAlphaString(column,lowercase)
               + Integer.toString(row);
      }

   /**
    * Set contents of cell as one of the cell types.
    * --Set To.
    */
   public void setTo(int entertype, Object dope)
      {
      // These are read before the state is replaced. INTEGER and REAL re-parse the old shown text,
      // while the expression types re-read the old input.
      String origIn   = state.inputString;
      String origText = state.text;
      this.dope       = null;
      // Initialize as unused state...
      state = new BlackBoardCellState(
          this,UNUSED,UNUSED,"",null);
      // Dropping the cell from both lists first means only a new TIMER or CLOCK gets ticks. The
      // contains checks below keep entries unique.
      bp.bb.timeList.removeElement(this);
      bp.bb.clockList.removeElement(this);
      // Links from an old expression are dropped. The expression cases relink when their input
      // compiles.
      compileClear();
      switch (entertype)
         {
         case UNUSED:
            // Reset MoiStr objects...
            amoistrlong =
               (MoiStrLong)smoistrlong10.clone();
            amoistrdbl =
               (MoiStrDbl)smoistrdbl.clone();
            break;
         case INTEGER:
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                "0",new RefFlintsVar(0L));
            applyInput(origText,null,fromUser);
            // If the old text does not fit the new type, the cell falls back to that type's
            // default value.
            if (state.getContent() != INTEGER)
               state = new BlackBoardCellState(
                   this,INTEGER,INTEGER,
                   "0",new RefFlintsVar(0L));
            break;
         case REAL:
            state = new BlackBoardCellState(
                this,REAL,REAL,
                "0.0",new RefFlintsVar(0.0));
            applyInput(origText,null,fromUser);
            if (state.getContent() != REAL)
               state = new BlackBoardCellState(
                   this,REAL,REAL,
                   "0.0",new RefFlintsVar(0.0));
            break;
         case NUMEXP:
            state = new BlackBoardCellState(
                this,NUMEXP,REAL,
                "0.0",new RefFlintsVar(0.0));
            applyInput(origIn,null,fromUser);
            if (state.getContent() != NUMEXP)
               state = new BlackBoardCellState(
                   this,NUMEXP,REAL,
                   "0.0",new RefFlintsVar(0.0));
            break;
         case STREXP:
            state = new BlackBoardCellState(
                this,STREXP,STRING,
                "abc",new RefFlintsVar("abc"));
            applyInput(origIn,null,fromUser);
            if (state.getContent() != STREXP)
               state = new BlackBoardCellState(
                   this,STREXP,STRING,
                   "abc",new RefFlintsVar("abc"));
            break;
         case STRING:
            state = new BlackBoardCellState(
                this,STRING,STRING,origText,null);
            break;
         case TIMER:
            this.dope = dope;
            state = new BlackBoardCellState(
                this,TIMER,REAL,
                "",null);
            if (bp.bb.timeList.contains(this) == false)
               bp.bb.timeList.addElement(this);
            break;
         case GATEWAY:
            this.dope = dope;
            state = new BlackBoardCellState(
                this,GATEWAY,STRING,
                "<gateway>",null);
            break;
         case CLOCK:
            this.dope = dope;
            state = new BlackBoardCellState(
                this,CLOCK,STRING,
                "",null);
            if (bp.bb.clockList.contains(this) == false)
               bp.bb.clockList.addElement(this);
            break;
         default:
         }
      // The result is sent as from User for every type, including UNUSED.
      sendResult(fromUser);
      }

   /**
    * Set that this numeric expression cell  should pass on
    * the value in integer form.
    * The cell must contain a numeric expression when this is called.
    * --Set as Eval To int.
    */
   public void setAsEvalToInt()
      {
      BlackBoardCellState s = state;
      // Only a cell holding a value is changed. The content type stays, and the show mode and
      // value become INTEGER.
      if (s.N != null)
         {
         state = new BlackBoardCellState(
             this,s.getContent(),INTEGER,
             s.inputString,new RefFlintsVar(s.N.getLong()));
         sendResult(fromUser);
         }
      }

   /**
    * Set that this numeric expression cell should pass on
    * the value in real form.
    * The cell must contain a numeric expression when this is called.
    * --Set as Eval To real.
    */
   public void setAsEvalToReal()
      {
      BlackBoardCellState s = state;
      if (s.N != null)
         {
         state = new BlackBoardCellState(
             this,s.getContent(),REAL,
             s.inputString,new RefFlintsVar(s.N.getDbl()));
         sendResult(fromUser);
         }
      }

   /**
    * Set that this string expression cell should pass on
    * the value in string form.
    * The cell must contain a string expression when this is called.
    * --Set as Eval To String.
    */
   public void setAsEvalToString()
      {
      BlackBoardCellState s = state;
      // This requires STREXP content and keeps the current value.
      if (s.getContent() == STREXP)
         {
         state = new BlackBoardCellState(
             this,s.getContent(),STRING,
             s.inputString,s.N);
         sendResult(fromUser);
         }
      }

   /**
    * Set/clear cell use as string flag.
    * --Set Use as String.
    */
   public void setUseAsString(boolean tf)
      {
      // Flags are changed under the cell's lock, and each setter touches only its own bit.
      synchronized(this)
         {
         if (tf)
            flags |=  USEASSTRING;
         else
            flags &= ~USEASSTRING;
         }
      }

   /**
    * Return whether cell is set to use as string.
    * --Get Use as String.
    */
   public boolean getUseAsString()
      {
      synchronized(this)
         {
         return((flags & USEASSTRING) != 0);
         }
      }

   /**
    * Set/clear synchronous export flag.
    * --Set Sync Export.
    */
   public void setSyncExport(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  SYNCEXPORT;
         else
            flags &= ~SYNCEXPORT;
         }
      }

   /**
    * Return whether the cell export is synchronous or not.
    * --Get Sync Export.
    */
   public boolean getSyncExport()
      {
      synchronized(this)
         {
         return((flags & SYNCEXPORT) != 0);
         }
      }

   /**
    * Set/clear logging of export.
    * --Set Log Export.
    */
   public void setLogExport(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  LOGEXPORT;
         else
            flags &= ~LOGEXPORT;
         }
      }

   /**
    * Return whether cell export is logged or not.
    * --Get Log Export.
    */
   public boolean getLogExport()
      {
      synchronized(this)
         {
         return((flags & LOGEXPORT) != 0);
         }
      }

   /**
    * Set/clear logging of expression evaluation to stdout.
    * --Set Log Eval.
    */
   public void setLogEval(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  LOGEVAL;
         else
            flags &= ~LOGEVAL;
         }
      }

   /**
    * Return whether cell evaluation is logged or not.
    * --Get Log Eval.
    */
   public boolean getLogEval()
      {
      synchronized(this)
         {
         return((flags & LOGEVAL) != 0);
         }
      }

   /**
    * Set/clear logging of import.
    * --Set Log Import.
    */
   public void setLogImport(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  LOGIMPORT;
         else
            flags &= ~LOGIMPORT;
         }
      }

   /**
    * Return whether cell import is logged or not.
    * --Get Log Import.
    */
   public boolean getLogImport()
      {
      synchronized(this)
         {
         return((flags & LOGIMPORT) != 0);
         }
      }

   /**
    * Set/clear no autoeval flag for numeric expression cells.
    * --Set No Auto Eval.
    */
   public void setNoAutoEval(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  NOAUTOEVAL;
         else
            flags &= ~NOAUTOEVAL;
         }
      }

   /**
    * Return whether cell can auto eval or not.
    * --Get No Auto Eval.
    */
   public boolean getNoAutoEval()
      {
      synchronized(this)
         {
         return((flags & NOAUTOEVAL) != 0);
         }
      }

   /**
    * Set/clear no diff no import flag.
    * --Set No Diff No Import.
    */
   public void setNoDiffNoImport(boolean tf)
      {
      synchronized(this)
         {
         if (tf)
            flags |=  NODIFFNOIMPORT;
         else
            flags &= ~NODIFFNOIMPORT;
         }
      }

   /**
    * Return whether the no diff no import flag is set.
    * --Get No Diff No Import.
    */
   public boolean getNoDiffNoImport()
      {
      synchronized(this)
         {
         return((flags & NODIFFNOIMPORT) != 0);
         }
      }

   /**
    * Disable filtering of import.
    * --Set Import Filter Disabled.
    */
   public void setImportFilterDisabled()
      {
      synchronized(this)
         {
         importFilter = null;
         }
      }

   /**
    * Set import to filter by a filter string.
    * --Set Import Filter String.
    */
   public void setImportFilterString(String s,
         boolean ignoreCase,
         boolean anchorStartOnline,
         boolean anchorEndOnline,
         boolean invert)
      {
      synchronized(this)
         {
         int ctl = 0;
         if (ignoreCase)
            ctl |= IMPORTFILTER_IGNORECASE;
         if (anchorStartOnline)
            ctl |= IMPORTFILTER_ANCHORSOL;
         if (anchorEndOnline)
            ctl |= IMPORTFILTER_ANCHOREOL;
         if (invert)
            ctl |= IMPORTFILTER_INVERT;
         // importFilter is null when disabled, a String for an expression filter, or
         // Object[]{filter string, RefIntVar of option bits} for a string filter.
         importFilter = new Object[]{s,new RefIntVar(ctl)};
         }
      }

   /**
    * Set import to filter by a filter expression.
    * --Set Import Filter Expression.
    */
   public void setImportFilterExpression(String s)
      {
      synchronized(this)
         {
         importFilter = s;
         }
      }

   /**
    * Return whether import filtering is disabled.
    * --Get Import Filter Disabled.
    */
   public boolean getImportFilterDisabled()
      {
      synchronized(this)
         {
         return(importFilter == null);
         }
      }

   /**
    * Return import filter string of cell.
    * --Get Import Filter String.
    */
   public String getImportFilterString()
      {
      synchronized(this)
         {
         // Only the string-filter form returns a value. The expression form and null return null.
         if ((importFilter instanceof Object[]) &&
               (((Object[])importFilter)[0] instanceof String))
            return(
               (String)
               ((Object[])importFilter)[0]);
         return(null);
         }
      }

   /**
    * Return import filter expression of cell.
    * --Get Import Filter Expression.
    */
   public String getImportFilterExpression()
      {
      synchronized(this)
         {
         if (importFilter instanceof String)
            return((String)importFilter);
         return(null);
         }
      }

   /**
    * Return import filter string of cell ignore case flag.
    * --Get Import Filter String Ignore Case.
    */
   public boolean getImportFilterStringNoCase()
      {
      synchronized(this)
         {
         if ((importFilter instanceof Object[]) &&
               (((Object[])importFilter)[1] instanceof RefInt))
            return((((RefInt)((Object[])importFilter)[1]).get() &
                    IMPORTFILTER_IGNORECASE) != 0);
         return(false);
         }
      }

   /**
    * Return import filter string of cell anchor
    * start of line flag.
    * --Get Import Filter String Anchor Start Line.
    */
   public boolean getImportFilterStringAnchorSol()
      {
      synchronized(this)
         {
         if ((importFilter instanceof Object[]) &&
               (((Object[])importFilter)[1] instanceof RefInt))
            return((((RefInt)((Object[])importFilter)[1]).get() &
                    IMPORTFILTER_ANCHORSOL) != 0);
         return(false);
         }
      }

   /**
    * Return import filter string of cell anchor
    * end of line flag.
    * --Get Import Filter String Anchor End Line.
    */
   public boolean getImportFilterStringAnchorEol()
      {
      synchronized(this)
         {
         if ((importFilter instanceof Object[]) &&
               (((Object[])importFilter)[1] instanceof RefInt))
            return((((RefInt)((Object[])importFilter)[1]).get() &
                    IMPORTFILTER_ANCHOREOL) != 0);
         return(false);
         }
      }

   /**
    * Return import filter string of cell invert flag.
    * --Get Import Filter String Invert.
    */
   public boolean getImportFilterStringInvert()
      {
      synchronized(this)
         {
         if ((importFilter instanceof Object[]) &&
               (((Object[])importFilter)[1] instanceof RefInt))
            return((((RefInt)((Object[])importFilter)[1]).get() &
                    IMPORTFILTER_INVERT) != 0);
         return(false);
         }
      }

   /**
    * Set that the expression cell should show itself as
    * unevaluated.
    * --Set As Show Expression.
    */
   public void setAsShowExpression()
      {
      BlackBoardCellState s = state;
      if (s.getContent() == NUMEXP ||
          s.getContent() == STREXP ||
          s.getContent() == EXPRESSION)
         {
         // With the show mode equal to the content type, evalMe keeps that mode, so the cell shows
         // its input.
         state = new BlackBoardCellState(
             this,s.getContent(),s.getContent(),
             s.inputString,s.N);
         sendResult(fromUser);
         }
      }

   /**
    * Set the updating time period for a type-Timer cell or
    * a type-Clock cell.
    * --Set Time Period.
    */
   public void setTimePeriod(int timep)
      {
      // The dope is tried as timer dope, then as clock dope. The cast that does not match throws
      // and is ignored, so one call serves both cell types, and a null dope does nothing.
      try
         {
         BlackBoardCellState s = state;
         BlackBoardCellTimerDope cd = (BlackBoardCellTimerDope)dope;
         cd.timeperiod = timep;
         // This rounds the last tick down to a whole period, e.g. timelast 12345 with period 1000
         // gives 12000. timep must not be zero, since the integer division would throw.
         cd.timelast   = (cd.timelast/cd.timeperiod)*cd.timeperiod;
         //--Temporary state contains elapsed time.
         state = new BlackBoardCellState(
             this,s.getContent(),s.getShowas(),"",
             new RefFlintsVar((double)cd.timelast/1000.0));
         sendResult(fromTimer);
         }
      catch (NullPointerException e) {}
      catch (ClassCastException f) {}
      try
         {
         BlackBoardCellState s = state;
         BlackBoardCellClockDope cd = (BlackBoardCellClockDope)dope;
         cd.updateperiod = timep;
         cd.timelast   = (cd.timelast/cd.updateperiod)*cd.updateperiod;
         state = new BlackBoardCellState(
             this,s.getContent(),s.getShowas(),
             MuiStyle.dateFormat.format(new Date(cd.timelast)),
             new RefFlintsVar(cd.timelast));
         sendResult(fromClock);
         }
      catch (NullPointerException e) {}
      catch (ClassCastException f) {}
      }

   boolean applyInput1(String origin,
         Object fromobjecttype,String fromwhom)
      {
      return(applyInput1(origin,fromobjecttype,fromwhom,cellid));
      }

   /**
    * Apply input to a cell keeping its current type.  The type
    * of value when it came in is set as fromobjecttype and the
    * sender of the input is set as fromwhom.  Returns false
    * if the input does not fit the cell's current type.
    *
    * The incoming value is considered more important when
    * copying values into the cell if fromobjecttype is not null.
    *
    * --Apply Input One.
    */
   boolean applyInput1(String origin,
         Object fromobjecttype,String fromwhom, int originid)
      {
      // Cells keep their type when they can. A supplied value is tried first, then the cell's own
      // parser (which applyInput2 may have set to base 2, 8 or 16), then an expression converted
      // to the current type.
      if (state.getContent() == INTEGER && amoistrlong != null)
         {
         // Try INTEGER -> INTEGER...
         if (fromobjecttype != null)
            {
            try
               {
               RefFlintsVar v = new RefFlintsVar(fromobjecttype);
               // A supplied value is taken as most important.
               long val = v.getLong();
               state = new BlackBoardCellState(
                   this,
                   INTEGER,
                   state.getShowas(),
                   origin,
                   new RefFlintsVar(val));
               return(true);
               }
            catch (IllegalArgumentException e) {}
            }
         try
            {
            Object sform = amoistrlong.strValue(origin);
            if (sform instanceof RefLong)
               {
               long val = ((RefLong)sform).get();
               //--Set as INTEGER from INTEGER.
               //--Successfully decoded as a long value.
               state = new BlackBoardCellState(
                   this,
                   INTEGER,
                   state.getShowas(),
                   origin,
                   new RefFlintsVar(val));
               return(true);
               }
            }
         catch (NumberFormatException e) {}
         }
      if (state.getContent() == REAL && amoistrdbl != null)
         {
         // Try REAL -> REAL
         if (fromobjecttype != null)
            {
            try
               {
               RefFlintsVar v = new RefFlintsVar(fromobjecttype);
               // A supplied value is taken as most important.
               double val = v.getDbl();
               state = new BlackBoardCellState(
                   this,
                   REAL,
                   state.getShowas(),
                   origin,
                   new RefFlintsVar(val));
               return(true);
               }
            catch (IllegalArgumentException e) {}
            }
         try
            {
            Object sform = amoistrdbl.strValue(origin);
            if (sform instanceof RefDbl)
               {
               double val = ((RefDbl)sform).get();
               //--Set as REAL from REAL.
               //--Successfully decoded as a double value.
               state = new BlackBoardCellState(
                   this,
                   REAL,
                   state.getShowas(),
                   origin,
                   new RefFlintsVar(val));
               return(true);
               }
            }
         catch (NumberFormatException e) {}
         }
      if (state.getContent() == INTEGER ||
          state.getContent() == REAL)
         {
         // Try an expression evaluated into the current numeric type
         try
            {
            RefFlintsVar var = new RefFlintsVar(0L);
            Jpxipl2.algexpeval(
                origin,
                var,
                null,
                null,
                false,
                true);
            // An INTEGER cell keeps an integer value even when the expression gives a real.
            if (state.getContent() == INTEGER)
               var.set(var.getLong());
            else
               var.set(var.getDbl());
            state = new BlackBoardCellState(
                this,
                state.getContent(),
                state.getShowas(),
                origin,
                var);
            return(true);
            }
         catch (JpxerrnoException e) {}
         }
      // Any text fits a STRING cell, so this case always returns true.
      if (state.getContent() == STRING)
         {
         //--Set as STRING from STRING.
         state = new BlackBoardCellState(
             this,
             STRING,
             state.getShowas(),
             origin,null);
         return(true);
         }
      if (state.getContent() == NUMEXP ||
          state.getContent() == STREXP ||
          state.getContent() == EXPRESSION)
         {
         // Try NUMEXP/STREXP/EXPRESSION -> NUMEXP/STREXP/EXPRESSION
         if (compile(origin,true,originid))
            {
            state = new BlackBoardCellState(
                this,
                state.getContent(),
                state.getShowas(),
                origin,null);
            evalMe(fromwhom,0,originid);
            return(true);
            }
         }
      return(false);
      }

   /**
    * Set cell from a source (originating from a user, a script,
    * a timer, a clock or a gateway), determining its type from
    * the input.
    * --Apply Input Two.
    */
   private void applyInput2(String origin,
         Object fromobjecttype,String fromwhom, int originid)
      {
      // Empty input, after trimming in applyInput, resets the cell to UNUSED.
      if (origin.length() == 0)
         {
         // Reset to UNUSED...
         state = new BlackBoardCellState(
             this,UNUSED,UNUSED,
             origin,null);
         return;
         }
      // A supplied int or real value sets the type before the text is parsed. Other values fall
      // through to parsing.
      if (fromobjecttype != null)
         {
         try
            {
            RefFlintsVar rv = new RefFlintsVar(fromobjecttype);
            if (rv.isInt())
               {
               //--Set as INTEGER from from outside.
               state = new BlackBoardCellState(
                   this,INTEGER,INTEGER,
                   origin,rv);
               return;
               }
            if (rv.isReal())
               {
               //--Set as REAL from from outside.
               state = new BlackBoardCellState(
                   this,REAL,REAL,
                   origin,rv);
               return;
               }
            }
         catch (IllegalArgumentException e) {}
         }
      // Try to input integer indicator.
      try
         {
         // The order is decimal integer, real, base 2, 8, 16, expression. Text that reads as a
         // decimal integer is therefore never taken as a real or another base.
         Object s10 = smoistrlong10.strValue(origin);
         if (s10 instanceof RefLong)
            {
            long s10v = ((RefLong)s10).get();
            RefFlintsVar rv = new RefFlintsVar(s10v);
            //--Set as INTEGER from STRING if a base10 longint.
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                origin,rv);
            return;
            }
         }
      catch (NumberFormatException e) {}
      // Now try to input real indicator.
      try
         {
         Object sdbl = smoistrdbl.strValue(origin);
         if (sdbl instanceof RefDbl)
            {
            double sdblv = ((RefDbl)sdbl).get();
            RefFlintsVar rv = new RefFlintsVar(sdblv);
            //--Set as REAL from STRING if a base10 double.
            state = new BlackBoardCellState(
                this,REAL,REAL,
                origin,rv);
            return;
            }
         }
      catch (NumberFormatException e) {}
      // Try to input integer indicator in unusual base.
      try
         {
         Object s2 = smoistrlong2.strValue(origin);
         if (s2 instanceof RefLong)
            {
            long s2v = ((RefLong)s2).get();
            RefFlintsVar rv = new RefFlintsVar(s2v);
            //--Set as INTEGER from STRING if a base2 longint.
            amoistrlong = (MoiStrLong)smoistrlong2.clone();
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                origin,rv);
            return;
            }
         }
      catch (NumberFormatException e) {}
      try
         {
         Object s8 = smoistrlong8.strValue(origin);
         if (s8 instanceof RefLong)
            {
            long s8v = ((RefLong)s8).get();
            RefFlintsVar rv = new RefFlintsVar(s8v);
            //--Set as INTEGER from STRING if a base8 longint.
            amoistrlong = (MoiStrLong)smoistrlong8.clone();
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                origin,rv);
            return;
            }
         }
      catch (NumberFormatException e) {}
      try
         {
         Object s16 = smoistrlong16.strValue(origin);
         if (s16 instanceof RefLong)
            {
            long s16v = ((RefLong)s16).get();
            RefFlintsVar rv = new RefFlintsVar(s16v);
            //--Set as INTEGER from STRING if a base16 longint.
            amoistrlong = (MoiStrLong)smoistrlong16.clone();
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                origin,rv);
            return;
            }
         }
      catch (NumberFormatException e) {}
      // Try integer expression indicator...
      try
         {
         RefFlintsVar var = new RefFlintsVar(0L);
         Jpxipl2.algexpeval(
            origin,
            var,
            null,
            null,
            false,
            true);
         if (!var.isInt())
            {
            //--Set as REAL from EXPRESSION as real.
            state = new BlackBoardCellState(
                this,REAL,REAL,
                origin,var);
            return;
            }
         else
            {
            // A leading "0x" sets a base 16 parser only when the cell has none yet.
            if (amoistrlong == null && origin.startsWith("0x"))
               amoistrlong = (MoiStrLong)smoistrlong16.clone();
            //--Set as INTEGER from EXPRESSION as integer.
            state = new BlackBoardCellState(
                this,INTEGER,INTEGER,
                origin,var);
            return;
            }
         }
      catch (JpxerrnoException e) {}
      // At this point we can only conclude that the
      // string is an expression.
      if (compile(origin,true,originid))
         {
         //--Set as EXPRESSION from STRING expression.
         state = new BlackBoardCellState(
             this,EXPRESSION,REAL,
             origin,null);
         evalMe(fromwhom,0,originid);
         if (state.N == null)
            {
            // Must STRING if no value...
            state = new BlackBoardCellState(
                this,STRING,STRING,
                origin,null);
            }
         }
      else
         {
         // Must STRING if compile failed...
         state = new BlackBoardCellState(
             this,STRING,STRING,
             origin,null);
         }
      }

   /**
    * Apply input which came as a text string.
    * See public void applyInput(String origin,Object
    *    fromobjecttype,String fromwhom,int originid)
    * for a more complete description.
    * --Apply Input.
    */
   public void applyInput(String origin,
         Object fromobjecttype,String fromwhom)
      {
      applyInput(origin,fromobjecttype,fromwhom,cellid);
      }

   /**
    * Apply input of a specific type to a cell.
    * The origin is the value to be inputed.
    * If fromobjecttype is not null, its type and value has preference
    * over the determination that would normally be made by parsing origin.
    * fromwhom is the CURRENT event cause...the previous event cause
    * is never stored or used. fromwhom is one of "User","Script",
    * "Timer","Clock" or "Gateway".
    * If this is a gateway type cell, the input is passed on to the
    * cells covered by the gateway.
    * --Apply Input.
    */
   public void applyInput(String origin,
         Object fromobjecttype,String fromwhom, int originid)
      {
      // Trim leading and trailing white space...
      origin = origin.trim();
      if (state.getContent() == GATEWAY)
         {
         try
            {
            BlackBoardCellGatewayDope cd =
                (BlackBoardCellGatewayDope)dope;
            // OFF ignores input. PUSHUP and PUSHDOWN shift the whole range by one and place the
            // input at one end. Other modes write to poscell and advance it.
            if (cd.mode == GATE_OFF)
               ;   // Input to a gateway when off is ignored.
            else if (cd.mode == GATE_ULLR_PUSHUP)
               {
               // Push everything up one.
               int pos = cd.lrcell;
               // Walking from lrcell back to ulcell, each cell takes the state of the cell before
               // it. The contents move one place toward lrcell, the old lrcell state is dropped,
               // and the input lands in ulcell.
               while (pos != cd.ulcell)
                  {
                  int next = BlackBoard.incrementCellId(pos,cd.lrcell,cd.ulcell,-1);
                  BlackBoardCell from = bp.bb.getCell(next,true,true);
                  BlackBoardCell to = bp.bb.getCell(pos,true,true);
                  to.state = from.state;
                  to.sendResult(fromGateway);
                  pos = next;
                  }
               BlackBoardCell to = bp.bb.getCell(cd.ulcell,true,true);
               // Input is never passed on here to an end cell that is itself a gateway.
               if (to.state.getContent() != GATEWAY)
                  {
                  to.applyInput(origin,fromobjecttype,fromGateway);
                  to.sendResult(fromGateway);
                  }
               }
            else if (cd.mode == GATE_ULLR_PUSHDOWN)
               {
               // Push everything down one.
               int pos = cd.ulcell;
               // The mirror case: contents move one place toward ulcell, the old ulcell state is
               // dropped, and the input lands in lrcell.
               while (pos != cd.lrcell)
                  {
                  int next = BlackBoard.incrementCellId(pos,cd.ulcell,cd.lrcell,1);
                  BlackBoardCell from = bp.bb.getCell(next,true,true);
                  BlackBoardCell to = bp.bb.getCell(pos,true,true);
                  to.state = from.state;
                  to.sendResult(fromGateway);
                  pos = next;
                  }
               BlackBoardCell to = bp.bb.getCell(cd.lrcell,true,true);
               if (to.state.getContent() != GATEWAY)
                  {
                  to.applyInput(origin,fromobjecttype,fromGateway);
                  to.sendResult(fromGateway);
                  }
               }
            else
               {
               // Input to a gateway sets the cell pointed to behind
               // the scenes.
               BlackBoard bb = bp.bb;
               cd.poscell = bb.fixWithinCornerCells(cd.poscell,
                  cd.ulcell,cd.lrcell);
               BlackBoardCell targetcell = bp.bb.getCell(
                                                cd.poscell,true,true);

               // Trap against target cell being a gateway.
               if (targetcell.state.getContent() != GATEWAY)
                  {
                  targetcell.applyInput(origin,
                                        fromobjecttype,fromGateway);
                  // Show the target cell...
                  targetcell.sendResult(fromGateway);
                  }

               //--Now increment the gateway cell.
               cd.poscell = BlackBoard.incrementCellId(cd.poscell,
                  cd.ulcell,cd.lrcell,1);
               // In STOP mode the gateway turns itself off once poscell wraps back to ulcell, so
               // the range is filled once. In REPEAT mode it keeps cycling.
               if (cd.mode == GATE_ULLR_STOP)
                  if (cd.poscell == cd.ulcell)
                     cd.mode = GATE_OFF;
               }
            }
         catch (IllegalArgumentException e) {}
         catch (NullPointerException f) {}
         catch (ClassCastException g) {}
         // A gateway cell's own state never takes the input.
         return;
         }
      // An UNUSED cell has no type to keep, so it goes straight to type detection. Other cells are
      // re-typed only when the input does not fit their current type.
      if (state.getContent() == UNUSED ||
            !applyInput1(origin,fromobjecttype,fromwhom,originid))
         {
         // Set that we did not do the applyInput1 shortcut...
         applyInput2(origin,fromobjecttype,fromwhom,originid);
         }
      }

   /**
    * Show results of a cell to all interested parties including the
    * client page, and any attached notifees.
    * --Send Result.
    */
   public void sendResult(String sendInputIsFrom)
      {
      sendResult(sendInputIsFrom,0);
      }
   //--Depth limits recursion through dependencies.
   private void sendResult(String sendInputIsFrom,int depth)
      {
      // Export runs at once only when sync export is set and the board is not frozen. Otherwise
      // the cell is queued once on exportNeededList.
      boolean dosynch = getSyncExport() & !bp.bb.freezeExport;

      // Save these strings...
      this.sendInputIsFrom = sendInputIsFrom;

      // Queue for later export...
      if (!dosynch && !bp.bb.exportNeededList.contains(this))
         bp.bb.exportNeededList.addElement(this);

      // Update our page...
      MuiInputee inp = bp.notifee;
      if (inp != null)
         inp.muiAction(this,sendInputIsFrom,null);

      // Update our attached notifees...
      // A clone is used in case the list changes
      // during muiAction().
      Vector v = notifeeList;
      if (v != null)
         {
         v = (Vector)v.clone();
         for (int i=0;i<v.size();i++)
            {
            inp = (MuiInputee)
                  v.elementAt(i);
            inp.muiAction(this,sendInputIsFrom,null);
            }
         }

      // Update our dependents...
      if (expInWhichUsedList != null)
         evalDependents(sendInputIsFrom,depth);

      // Synchronous export comes last, after the page, the notifees and the dependents have been
      // updated.
      if (dosynch)
         exportValue();
      }

   /**
    * Post expression to all interested parties including exportees.
    * --Export Value.
    */
   public void exportValue()
      {
      if (exporteeList == null) return;
      BlackBoard.ExporteeInfo exi;
      try
         {
         // One state snapshot is read, so every exportee gets the same value and text.
         BlackBoardCellState s = state;
         for (int i=exporteeList.size();--i>=0;)
            {
            exi = (BlackBoard.ExporteeInfo)
                  exporteeList.elementAt(i);
            // Update our attached exportees...
            String windowTitle = "";
            if (getLogExport())
               {
               windowTitle = MuiWindowX.parentMuiWindowOf(exi.window) != null
                  ? MuiWindowX.parentMuiWindowOf(exi.window).getTitle() : "";
               ErrLog.postLog(null,"BlackBoard Export"+MuiDialog.xTcs()+
                  getCellName(false)+MuiDialog.xTcs()+windowTitle+MuiDialog.xTcs()+s.text);
               }
            try
               {
               // An exception from one exportee is printed and does not stop the rest.
               exi.bbl.cellEvaluated(cellid,s.N,s.text,false);
               }
            catch (Exception e)
               {e.printStackTrace();}
            if (getLogExport())
               {
               windowTitle = MuiWindowX.parentMuiWindowOf(exi.window) != null
                  ? MuiWindowX.parentMuiWindowOf(exi.window).getTitle() : "";
               ErrLog.postLog(null,"BlackBoard Exported"+MuiDialog.xTcs()+
                  getCellName(false)+MuiDialog.xTcs()+windowTitle+MuiDialog.xTcs()+s.text);
               }
            }
         }
      catch (ArrayIndexOutOfBoundsException e) {}
      }

   /**
    * Post expression to an attached exportee specified as a parameter.
    * --Export Value.
    */
   public void exportValue(MuiBlackBoardListener exi, boolean finalState)
      {
      BlackBoardCellState s = state;
      // Update our attached exportees...
      if (getLogExport())
         ErrLog.postLog(null,"BlackBoard Export"+MuiDialog.xTcs()+
            getCellName(false)+MuiDialog.xTcs()+s.text);
      try
         {
         // finalState is passed straight through. The list form of exportValue always passes
         // false.
         exi.cellEvaluated(cellid,s.N,s.text,finalState);
         }
      catch (Exception e)
         {e.printStackTrace();}
      if (getLogExport())
         ErrLog.postLog(null,"BlackBoard Exported"+MuiDialog.xTcs()+
            getCellName(false)+MuiDialog.xTcs()+s.text);
      }

   /**
    * Continue chain of evaluation as a result of a call to sendResult().
    * --Eval Dependents.
    */
   private void evalDependents(String sendInputIsFrom,int depth)
      {
      if (expInWhichUsedList == null) return;
      BlackBoardCell dec; // dependent cell
      try
         {
         // Counting down and catching the index exception lets the loop survive the list shrinking
         // while dependents run.
         for (int i=expInWhichUsedList.size();--i>=0;)
            {
            dec = (BlackBoardCell)
                  expInWhichUsedList.elementAt(i);
            // Only expression cells are re-evaluated. Those with the no auto eval flag keep their
            // old value.
            if (dec.state.getContent() == NUMEXP ||
                dec.state.getContent() == STREXP ||
                dec.state.getContent() == EXPRESSION)
               {
               // evalMe passes depth+1 to sendResult, which passes it here. A chain or a cycle (A
               // uses B, B uses A) therefore stops after 26 levels with an error, and the
               // remaining dependents in this loop are skipped.
               if (depth > 25)
                  {
                  ErrLog.postError(null,Frase.format(bp.bb.mesgDependencies,
                     new Frase(dec.getCellName(false))));
                  return;
                  }
               else if (!dec.getNoAutoEval())
                  dec.evalMe(sendInputIsFrom,depth);
               }
            }
         }
      catch (ArrayIndexOutOfBoundsException e) {}
      }

   /**
    * Send a time update message to this cell. It works if it
    * is of type timer. A timer cell will update its value
    * if the time period has been satisfied.
    * --Set Time.
    */
   public void setTime(long time)
      {
      try
         {
         BlackBoardCellState s = state;
         // The cast comes before the content check, so a dope of another kind ends in the caught
         // ClassCastException.
         BlackBoardCellTimerDope cd = (BlackBoardCellTimerDope)dope;
         if (s.getContent() != TIMER)
            return; // Of no use, return...
         // The timer fires only once a full period has passed, and aligning timelast to a period
         // boundary keeps ticks from drifting. With period 1000, timelast 11000 and time 12750:
         // 1750 >= 1000, so timelast becomes 12000 and the cell shows 12.0 seconds.
         if ((time-cd.timelast) >= cd.timeperiod)
            {
            cd.timelast = (time/cd.timeperiod)*cd.timeperiod;
            //--Temporary state contains elapsed time.
            state = new BlackBoardCellState(
                this,TIMER,s.getShowas(),
                "",new RefFlintsVar((double)cd.timelast/1000.0));
            sendResult(fromTimer);
            }
         }
      catch (NullPointerException e) {}
      catch (ClassCastException f) {}
      }

   /**
    * Send a time update message to this cell. It works if it
    * is of type clock. A clock cell will update its value
    * if the update period has been satisfied.
    * --Set Clock.
    */
   public void setClock(long time)
      {
      try
         {
         BlackBoardCellState s = state;
         BlackBoardCellClockDope cd = (BlackBoardCellClockDope)dope;
         if (s.getContent() != CLOCK)
            return; // Of no use, return...
         // Same rule for clocks. The value is the aligned time in milliseconds and the text is
         // that time formatted as a date.
         if ((time-cd.timelast) >= cd.updateperiod)
            {
            cd.timelast = (time/cd.updateperiod)*cd.updateperiod;
            state = new BlackBoardCellState(
                this,CLOCK,s.getShowas(),
                MuiStyle.dateFormat.format(new Date(cd.timelast)),
                new RefFlintsVar(cd.timelast));
            sendResult(fromClock);
            }
         }
      catch (NullPointerException e) {}
      catch (ClassCastException f) {}
      }

   void evalMe(String sendInputIsFrom,int depth)
      {
      evalMe(sendInputIsFrom,depth,cellid);
      }

   /**
    * Re-evaluate expression from sources (dependee).
    * May send results if expression succeeds in evaluation.
    * --Eval Me.
    *
    * On entry depth contains depth of recursion which has
    * reached this point.
    */
   void evalMe(String sendInputIsFrom,int depth, int originid)
      {
      // expDependsOnList is created by compile, so this needs compile to have run for the cell.
      int len = expDependsOnList.size();
      // Each dependee can add two names, plus one slot for the null that ends the list, hence
      // len*2+1.
      String names[] =
         new String[len*2+1];
      RefFlintsVar values[] =
         new RefFlintsVar[len*2+1];
      if (getLogEval())
         System.out.println("Black Board Evaluating: "+
               getCellName(false)+
               " Depth: "+depth);
      try
         {
         int j=0;
         for (int i=0;i<len;i++)
            {
            BlackBoardCell dec =
                  (BlackBoardCell)
                  expDependsOnList.elementAt(i);
            BlackBoardCellState s1 = dec.state;
            // Unused dependees are left out, so their names are unknown to the evaluator.
            if (s1.getContent() == UNUSED) continue;
            names[j] = dec.getCellName(true);
            // The text is passed when the dependee has no value or is flagged use-as-string,
            // otherwise its value.
            values [j] =
                s1.N == null || dec.getUseAsString() ? new RefFlintsVar(s1.text) : s1.N;
            j++;
            // If cell refs short form of this cell, make the second reference.
            if ((dec.cellid&0xFFC00000) == (originid&0xFFC00000))
               {
               names [j] =
                   names[j-1].substring(2);
               values[j] =
                   values[j-1];
               j++;
               }
            }
         // The name list is ended by null, and the trimmed copies keep that null, so they are j+1
         // long.
         names[j] = null;
         String names2[] =
            new String[j+1];
         RefFlintsVar values2[] =
            new RefFlintsVar[j+1];
         System.arraycopy(names,0,names2,0,j+1);
         System.arraycopy(values,0,values2,0,j+1);
         names = names2;
         values = values2;
         }
      catch (ArrayIndexOutOfBoundsException e) {}
      RefFlintsVar bf = new RefFlintsVar(0L);
      // Use 's' for the current state.
      BlackBoardCellState s = state;
      byte showas = s.getShowas();
      byte showis = s.getContent();
      try
         {
         Jpxipl2.algexpeval(
            s.inputString, bf, names,values, true, true);
         // Expression show modes are kept so the cell shows its input. A string result forces
         // STRING, INTEGER and REAL convert the value, and any other mode falls back to REAL.
         if (showas == EXPRESSION ||
             showas == NUMEXP ||
             showas == STREXP)
            ;
         else if (bf.isString())
            showas = STRING;
         else if (showas == INTEGER)
            bf.set(bf.getLong());
         else if (showas == REAL)
            bf.set(bf.getDbl());
         else
            {
            showas = REAL;
            bf.set(bf.getDbl());
            }
         // Reduce showis to NUMEXP or STREXP.
         if (bf.isString())
            showis = STREXP;
         else
            showis = NUMEXP;
         }
      catch (JpxerrnoException e)
         {
         // If evaluation fails the cell keeps its content type but carries no value, and the
         // result is still sent.
         bf = null;
         } 
      state = new BlackBoardCellState(
          this,showis,showas,s.inputString,bf);
      // depth+1 carries the recursion count on to evalDependents.
      sendResult(sendInputIsFrom,depth+1);
      }

   private boolean compile(String expIn, boolean convertBase, int originid)
      {
      // Old links are dropped first, so after a recompile this cell is registered only with cells
      // the new expression uses.
      compileClear();
      String names = "";
      synchronized(this)
         {
         if (expDependsOnList == null)
            expDependsOnList = new Vector();
         }
      try
         {
         names = Jpxipl2.
               algexpevalnamelist(expIn,convertBase);
         }
      catch (JpxerrnoException e)
         {
         switch (e.errcode)
            {
            // These two error codes still leave a name list to read. Any other error fails the
            // compile.
            case -17:
            case -16:
               break;
            default:
               return(false);
            }
         }
      StringTokenizer tokenizer = new StringTokenizer(names,",",false);
      String tmpStr;
      RefInt tmpRef = new RefIntVar(0);
      try
         {
         // The loop ends when nextToken throws NoSuchElementException, which is caught below as
         // normal completion. An empty name list leaves no dependencies and returns true.
         while (true)
            {
            tmpStr = tokenizer.nextToken();
            tmpStr = tmpStr.trim();
            bp.bb.bbMoiStr.strValue(tmpStr,tmpRef);
            // -1 means the token is not a cell name, so links already made in this pass are
            // undone.
            if (tmpRef.get() == -1)
               {
               // It wasn't a cell in the form Aa1, AA1, A1, or 01.
               compileClear();
               return(false);
               }
            // A name shorter than four characters, or whose third character is not a letter, is
            // taken as a short reference.
            if (tmpStr.length() < 4 || !Character.isLetter(tmpStr.charAt(2)))
               {
               // If referenced cell is short name, e.g., A1 or J3,
               // add in page of existing cell.
               tmpRef.set(
                   tmpRef.get()&0x003fffff | originid&0xffc00000
                   );
               }
            BlackBoardCell dependee = 
               bp.bb.getCell(tmpRef.get(),false,false);
            synchronized(dependee)  // Lend self to dependee...
               {
               if (dependee.expInWhichUsedList == null)
                  dependee.expInWhichUsedList = new Vector();
               }
            // Links run both ways. The dependee lists this cell so sendResult can re-evaluate it,
            // and this cell lists the dependee so evalMe can read it and compileClear can undo the
            // link.
            dependee.expInWhichUsedList.addElement(this);
            expDependsOnList.addElement(dependee);
            }
         }
      catch (NoSuchElementException e)
         {
         }
      catch (NumberFormatException e2)
         {
         compileClear();
         return(false);
         }
      catch (IllegalArgumentException e3)
         {
         compileClear();
         return(false);
         }
      return(true);
      }

   // Clear 'depended upon by' on cells listed as a depend upon this.
   private void compileClear()
      {
      if (expDependsOnList == null) return;
      try
         {
         for (int i=expDependsOnList.size();--i>=0;)
            {
            BlackBoardCell dependee =  (BlackBoardCell)
                  expDependsOnList.elementAt(i);
            if (dependee.expInWhichUsedList != null)
               dependee.expInWhichUsedList.removeElement(this);
            }
         }
      catch (ArrayIndexOutOfBoundsException e) {}
      // Afterwards this cell depends on nothing and no listed dependee points back to it.
      expDependsOnList.removeAllElements();
      }

   /**
    * Add an MuiInputee object to be notified when
    * a cell gets a value.
    * --Add Notifee.
    */
   public void addNotifee(MuiInputee e)
      {
      synchronized(this)
         {
         if (notifeeList == null)
            notifeeList = new Vector();
         }
      notifeeList.addElement(e);
      }

   /**
    * Remove an MuiInputee object from being
    * notified when a cell gets updated.
    * --Remove Notifee.
    */
   public void removeNotifee(MuiInputee e)
      {
      synchronized(this)
         {
         if (notifeeList == null)
            return;
         notifeeList.removeElement(e);
         // An empty list is set to null so sendResult skips notifees.
         if (notifeeList.size() == 0)
            notifeeList = null;
         }
      }

   /**
    * Return a string of the object.
    */
   @Override
   public String toString()
      {
      // Id and flags are shown in hex.
      return("cellid="+Integer.toString(cellid,16)+","+
             "state=("+state+"),"+
             "flags="+Integer.toString(flags,16));
      }

   }
