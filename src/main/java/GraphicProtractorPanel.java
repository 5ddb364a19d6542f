/*
 * Editing panel for a GraphicProtractor, extending the arc panel with controls for tick color,
 * inner radius, tick interval, subtick level and style. Each control starts from the graphic's
 * current value, muiAction writes edits back to the graphic, and setMuiInput rebinds the controls
 * to the graphic's values. Interactive feedback draws a clone of the graphic in mode 120 with
 * XORpixel through idDraw and idRemove.
 */
import java.awt.Point;
import java.awt.GridBagConstraints;

class GraphicProtractorPanel extends GraphicArcPanel {

 GraphicProtractor graphic;

 PickColor pck_atrbtick;
 
 MuiListInput lst_subtickmode;
 MuiListInput lst_style;
 
 MuiNumInput ni_tickinterval;
 
 MuiNumInput ni_inrad;

public GraphicProtractorPanel(GraphicProtractor graphic,MuiInputee inputee,ImageObj iobj,ImageVorker ivorker,ImageMapHV mapHV,long flags,String pfxHelpkey,String pfxKeymouse) {
 super(graphic,inputee,iobj,ivorker,mapHV,flags|0x20000L,pfxHelpkey,pfxKeymouse);
    this.graphic=graphic;

    MoiFrases f2=new MoiFrases(getClass());

  pck_atrbtick=new PickColor(this,f2,"Tick Color",pfxKeymouse+"Tick Color",this.graphic.tickcolor,true,0);

  lst_subtickmode=new MuiListInput(this,
    new RefIntVar(this.graphic.subtickmode),
    f2,
    "SubTicks",
    pfxKeymouse+"SubTicks",
    MuiStyle.intWidth,
    true,0);
  lst_subtickmode.addItem(f2,"None",0);
  // Item values match the subtickmode cases handled in GraphicProtractor.render.
  lst_subtickmode.addItem(f2,"1/2",2);
  lst_subtickmode.addItem(f2,"1/4",4);

  lst_subtickmode.addItem(f2,"1/5",5);
  lst_subtickmode.addItem(f2,"1/10",10);

  lst_subtickmode.addItem(f2,"1/15",15);

  lst_subtickmode.addItem(f2,"1/30",30);
  lst_subtickmode.addItem(f2,"1/60",60);
  lst_subtickmode.addItem(f2,"1/100",100);

  lst_style=new MuiListInput(this,new RefIntVar(this.graphic.style),
   f2,"Style",pfxKeymouse+"Style",MuiStyle.intWidth,true,0);
  // 101 ticks from the start of the arc; other values tick outward from its middle.
  lst_style.addItem(f2,"0 Start",101);
  lst_style.addItem(f2,"0 Center",98);

  // The interval is limited to 0..2π and steps by 5°.
  ni_tickinterval=new MuiNumInput(this,f2,"Tick Interval",pfxKeymouse+"Tick Interval",
    new RefDblVar(this.graphic.tickinterval),
    new MoiConstraintDblAngle(0,2.0*Math.PI),
    new MoiStrDblAngle(2,MuiStyle.intWidth,true,true),
    new MoiIncDecDblAngle(MathX.toRadians(5.0)),
    MuiStyle.intWidth,0x40410000|muiNumInputOptions);

  ni_inrad=new MuiNumInput(this,f2,"Inner Radius",pfxKeymouse+"Inner Radius",
    new RefDblVar(this.graphic.innerradius),
    new MoiConstraintDbl(0,Double.MAX_VALUE),
    new MoiStrDbl(102,2,MuiStyle.intWidth),
    new MoiIncDecDbl(1.0),
    MuiStyle.intWidth,0x40410000|muiNumInputOptions);

  // When flag 0x10000 is clear, the inherited color picker is removed and re-added so it sits
  // right before the tick color picker in pan2.
  if ((flags&0x10000L)==0) {
   pan2.remove(pck_color);
   AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,pck_color);
  };
  AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,pck_atrbtick);
  AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,ni_inrad);
  AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,ni_tickinterval);
  AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,lst_subtickmode);
  AwtX.gridBagAdd(pan2,2,-1,1,1,GridBagConstraints.EAST,lst_style);
  // Runs the superclass hook now that every control exists.
  hook();
 };

 void hook() {
  // Fields are still null while the superclass constructor runs
  if (ni_inrad!=null)
   super.hook();
 };

 void setMuiInput() {
  // Skipped while the superclass constructor is still running and the controls are null.
  if (ni_inrad!=null) {
   lst_subtickmode.setVar(new RefIntVar(graphic.subtickmode));
   lst_style.setVar(new RefIntVar(graphic.style));
   ni_tickinterval.setVar(new RefDblVar(graphic.tickinterval));
   ni_inrad.setVar(new RefDblVar(graphic.innerradius));
  };

  super.setMuiInput();
 };

 public void muiAction(Object source,Object detail,Object key) {
  // An event from either numeric input stores both values, without a redraw here.
  if (source.equals(ni_tickinterval) || source.equals(ni_inrad)) {
   graphic.tickinterval=((RefDbl)ni_tickinterval.getTheVar()).get();
   graphic.innerradius=((RefDbl)ni_inrad.getTheVar()).get();
  };
  if (source.equals(lst_subtickmode)) {
   graphic.subtickmode=lst_subtickmode.getTheVar().get();
   redraw();
  };
  if (source.equals(lst_style)) {
   graphic.style=lst_style.getTheVar().get();
   redraw();
  };
  if (source.equals(pck_atrbtick)) {
   graphic.tickcolor=pck_atrbtick.getColor();
   redraw();
  };
  // Every event is passed on to the superclass, with a null key.
  super.muiAction(source,detail,null);
 };

 public void idClick(Jpximage target,ImageMapVGA mapVGA,Point pt,int id) {
  super.idClick(target,mapVGA,pt,id);
 };

 private GraphicProtractor overlayGraphic=null;
 /**
  * Removes any earlier overlay and draws a clone, so idRemove later renders the same state even if
  * graphic has changed since; mode 120 also leaves out the ticks.
  */
 public void idDraw(Jpximage target,ImageMapVGA mapVGA) {
  idRemove(target,mapVGA);
  overlayGraphic=(GraphicProtractor)graphic.clone();
  if (target!=null)
   overlayGraphic.renderOnVGA(target,mapVGA,mapHV,
    120,XORpixel,XORpixel);
 };
 /**
  * Renders the saved clone again with the same mode and pixels as idDraw, then forgets it.
  */
 public void idRemove(Jpximage target,ImageMapVGA mapVGA) {
  if (overlayGraphic!=null) {
   if (target!=null)
    overlayGraphic.renderOnVGA(target,mapVGA,mapHV,
     120,XORpixel,XORpixel);
   overlayGraphic=null;
  };
 };
 /**
  * Forgets the overlay without drawing.
  */
 public void idReset(Object source,ImageMapVGA mapVGA) {
  overlayGraphic=null;
 };

 public void ipPaint(Jpximage img,ImageMapVGA mapVGA) {
  graphic.renderOnVGA(img,mapVGA,mapHV);
 };

}
