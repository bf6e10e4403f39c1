/*
 * Debug window that draws linked 66-byte records read from a ZC66 store, starting at offset 240.
 * paintE reads a record, draws a box with its offset and data, then draws colored arrows to its
 * linked records, recursing along some links. EXY caches one screen position per offset; the first
 * placement wins, so a box stays where it was first drawn. paint prints the file size, the slot
 * count and GetZDSQP, draws the graph, then adds a strip of one cell per slot, colored by whether
 * and how that slot was placed.
 */
package bg.alpha.base;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

class MyFrame extends JFrame implements ActionListener {

	/**
	 * Set only through SetZC; stays null if the argument is not a ZC66, and paint then draws just
	 * the base frame.
	 */
	ZC66 m_zc;

	public void SetZC(ZC zc) {
		if (zc instanceof ZC66)
			m_zc = (ZC66) zc;
	}

	public ZC66 GetZC() {
		return m_zc;
	}

	/**
	 * One cache entry holding a screen position for the record at file offset lPos.
	 */
	class EXY_C {
		public EXY_C() {
		};

		long lPos = 0;
		int x = 0; // El.x
		int y = 0; // El.y
	};

	EXY_C[] EXY = null;

	/**
	 * Overwrites the entry for lPos if one exists, otherwise appends one. Each append copies the
	 * whole array: with entries for 240 and 306, adding 372 makes a new array of length 3.
	 */
	void SetEXY(long lPos, int x, int y) {

		int i = -1;
		if (EXY != null) {
			for (int k = 0, n = EXY.length; k < n; k++) {
				if (EXY[k].lPos == lPos) {
					i = k;
					break;
				}
			}
			if (i < 0) {
				EXY_C[] temp = new EXY_C[EXY.length + 1];
				System.arraycopy(EXY, 0, temp, 0, EXY.length);
				EXY = temp;
				i = EXY.length - 1;
			}
		} else {
			EXY = new EXY_C[1];
			i = 0;
		}
		EXY[i] = new EXY_C();
		EXY[i].lPos = lPos;
		EXY[i].x = x;
		EXY[i].y = y;
	}

	/**
	 * Returns null when lPos has no entry; SetEXY keeps at most one entry per offset, so the
	 * reverse scan finds the same entry a forward scan would.
	 */
	EXY_C FindE(long lPos) {
		EXY_C Result = null;
		if (EXY != null) {
			for (int k = EXY.length - 1; k >= 0; k--) {
				if (EXY[k].lPos == lPos) {
					Result = EXY[k];
					break;
				}
			}
		}
		return Result;
	}

	/**
	 * Only the first call for an offset stores x and y; later calls return the stored position and
	 * ignore their arguments.
	 */
	EXY_C GetEXY(long lPos, int x, int y) {
		EXY_C Result = FindE(lPos);
		if (Result == null) {
			SetEXY(lPos, x, y);
			Result = FindE(lPos);
		}
		return Result;
	}

	AffineTransform tx = new AffineTransform();
	/**
	 * Shared with drawArrowHead: each arrow must set line before drawing its head, which reads the
	 * line's end point and angle.
	 */
	Line2D.Double line = new Line2D.Double(0, 0, 100, 100);
	/**
	 * Unit triangle with its tip at the origin and its base toward negative y.
	 */
	Polygon arrowHead = new Polygon();

	public MyFrame() {
		super("A window");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JButton button = new JButton("Close window");
		button.addActionListener(this);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
		contentPane.add(Box.createVerticalGlue());
		contentPane.add(button);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
		contentPane.add(Box.createVerticalStrut(5));

		// Let the Polygon be a unit arrow head as
		// we will use an AffineTransform to resize,
		// rotate and translate as needed for drawing.
		arrowHead.addPoint(0, 0);
		arrowHead.addPoint(-3, -3);
		arrowHead.addPoint(3, -3);

		// Offset 438 is slot index 3 (240 + 66 * 3); it is placed at (400, 100) in advance, so
		// GetEXY never moves it.
		long lPos = 240 + 66 * 3;
		SetEXY(lPos, 400, 100);
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Rotating by angle - π/2 turns local +y onto the line direction. For a left-to-right line the
	 * angle is 0, and the base points (-3,-3) and (3,-3) land at (-3,3) and (-3,-3), behind the
	 * tip at the line end. A copy of the Graphics takes the transform, so the caller's Graphics is
	 * unchanged.
	 */
	private void drawArrowHead(Graphics2D g2d, Color c) {
		// Get angle of line.
		tx.setToIdentity();
		double angle = Math.atan2(line.y2 - line.y1, line.x2 - line.x1);
		tx.translate(line.x2, line.y2);
		tx.rotate((angle - Math.PI / 2d));

		Graphics2D g = (Graphics2D) g2d.create();
		g.setTransform(tx);

		g.setColor(c);
		g.fill(arrowHead);
		g.dispose();
	}

	private void paintE(Graphics g, long lPos, int dx, int dy, boolean bLinks) {
		Graphics2D g2 = (Graphics2D) g;
		ZLLE E = new ZLLE();
		try {
			GetZC().ZCSetPtr(lPos, E.b, 66, 0, 66);
			int w = 50, h = 50;
			int step = 40;
			// The default spot is (50 + dx, 50 + dy); a cached position replaces it.
			int x = w + dx;
			int y = h + dy;
			EXY_C exy = GetEXY(lPos, x, y);
			x = exy.x;
			y = exy.y;
			g.setColor(Color.blue);
			g.drawRect(x, y, 50, 50);
			g.setColor(Color.black);
			g.drawString(Long.toString(lPos), x, y);
			long TmpL = E.GetEL();
			// The buffer length is the record's data length; both branches below fill it.
			byte[] bS = ZMem.zmalloc((int) TmpL);
			// short data is stored inside the element, longer data in a chain
			if (TmpL <= 14) {
				for (int k = 0; k < TmpL; k++)
					bS[k] = E.GetDBt(k);
			} else {
				// For long data the green tag shows the chain start. Each chained 26-byte record
				// is then cached at (0, 0) until GetNx returns 0, and paint colors those slots
				// green.
				GetZC().getLongData(bS, 0, TmpL, TmpL, E.GetDP(), 0);
				g.setColor(Color.green);
				g.fillRect(x + 1, y + h - 14, 25, 14);
				g.setColor(Color.white);
				g.drawString(Long.toString(E.GetDP()), x + 2, y + h - 2);
				g.setColor(Color.black);
				ZLDP LE = new ZLDP();
				long DP = E.GetDP();
				while (DP != 0) {
					SetEXY(DP, 0, 0);
					GetZC().ZCSetPtr(DP, LE.b, 26, 0, 26);
					DP = LE.GetNx();
				}
			}

			// When the masked type equals '0', the numeric value is drawn in quotes instead of the
			// bytes.
			if (E.GetET((short) 0xF0) == (short) '0')
				g.drawString("'" + Long.toString(E.GetLngD()) + "'", x + 2,
						y + 12);
			else
				g.drawString("'" + new String(bS) + "'", x + 2, y + 12);
			if (bLinks) {
				// NxS
				if (!E.IsNxSEQ(0) && !E.IsNxSEQ(lPos)) {
					GetZC().ZZZSetPtr(E.GetNxS());
					GetZC().moveToLeftTop();
					EXY_C exyNxS = GetEXY(E.GetNxS(), x + w + step, y + h + step);
					paintE(g, GetZC().GetZCPtr(), dx + 60, dy + 60, bLinks);
					g.setColor(new Color(127, 0, 0));

					g.drawLine(x + w, y + h - 5, exyNxS.x, exyNxS.y);
					g.drawOval(x + w - 2, y + h - 5 - 2, 4, 4);
					line = new Line2D.Double(x + w, y + h - 5, exyNxS.x,
							exyNxS.y);
					drawArrowHead(g2, new Color(127, 0, 0));
					g.setColor(Color.black);
				}
				// Nx
				if (!E.IsNxEQ(0)) {
					// The recursive call places the child at 50 + dx + 90, which equals x + w +
					// step, so the GetEXY that follows finds that same position.
					paintE(g, E.GetNx(), dx + w + step, dy, bLinks);
					EXY_C exyNx = GetEXY(E.GetNx(), x + w + step, y);
					g.setColor(new Color(0, 0, 127));

					g.drawLine(x + w, y + h / 2 - 5, exyNx.x, exyNx.y + h / 2
							- 5);
					g.drawOval(x + w - 2, y + h / 2 - 5 - 2, 4, 4);
					line = new Line2D.Double(x + w, y + h / 2 - 5, exyNx.x,
							exyNx.y + h / 2 - 5);
					drawArrowHead(g2, new Color(0, 0, 127));

					g.setColor(Color.black);
				}
				// Pr
				if (!E.IsPrEQ(0)) {
					// Pr is not recursed into; its target is placed 90 pixels to the left if it is
					// not cached yet.
					EXY_C exyPr = GetEXY(E.GetPr(), x - step - w, y);
					g.setColor(new Color(255, 0, 255));

					g.drawLine(x, y + h / 2 + 5, exyPr.x + w, exyPr.y + h / 2
							+ 5);
					g.drawOval(x - 2, y + h / 2 + 5 - 2, 4, 4);
					line = new Line2D.Double(x, y + h / 2 + 5, exyPr.x + w,
							exyPr.y + h / 2 + 5);
					drawArrowHead(g2, new Color(255, 0, 255));

					g.setColor(Color.black);
				}
				// Dn
				if (!E.IsDnEQ(0)) {
					// The Dn child is drawn recursively 90 pixels lower, with the same dx.
					paintE(g, E.GetDn(), dx, dy + h + step, bLinks);
					EXY_C exyDn = GetEXY(E.GetDn(), x, y + h + step);
					g.setColor(new Color(0, 127, 0));

					g.drawLine(x + w / 2 + 5, y + h, exyDn.x + w / 2 + 5,
							exyDn.y);
					g.drawOval(x + w / 2 + 5 - 2, y + h - 2, 4, 4);
					line = new Line2D.Double(x + w / 2 + 5, y + h, exyDn.x + w
							/ 2 + 5, exyDn.y);
					drawArrowHead(g2, new Color(0, 127, 0));

					g.setColor(Color.black);
				}
				// Up
				if (!E.IsUpEQ(0)) {
					EXY_C exyUp = GetEXY(E.GetUp(), x, y - 10 - h);
					g.setColor(new Color(255, 255, 0));

					g.drawLine(x + w / 2 - 5, y, exyUp.x + w / 2 - 5, exyUp.y
							+ h);
					g.drawOval(x + w / 2 - 5 - 2, y - 2, 4, 4);
					line = new Line2D.Double(x + w / 2 - 5, y, exyUp.x + w / 2
							- 5, exyUp.y + h);
					drawArrowHead(g2, new Color(255, 255, 0));

					g.setColor(Color.black);
				}
				// PrS
				if (E.IsPrEQ(0) && E.IsUpEQ(0) && !E.IsPrSEQ(0)) {
					EXY_C exyPrS = GetEXY(E.GetPrS(), x - w - 10, y - h - 10);
					g.setColor(new Color(255, 0, 0));
					g.drawLine(x, y + 5, exyPrS.x + w, exyPrS.y + h);
					g.drawOval(x - 2, y + 5 - 2, 4, 4);
					line = new Line2D.Double(x, y + 5, exyPrS.x + w, exyPrS.y
							+ h);
					drawArrowHead(g2, new Color(255, 0, 0));

					g.setColor(Color.black);
				} else {
					if (!E.IsPrSEQ(0)) {
						EXY_C exyPrS = GetEXY(E.GetPrS(), x - w - 10,
								y - h - 10);
						g.setColor(new Color(255, 0, 0));

						g.drawLine(x, y + 5, exyPrS.x + w, exyPrS.y + h);
						g.drawOval(x - 2, y + 5 - 2, 4, 4);
						line = new Line2D.Double(x, y + 5, exyPrS.x + w, exyPrS.y
								+ h);
						drawArrowHead(g2, new Color(255, 0, 0));

						g.setColor(Color.black);
					}
				}

				// IsSEQ
				if (E.IsNxSEQ(lPos)) {
					g.setColor(new Color(127, 0, 0));

					g.drawLine(x + w, y + h, x + w / 2, y + h / 2);
					g.drawOval(x + w - 2, y + h - 2, 4, 4);
					line = new Line2D.Double(x + w, y + h, x + w / 2, y + h / 2);
					drawArrowHead(g2, new Color(127, 0, 0));

					g.setColor(Color.black);
				}
			}
		} catch (ZZZException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(new Font("Arial", Font.PLAIN, 10));
		if (GetZC() != null && GetZC().isOpened) {
			int iLeftP, iUpP, hP, widthP, heightP, wP;

			iLeftP = 50;
			iUpP = 50;
			hP = 70;
			widthP = getWidth() / 2 - iLeftP * 2;
			heightP = getHeight() / 2 - iUpP * 2;
			wP = 19;
			long lSize = GetZC().GetZZZFileSize();

			g.drawString(Long.toString(lSize), 10, 50);
			// Number of 66-byte slots after the 240-byte start; a size of 504 gives 4.
			g.drawString(Long.toString((lSize - 240) / 66), 10, 70);
			try {
				g.drawString(Long.toString(GetZC().GetZDSQP()), 10, 90);
			} catch (NotOpenedZZZException ex) {
				ex.printStackTrace();
			}

			paintE(g, 240, 0, 0, true);

			// One 30-pixel cell per slot, at x = index * 30 + 5; offset 372 is index 2, at x 65.
			// Red means never placed, green means cached at (0, 0) as a chain record, blue means
			// drawn as a box.
			for (long n = GetZC().GetZZZFileSize(), lPos = 240; lPos < n; lPos += 66) {
				EXY_C exy = FindE(lPos);
				if (exy == null)
					g.setColor(Color.red);
				else {
					if (exy.x == 0 && exy.y == 0)
						g.setColor(Color.green);
					else
						g.setColor(Color.blue);
				}
				g.fillRect((int) ((lPos - 240) / 66 * 30 + 5), 30, 30, 11);
				g.setColor(Color.black);
				g.drawRect((int) ((lPos - 240) / 66 * 30 + 5), 30, 30, 11);
				g.setColor(Color.white);
				g.drawString(Long.toString(lPos), (int) ((lPos - 240) / 66
						* 30 + 5)
						+ 2, 40);
				g.setColor(Color.black);
			}
		}
	}
}
