/*
 * Models a unit at a fixed position, of type 1 to 4, whose stats and sprite size are set in the
 * constructor and which TankCanvas.instance drives through update and draw. update turns the main
 * turret at random every second, now and then aims at the player, and fires by taking the first
 * inactive bullet from the shared pool. Type 4 also has side turrets 25 pixels off centre that aim
 * and fire on their own random rolls. draw clips to the unit's box and shows one frame of a barrel
 * sprite strip plus turret images chosen through mapFrame. damage lowers health; at zero or below
 * update does nothing and the barrel is drawn only when forceDraw is set.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class Unit {
    private short health = 0;
    private short x = 0;
    private short y = 0;
    /**
     * Direction index 0 to 7 for the main turret; leftFrame and rightFrame hold the same for the
     * side turrets of type 4.
     */
    private byte frame = 0;
    private byte leftFrame = 0;
    private byte rightFrame = 0;
    private long lastShotTime = 0L;
    private long lastFrameTime = 0L;
    private long now = 0L;

    private short type = 0;


    private short range = 0;
    private short shotPower;
    private byte width = 0;
    private byte height = 0;

    public Unit(short x, short y, short t) {
        this.x = x;
        this.y = y;
        type = t;
        frame = 0;
        leftFrame = 0;
        rightFrame = 0;
        // Starting both timers here makes the first shot wait at least one full interval after
        // creation.
        lastShotTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        // Types 2 and 3 share column 2 of barrelSizes (row 0 is width, row 1 is height); any other
        // type keeps health 0, so update does nothing for it.
        switch (t) {
            case 1:
                health = 15;
                range = 20;
                shotPower = 1;
                width = TankCanvas.instance.barrelSizes[0][0];
                height = TankCanvas.instance.barrelSizes[1][0];
                break;
            case 2:
                health = 20;
                range = 23;
                shotPower = 2;
                width = TankCanvas.instance.barrelSizes[0][2];
                height = TankCanvas.instance.barrelSizes[1][2];
                break;
            case 3:
                health = 20;
                range = 12;
                shotPower = 2;
                width = TankCanvas.instance.barrelSizes[0][2];
                height = TankCanvas.instance.barrelSizes[1][2];
                break;
            case 4:
                health = 150;
                range = 14;
                shotPower = 7;
                width = TankCanvas.instance.barrelSizes[0][1];
                height = TankCanvas.instance.barrelSizes[1][1];
                break;
        }
    }

    public final void update() {
        boolean left = false;
        boolean right = false;
        if (health <= 0) {
            return;
        }

        now = System.currentTimeMillis();

        if (now - lastFrameTime > 1000L) {
            frame = (byte) (Math.abs(TankCanvas.instance.nextRandom()) % 8);
            lastFrameTime = now;
        }

        // Only type 4 rolls for side-turret action, when the sum of two draws taken modulo 100 is
        // below 4; one side turret then turns at random.
        if (type == 4 && (TankCanvas.instance.nextRandom() + TankCanvas.instance.nextRandom()) % 100 < 4) {
            if (TankCanvas.instance.nextRandom() % 100 < 50) {
                leftFrame = (byte) (Math.abs(TankCanvas.instance.nextRandom()) % 8);
            } else {
                rightFrame = (byte) (Math.abs(TankCanvas.instance.nextRandom()) % 8);
            }

            // A second roll of 1 to 9 aims and fires the left turret and 11 to 19 the right one;
            // any other value, 0 and 10 included, fires nothing.
            int r = TankCanvas.instance.nextRandom() % 100;
            if (r < 10 && r > 0) {
                leftFrame = aimFrame(0);
                left = true;
            } else if (r > 10 && r < 20) {
                rightFrame = aimFrame(2);
                right = true;
            }

            if (left) {
                for (int i = 0; i < TankCanvas.instance.bullets.length; i++) {
                    if (!TankCanvas.instance.bullets[i].isActive()) {
                        // The left muzzle is 32 pixels left of centre and 4 above mid-height with
                        // a 14 by 11 box, and the right one uses +18. Only the first free bullet
                        // is used, so a full pool means no shot.
                        TankCanvas.instance.bullets[i].activate(true,
                            (short) TankCanvas.instance.anchorCoord(true, (short) (x + width / 2 - 32), (short) (y - height / 2 - 4), (byte) 14, (byte) 11, leftFrame),
                            (short) TankCanvas.instance.anchorCoord(false, (short) (x + width / 2 - 32), (short) (y - height / 2 - 4), (byte) 14, (byte) 11, leftFrame),
                            leftFrame, (short) 2, (short) (type - 1), (short) 12);
                        break;
                    }
                }
            }

            if (right) {
                for (int i = 0; i < TankCanvas.instance.bullets.length; i++) {
                    if (!TankCanvas.instance.bullets[i].isActive()) {
                        TankCanvas.instance.bullets[i].activate(true,
                            (short) TankCanvas.instance.anchorCoord(true, (short) (x + width / 2 + 18), (short) (y - height / 2 - 4), (byte) 14, (byte) 11, rightFrame),
                            (short) TankCanvas.instance.anchorCoord(false, (short) (x + width / 2 + 18), (short) (y - height / 2 - 4), (byte) 14, (byte) 11, rightFrame),
                            rightFrame, (short) 2, (short) (type - 1), (short) 12);
                        break;
                    }
                }
            }
        }


        // Type 4 waits 4 s between main shots and the others 3 s; after that each update has a 10%
        // chance to shoot.
        long shotInterval = type == 4 ? 4000L : 3000L;
        if (now - lastShotTime > shotInterval) {
            if (Math.abs(TankCanvas.instance.nextRandom() % 100) < 10) {
                // The timer resets once the chance succeeds, even if the unit is then out of range
                // or no bullet is free.
                lastShotTime = now;
                frame = aimFrame(1);

                // The test area reaches half a screen past each side of the view: with a 128-pixel
                // screen it runs from cameraX - 64 to cameraX + 192.
                if (TankCanvas.instance.rectsOverlap(TankCanvas.instance.cameraX - TankCanvas.instance.screenWidth / 2,
                    TankCanvas.instance.cameraY - TankCanvas.instance.screenHeight / 2,
                    TankCanvas.instance.screenWidth * 2, TankCanvas.instance.screenHeight * 2,
                    x, y - height, width, height)) {
                    if (TankCanvas.instance.bullets != null && type <= 4) {
                        for (int i = 0; i < TankCanvas.instance.bullets.length; i++) {
                            if (!TankCanvas.instance.bullets[i].isActive()) {
                                if (type == 4) {
                                    // Type 4 fires from a 25 by 20 box 12 pixels left of centre
                                    // and 6 below its top edge, while other types use their whole
                                    // sprite box.
                                    TankCanvas.instance.bullets[i].activate(true,
                                        (short) TankCanvas.instance.anchorCoord(true, (short) (x + width / 2 - 12), (short) (y - height + 6), (byte) 25, (byte) 20, frame),
                                        (short) TankCanvas.instance.anchorCoord(false, (short) (x + width / 2 - 12), (short) (y - height + 6), (byte) 25, (byte) 20, frame),
                                        frame, shotPower, type, range);
                                } else {
                                    TankCanvas.instance.bullets[i].activate(true,
                                        (short) TankCanvas.instance.anchorCoord(true, x, (short) (y - height), width, height, frame),
                                        (short) TankCanvas.instance.anchorCoord(false, x, (short) (y - height), width, height, frame),
                                        frame, shotPower, type, range);
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    private byte aimFrame(int muzzle) {
        // The player's position is offset by 10 pixels on each axis before aiming.
        int px = TankCanvas.instance.player.getPosX() + 10;
        int py = TankCanvas.instance.player.getPosY() + 10;

        int bx = 0;
        int by = 0;

        // y is the unit's bottom edge, so type 1 aims from three quarters of its height up and the
        // other types from mid-height.
        switch (type) {
            case 1:
                bx = x + width / 2;
                by = y - height * 3 / 4;
                break;
            case 3:
            case 2:
                bx = x + width / 2;
                by = y - height / 2;
                break;
            case 4:
                bx = x + width / 2;
                by = y - height / 2;
                break;
        }

        // Muzzles 0 and 2 shift 25 pixels left or right to match the side turrets in draw; any
        // other value uses the centre.
        switch (muzzle) {
            case 0:
                return TankCanvas.instance.directionTo(bx - 25, by, px, py);
            case 1:
                return TankCanvas.instance.directionTo(bx, by, px, py);
            case 2:
                return TankCanvas.instance.directionTo(bx + 25, by, px, py);
            default:
                return TankCanvas.instance.directionTo(bx, by, px, py);
        }
    }

    public final void draw(Graphics g, boolean forceDraw) {
        if (TankCanvas.instance.rectsOverlap(TankCanvas.instance.cameraX, TankCanvas.instance.cameraY,
            TankCanvas.instance.screenWidth, TankCanvas.instance.screenHeight,
            x, y - height, width, height)) {
            g.setClip(x - TankCanvas.instance.cameraX, y - height - TankCanvas.instance.cameraY, width, height);

            int barrelType = 0;
            int unit = 0;
            // unit picks which width-wide frame of the barrel strip shows through the clip: a live
            // unit shifts the strip by (unit - 1) * width and a destroyed one by unit * width, so
            // type 3 shows frame 2 alive and frame 3 destroyed, counting from 0.
            switch (type) {
                case 1:
                    barrelType = 0;
                    unit = 1;
                    break;
                case 2:
                    barrelType = 2;
                    unit = 1;
                    break;
                case 3:
                    barrelType = 2;
                    unit = 3;
                    break;
                case 4:
                    barrelType = 1;
                    unit = 1;
                    break;
            }

            // A live unit drawn with forceDraw, or a destroyed one drawn without it, gets no
            // barrel.
            if (health > 0 && !forceDraw) {
                g.drawImage(TankCanvas.instance.barrelImages[barrelType], x - TankCanvas.instance.cameraX - (unit - 1) * width, y - TankCanvas.instance.cameraY, Graphics.LEFT | Graphics.BOTTOM);
            } else if (health <= 0 && forceDraw) {
                g.drawImage(TankCanvas.instance.barrelImages[barrelType], x - unit * width - TankCanvas.instance.cameraX, y - TankCanvas.instance.cameraY, Graphics.LEFT | Graphics.BOTTOM);
            }

            if (type > 1 && health > 0) {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // Each turret type has two images, picked by mapFrame's high flag, and a transform
                // from TankCanvas.transforms; every turret is drawn 3 pixels above the box centre.
                dg.drawImage(TankCanvas.instance.turretImages[(type - 2) * 2 + mapFrame(frame, true)], x - TankCanvas.instance.cameraX + width / 2, y - height / 2 - TankCanvas.instance.cameraY - 3, Graphics.VCENTER | Graphics.HCENTER, TankCanvas.transforms[mapFrame(frame, false)]);

                if (type == 4) {
                    // Side turrets always use images 2 and 3, the same pair as the main turret of
                    // type 3.
                    dg.drawImage(TankCanvas.instance.turretImages[2 + mapFrame(leftFrame, true)], x - TankCanvas.instance.cameraX + width / 2 - 25, y - height / 2 - TankCanvas.instance.cameraY - 3, Graphics.VCENTER | Graphics.HCENTER, TankCanvas.transforms[mapFrame(leftFrame, false)]);
                    dg.drawImage(TankCanvas.instance.turretImages[2 + mapFrame(rightFrame, true)], x - TankCanvas.instance.cameraX + width / 2 + 25, y - height / 2 - TankCanvas.instance.cameraY - 3, Graphics.VCENTER | Graphics.HCENTER, TankCanvas.transforms[mapFrame(rightFrame, false)]);
                }
            }

            g.setClip(0, 0, TankCanvas.instance.screenWidth, TankCanvas.instance.screenHeight);
        }
    }

    /**
     * Eight directions come from two images and a transform: the high flag gives 0 for frames 0 to
     * 3 and 1 for 4 to 7. Otherwise the transform index pairs frames 0 and 4 to 4, 1 and 7 to 0, 2
     * and 5 to 5, and 3 and 6 to 3; frame 5 uses image 1 with transform 5.
     */
    private int mapFrame(byte frame, boolean isHigh) {
        int mapped = 0;
        int half = 0;
        if (frame <= 3) {
            half = 0;
        } else {
            half = 1;
        }

        if (isHigh) {
            return half;
        }
        switch (frame) {
            case 0:
                mapped = 4;
                break;
            case 1:
                mapped = 0;
                break;
            case 2:
                mapped = 5;
                break;
            case 3:
                mapped = 3;
                break;
            case 4:
                mapped = 4;
                break;
            case 5:
                mapped = 5;
                break;
            case 6:
                mapped = 3;
                break;
            case 7:
                mapped = 0;
                break;
        }
        return mapped;
    }

    public final short getType() {
        return type;
    }

    public final short getX() {
        return x;
    }

    public final short getY() {
        return y;
    }

    public final byte getWidth() {
        return width;
    }

    public final byte getHeight() {
        return height;
    }

    public final short getHealth() {
        return health;
    }

    /**
     * There is no lower bound: health may go negative, and any value at or below zero counts as
     * destroyed in update and draw.
     */
    public final void damage(short amount) {
        health -= amount;
    }
}
