/**
 * Formats char arrays as uppercase hex, four digits per char, highest nibble first, taken from the
 * sixteen-entry digit table; the three methods differ only in how the four-digit groups are
 * framed.
 */
class CharX
{
   private static final char hexUpperCaseDigit[] =
      {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
         'E', 'F'};

   public static String toUpperCaseHex(char v[])
   {
      char out[] = new char[v.length * 4];
      for (int i = 0; i < v.length; i++)
      {
         // The shift moves one nibble down and the mask keeps it in 0..15, so 'A' (0x0041) gives
         // "0041".
         out[i * 4 + 0] = hexUpperCaseDigit[(v[i] >> 12) & 0xF];
         out[i * 4 + 1] = hexUpperCaseDigit[(v[i] >> 8) & 0xF];
         out[i * 4 + 2] = hexUpperCaseDigit[(v[i] >> 4) & 0xF];
         out[i * 4 + 3] = hexUpperCaseDigit[(v[i] >> 0) & 0xF];
      }
      return new String(out);
   }

   public static String toUpperCaseHexSlashes(char v[])
   {
      char out[] = new char[v.length * 6];
      for (int i = 0; i < v.length; i++)
      {
         // Each char gets its own slash pair, so {'A','B'} yields "/0041//0042/".
         out[i * 6 + 0] = '/';
         out[i * 6 + 1] = hexUpperCaseDigit[(v[i] >> 12) & 0xF];
         out[i * 6 + 2] = hexUpperCaseDigit[(v[i] >> 8) & 0xF];
         out[i * 6 + 3] = hexUpperCaseDigit[(v[i] >> 4) & 0xF];
         out[i * 6 + 4] = hexUpperCaseDigit[(v[i] >> 0) & 0xF];
         out[i * 6 + 5] = '/';
      }
      return new String(out);
   }

   public final static String toUpperCaseHexDelim(char v[], char delim)
   {
      // Length is 4n digits plus n-1 delimiters; max keeps an empty array at zero, and n=3 gives
      // 14.
      char out[] = new char[v.length * 4 + Math.max(0, v.length - 1) * 1];
      int j = 0;
      for (int i = 0; i < v.length; i++)
      {
         if (i != 0)
            out[j++] = delim;
         out[j++] = hexUpperCaseDigit[(v[i] >> 12) & 0xF];
         out[j++] = hexUpperCaseDigit[(v[i] >> 8) & 0xF];
         out[j++] = hexUpperCaseDigit[(v[i] >> 4) & 0xF];
         out[j++] = hexUpperCaseDigit[(v[i] >> 0) & 0xF];
      }
      return new String(out);
   }
}
