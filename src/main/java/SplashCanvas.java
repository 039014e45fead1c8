/*
 * Shows the first logo centred on white for 1.5 seconds and the second until 3 seconds have
 * passed, from a loader thread that repaints about every 100 ms. It then drops the logo images and
 * makes a new MenuCanvas current. A key press ends the loop early and goes through the same
 * cleanup.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 启动画面：先后显示两张Logo，随后进入主菜单。
public final class SplashCanvas extends FullCanvas implements Runnable {
    private int logoIndex = 0;
    Image[] logoImages = null;
    private boolean running = true;
    Thread loaderThread;

    public SplashCanvas() {
        logoImages = new Image[2];
        try {
            logoImages[0] = Image.createImage("/logo.png");
            logoImages[1] = Image.createImage("/logo1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // run() releases the logos before the menu is shown, and a repaint may still come after.
        Image[] logos = logoImages;
        if (logos != null && logos[logoIndex] != null) {
            g.drawImage(logos[logoIndex], getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public final void run() {
        long t0 = System.currentTimeMillis();

        while (running) {
            long t = System.currentTimeMillis();

            if (t - t0 > 1500) {
                logoIndex = 1;
            }

            if (t - t0 > 3000) {
                running = false;
                break;
            }

            repaint();

            long frameTime = System.currentTimeMillis() - t;
            // Keeps a 100 ms frame: a 30 ms frame sleeps 70 ms, and a frame that overruns skips
            // the sleep.
            long sleepTime = 100 - frameTime;
            try {
                if (sleepTime >= 0) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logoImages[0] = null;
        logoImages[1] = null;
        logoImages = null;
        System.gc();

        // Runs on the loader thread, so the menu is built and shown from that thread.
        Display.getDisplay(TankMIDlet.instance).setCurrent(new MenuCanvas());
    }

    protected final void keyPressed(int keyCode) {
        // Only stops the loop; run still releases the logos and opens the menu after its next
        // check.
        running = false;
    }
}
