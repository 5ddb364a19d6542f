/*
 * Builds a non-modal editing dialog for one blackboard cell and keeps it in step with that cell in
 * both directions. The constructor creates the widgets and fills them from the cell through
 * setFromCell. It then lays them out as a content-type list beside a card stack, and registers the
 * dialog as a notifee of the cell. muiAction handles widget events and cell notifications: it
 * writes a changed widget value into the cell through the cell's setters, then calls setFromCell
 * again so shown values and enabled controls follow the cell's content type and dope. dispose
 * unregisters the dialog from the cell.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextArea;

/**
 * Every widget is kept in a field so muiAction can tell event sources apart with equals, and
 * setFromCell can overwrite their values after any change.
 */
class BlackBoardCellInfo extends MuiDialog implements MuiInputee {
   BlackBoard bb;
   MuiTextInput txt_infocell;
   /**
    * Shows the text of the last String notification the cell sent; muiAction sets it, and
    * setFromCell never touches it.
    */
   TextArea txt_infoimport;
   TextArea txt_infoexport;
   TextArea txt_dependent;
   TextArea txt_dependOf;
   /**
    * The cell being edited; it is fixed for the dialog's lifetime, and the notifee registration
    * made in the constructor is tied to it.
    */
   BlackBoardCell cell;
   MuiDoxInput dox_content;
   MuiDoxInput dox_showas;
   MuiDoxInput dox_gatemode;
   MuiDoxInput dox_useas;
   MuiDoxInput dox_exportsync;
   MuiNumInput ni_timer;
   /**
    * The two corner fields and the current-position field hold cell ids as produced by
    * BlackBoard.getCellId, shown and limited through the BlackBoard string and constraint helpers.
    */
   MuiNumInput ni_ulcell;
   MuiNumInput ni_lrcell;
   MuiNumInput ni_curcell;
   MuiNumInput ni_clock;
   MuiOnInput on_logimport;
   MuiOnInput on_logexport;
   MuiOnInput on_logeval; 
   MuiOnInput on_autoeval;
   MuiOnInput on_nodiffnoimport;
   MuiButton btn_eval;
   MuiButton btn_evalexp;
   MuiButton btn_inc;
   MuiButton btn_dec;
   MuiButton btn_clrtimer;
   MuiTextInput txt_eval;
   
   public BlackBoardCellInfo(MuiFrame parentframe, BlackBoardCell cell) {
      // The window title is the parent frame's title followed by "Cell " and the short cell name.
      super(parentframe, parentframe.getTitle()+"Cell "+cell.getCellName(false), false, 100);
      //--1-- Info
      MoiFrases frases = new MoiFrases(getClass());
      
      setSubTitle(parentframe, frases, "Cell "+cell.getCellName(false));

      this.bb = cell.bp.bb;
      this.cell = cell;
      
      String cellname = cell.getCellName(false);
      // The short cell name is split by fixed positions and must have at least four characters;
      // for a name "AB12" this gives "Vol: A Page: B Cell: 12".
      String cellinfo = "Vol: "+cellname.substring(0,1)+
      " Page: "+cellname.substring(1,2)+" Cell: "+cellname.substring(2,4);
      
      txt_infocell = new MuiTextInput
      (null,frases,"Cell",
      new RefStringVar(cellinfo),MuiStyle1.strWidth,false,3);
      // Unlike the other read-only areas, which are only made non-editable, the import area is
      // disabled and has one row with no scrollbars.
      txt_infoimport = new TextArea("", 1, MuiStyle1.strWidth, TextArea.SCROLLBARS_NONE);
      txt_infoimport.setEnabled(false);
      txt_infoimport.setBackground(MuiStyle1.viewonlyBackColor.brighter());
      txt_infoexport = new TextArea(3,MuiStyle1.strWidth);
      txt_infoexport.setEditable(false);
      txt_infoexport.setBackground(MuiStyle1.viewonlyBackColor.brighter());
      txt_dependent = new TextArea(3,MuiStyle1.strWidth);
      txt_dependent.setEditable(false);
      txt_dependent.setBackground(MuiStyle1.viewonlyBackColor.brighter());
      txt_dependOf = new TextArea(3,MuiStyle1.strWidth);
      txt_dependOf.setEditable(false);
      txt_dependOf.setBackground(MuiStyle1.viewonlyBackColor.brighter());
      
      // Item values are the cell's content codes, read back in setFromCell through S.getContent()
      // and passed to cell.setTo in muiAction. The list order is not numeric: Clock (9) comes
      // before Gateway (8), and Internal (3) is added last with its flag false.
      dox_content = new MuiDoxInput
      (this, new RefIntVar(0), -1, true, 0);
      dox_content.add(frases, "Clear", 0, true);
      dox_content.add(frases, "Integer Number", 1, true);
      dox_content.add(frases, "Real Number", 2, true);
      dox_content.add(frases, "Numeric Expression", 4, true);
      dox_content.add(frases, "String Expression", 5, true);
      dox_content.add(frases, "String", 6, true);
      dox_content.add(frases, "Timer", 7, true);
      dox_content.add(frases, "Clock", 9, true);
      dox_content.add(frases, "Gateway", 8, true);
      dox_content.add(frases, "Internal", 3, false);
      
      dox_showas = new MuiDoxInput
      (this, new RefIntVar(0), -1, true, 0);
      // Show-as codes match the content codes for integer (1), real (2) and string (6); choice 3
      // also stands for the cell's show-as values 4 and 5, as mapped in setFromCell.
      dox_showas.add(frases, "Clear", 0, false);
      dox_showas.add(frases, "Eval to Integer", 1, true);
      dox_showas.add(frases, "Eval to Real", 2, true);
      dox_showas.add(frases, "Eval to String", 6, true);
      dox_showas.add(frases, "Show as Expression", 3, false);

      dox_exportsync = new MuiDoxInput
      (this,new RefIntVar(0), -1, true, 0);
      // The characters 's' and 'a' are used as the int values of the two choices; muiAction and
      // setFromCell compare against the same characters.
      dox_exportsync.add(frases, "Export Synchronously", 's', true);
      dox_exportsync.add(frases, "Export Asynchronously", 'a', true);

      dox_useas = new MuiDoxInput
      (this,new RefIntVar(0), -1, true, 0); 
      // The values reuse content codes 1 (number) and 6 (string) so muiAction can map them to
      // setUseAsString(false) and setUseAsString(true).
      dox_useas.add(frases, "As Variable, Use as Number", 1, true);
      dox_useas.add(frases, "As Variable, Use as String", 6, true);

      on_logimport = new MuiOnInput(
         this, new RefIntVar(0), -1, 1, frases, "Log Imports", true, true, 0);
      on_logexport = new MuiOnInput(
         this, new RefIntVar(0), -1, 1, frases, "Log Exports", true, true, 0);
      on_logeval = new MuiOnInput(
         this, new RefIntVar(0), -1, 1, frases, "Log Eval", true, true, 0);
      on_autoeval = new MuiOnInput(
         this,new RefIntVar(0), -1, 1, frases, "Auto Eval", true, true, 0);
      on_nodiffnoimport = new MuiOnInput(
         this, new RefIntVar(0), -1, 1, 
         frases, "Ignore Import if Same as Cell", true, true, 0);
      btn_clrtimer = new MuiButton(this, frases, "Clear Timer");
      // The timer period starts at 500 and is limited to at least 10. muiAction casts it to int
      // before giving it to the cell, so a fractional part is dropped.
      ni_timer = new MuiNumInput(this, frases, "Timer Period",
         null, 
         new RefDblVar(500.0),
         new MoiConstraintDblTime(10,Double.MAX_VALUE),
         new MoiStrDblTime(102,3,MuiStyle1.intWidth,1,131134,4,2),
         new MoiIncDecDbl(0.1), 
         MuiStyle1.intWidth,
         4259840);
      ni_clock = new MuiNumInput(this, frases, "Clock Update",
         null, 
         new RefDblVar(1000.0),
         new MoiConstraintDblTime(10,Double.MAX_VALUE),
         new MoiStrDblTime(102,3, MuiStyle1.intWidth, 1, 62, 4, 2),
         new MoiIncDecDbl(0.1),
         MuiStyle1.intWidth,
         4259840);

      dox_gatemode = new MuiDoxInput
      (this, new RefIntVar(0), -1, true, 0);
      dox_gatemode.add(frases, "Gateway Off", 0, true);
      dox_gatemode.add(frases, "Gateway Fill & Stop", 1, true);
      dox_gatemode.add(frases, "Gateway Fill & Repeat", 2, true);
      dox_gatemode.add(frases, "Gateway Fill & Pushdown", 3, true);      

      // The gateway corners default to the ids for positions (0,0,0,0) and (0,0,0,9), and the
      // current position defaults to the upper-left corner.
      ni_ulcell = new MuiNumInput(this, frases, "Upper Left Corner", null,
         new RefIntVar(BlackBoard.getCellId(0, 0, 0, 0)), 
         new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null,
         MuiStyle1.intWidth, 20971528);
      ni_lrcell = new MuiNumInput(this, frases, "Lower Right Corner",null,
         new RefIntVar(BlackBoard.getCellId(0, 0, 0, 9)), 
         new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null,
         MuiStyle1.intWidth, 20971528);
      ni_curcell= new MuiNumInput(this, frases, "Current Position",null,
         new RefIntVar(BlackBoard.getCellId(0, 0, 0, 0)), 
         new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null,
         MuiStyle1.intWidth, 20971528);
   
      txt_eval = new MuiTextInput
      (this, frases, "Eval Expression", 
      new RefStringVar(""), MuiStyle1.intWidth, true, 32);
      btn_eval = new MuiButton(this, frases, "Eval");
      btn_evalexp = new MuiButton(this, frases, "Expression Eval");
      btn_inc = new MuiButton(this, frases, "Increment");
      btn_dec = new MuiButton(this, frases, "Decrement");

      // The widgets are filled from the cell before layout, so the packed dialog opens already
      // showing the cell's state rather than the placeholder defaults.
      setFromCell();
      
      //--2-- Setup box
      MuiBoxN box = null;
      
      //--2.1-- Connections box 
      box = new MuiBoxN(frases, "Connections", new GridBagLayout());
      
      AwtX.gridBagAdd(
         box, 0, -1, 3, 1, GridBagConstraints.EAST,
         new MuiBorderPanel(null, 
            new MuiLabel(frases, "Imported From", Label.RIGHT), 
            txt_infoimport, null, null),
            MuiStyle.getScaledVerticalInsets()); 
      AwtX.gridBagAdd(
         box, 0, -1, 3, 3, GridBagConstraints.EAST,
         new MuiBorderPanel(null,
            new MuiLabel(frases,"Exported To",Label.RIGHT), 
            txt_infoexport, null, null),
            MuiStyle.getScaledVerticalInsets()); 
      AwtX.gridBagAdd(
         box, 0, -1, 1, 2, GridBagConstraints.WEST,
         dox_exportsync, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(
         box, 0, -1, 1, 1, GridBagConstraints.WEST,
         on_nodiffnoimport);
      AwtX.gridBagAdd(
         box, 1, -1, 1, 1, GridBagConstraints.EAST,
         on_logimport, MuiStyle.getScaledVerticalInsets()); 
      AwtX.gridBagAdd(
         box, 1, -1, 1, 1, GridBagConstraints.EAST,
         on_logexport);

      //--2.2-- Expression box
      MuiBoxN box2 = new MuiBoxN(frases, "Expression", new GridBagLayout());      
 
      AwtX.gridBagAdd(
         box2, 0, -1, 3, 3, GridBagConstraints.EAST,
         new MuiBorderPanel(null,
            new MuiLabel(frases,"Dependents",Label.RIGHT), 
            txt_dependent, null, null));
      AwtX.gridBagAdd(
         box2, 0, -1, 3, 3, GridBagConstraints.EAST,
         new MuiBorderPanel(null, 
            new MuiLabel(frases,"Dependent Of",Label.RIGHT),
            txt_dependOf, null,null),
            MuiStyle.getScaledVerticalInsets());      
      AwtX.gridBagAdd(
         box2, 1, -1, 1, 2, GridBagConstraints.EAST,
         dox_useas);
      AwtX.gridBagAdd(
         box2, 0, -1, 1, 1, GridBagConstraints.WEST,
         on_logeval);
      AwtX.gridBagAdd(
         box2, 0, -1, 1, 1, GridBagConstraints.WEST,
         on_autoeval);
      AwtX.gridBagAdd(
         box2, 0, -1, 1, 1, GridBagConstraints.WEST,
         btn_eval);
      
      //--2.3-- Show as box
      MuiBoxN box3 = new MuiBoxN(frases, "Show", new GridBagLayout());
      AwtX.gridBagAdd(
         box3, 0, -1, 1, 3, GridBagConstraints.EAST,
         dox_showas);

      //--2.4-- Timer, clock, gateway and variable boxes
      MuiBoxN button_timer = new MuiBoxN(frases, "Timer", new GridBagLayout());
      AwtX.gridBagAdd(
         button_timer, 0, -1, 1, 3, GridBagConstraints.EAST,
         ni_timer);
      MuiBoxN button_clock = new MuiBoxN(frases, "Clock", new GridBagLayout());
      AwtX.gridBagAdd(
         button_clock, 0, -1, 1, 3, GridBagConstraints.EAST,
         ni_clock);
      MuiBoxN button_gateway = new MuiBoxN(frases, "Gateway", new GridBagLayout());
      AwtX.gridBagAdd(
         button_gateway, 0, -1, 1, 4, GridBagConstraints.EAST,
         dox_gatemode);
      AwtX.gridBagAdd(
         button_gateway, 1, -1, 1, 1, GridBagConstraints.EAST,
         ni_ulcell);
      AwtX.gridBagAdd(
         button_gateway, 1, -1, 1, 1, GridBagConstraints.EAST,
         ni_lrcell);
      AwtX.gridBagAdd(
         button_gateway, 1, -1, 1, 1, GridBagConstraints.EAST,
         ni_curcell);

      MuiBoxN button_num = new MuiBoxN(frases, "Variable", new GridBagLayout());
      AwtX.gridBagAdd(
         button_num, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         btn_inc);
      AwtX.gridBagAdd(
         button_num, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         btn_dec);
      AwtX.gridBagAdd(button_num, 1, -1, 1, 1, GridBagConstraints.EAST,
         new Label("  "));
      AwtX.gridBagAdd(button_num, 2, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
         txt_eval);
      AwtX.gridBagAdd(button_num, 2, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
         btn_evalexp);
      // The cards are added in this order: Show, Timer, Clock, Gateway, Connections, Expression,
      // Values.
      MuiCard card = new MuiCard();
      card.addCard(frases, "Show", box3);
      card.addCard(frases, "Timer", button_timer);
      card.addCard(frases, "Clock", button_clock);
      card.addCard(frases, "Gateway", button_gateway);
      card.addCard(frases, "Connections", box);
      card.addCard(frases, "Expression", box2);
      card.addCard(frases, "Values", button_num);

      //Assemble whole thing
      swingSetLayout(new BorderLayout());
      // The content-type list stays visible beside every card, because it decides which card
      // controls setFromCell enables.
      swingAdd("West", dox_content);
      swingAdd("Center", card);
      swingAdd("North", new MuiBox1("", new MuiFlowPanel(txt_infocell)));
      pack();
      setVisible(true);
      
      // Registration comes last, so a cell notification that calls setFromCell cannot reach the
      // dialog before all widgets exist.
      cell.addNotifee(this);
   }
   
   public void dispose() {
      // Unregistering before the window goes away stops the cell from calling muiAction on a
      // closed dialog.
      cell.removeNotifee(this);
      super.dispose();
   }

   /**
    * Adds number to the cell's numeric value. It keeps long arithmetic for an integer value and
    * double arithmetic otherwise: 5 with +1 gives 6, and 2.5 with -1 gives 1.5. It does nothing
    * when the cell has no numeric value.
    */
   private void incdec(int number) {
      BlackBoardCellState S = cell.state;
      if (S.N == null)
         return;
      RefFlintsVar N = S.N;
      if (N != null) {
         if (N.isInt())
            N.set(N.getLong() + number);
         else
            N.set(N.getDbl() + number);
         // The changed value is applied with empty text and then sent on, so dependents and
         // exportees see the new number tagged as a user change.
         cell.applyInput1("", N, "User");
         cell.sendResult("User");
      }
   }

   /**
    * Increment, decrement and the two eval buttons are handled before the synchronized block. Cell
    * notifications and all other widget changes are handled inside it, and each branch ends with a
    * return.
    */
   public void muiAction(Object source, Object event) {
		if ( source.equals(btn_inc) ) { incdec(1); return; }
		if ( source.equals(btn_dec) ) { incdec(-1); return; }

      if (source.equals(btn_eval)) {
         cell.evalMe("User",0);
         return;         
      }

      if (source.equals(btn_evalexp)) {
         // A throwaway cell with id -1 on the same page parses the expression text, so parsing
         // never disturbs the edited cell's own state.
         BlackBoardCell cell2 = 
            new BlackBoardCell(cell.bp.bb, cell.bp, -1);
         cell2.applyInput(((RefString)txt_eval.getTheVar()).get(),
            null, "User");
         // Only a result whose content code is 1, 2 or 4 is copied into the edited cell, together
         // with its text and value; any other parse result is dropped without a message.
         if ( 
            cell2.state.getContent() == 1
            || cell2.state.getContent() == 2
            || cell2.state.getContent() == 4) {
            cell.applyInput1(cell2.state.text, cell2.state.N, "User");
            cell.sendResult("User");
         }
         return;         
      }  
      synchronized(this) {
         //--1-- Handle BlackBoardCell notifie callback
         if (source.equals(cell) && event instanceof String) {
            txt_infoimport.setText((String)event);
            setFromCell();
            return; 
         }
         //--2-- Handle down box events
         if (source.equals(dox_content)) {
            //--1-- Set the new number or contentType
            switch (((MuiDoxInput)source).getTheVar().get()) {
            // Timer content is created with 0 as its first dope value and the timer field's
            // period, truncated to int.
            case 7: //timer. Apply the timeperiod time field
                cell.setTo(7, new BlackBoardCellTimerDope
                   (0L,(int)((RefDbl)ni_timer.getTheVar()).get())); 
               break; 
            // Gateway content takes the two corners, the current position and the gateway mode
            // from the Gateway card as they stand at the moment of the switch.
            case 8: //Gateway. Apply the BlackBoardCellGateway to cell.
               cell.setTo(8, new BlackBoardCellGatewayDope(    
                  ((RefInt)ni_ulcell.getTheVar()).get(),
                  ((RefInt)ni_lrcell.getTheVar()).get(),
                  ((RefInt)ni_curcell.getTheVar()).get(),
                  dox_gatemode.getTheVar().get()
                  ));
               break;  
            // Clock content starts from the current system time and the clock field's update
            // period, truncated to int.
            case 9: //Clock. Apply the updateperiod field           
               cell.setTo(9, new BlackBoardCellClockDope
                  (WinPeer.sysTimeMillis(),(int)((RefDbl)ni_clock.getTheVar()).get())); 
               break;
            // Every other content code, including 0 (Clear), is set with no dope object.
            default:             
               cell.setTo(((MuiDoxInput)source).getTheVar().get(), null);
               break;
            }
            // Refreshing after setTo re-enables only the controls that fit the new content type
            // and loads the values of the new dope.
            setFromCell();
            return;
         }                 
         //--3-- Handle show-as box events
         if (source.equals(dox_showas)) {
            //--1-- Set the new show as type
            switch (((MuiDoxInput)source).getTheVar().get()) {
               // Code 4 is not offered, and choice 3 selects the expression display; any other
               // value leaves the cell's show-as setting unchanged.
               case 1: cell.setAsEvalToInt(); break;
               case 2: cell.setAsEvalToReal(); break;
               case 3: cell.setAsShowExpression(); break;
               case 6: cell.setAsEvalToString(); break;
            }
            setFromCell();      
            return;
         }
         //--4-- Handle flipper events
         if (source.equals(on_logimport)) {
            cell.setLogImport
            (((MuiOnInput)source).getTheVar().get() == 0 ? false : true);
            setFromCell();
            return;
         }
         if (source.equals(on_logexport)) {
            cell.setLogExport
            (((MuiOnInput)source).getTheVar().get() == 0 ? false : true);
            setFromCell();
            return;
         }          
         if (source.equals(on_nodiffnoimport)) {
            cell.setNoDiffNoImport
            (((MuiOnInput)source).getTheVar().get() == 1 ? true : false);
            setFromCell();
            return;
         }
         if (source.equals(on_autoeval)) {
            // The Auto Eval toggle is the inverse of the cell's no-auto-eval flag: ticked (1)
            // calls setNoAutoEval(false), and setFromCell maps it back the same way.
            cell.setNoAutoEval
            (((MuiOnInput)source).getTheVar().get() == 0 ? true : false);
            setFromCell();
            return;
         }
         if (source.equals(on_logeval)) {
            cell.setLogEval
            (((MuiOnInput)source).getTheVar().get() == 0 ? false : true);
            setFromCell();
            return;            
         }   
         // Values other than 'a' and 's' fall through the switch and leave the export mode as it
         // is.
         if (source.equals(dox_exportsync)) {
            switch (((MuiDoxInput)source).getTheVar().get()) {
               case 'a': cell.setSyncExport(false); break;
               case 's': cell.setSyncExport(true); break;
            }
            setFromCell();
            return;
         }
         if (source.equals(dox_useas)) {         
            switch (((MuiDoxInput)source).getTheVar().get()) {
               case 1: cell.setUseAsString(false); break;
               case 6: cell.setUseAsString(true); break;
            }
            setFromCell();
            return;
         } 
      
         // A period change is passed straight to the cell without refreshing the dialog, since the
         // field already shows the new value.
         if (source.equals(ni_timer)) {
            cell.setTimePeriod((int)((RefDbl)ni_timer.getTheVar()).get());
            return;
         }
         if (source.equals(ni_clock)) {
            cell.setTimePeriod((int)((RefDbl)ni_clock.getTheVar()).get());
            return;
         }
         if (source.equals(ni_ulcell)
            || source.equals(ni_lrcell)
            || source.equals(ni_curcell)
            || source.equals(dox_gatemode))
         {
            //Validate current position when changes elsewhere
            if (!source.equals(dox_gatemode) ) {
               int curcell2 = BlackBoard.fixWithinCornerCells(
                  ((RefInt)ni_curcell.getTheVar()).get(),
                  ((RefInt)ni_ulcell.getTheVar()).get(),
                  ((RefInt)ni_lrcell.getTheVar()).get());
               if (curcell2 != 
                  ((RefInt)ni_curcell.getTheVar()).get())
                  ni_curcell.setVar(new RefIntVar(curcell2));
            }
            //Set the cell's dope data now
            try {
               // The values go into the gateway dope in place. If the cell has no dope, or a dope
               // of another kind, the cast or field access throws and the change is ignored.
               BlackBoardCellGatewayDope G = (BlackBoardCellGatewayDope)cell.dope;
               G.ulcell = ((RefInt)ni_ulcell.getTheVar()).get();
               G.lrcell = ((RefInt)ni_lrcell.getTheVar()).get();
               G.poscell = ((RefInt)ni_curcell.getTheVar()).get();
               G.mode = dox_gatemode.getTheVar().get();
            } catch (NullPointerException e) {
            } catch (ClassCastException e) {
            }
            setFromCell();
            return;
         }
      }
   }

   /**
    * Rereads the whole cell state into the widgets and sets which controls are active. It is safe
    * to call after any change, because every widget value is rewritten from the cell.
    */
   private void setFromCell() {
      BlackBoardCellState S = cell.state;
      
      dox_content.setVar(new RefIntVar(S.getContent()));
      // Show-as values 4 and 5 have no choice of their own, so both appear as choice 3 (Show as
      // Expression).
      if (S.getShowas() == 4
         || S.getShowas() == 5)
         dox_showas.setVar(new RefIntVar(3));
      else
         dox_showas.setVar(new RefIntVar(S.getShowas()));
      // With content 5 (String Expression), for example, choices 3 and 6 are active and the
      // integer and real choices are not; content 1, 2 or 4 activates choices 1 and 2.
      dox_showas.setActive1(
         S.getContent() == 4 ||
            S.getContent() == 5, 3);
      dox_showas.setActive1(
         S.getContent() == 1 ||
            S.getContent() == 2 ||
            S.getContent() == 4, 1);
      dox_showas.setActive1(      
         S.getContent() == 1 ||
            S.getContent() == 2 ||
            S.getContent() == 4, 2);
      dox_showas.setActive1(
         S.getContent() == 5, 6);
      // Eval is enabled only for expression content (4 or 5), while increment, decrement and the
      // expression-eval field are enabled only for plain numbers (1 or 2).
      btn_eval.setEnabled(S.getContent() == 4 ||
         S.getContent() == 5);
      btn_inc.setEnabled(S.getContent() == 2 ||
         S.getContent() == 1);
      btn_dec.setEnabled(S.getContent() == 2 ||
         S.getContent() == 1);
      txt_eval.setEnabled(S.getContent() == 2 ||
         S.getContent() == 1);
      btn_evalexp.setEnabled(S.getContent() == 2 ||
         S.getContent() == 1);
      on_autoeval.setActive(
         S.getContent() == 4 ||
            S.getContent() == 5, 0);
      
      try {
         // The timer field is replaced only when the dope's period differs from the field's
         // truncated value, for example a dope period of 250 against a field showing 500. A dope
         // of another kind leaves the field alone.
         BlackBoardCellTimerDope T = (BlackBoardCellTimerDope)cell.dope;
         if (T.timeperiod != (int)((RefDbl)ni_timer.getTheVar()).get())
            ni_timer.setVar(new RefDblVar(T.timeperiod));
      } catch (NullPointerException e) {
      } catch (ClassCastException e) {
      } 
      try {
         BlackBoardCellClockDope T = (BlackBoardCellClockDope)cell.dope;
         if (T.updateperiod != (int)((RefDbl)ni_clock.getTheVar()).get())
            ni_clock.setVar(new RefDblVar(T.updateperiod));
      } catch (NullPointerException e) {
      } catch (ClassCastException e) {
      }
      // Timer, clock and gateway controls are active only for their own content code (7, 9 and 8),
      // even though their values are loaded whenever a matching dope exists.
      ni_timer.setActive(S.getContent() == 7, 0);      
      ni_clock.setActive(S.getContent() == 9, 0);
      dox_gatemode.setActive(S.getContent() == 8, 0);
      ni_ulcell.setActive(S.getContent() == 8, 0);
      ni_lrcell.setActive(S.getContent() == 8, 0);
      ni_curcell.setActive(S.getContent() == 8, 0);
      try {
         BlackBoardCellGatewayDope G = (BlackBoardCellGatewayDope)cell.dope;
         ni_ulcell.setVar(new RefIntVar(G.ulcell));
         ni_lrcell.setVar(new RefIntVar(G.lrcell));
         ni_curcell.setVar(new RefIntVar(G.poscell));
         dox_gatemode.setVar(new RefIntVar(G.mode));
         // In pushdown mode the current position cannot be edited by hand, even when the content
         // is a gateway.
         if (G.mode == BlackBoardCell.GATE_ULLR_PUSHDOWN) 
            ni_curcell.setActive(false, 0);
      } catch (NullPointerException e) {
      } catch (ClassCastException e) {
      }

      dox_exportsync.setVar(new RefIntVar(
         cell.getSyncExport() ? 's' : 'a'));
      dox_useas.setVar(new RefIntVar(
         cell.getUseAsString() ? 6 : 1));
      // Use-as is offered only while the cell shows its value as an integer (1) or a real (2).
      dox_useas.setActive(
         S.getShowas() == 1
         || S.getShowas() == 2, 0);
      on_logimport.setVar(new RefIntVar(
         cell.getLogImport() ? 1 : 0));
      on_logexport.setVar(new RefIntVar(
         cell.getLogExport() ? 1 : 0));      
      on_logeval.setVar(new RefIntVar(
         cell.getLogEval() ? 1 : 0));
      // Reversed mapping: the toggle reads 1 when the no-auto-eval flag is false.
      on_autoeval.setVar(new RefIntVar(
         cell.getNoAutoEval() ? 0 : 1));
      on_nodiffnoimport.setVar(new RefIntVar(
         cell.getNoDiffNoImport() ? 1 : 0));   
        
      // Each exportee line is the title of the exportee window's parent Mui window (empty if it
      // has none), the xTcs separator, and the exportee's label.
      txt_infoexport.setText("");
      if (cell.exporteeList != null) {
         // The loop runs until elementAt throws ArrayIndexOutOfBoundsException past the last
         // entry, so an empty list adds nothing.
         for (int j = 0; ; j++) {
            try {
               BlackBoard.ExporteeInfo ExporteeInfo = (BlackBoard.ExporteeInfo)cell.exporteeList.elementAt(j);
               String wname = "";
               if (MuiDialog.parentMuiWindowOf(ExporteeInfo.window) != null)
                  wname = MuiDialog.parentMuiWindowOf(ExporteeInfo.window).getTitle();
               txt_infoexport.append(wname+MuiDialog.xTcs()
                  +ExporteeInfo.label+"\n");
            } catch (ArrayIndexOutOfBoundsException e) {
               break;
            }
         }
      }      

      int j;
      txt_dependent.setText("");
      // Lists the names of the cells whose expressions use this cell, one per line, stopping at
      // the first index past the end.
      if (txt_dependent != null && cell.expInWhichUsedList != null) {
         for (j = 0; ; j++) {
            try {
               BlackBoardCell cell2 = (BlackBoardCell)cell.expInWhichUsedList.elementAt(j);
               txt_dependent.append(cell2.getCellName(false)+"\n");
            } catch (ArrayIndexOutOfBoundsException e) {
               break;
            }
         }
      }
      txt_dependOf.setText("");
      // Lists the names of the cells this cell's expression depends on, in the same way.
      if (txt_dependOf != null && cell.expDependsOnList != null) {
         for (j = 0; ; j++) {
            try {
               BlackBoardCell cell2 = (BlackBoardCell)cell.expDependsOnList.elementAt(j);
               txt_dependOf.append(cell2.getCellName(false)+"\n");
            } catch (ArrayIndexOutOfBoundsException e) {
               break;
            }
         }
      }
   }
}
