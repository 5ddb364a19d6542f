/**
 * Mutable parameter block passed whole to the native 2-D plot calls in Jpxipl2; it has no methods,
 * so each field keeps Java's default unless a caller sets it. Every RefFlintVar starts as
 * RefFlintVar(0L), the label maps and axis names start null, and each atrb array holds three ints.
 */
class Jpxip8plot2d {
  double ordrangelog;
  double ordminslog;
  RefFlintVar absaxtickmodulus = new RefFlintVar(0L);
  RefFlintVar ordaxtickmodulus = new RefFlintVar(0L);
  RefFlintVar ordmax = new RefFlintVar(0L);
  RefFlintVar ordmin = new RefFlintVar(0L);
  Jpxip8plotlabelvalue abslabelmap = null; // maps an abscissa label index to a coordinate
  Jpxip8plotlabelstr abslabelstrmap = null; // maps an abscissa label index to a string
  int[] atrbtitle = new int[3];
  int[] atrbback = new int[3];
  int[] atrbplotback = new int[3];
  int[] atrbaxis = new int[3];
  int[] atrblabel = new int[3];
  int[] atrbplot = new int[3];
  int[] atrbreticle = new int[3];
  int abscompress;
  int absaxtickmodauto;
  int absaxnameinline;
  int absaxlabel;
  int ordscale;
  int ordaxtickmodauto;
  int ordaxnameinline;
  int ordaxlabel;
  int plotgraphtype;
  int axreticle;
  String ordaxname = null;
  String absaxname = null;
  int plotxdim;
  int plotydim;
  int plotxoff;
  int plotyoff;
  int datadim;
  RefFlintVar ordrange = new RefFlintVar(0L);
} /* Jpxip8plot2d */
