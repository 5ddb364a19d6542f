/*
 * Builds the edit panel for a GraphicRectArray on top of the GraphicREPanel inputs. It adds two
 * mouse operations and numeric inputs for cell counts, spacing and the per-cell angle, and lays
 * them out in pan2 beside pan1. Edits flow back through muiAction into the graphic's setters,
 * while setMuiInput rebinds the inputs to the graphic's current fields. xyToRgn and xyToAngle turn
 * mouse drags into origin, size, spacing and angles according to the selected op.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

class GraphicRectArrayPanel
  extends GraphicREPanel
  {

/**
 * Bits in noflags that hide the X count, Y count and extra-angle inputs.
 */
public static final long NODIMX=0x0001000000000000l;
public static final long NODIMY=0x0002000000000000l;
public static final long NOANGLE1=0x0004000000000000l;

   GraphicRectArray graphic;
   
   MuiNumInput ni_xdim, ni_ydim;
   MuiNumInput ni_xcenters, ni_ycenters; // spacing between regions
   MuiNumInput ni_angle1; // additional rotation
   
   public GraphicRectArrayPanel(GraphicRectArray gpi0,MuiInputee inputee,
			   ImageObj imgobj0,ImageVorker imgvorker0,
			   ImageMapHV imapHV,
			   long noflags,String title0,String titlelabelprfx)
      {
         super(gpi0,inputee,imgobj0,imgvorker0,imapHV,noflags|
            0x100000L,
                        title0,titlelabelprfx);
         graphic=gpi0;
         
         MoiFrases moif=new MoiFrases(getClass());

            dox_op.addItem(moif,"Click & Draw Array",titlelabelprfx+"Click & Draw Array",128,true);
            dox_op.addItem(moif,"Click & Rotate Array",titlelabelprfx+"Click & Rotate Array",
	      		     242,true);
            
            // With bit 0x1000 set in noflags the spacing shows no decimals, otherwise two.
            ni_xcenters=new MuiNumInput(this,moif,
			    "Array Centers, "+X(),
			    titlelabelprfx+"Spacing, X/H",
			    new RefDblVar(graphic.xcenters),
			    new MoiConstraintDbl(-3.4028234663852886E+38,3.4028234663852886E+38),
			    new MoiStrDbl('f',
			    ((noflags&0x1000L)!=0l)?0:2,
			    MuiStyle.intWidth),
		            new MoiIncDecDbl(1.),MuiStyle.intWidth,
			    0x40410000|muiNumInputOptions);
            ni_ycenters=new MuiNumInput(this,moif,
			    "Array Centers, "+Y(),
			    titlelabelprfx+"Spacing, Y/V",
			    new RefDblVar(graphic.ycenters),
			    new MoiConstraintDbl(-3.4028234663852886E+38,3.4028234663852886E+38),
			    new MoiStrDbl('f',
			    ((noflags&0x1000L)!=0l)?0:2,
			    MuiStyle.intWidth),
		            new MoiIncDecDbl(1.),MuiStyle.intWidth,
			    0x40410000|muiNumInputOptions);
            // Counts are kept between 1 and 100.
            ni_xdim=new MuiNumInput(this,moif,
			    "Array Count, "+X(),
			    titlelabelprfx+"Count, X/H",
			    new RefIntVar(graphic.xdim),
			    new MoiConstraintLong(1,100),new MoiStrLong(10),
		            new MoiIncDecLong(1),MuiStyle.intWidth,
			    0x40410000|muiNumInputOptions);
            ni_ydim=new MuiNumInput(this,moif,
			    "Array Count, "+Y(),
			    titlelabelprfx+"Count, Y/V",
			    new RefIntVar(graphic.ydim),
			    new MoiConstraintLong(1,100),new MoiStrLong(10),
		            new MoiIncDecLong(1),MuiStyle.intWidth,
			    0x40410000|muiNumInputOptions);
            
            // Accepts values within ±2π and steps by five degrees.
            ni_angle1=new MuiNumInput(this,moif,
            			   "Angle",titlelabelprfx+"Angle",new RefDblVar(graphic.angle),
                      		   new MoiConstraintDblAngle(-2*Math.PI,2*Math.PI),
                        	       new MoiStrDblAngle(2,MuiStyle.intWidth,true,true),
		                       new MoiIncDecDblAngle(MathX.toRadians(5.)),MuiStyle.intWidth,
				       0x40410000|muiNumInputOptions);
	    // The inherited angle input is relabelled to tell the array angle from the per-cell one.
	    ni_angle.setLabels(moif,"Array Angle",titlelabelprfx+"Array Angle");
            
            if ((noflags&NODIMX)==0l)
                AwtX.gridBagAdd(pan2,0,-1,1,1,GridBagConstraints.EAST,ni_xdim);
            if ((noflags&NODIMY)==0l)
                AwtX.gridBagAdd(pan2,0,-1,1,1,GridBagConstraints.EAST,ni_ydim);
            
            AwtX.gridBagAdd(pan2,0,-1,1,1,GridBagConstraints.EAST,ni_xcenters);
            AwtX.gridBagAdd(pan2,0,-1,1,1,GridBagConstraints.EAST,ni_ycenters);

            if ((noflags&NOANGLE1)==0l)
                AwtX.gridBagAdd(pan2,0,-1,1,1,GridBagConstraints.EAST,ni_angle1);
            
            swingSetLayout(new BorderLayout());
            // Bit 0x2000000 in noflags places pan2 below pan1 instead of to its right.
            if ((noflags&0x2000000L)!=0l) {
               swingAdd("Center",pan1);
               swingAdd("South",pan2);
            } else {
               swingAdd("Center",pan1);
               swingAdd("East",pan2);
            }
            
            // Runs the base hook now that all inputs exist.
            hook();
      }

	@Override
         void hook()
	    {
	       // Skips the base hook while the inputs are not yet built; the constructor calls hook
	       // again at its end.
	       if (ni_xdim==null)
	          return;
	       super.hook();
	    }

        @Override
         void setDisable(){
            super.setDisable();
         }
         
        @Override
         void setMuiInput(){
            if (ni_xdim!=null){
            ni_xdim.setVar(new RefIntVar(graphic.xdim));
            ni_ydim.setVar(new RefIntVar(graphic.ydim));

            ni_xcenters.setVar(new RefDblVar(graphic.xcenters));
            ni_ycenters.setVar(new RefDblVar(graphic.ycenters));

            ni_angle1.setVar(new RefDblVar(graphic.angle1));
            }
            
            super.setMuiInput();
         }

        @Override
	public void muiAction(Object source,Object oldval,Object newval)
	    {
               if (source.equals(ni_xdim) || source.equals(ni_ydim)){			       
		  
                  // Both counts are read and stored together, so changing one keeps the other's
                  // current value.
                  int newxdim=((RefInt)ni_xdim.getTheVar()).get();
                  int newydim=((RefInt)ni_ydim.getTheVar()).get();
                  graphic.setXdimYdim(newxdim,newydim);
               }
               if (source.equals(ni_xcenters) || source.equals(ni_ycenters)){			       
		  double newxcenters=((RefDbl)ni_xcenters.getTheVar()).get();
                  double newycenters=((RefDbl)ni_ycenters.getTheVar()).get();
		  graphic.setCenters(newxcenters,newycenters);
               }
               if (source.equals(ni_angle1)){			       
		  double newangle1=((RefDbl)ni_angle1.getTheVar()).get();
		  graphic.setAngle1(newangle1);
               }
               super.muiAction(source,oldval,null);
	    }

        @Override
	 protected void xyToRgn(Jpxyd xy1,Jpxyd xy2)
	{
          // Dragging always starts from an unrotated array with no extra cell rotation.
          graphic.angle=0.;
	  graphic.angle1=0.;
	  
	  if (xy1!=null && xy2!=null){
	     // With op 0 the drag box becomes one cell: xy1=(10,20) and xy2=(30,25) give centre
	     // (20,22.5), size 20 by 5 and spacing 21 by 6, so cells sit one unit apart.
	     if (op==0){
	        graphic.origin.xd=xy1.xd+(xy2.xd-xy1.xd)/2.;
	        graphic.origin.yd=xy1.yd+(xy2.yd-xy1.yd)/2.;

	        graphic.setWidthHeightAngle(Math.abs(xy1.xd-xy2.xd),Math.abs(xy1.yd-xy2.yd),0.);
		graphic.setCenters(Math.abs(xy1.xd-xy2.xd)+1,Math.abs(xy1.yd-xy2.yd)+1);
	     } else {
	        // Otherwise the size is kept, xy1 marks the first cell's corner and the spacing is
	        // solved so the last cell ends at xy2: width 10, xdim 3 and a span of 50 give
	        // 10+(50-30)/2=20, with cells centred at 5, 25 and 45.
	        graphic.origin.xd=xy1.xd+graphic.width/2.;
	        graphic.origin.yd=xy1.yd+graphic.height/2.;
		// A single cell along an axis gets spacing 0, which also avoids dividing by zero.
		graphic.setCenters(
		  (graphic.xdim<=1)?0:graphic.width +
		   (xy2.xd-xy1.xd-graphic.xdim*graphic.width)/(graphic.xdim-1),
		  (graphic.ydim<=1)?0:graphic.height+
		   (xy2.yd-xy1.yd-graphic.ydim*graphic.height)/(graphic.ydim-1));
	     }
	  } else {
	     // Without two points the origin goes to zero and either the size (op 0) or the spacing is
	     // cleared.
	     graphic.origin.xd=graphic.origin.yd=0.;

	     if (op==0)
		graphic.setWidthHeightAngle(0.,0.,0.);
	     else
		graphic.setCenters(0.,0.);
	  }
	}

        @Override
	 protected void xyToAngle(Jpxyd xy1,Jpxyd xy2)
	{
          if (op==114){
            // For op 114 the angle swept from xy1 to xy2 around the origin is added to angle1.
            double angle1=(float)MathX.atan20(xy1.yd-graphic.origin.yd,xy1.xd-graphic.origin.xd);
            double angle2=(float)MathX.atan20(xy2.yd-graphic.origin.yd,xy2.xd-graphic.origin.xd);

            graphic.setAngle1((graphic.angle1+angle2)-angle1);
          }
	  if (op==242){
            double angle1=(float)MathX.atan20(xy1.yd-graphic.origin.yd,xy1.xd-graphic.origin.xd);
            double angle2=(float)MathX.atan20(xy2.yd-graphic.origin.yd,xy2.xd-graphic.origin.xd);
		// For op 242 the same swept angle turns the whole array, keeping width and height.
		graphic.setWidthHeightAngle(graphic.width,graphic.height,(graphic.angle+angle2)-angle1);
	  }
	}
	
  }
