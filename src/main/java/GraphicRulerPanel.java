/*
 * Editing panel for a GraphicRuler. It adds border and tick colour pickers, width and
 * tick-interval inputs and a subtick list to the superclass layout. Edits are written straight
 * back into the shared ruler. While the ruler is being edited, idDraw and idRemove show and erase
 * an XOR outline drawn from a frozen copy.
 */
import java.awt.Point;
import java.awt.GridBagConstraints;

class GraphicRulerPanel extends GraphicLinePanel {  
  PickColor pck_atrbtick, pck_atrbborder;
  GraphicRuler  graphic;
  MuiListInput lst_subtick;
  MuiNumInput ni_width, ni_ticking;  
  public GraphicRulerPanel(GraphicRuler gor, MuiInputee inputee, ImageObj io, ImageVorker iv, 
       ImageMapHV mapHV, long options, String prompt, String dname) {           
    // The caller's options are widened with two extra flag bits before the superclass sees them.
    super(gor, inputee, io, iv, mapHV, options | 0x4000000000000L | 0x10000000000000L, prompt, dname);
    this.graphic = gor;    
    MoiFrases frases = new MoiFrases(getClass());
    pck_atrbborder = new PickColor(this, frases, "Border Color", dname + "Border Color", 
                                   graphic.bordercolor, true, 0);  
    pck_atrbtick = new PickColor(this, frases, "Tick Color", dname + "Tick Color", 
                                 graphic.tickcolor, true, 0);
    ni_width = new MuiNumInput(this, frases, "Ruler Width", dname + "Ruler Width", new RefDblVar(graphic.width), 
      new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), 
      new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
    ni_ticking = new MuiNumInput(this, frases, "Tick Interval", dname + "Tick Interval", new RefDblVar(graphic.tickinterval),  
      new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth),
      new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
    // Each list value is a subtickmode that GraphicRuler.render handles; "None" stores 0, which
    // matches no case there and leaves major ticks only.
    lst_subtick = new MuiListInput(this, new RefIntVar(graphic.subtickmode), 
      frases, "SubTicks", dname + "SubTicks", MuiStyle.intWidth, true, 0);
    lst_subtick.addItem(frases, "None", 0);
    lst_subtick.addItem(frases, "1/2", 2);
    lst_subtick.addItem(frases, "1/4", 4);
    lst_subtick.addItem(frases, "1/5", 5);
    lst_subtick.addItem(frases, "1/8", 8);
    lst_subtick.addItem(frases, "1/10", 10);
    lst_subtick.addItem(frases, "1/16", 16);
    lst_subtick.addItem(frases, "1/32", 32);
    lst_subtick.addItem(frases, "1/64", 64);
    lst_subtick.addItem(frases, "1/100", 100);
    // Unless that option bit is set, the inherited colour picker is removed and added again, so it
    // comes just before the new controls in pan2.
    if ((options & 0x10000L) == 0) {
      pan2.remove(pck_color);
      AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, pck_color);      
    }    
    AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, pck_atrbborder);    
    AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtick); 
    AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, ni_width);
    AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, ni_ticking);
    AwtX.gridBagAdd(pan2, 2, -1, 1, 1, GridBagConstraints.EAST, lst_subtick);    
    hook();
  }
  void hook() {
    // skipped while the superclass constructor runs, before the inputs exist
    if (ni_width != null)
      super.hook();    
  }
  void setDisable() {
      super.setDisable();
  }
  void setMuiInput() {
    // Inputs are null while the superclass constructor runs. Afterwards each call wraps the
    // ruler's current values in fresh variables, so the inputs show them.
    if (ni_width != null) {
      ni_width.setVar(new RefDblVar(graphic.width));
      ni_ticking.setVar(new RefDblVar(graphic.tickinterval));
      lst_subtick.setVar(new RefIntVar(graphic.subtickmode));
    }    
    super.setMuiInput();       
  }
  public void muiAction(Object source, Object arg, Object event) {          
    // Width and tick interval are both read back when either input changes; only the list and
    // colour branches call redraw here.
    if (source.equals(ni_width) || source.equals(ni_ticking)) {
      graphic.width =  ((RefDbl)ni_width.getTheVar()).get();
      graphic.tickinterval = ((RefDbl)ni_ticking.getTheVar()).get();      
    }
    if (source.equals(lst_subtick)) {
      graphic.subtickmode = lst_subtick.getTheVar().get();
      redraw();
    }
    if (source.equals(pck_atrbtick) || source.equals(pck_atrbborder)) {
      graphic.tickcolor = pck_atrbtick.getColor();
      graphic.bordercolor = pck_atrbborder.getColor();
      redraw();
    }   
    // Every event is also forwarded, so the superclass can handle its own inputs.
    super.muiAction(source, arg, null);
  }
  public void idClick(Jpximage image, ImageMapVGA mapVGA, Point vp, int state) { 
    super.idClick(image, mapVGA, vp, state);    
  }
  private GraphicRuler rendered_clone = null;    
  public void idDraw(Jpximage image, ImageMapVGA mapVGA) {
    idRemove(image, mapVGA);    
    // The outline is drawn from a copy, so later edits to the ruler do not change what idRemove
    // must redraw to cancel the XOR pixels.
    rendered_clone = (GraphicRuler)graphic.clone();
    if (image != null)
      rendered_clone.renderOnVGA(image, mapVGA, mapHV, 'x', XORpixel, XORpixel, XORpixel);                
  }
  public void idRemove(Jpximage image, ImageMapVGA mapVGA) {
    if (rendered_clone != null) {
      // drawing again in XOR mode erases the previous outline
      if (image != null)
        rendered_clone.renderOnVGA(image, mapVGA, mapHV, 'x', XORpixel, XORpixel, XORpixel);
      rendered_clone = null;               
    }
  }
  public void idReset(Object client, ImageMapVGA mapVGA) {
    // Forgets the outline without drawing, so a later idRemove will not XOR over an image that no
    // longer shows it.
    rendered_clone = null;
  }
  public void ipPaint(Jpximage image, ImageMapVGA mapVGA) {      
      graphic.renderOnVGA(image, mapVGA, mapHV);
  }  
} // class
