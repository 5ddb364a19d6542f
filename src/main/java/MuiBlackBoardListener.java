/**
 * Callback through which a blackboard reports a cell's value, unit and erasure.
 */
interface MuiBlackBoardListener
{
  boolean cellEvaluated(int cell, RefObj value, String unit,
    boolean isErased) ;
}
