/*
 * Draws the n complex samples as one connected trace on a 150-pixel plane, with the real part to
 * the right and the imaginary part upward, each scaled by 75 from the centre; run only requests a
 * repaint.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class VectorScope extends JComponent implements Runnable {

    public int ready = 1;
    public int n = 256;
    public int xm = 75, ym = 75;
    public double[] realVectorScope = new double[n];
    public double[] imagVectorScope = new double[n];

    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        int i = 0;

        int xp = 0;
        int yp = 0;

        g2d.setColor(Color.decode("#000000"));
        g2d.drawString("r", 142, 72);
        g2d.drawString("j", 70, 10);
        g2d.setColor(Color.decode("#aaaaaa"));

        g2d.drawLine(0, 75, 150, 75);
        g2d.drawLine(75, 0, 75, 150);

        g2d.setColor(Color.decode("#888888"));

        for (i = 0; i < n; i++) {

            xp = (int) (75 + 75 * realVectorScope[i]);
            yp = (int) (75 - 75 * imagVectorScope[i]);

            g2d.drawLine(xm, ym, xp, yp);

            // The last point becomes the next start and stays in xm, ym after painting, so the
            // next paint's first segment begins where this one ended.
            xm = xp;
            ym = yp;

        }
        ready = 1;
    }

    public void run() {

        repaint();
    }
}
