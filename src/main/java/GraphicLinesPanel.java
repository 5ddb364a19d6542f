/*
 * Editing panel for a parallel-lines graphic that adds a line-count input to the rectangle panel
 * from the parent class. The count is shown from graphic.lines and written back into it in
 * muiAction. The width and height inputs are relabelled as the two lengths.
 */
import java.awt.GridBagConstraints;

class GraphicLinesPanel extends GraphicREPanel
{
        GraphicLines graphic;
        MuiNumInput ni_lines;
        public GraphicLinesPanel
                (GraphicLines graphic,MuiInputee inputee,ImageObj selectedImageobj,ImageVorker imagevorker,ImageMapHV imagemaphv,long iobject,
                 String s,String s1)
        { super(graphic,inputee,selectedImageobj,imagevorker,imagemaphv,iobject | 0x20000L,s,s1);
          this.graphic = graphic;
          MoiFrases frases = new MoiFrases(getClass());
          // Accepts 2 to 999 lines, stepping by 1.
          ni_lines        = new MuiNumInput(this,frases,"Lines",s1+"Lines",new RefIntVar(this.graphic.lines),
                                           new MoiConstraintLong(2,999),
                                           new MoiStrLong(10),
                                           new MoiIncDecLong(1),
                                           MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
          ni_width .setLabels(frases,"Length, "+X(),s1+"Length, X/H");
          ni_height.setLabels(frases,"Width, "+Y() ,s1+"Length, Y/V");
          setMuiInput();
          setDisable();
          AwtX.gridBagAdd(pan2,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_lines);
        }
        void setDisable()
        { super.setDisable();
        }
        void setMuiInput()
        { if(ni_lines!=null)
            ni_lines.setVar(new RefIntVar(graphic.lines));
          super.setMuiInput();
        }
        /**
         * Only a change to the line-count input updates graphic.lines; every event then goes on to
         * the parent class with its third argument dropped.
         */
        public void muiAction(Object obj,Object obj1,Object obj2)
        { if(obj.equals(ni_lines)) graphic.lines = ((RefInt)ni_lines.getTheVar()).get();
          super.muiAction(obj,obj1,null);
        }
}
