/*
 * Full-screen help canvas that pages through a fixed table of 30 text lines, five to a page, in a
 * small bold system font on white. paint redraws the current page and the corner labels.
 * keyPressed keeps the page in range or hands the display back to the Displayable given to the
 * constructor.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HelpScreen extends FullCanvas
{

	/**
	 * The screen restored when key -7 is pressed.
	 */
	private Displayable parent;
	/**
	 * Zero-based page, kept in 0..5 by keyPressed.
	 */
	private int page;
	public static final Font font;

	public HelpScreen(Displayable previous)
	{
		parent = previous;
	}

	public final void paint(Graphics g)
	{
		drawScreen(g, 5);
	}

	private void drawBackground(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Reads from index page*linesPerPage onward. getLine has no bounds check, so page must stay in
	 * range.
	 */
	private void drawText(Graphics g, int linesPerPage)
	{
		g.setColor(0);
		g.setFont(font);
		for(int line = 0; line < linesPerPage; line++)
		{
			// Line i sits at y = 10 + 18*i.
			g.drawString(getLine(page * linesPerPage + line), 8, 10 + 18 * line, Graphics.TOP | Graphics.LEFT);
		}

	}

	public static final String getLine(int i)
	{
		return lines[i];
	}

	private void drawNavigation(Graphics g, int linesPerPage)
	{
		// The last page index is lines.length/linesPerPage - 1; with 30 lines and 5 per page that
		// is pages 0..5, so no line goes unseen.
		if(page < lines.length / linesPerPage - 1)
		{
			// The labels sit at the bottom corners over the soft keys.
			g.drawString("\u4E0B\u9875", 6, getHeight() - 6, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawString("\u5173\u95ED", getWidth() - 6, getHeight() - 6, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawScreen(Graphics g, int linesPerPage)
	{
		drawBackground(g);
		drawText(g, linesPerPage);
		drawNavigation(g, linesPerPage);
	}

	/**
	 * -2 and KEY_NUM8 advance, -1 and KEY_NUM2 go back, and -6 also advances. The bounds hard-code
	 * 5 lines per page to match paint, so both must change together. Unlisted keys still repaint.
	 */
	protected final void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
		default:
			break;

		case -2:
		case KEY_NUM8:
			if(page + 1 < lines.length / 5)
			{
				page++;
			}
			break;

		case -1:
		case KEY_NUM2:
			if(page - 1 >= 0)
			{
				page--;
			}
			break;

		case -6: 
			if(page + 1 < lines.length / 5)
			{
				page++;
			}
			break;

		case -7: 
			// Hands the display back and returns without repainting this screen.
			Display.getDisplay(TankMIDlet.instance).setCurrent(parent);
			return;
		}
		repaint();
	}

	static 
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	private static final String lines[] = {
		"\u6545\u4E8B\u80CC\u666F", "\uFF21\u56FD\u4E0E\uFF22\u56FD\u7684\u6218\u4E89\u5DF2", "\u7ECF\u6301\u7EED\u4E86\u5F88\u591A\u5E74,\u5728", "\u516D\u4E2A\u6708\u524D\u7684\u4E00\u6B21\u4F1A\u6218", "\u4E2D,\uFF21\u56FD\u5360\u9886\u4E86\u519B\u4E8B", "\u8981\u5730\uFF23\u57FA\u5730.\uFF22\u56FD\u4E3A", "\u4E86\u626D\u8F6C\u6218\u5C40\uFF0C\u6D3E\u51FA\u4EE5", "\u7C73\u5207\u5C14\u00B7\u9B4F\u7279\u66FC\u5C11\u6821", "\u4E3A\u9996\u7684\u9646\u519B\u7B2C\u4E00\u5E08\u738B", "\u724C\u5766\u514B\uFF08\uFF38\u2014\u96F7\u795E\uFF13", "\u578B\uFF09\u524D\u53BB\u5236\u538B\u00B7\u00B7\u00B7", "\u9053\u5177", "\u70AE\u5F39\u52A0\u5927\u70AE\u5F39\u5C04\u7A0B\u4EE5", "\u53CA\u901F\u5EA6\uFF0C\u5A01\u529B\u98DE\u5F39\u52A0", "\u5927\u5A01\u529B\u4EE5\u53CA\u653B\u51FB\u8303\u56F4", ".\u5F39\u836F\u7BB1\u8865\u7ED9\u98DE\u5F39\u6570", "\u91CF\u3002\u6CB9\u7BB1\u6062\u590D\u5766\u514B\u8010", "\u4E45\u5EA6", "\u6E38\u620F\u63A7\u5236", "\u65B9\u5411\u952E\u4E0E\u6570\u5B57\u952E(2,", "4,6,8)\u63A7\u5236\u5766\u514B\u7684", "\u524D\u8FDB\u30021\u952E\u53D1\u5C04\u98DE\u5F39", "5\u952E\u53D1\u5C04\u70AE\u5F39\u3002", "\u793A\u4F8B\u8F6F\u4EF6\u5DE5\u4F5C\u5BA4", "\u51FA\u54C1", "\u5BA2\u670D\u7535\u8BDD:", "000-00000000", "E-mail:", "service@games.", "example"
	};

}
