class Jpxip8plot3dlabel {
  int mode;
  int tickmodauto;
  /**
   * Both label maps below start null until assigned; the modulus starts at zero.
   */
  RefFlintVar tickmodulus = new RefFlintVar(0L);
  int minindex;
  int maxindex;
  String axisname;
  // maps a label index to a coordinate
  Jpxip8plotlabelvalue labelmap = null;
  // maps a label index to a string
  Jpxip8plotlabelstr labelstrmap = null;
}
