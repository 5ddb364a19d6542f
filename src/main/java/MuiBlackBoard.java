/*
 * Interface to a shared blackboard of numbered cells: setCell writes a value and unit for a
 * window, and listeners register per cell and window and are removed singly or per window.
 * notACell gives the no-cell marker, and buildCellPickDialog builds a dialog for choosing a cell.
 */
import java.awt.Component;
import java.awt.Window;

interface MuiBlackBoard {

  void addReceiver(MuiBlackBoardListener obj, int cell,
    Window window, String label) ;

  void removeReceiver(MuiBlackBoardListener obj) ;

  void removeReceivers(Window w) ;

  void readCell(MuiBlackBoardListener obj, int cell)
        throws IllegalArgumentException ;

  void setCell(int cell, Window window,
    String label,
    RefObj value,
    String unit) ;

  MoiConstraint getMoiConstraint() ;

  MoiStr getMoiStr() ;
  int notACell() ;
  void buildCellPickDialog(
    Component parent,
    MuiInputee inputee,
    Frase phrase,
    String prompt,
    RefInt item,
    String title,
    RefInt stateFilter) ;
}
