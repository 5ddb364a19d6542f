/*
 * Draws a fixed text reference showing what each of 16 positions (0 to F) selects on two switches,
 * Mode 1 and Mode 2. The constructor measures the fixed font once to get a cell size and sizes the
 * canvas to a 56 by 44 cell grid. paint then places each line by column and row through
 * drawGridString.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class HitachiKPF200Description extends MuiCanvas {
/**
 * Pixel margin: drawGridString adds it on the left and top, and the canvas size adds it on both
 * sides.
 */
int xpad = 10;
int ypad = 10;
int dx;
int dy;

public HitachiKPF200Description() {
    FontMetrics stats = getFontMetrics(MuiStyle.fixedFont());
    dy = stats.getHeight();
    // The width of "0" is used as the width of every character, so columns line up only when the
    // font is monospaced.
    dx = stats.stringWidth("0");
    setFont(MuiStyle.fixedFont());
    // For example, with dx 7 and dy 14 the canvas is 7*56+20 = 412 by 14*44+20 = 636 pixels,
    // enough for the rows 0 to 42 that paint uses.
    setSize(dx*56+xpad*2,dy*44+ypad*2);
    }

private void
drawGridString(Graphics g, int x, int y, String string) {
    g.drawString(string,x*dx+xpad,y*dy+ypad);
    }

public void
paint(Graphics g) {
    // Row positions are fixed: rows 0 to 19 hold the Mode 1 table, row 20 is a blank gap, and rows
    // 21 to 42 hold the Mode 2 table.
    drawGridString(g, 0, 0, "MODE 1");
    drawGridString(g, 0, 1, "---------------------------------------------");
    drawGridString(g, 0, 2, "Sw.Pos.    Mode");
    drawGridString(g, 0, 3, "---------------------------------------------");
    drawGridString(g, 0, 4, "0         Normal");
    drawGridString(g, 0, 5, "1         Normal Shutter");
    drawGridString(g, 0, 6, "2         One Trigger");
    drawGridString(g, 0, 7, "3         Two Trigger");
    drawGridString(g, 0, 8, "4         Fixed Shutter");
    drawGridString(g, 0, 9, "5         Partial Scan Center + Normal");
    drawGridString(g, 0, 10,"6         Partial Scan Upper + Normal");
    drawGridString(g, 0, 11,"7         Partial Scan Center + One Trigger");
    drawGridString(g, 0, 12,"8         Partial Scan Upper + One Trigger");
    drawGridString(g, 0, 13,"9         Normal");
    drawGridString(g, 0, 14,"A         Normal");
    drawGridString(g, 0, 15,"B         Normal");
    drawGridString(g, 0, 16,"C         Normal");
    drawGridString(g, 0, 17,"D         Normal");
    drawGridString(g, 0, 18,"E         Normal");
    drawGridString(g, 0, 19,"F         Normal");
    drawGridString(g, 0, 21, "MODE 2");
    drawGridString(g, 0, 22, "--------------------------------------------------------");
    // The Mode 2 column that applies depends on the Mode 1 position, for example Mode 1 at 5 makes
    // Mode 2 at 3 mean 128 lines.
    drawGridString(g, 0, 23, "Mode 2    Mode1=0,2,3,9-F     Mode1=1,4     Mode1=5-8");
    drawGridString(g, 0, 24, "Sw.Pos    Gain                Shutter       Partial Scan");
    drawGridString(g, 0, 25, "          (dB)                (sec.)        (lines)");
    drawGridString(g, 0, 26, "--------------------------------------------------------");
    drawGridString(g, 0, 27, "0          0                  1/24          16");
    drawGridString(g, 0, 28, "1          1                  1/60          32");
    drawGridString(g, 0, 29, "2          2                  1/125         64");
    drawGridString(g, 0, 30, "3          3                  1/250         128");
    drawGridString(g, 0, 31, "4          4                  1/1000        256");
    drawGridString(g, 0, 32, "5          5                  1/2000        512");
    drawGridString(g, 0, 33, "6          6                  1/10000       512");
    drawGridString(g, 0, 34, "7          7                  1/50000       512");
    drawGridString(g, 0, 35, "8          8                  1/50000       512");
    drawGridString(g, 0, 36, "9          9                  1/50000       512");
    drawGridString(g, 0, 37, "A         10                  1/50000       512");
    drawGridString(g, 0, 38, "B         11                  1/50000       512");
    drawGridString(g, 0, 39, "C         12                  1/50000       512");
    drawGridString(g, 0, 40, "D         13                  1/50000       512");
    drawGridString(g, 0, 41, "E         14                  1/50000       512");
    drawGridString(g, 0, 42, "F         15                  1/50000       512");
    }
}
