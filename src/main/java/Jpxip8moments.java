class Jpxip8moments {
  /* Basic */
  public double n, nz;
  /* Center of mass */
  public double cmass_x, cmass_y;
  /* individual moments */
  public double mom[][] = new double[4][4];
  public double cmom[][] = new double[4][4];
  public double cnormmom[][] = new double[4][4];
  /* Hu moments */
  public double hu_mom[] = new double[7];
}
