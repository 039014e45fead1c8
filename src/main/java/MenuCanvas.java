/*
 * Runs the main menu screen. On construction it cuts a tile sheet into 16-pixel chips, preloads
 * the button images through TankMIDlet.images and applies the stored sound setting. Each paint
 * fills the screen, lays the tile grid, draws the cover image over it and shows only the selected
 * button. Arrow keys cycle the selection, and fire toggles and saves sound, opens help, starts a
 * game or exits. Before a game starts, releaseResources drops the image references and switches
 * paint to a plain text screen.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单画布：显示封面背景和当前选中的按钮，并处理按键。
public final class MenuCanvas extends FullCanvas {
    private Image background = null;
    /**
     * Static, so the sound state outlives this canvas; it is set again from storage each time
     * resources load.
     */
    private static boolean soundOn = true;

    /**
     * The order fixes the meaning of selected in keyPressed: 0 starts a game without the continue
     * flag, 1 with it, 2 toggles sound, 3 opens help and 4 exits.
     */
    private String[] buttonNames = {"newgame.png", "continue.png", "soundon.png", "help.png", "exit.png"};
    private Image[] buttonImages = null;
    private int selected = 0;
    private boolean loading = false;

    /**
     * True until the first paint and again after releaseResources; while it is true keyPressed
     * ignores every key.
     */
    private boolean firstPaint = true;
    private String[] preloadNames = null;

    private Image[] chipImages = null;

    /**
     * 64 one-based chip indices laid out 8 per row, giving an 8 by 8 grid of 16-pixel tiles.
     */
    private byte[] tileMap = {3, 3, 3, 3, 1, 8, 9, 10, 1, 5, 6, 1, 1, 15, 16, 17, 8, 10, 13, 14, 1, 22, 23, 24, 15, 19, 20, 21, 1, 1, 1, 1, 25, 26, 27, 28, 1, 1, 1, 1, 1, 1, 1, 11, 12, 13, 14, 1, 1, 1, 1, 18, 19, 20, 21, 7, 1, 1, 1, 25, 26, 27, 28, 7};

    public MenuCanvas() {
        System.gc();
        try {
            loadResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadResources() throws Exception {
        preloadNames = new String[]{"continue.png", "exit.png", "help.png", "newgame.png", "soundoff.png", "soundon.png"};
        loadChips();
        TankMIDlet.images.loadImages(preloadNames);
        background = Image.createImage("/fmian.png");

        // Button images come from the shared image store that the preload call above filled, so
        // that call must run first.
        buttonImages = new Image[buttonNames.length];
        for (int i = 0; i < buttonNames.length; i++) {
            buttonImages[i] = TankMIDlet.images.getImage(buttonNames[i]);
        }
        // 存储值 34 表示声音开启
        if (TankMIDlet.getInstance().loadSound() == 34) {
            // With sound on the sound button shows the soundoff image, and with sound off the
            // soundon image.
            buttonImages[2] = TankMIDlet.images.getImage("soundoff.png");
            SoundPlayer.stopSound();
            TankMIDlet.soundPlayer.enable();
            TankMIDlet.soundPlayer.playClip(6);
            soundOn = true;
        } else {
            buttonImages[2] = TankMIDlet.images.getImage("soundon.png");
            TankMIDlet.soundPlayer.disable();
            soundOn = false;
        }
    }

    private void loadChips() {
        Image src = null;

        chipImages = new Image[28];

        try {
            src = Image.createImage("/chip3.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < chipImages.length; i++) {
            chipImages[i] = DirectUtils.createImage(16, 16, 0x00000000);
            if (chipImages[i] != null) {
                Graphics g = chipImages[i].getGraphics();
                // Each chip is a transparent 16 by 16 image, and drawing the 7-chip-wide sheet at
                // a negative offset leaves one cell inside it; for example i = 9 is column 2, row
                // 1, so the sheet is drawn at (-32, -16).
                g.drawImage(src, -(i % 7) * 16, -(i / 7) * 16, Graphics.TOP | Graphics.LEFT);
            }
        }

        System.gc();
    }

    public final void keyPressed(int keyCode) {
        if (firstPaint) {
            return;
        }
        int action = getGameAction(keyCode);
        // Key code -6 is forced to Canvas.FIRE, so this soft key also activates the selected
        // button.
        if (keyCode == -6) {
            action = Canvas.FIRE;
        }
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                // Up and left step back, wrapping from 0 to the last index, 4.
                selected--;
                if (selected < 0) {
                    selected = buttonNames.length - 1;
                }
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                selected++;
                // Down and right step forward; from 4 the modulo turns 5 into 0.
                selected %= buttonNames.length;
                break;
            case Canvas.FIRE:
                switch (selected) {
                    case 2:
                        soundOn = !soundOn;
                        try {
                            if (soundOn) {
                                buttonImages[2] = TankMIDlet.images.getImage("soundoff.png");
                                SoundPlayer.stopSound();
                                TankMIDlet.soundPlayer.enable();
                                TankMIDlet.soundPlayer.playClip(6);

                                // Storing 34 makes the next loadResources start with sound on; a
                                // failure anywhere in this block is ignored.
                                TankMIDlet.getInstance().saveSound((byte) 34);
                            } else {
                                buttonImages[2] = TankMIDlet.images.getImage("soundon.png");
                                TankMIDlet.soundPlayer.disable();
                                TankMIDlet.getInstance().saveSound((byte) 0);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                        Display.getDisplay(TankMIDlet.instance).setCurrent(new HelpScreen(this));
                        break;
                    case 0:
                        // Resources are released before the game canvas is built, and the method
                        // returns without a repaint because the image arrays are now null.
                        releaseResources();
                        Display.getDisplay(TankMIDlet.instance).setCurrent(new TankCanvas(false));
                        return;
                    case 1:
                        releaseResources();
                        Display.getDisplay(TankMIDlet.instance).setCurrent(new TankCanvas(true));
                        return;
                    case 4:
                        TankMIDlet.exit();
                        return;
                }
                break;
        }
        repaint();
    }

    protected final void paint(Graphics g) {
        if (firstPaint) {
            firstPaint = false;
        }

        // Set by releaseResources; this branch reads none of the released fields and only draws a
        // white text string on black.
        if (loading) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x00ffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("\u8f7d\u5165\u4e2d...", 40, 50, Graphics.TOP | Graphics.LEFT);
            return;
        }


        g.setColor(0x002124a0);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawTiles(g);

        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (buttonImages[selected] != null) {
            // The selected button is centred at x 64 with its bottom edge 4 pixels above the
            // bottom of the screen.
            g.drawImage(buttonImages[selected], 64, getHeight() - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void drawTiles(Graphics g) {
        for (int i = 0; i < tileMap.length; i++) {
            // Entry i goes to column i % 8 and row i / 8, and the one-based value is shifted to a
            // zero-based chip index; e.g. i = 13 is drawn at (80, 16).
            g.drawImage(chipImages[tileMap[i] - 1], (i % 8) * 16, (i / 8) * 16, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Hands the preload names back to the image store and drops every image reference. It then
     * sets loading and forces a synchronous repaint with serviceRepaints, so the text branch is on
     * screen before garbage collection runs. firstPaint is set last, so keys stay ignored until
     * the next paint.
     */
    public final void releaseResources() {
        TankMIDlet.images.releaseImages(preloadNames);
        background = null;
        tileMap = null;
        chipImages = null;
        buttonImages = null;
        preloadNames = null;
        loading = true;
        repaint();
        serviceRepaints();
        SoundPlayer.stopSound();
        System.gc();
        firstPaint = true;
    }
}
