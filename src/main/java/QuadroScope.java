/*
 * Draws a four-channel direction display: a grid with three rings, then, for each of the n
 * samples, a gray vector built from the absolute channel levels and green diagonals showing each
 * channel's held peak. The peaks and the smoothed vector (xvm, yvm) are fields, so they carry over
 * from one paint to the next. A red line for the smoothed vector is drawn after the loop, and run
 * only asks Swing to repaint.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class QuadroScope extends JComponent implements Runnable {

    public int ready = 1;
    public int n = 256;
    public static int display = 1; // 1 = draw the direction vectors
    public double [] lfQuadroScope = new double [n];
    public double [] rfQuadroScope = new double [n];
    public double [] lbQuadroScope = new double [n];
    public double [] rbQuadroScope = new double [n];
    double xvm = 0;
    double yvm = 0;
    double lfPeak = 0;
    double rfPeak = 0;
    double lbPeak = 0;
    double rbPeak = 0;
  int xpm=75, ypm=75;

    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        int i = 0;

        int xp = 0;
        int yp = 0;
        double xd = 0;
        double yd = 0;
        double f = 0.70710678; // 1 / SQRT(2)

        double xv = 0;
        double yv = 0;

        g2d.setColor(Color.decode("#000000"));

        g2d.drawString("LF", 0, 10);
        g2d.drawString("", 65, 10);
        g2d.drawString("RF", 134, 10);
        g2d.drawString("LB", 0, 150);
        g2d.drawString("", 65, 150);
        g2d.drawString("RB", 134, 150);
        g2d.setColor(Color.decode("#aaaaaa"));

        g2d.drawLine(0, ypm, 150, ypm);
        g2d.drawLine(xpm, 0, xpm, 150);
        g2d.drawOval(50, 50, 50, 50);
        g2d.drawOval(25, 25, 100, 100);
        g2d.drawOval(0, 0, 150, 150);

        g2d.setColor(Color.decode("#777777"));

        for (i = 0; i < n; i++) {

            double lf = Math.abs(lfQuadroScope[i]);
            double rf = Math.abs(rfQuadroScope[i]);
            double lb = Math.abs(lbQuadroScope[i]);
            double rb = Math.abs(rbQuadroScope[i]);

            // peak hold per channel
            if (lfPeak<lf) lfPeak = lf;
            if (rfPeak<rf) rfPeak = rf;
            if (lbPeak<lb) lbPeak = lb;
            if (rbPeak<rb) rbPeak = rb;

            if (display == 1) {

                // Each channel pulls along its own 45-degree corner diagonal; with lf = 1 and the
                // others 0, xv = yv = -0.707, so the line ends at (int)(75 - 53.03) = 21 on both
                // axes, toward the LF corner.
                xv = -f * lf +f*rf -f*lb +f*rb;
                yv = -f * lf -f*rf +f*lb +f*rb;

                // slowly follow the current vector
                xd = xv - xvm;
                yd = yv - yvm;
                // Each sample closes 1/100 of the gap to the current vector, so the red line
                // trails the gray ones instead of jumping.
                xvm = xvm + xd/100;
                yvm = yvm + yd/100;

                xp = (int) (xpm + 75 * xv);
                yp = (int) (ypm + 75 * yv);

             g2d.setColor(Color.decode("#777777"));
             g2d.drawLine(xpm, ypm, xp, yp);
            }


            g2d.setColor(Color.decode("#00bb00"));
             // 53.025 is about 75 times 1/SQRT(2), so a peak of 1 reaches the outer ring along the
             // diagonal.
             g2d.drawLine(xpm, ypm, xpm - (int) (53.025*lfPeak), ypm - (int) (53.025*lfPeak));
             g2d.drawLine(xpm, ypm, xpm + (int) (53.025*rfPeak), ypm - (int) (53.025*rfPeak));
             g2d.drawLine(xpm, ypm, xpm - (int) (53.025*lbPeak), ypm + (int) (53.025*lbPeak));
             g2d.drawLine(xpm, ypm, xpm + (int) (53.025*rbPeak), ypm + (int) (53.025*rbPeak));

            // peak decay
            lfPeak = lfPeak - 0.0005;
            rfPeak = rfPeak - 0.0005;
            lbPeak = lbPeak - 0.0005;
            rbPeak = rbPeak - 0.0005;
            // At 0.0005 per sample, a peak falls by 0.128 over one 256-sample paint; the clamp
            // keeps it from going negative.
            if (lfPeak<0) lfPeak = 0;
            if (rfPeak<0) rfPeak = 0;
            if (lbPeak<0) lbPeak = 0;
            if (rbPeak<0) rbPeak = 0;

        }

       if (display == 1) {
            xp = (int)(xpm + 75 * xvm);
            yp = (int)(ypm + 75 * yvm);

            g2d.setColor(Color.decode("#FF0000"));
            g2d.drawLine(xpm, ypm, xp, yp);
        }
        // ready returns to 1 only once the whole frame, including the red line, has been drawn.
        ready = 1;
    }

    public void run() {
        repaint();
    }
}
