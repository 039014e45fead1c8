/*
 * Draws a popup list of image-labelled items into an off-screen image and animates it open and
 * closed. Rows of a static table are keyed by dotted strings: setMenuData loads row "0", and each
 * row holds its key at index 0 followed by image names from TankMIDlet.images. handleKey moves the
 * highlight, opens a child panel for key + "." + index, or posts that path to the static
 * pendingKey. render draws the panel, hands any posted path to the TankCanvas listener and reports
 * when closing ends. After a key that rebuilds the panel, further keys are dropped until renderAt
 * clears the built flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {
    private int animStyle = 1;
    private boolean drawOuterBorder = true;
    private int borderColor = 5705985;
    private boolean fillBackground = true;
    private int fillColor = 14128131;
    private int borderShape = 3;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private Image panelImage = null;
    private boolean drawItemOutline = true;
    private int itemOutlineColor = 5705985;
    private boolean drawItemFill = true;
    private int itemFillColor = 9002499;
    private int itemShape = 3;
    private int itemWidth = 30;
    private int itemHeight = 6;
    private int itemCount = 0;
    private int selectedColor = 11176004;
    private int selectedIndex = 0;
    private int animStep = 0;
    private int animSteps = 3;
    private boolean opening = true;
    private boolean closing = false;
    private boolean closed = false;
    private boolean sizeFixed = false;
    private boolean built = false;
    private int itemGap = 1;
    private MenuPanel subMenu = null;
    private int originX = 0;
    private int originY = 0;
    private String menuKey = "0";
    /**
     * Shared by every panel, submenus included, so setMenuData on any instance replaces the table
     * for all of them.
     */
    private static String[][] menuTable = null;
    private String[] items = null;
    /**
     * Also shared: a posted path waits here until the next render of a panel that has a listener
     * takes it and clears it.
     */
    private static String pendingKey = "";
    private TankCanvas listener = null;
    private String selectedAction = null;
    private boolean active = false;

    private MenuPanel(String key) {
        menuKey = key;
        items = findItems(key);
        buildPanel(items);
    }

    public MenuPanel() {}

    public MenuPanel(String[][] menuData, int ox, int oy) {
        setMenuData(menuData, ox, oy);
    }

    public final void setMenuData(String[][] menuData, int ox, int oy) {
        menuTable = menuData;
        originX = ox;
        originY = oy;
        items = findItems("0");
        buildPanel(items);
        pendingKey = null;
    }

    public final void setAction(String action) {
        selectedAction = action;
    }

    public final String getAction() {
        return selectedAction;
    }

    private String takePendingKey() {
        String result = pendingKey;
        pendingKey = null;
        return result;
    }

    /**
     * Returns the whole matching row with its key, so item labels start at index 1; rows with
     * fewer than two entries never match, and null means there is no such menu.
     */
    private String[] findItems(String key) {
        if (menuTable != null) {
            for (int i = 0; i < menuTable.length; i++) {
                if (menuTable[i] != null && menuTable[i].length > 1 && menuTable[i][0] != null && menuTable[i][0].compareTo(key) == 0) {
                    return menuTable[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Only shape 3 draws anything, a rounded rectangle with 6-pixel corners; any other shape only
     * sets the colour.
     */
    private void drawBox(Graphics g, int x, int y, int w, int h, int color, int style, boolean fill) {
        g.setColor(color);
        if (fill) {
            switch (style) {
                case 3:
                    g.fillRoundRect(x, y, w, h, 6, 6);
                default:
                    return;
            }
        } else {
            switch (style) {
                case 3:
                    g.drawRoundRect(x, y, w, h, 6, 6);
                default:
                    return;
            }
        }
    }

    public final void setListener(TankCanvas canvas) {
        listener = canvas;
    }

    private void buildPanel(String[] labels) {
        Image img = null;
        int count = 0;
        Graphics g = null;

        if (labels == null || labels.length < 2) {
            return;
        }

        int i = 1;
        // Item cells grow to fit the largest label image plus 6 pixels across and 4 down, and
        // never shrink; a 40-pixel-wide image lifts itemWidth from 30 to 46.
        for (i = 1; i < labels.length; i++) {
            if ((img = TankMIDlet.images.getImage(labels[i])) != null) {
                if (itemWidth < img.getWidth() + 6) {
                    itemWidth = img.getWidth() + 6;
                }
                if (itemHeight < img.getHeight() + 4) {
                    itemHeight = img.getHeight() + 4;
                }
            }
        }

        count = labels.length - 1;
        // The cell sizes above are updated even when the image was already rebuilt since the last
        // render; only the drawing is skipped.
        if (built) {
            return;
        }

        built = true;
        itemCount = count;
        if (!sizeFixed) {
            panelWidth = itemWidth + 4;
            // For example, 3 items of height 10 with a gap of 1 give 30 + 2 + 6 = 38 pixels.
            panelHeight = itemHeight * count + (count - 1) * itemGap + 6;
        }

        panelImage = Image.createImage(panelWidth, panelHeight);
        g = panelImage.getGraphics();

        if (fillBackground) {
            drawBox(g, 0, 0, panelWidth, panelHeight, fillColor, borderShape, true);
        }
        if (drawOuterBorder) {
            drawBox(g, 0, 0, panelWidth - 1, panelHeight - 1, borderColor, borderShape, false);
        }

        // Items are centred vertically: in the 38-pixel example the top offset is (38 - 30 - 2 +
        // 1) / 2 = 3, so rows start at 3, 14 and 25; the fill sits 1 pixel inside the outline and
        // uses selectedColor for selectedIndex.
        for (i = 0; i < count; ++i) {
            if (drawItemFill) {
                drawBox(g, (panelWidth - itemWidth + 1) / 2 + 1, (panelHeight - itemHeight * count - (count - 1) * itemGap + 1) / 2 + 1 + i * itemHeight + i * itemGap, itemWidth - 2, itemHeight - 2, (i == selectedIndex) ? selectedColor : itemFillColor, itemShape, true);
            }
            if (drawItemOutline) {
                drawBox(g, (panelWidth - itemWidth + 1) / 2, (panelHeight - itemHeight * count - (count - 1) * itemGap + 1) / 2 + i * itemHeight + i * itemGap, itemWidth - 1, itemHeight - 1, itemOutlineColor, itemShape, false);
            }
            if ((img = TankMIDlet.images.getImage(labels[i + 1])) != null) {
                g.drawImage(img, (panelWidth + 1) / 2, (panelHeight - itemHeight * count - (count - 1) * itemGap + 1) / 2 + i * itemHeight + i * itemGap + itemHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while the opening animation has not reached its last step, unless
        // active is set.
        if (!active && animSteps > animStep) {
            return;
        }
        if (built) {
            return;
        }

        // An open child panel takes every key until it has finished closing.
        if (subMenu != null && !subMenu.isDone()) {
            subMenu.handleKey(keyCode);
            return;
        }

        switch (keyCode) {
            case -6:
                // Posts the selected path, for example "0" with index 2 gives "0.2", and returns
                // without a rebuild.
                pendingKey = menuKey + "." + selectedIndex;
                return;
            case -4: {
                String subKey = menuKey + "." + selectedIndex;
                if (findItems(subKey) != null) {
                    subMenu = new MenuPanel(subKey);
                    subMenu.menuKey = subKey;
                }
                break;
            }
            case -3:
                beginClose();
                break;
            case -2:
                // Codes -2 and -1 step the selection forward and back, wrapping at both ends of
                // itemCount.
                ++selectedIndex;
                if (selectedIndex >= itemCount) {
                    selectedIndex = 0;
                }
                break;
            case -1:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                break;
        }

        buildPanel(items);
    }

    public final void render(Graphics g) {
        renderAt(g, originX, originY);
        if (listener != null) {
            // Called on every render; the path is null when nothing was posted, and takePendingKey
            // clears it so each one is delivered once.
            listener.onMenuSelect(this, takePendingKey());
            if (isDone()) {
                listener.onMenuClosed();
            }
        }
    }

    private void renderAt(Graphics g, int x, int y) {
        // Parsed as (!active && closing) || opening.
        if (!active && closing || opening) {
            drawAnimation(g, x, y);
        }
        // The full panel is drawn only when fully open. Once closing ends, closed is true and the
        // panel is no longer drawn.
        if (!closing && !opening && !closed && panelImage != null) {
            g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (subMenu != null) {
            // The child sits on this panel's right edge, overlapping by one pixel, level with the
            // selected row at y + index * (itemHeight + itemGap).
            subMenu.renderAt(g, x - 1 + panelWidth, y + selectedIndex * itemHeight + selectedIndex * itemGap);
        }
        built = false;
    }

    private void drawAnimation(Graphics g, int x, int y) {
        // Opening counts animStep up, and on the frame it passes animSteps opening ends with
        // nothing drawn, so the full image appears from the next render. Closing counts down and
        // sets closed at zero.
        if (opening) {
            ++animStep;
            if (animStep > animSteps) {
                opening = false;
                return;
            }
        } else if (closing) {
            --animStep;
            if (animStep <= 0) {
                closing = false;
                closed = true;
                return;
            }
        }

        switch (animStyle) {
            case 1: {
                // Both edges are revealed: with panelWidth 34 and 3 steps, segW is 34 / 3 / 2 = 5,
                // so at step 2 the panel's left 10 pixels are drawn at x and its right 10 pixels
                // are drawn right-aligned at x + 20.
                int segW = panelWidth / animSteps / 2;
                g.setClip(x, y, animStep * segW, panelHeight);
                g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + animStep * segW, y, animStep * segW, panelHeight);
                g.drawImage(panelImage, x + 2 * animStep * segW, y, Graphics.RIGHT | Graphics.TOP);
                // The clip is reset to a fixed 128 by 128 area, not to the canvas size.
                g.setClip(0, 0, 128, 128);
                break;
            }
        }
    }

    private void beginClose() {
        opening = false;
        closing = true;
    }

    public final boolean isDone() {
        return closed;
    }
}
