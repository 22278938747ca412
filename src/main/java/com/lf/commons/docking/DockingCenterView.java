/*
 * Lays out a center component surrounded by up to four docked windows (top, left, bottom and
 * right), each in its own BorderLayout panel with a header frame in North and a draggable divider
 * strip beside it. showWindow and hideWindow put a DockingWindow's component into or out of a
 * side's Center slot. They keep cacheWindowByComponent mapping that component to its window, and
 * updateRegions then shows a side only while its Center is filled. Dragging a divider resizes that
 * side, pushes the opposite side back when the two meet, and writes the new size back to the
 * DockingWindow found through getWindow.
 */
package com.lf.commons.docking;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.Beans;
import java.util.Hashtable;

import javax.swing.JPanel;

public class DockingCenterView extends JPanel implements DockingCenter,
		MouseMotionListener {

	/**
	 * Kept so setCenterComponent can remove the previous center component before adding the next.
	 */
	private Component centerComponent;
	/**
	 * Maps each docked component to the DockingWindow shown with it: filled by showWindow, emptied
	 * per entry by hideWindow and wholly by reset, and read by getWindow so drags can store new
	 * sizes on the window.
	 */
	private final Hashtable cacheWindowByComponent = new Hashtable(0);
	/**
	 * Thickness in pixels of each divider strip, and also the gap mouseDragged keeps between
	 * opposing dividers and view edges; the default of 6 matches the preferred sizes set in
	 * initComponents.
	 */
	private int dividerSize = 6;

	/**
	 * For each side, the *All panel holds the side panel plus its divider and is what
	 * updateRegions shows or hides; the side panel holds the header frame in North and the docked
	 * component in Center.
	 */
	private JPanel panelTopAll;
	private JPanel panelTop;
	private SimpleInternalFrame decoTop;
	private JPanel panelTopDivider;
	private JPanel panelLeftAll;
	private JPanel panelLeft;
	private SimpleInternalFrame decoLeft;
	private JPanel panelLeftDivider;
	private JPanel panelRightAll;
	private JPanel panelRight;
	private SimpleInternalFrame decoRight;
	private JPanel panelRightDivider;
	private JPanel panelBottomAll;
	private JPanel panelBottom;
	private SimpleInternalFrame decoBottom;
	private JPanel panelBottomDivider;
	private JPanel panelCenter;
	private SimpleInternalFrame decoCenter;

	public DockingCenterView() {
		initComponents();
		// In a GUI builder only the bare layout is built; divider sizing, region hiding and drag
		// listeners are skipped.
		if (Beans.isDesignTime()) {
			return;
		}
		setDividerSize(dividerSize);
		updateRegions();
		// Only the four dividers get this listener, so mouseDragged only ever sees a divider as
		// its event source.
		panelTopDivider.addMouseMotionListener(this);
		panelBottomDivider.addMouseMotionListener(this);
		panelLeftDivider.addMouseMotionListener(this);
		panelRightDivider.addMouseMotionListener(this);
	}

	protected void finalize() throws Throwable {
		super.finalize();
		// Drops all cached window references when this view is collected.
		if (cacheWindowByComponent != null)
			cacheWindowByComponent.clear();
	}

	public void reset() {
		centerComponent = null;
		cacheWindowByComponent.clear();
		// removeAll also takes out the header frame, so each side and the center get theirs back
		// in North; updateRegions then hides all four now-empty sides.
		panelTop.removeAll();
		panelTop.add(decoTop, "North");
		panelBottom.removeAll();
		panelBottom.add(decoBottom, "North");
		panelLeft.removeAll();
		panelLeft.add(decoLeft, "North");
		panelRight.removeAll();
		panelRight.add(decoRight, "North");
		panelCenter.removeAll();
		panelCenter.add(decoCenter, "North");
		updateRegions();
	}

	/**
	 * Only the thickness changes. The length comes from the divider's current size, which is 0
	 * before the first layout, but BorderLayout stretches the North/South strips across the width
	 * and the East/West strips down the height anyway.
	 */
	public void setDividerSize(int size) {
		dividerSize = size;
		Dimension horDimension = new Dimension(panelTopDivider.getWidth(),
				dividerSize);
		panelTopDivider.setPreferredSize(horDimension);
		panelBottomDivider.setPreferredSize(horDimension);
		Dimension verDimension = new Dimension(dividerSize,
				panelLeftDivider.getHeight());
		panelLeftDivider.setPreferredSize(verDimension);
		panelRightDivider.setPreferredSize(verDimension);
	}

	/**
	 * A side counts as occupied only by its Center component; with just the header frame in North,
	 * the whole side, divider included, stays hidden.
	 */
	private void updateRegions() {
		Component topComp = ((BorderLayout) panelTop.getLayout())
				.getLayoutComponent("Center");
		Component bottomComp = ((BorderLayout) panelBottom.getLayout())
				.getLayoutComponent("Center");
		Component leftComp = ((BorderLayout) panelLeft.getLayout())
				.getLayoutComponent("Center");
		Component rightComp = ((BorderLayout) panelRight.getLayout())
				.getLayoutComponent("Center");
		panelTopAll.setVisible(topComp != null);
		panelBottomAll.setVisible(bottomComp != null);
		panelLeftAll.setVisible(leftComp != null);
		panelRightAll.setVisible(rightComp != null);
	}

	/**
	 * Replaces any previous center component, and passing null just removes it; the center panel
	 * itself stays visible, since updateRegions touches only the four sides.
	 */
	public void setCenterComponent(Component component) {
		if (centerComponent != null)
			panelCenter.remove(centerComponent);
		centerComponent = component;
		if (component != null)
			panelCenter.add(component, "Center");
		updateRegions();
	}

	/**
	 * Locations map 1 to top, 2 to left, 3 to bottom and 4 to right; any other value throws before
	 * anything changes. Whatever already sits in that side's Center is removed first. Top and
	 * bottom take the window's preferred height and keep the panel's current preferred width,
	 * while left and right take its preferred width and keep the height.
	 */
	public synchronized void showWindow(DockingWindow window, int location) {
		Component component = window.getComponent();
		if (location == 1) {
			Component topComp = ((BorderLayout) panelTop.getLayout())
					.getLayoutComponent("Center");
			if (topComp != null)
				panelTop.remove(topComp);
			panelTop.add(component, "Center");
			panelTop.setPreferredSize(new Dimension(panelTop
					.getPreferredSize().width, window.getPreferredHeight()));
			// The side's header frame is set unselected each time a window is docked there.
			decoTop.setSelected(false);
		} else if (location == 3) {
			Component bottomComp = ((BorderLayout) panelBottom.getLayout())
					.getLayoutComponent("Center");
			if (bottomComp != null)
				panelBottom.remove(bottomComp);
			panelBottom.add(component, "Center");
			panelBottom.setPreferredSize(new Dimension(panelBottom
					.getPreferredSize().width, window.getPreferredHeight()));
			decoBottom.setSelected(false);
		} else if (location == 2) {
			Component leftComp = ((BorderLayout) panelLeft.getLayout())
					.getLayoutComponent("Center");
			if (leftComp != null)
				panelLeft.remove(leftComp);
			panelLeft.add(component, "Center");
			panelLeft.setPreferredSize(new Dimension(window.getPreferredWidth(),
					panelLeft.getPreferredSize().height));
			decoLeft.setSelected(false);
		} else if (location == 4) {
			Component rightComp = ((BorderLayout) panelRight.getLayout())
					.getLayoutComponent("Center");
			if (rightComp != null)
				panelRight.remove(rightComp);
			panelRight.add(component, "Center");
			panelRight.setPreferredSize(new Dimension(
					window.getPreferredWidth(), panelRight.getPreferredSize().height));
			decoRight.setSelected(false);
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}
		// Recorded only after a valid location, so getWindow can find this window during later
		// divider drags.
		cacheWindowByComponent.put(component, window);
		updateRegions();
	}

	/**
	 * Returns without change when the side is already empty, so hiding twice is harmless; an
	 * unknown location throws. On success, the cache entry is dropped and updateRegions collapses
	 * the side.
	 */
	public synchronized void hideWindow(int location) {
		Component component = null;
		if (location == 1) {
			BorderLayout layout = (BorderLayout) panelTop.getLayout();
			component = layout.getLayoutComponent("Center");
			if (component == null)
				return;
			panelTop.remove(layout.getLayoutComponent("Center"));
		} else if (location == 3) {
			BorderLayout layout = (BorderLayout) panelBottom.getLayout();
			component = layout.getLayoutComponent("Center");
			if (component == null)
				return;
			panelBottom.remove(layout.getLayoutComponent("Center"));
		} else if (location == 2) {
			BorderLayout layout = (BorderLayout) panelLeft.getLayout();
			component = layout.getLayoutComponent("Center");
			if (component == null)
				return;
			panelLeft.remove(layout.getLayoutComponent("Center"));
		} else if (location == 4) {
			BorderLayout layout = (BorderLayout) panelRight.getLayout();
			component = layout.getLayoutComponent("Center");
			if (component == null)
				return;
			panelRight.remove(layout.getLayoutComponent("Center"));
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}
		cacheWindowByComponent.remove(component);
		updateRegions();
	}

	/**
	 * Matches the window's component by identity against each side's Center in the order top,
	 * bottom, left, right, then delegates to hideWindow(int); a window docked nowhere makes it
	 * throw IllegalArgumentException.
	 */
	public void hideWindow(DockingWindow window) {
		Component component = window.getComponent();
		Component topComp = ((BorderLayout) panelTop.getLayout())
				.getLayoutComponent("Center");
		Component bottomComp = ((BorderLayout) panelBottom.getLayout())
				.getLayoutComponent("Center");
		Component leftComp = ((BorderLayout) panelLeft.getLayout())
				.getLayoutComponent("Center");
		Component rightComp = ((BorderLayout) panelRight.getLayout())
				.getLayoutComponent("Center");
		if (component == topComp)
			hideWindow(1);
		else if (component == bottomComp)
			hideWindow(3);
		else if (component == leftComp)
			hideWindow(2);
		else if (component == rightComp)
			hideWindow(4);
		else
			throw new IllegalArgumentException("Unknown window");
	}

	/**
	 * Returns null for a location outside 1 to 4, for an empty side, or for a component that has
	 * no cache entry.
	 */
	private synchronized DockingWindow getWindow(int location) {
		BorderLayout layout = null;
		if (location == 1)
			layout = (BorderLayout) panelTop.getLayout();
		else if (location == 3)
			layout = (BorderLayout) panelBottom.getLayout();
		else if (location == 2)
			layout = (BorderLayout) panelLeft.getLayout();
		else if (location == 4)
			layout = (BorderLayout) panelRight.getLayout();
		if (layout != null) {
			Component component = layout.getLayoutComponent("Center");
			if (component != null)
				return (DockingWindow) cacheWindowByComponent.get(component);
		}
		return null;
	}

	/**
	 * The view's BorderLayout holds topAll in North, leftAll in West, rightAll in East, bottomAll
	 * in South and the center in Center. Each divider sits on its side's inner edge: South of top,
	 * East of left, West of right and North of bottom.
	 */
	private void initComponents() {
		panelTopAll = new JPanel();
		panelTop = new JPanel();
		decoTop = new SimpleInternalFrame();
		panelTopDivider = new JPanel();
		panelLeftAll = new JPanel();
		panelLeft = new JPanel();
		decoLeft = new SimpleInternalFrame();
		panelLeftDivider = new JPanel();
		panelRightAll = new JPanel();
		panelRight = new JPanel();
		decoRight = new SimpleInternalFrame();
		panelRightDivider = new JPanel();
		panelBottomAll = new JPanel();
		panelBottom = new JPanel();
		decoBottom = new SimpleInternalFrame();
		panelBottomDivider = new JPanel();
		panelCenter = new JPanel();
		decoCenter = new SimpleInternalFrame();
		setName("this");
		setLayout(new BorderLayout());
		panelTopAll.setName("panelTopAll");
		panelTopAll.setLayout(new BorderLayout());
		panelTop.setName("panelTop");
		panelTop.setLayout(new BorderLayout());
		decoTop.setName("decoTop");
		decoTop.getContentPane().setLayout(new BorderLayout());
		panelTop.add(decoTop, "North");
		panelTopAll.add(panelTop, "North");
		panelTopDivider.setPreferredSize(new Dimension(0, 6));
		panelTopDivider.setCursor(Cursor.getPredefinedCursor(8));
		panelTopDivider.setName("panelTopDivider");
		panelTopDivider.setLayout(new BorderLayout());
		panelTopAll.add(panelTopDivider, "South");
		add(panelTopAll, "North");
		panelLeftAll.setName("panelLeftAll");
		panelLeftAll.setLayout(new BorderLayout());
		panelLeft.setName("panelLeft");
		panelLeft.setLayout(new BorderLayout());
		decoLeft.setName("decoLeft");
		decoLeft.getContentPane().setLayout(new BorderLayout());
		panelLeft.add(decoLeft, "North");
		panelLeftAll.add(panelLeft, "West");
		panelLeftDivider.setPreferredSize(new Dimension(6, 0));
		panelLeftDivider.setCursor(Cursor.getPredefinedCursor(10));
		panelLeftDivider.setName("panelLeftDivider");
		panelLeftDivider.setLayout(new BorderLayout());
		panelLeftAll.add(panelLeftDivider, "East");
		add(panelLeftAll, "West");
		panelRightAll.setName("panelRightAll");
		panelRightAll.setLayout(new BorderLayout());
		panelRight.setName("panelRight");
		panelRight.setLayout(new BorderLayout());
		decoRight.setName("decoRight");
		decoRight.getContentPane().setLayout(new BorderLayout());
		panelRight.add(decoRight, "North");
		panelRightAll.add(panelRight, "East");
		panelRightDivider.setPreferredSize(new Dimension(6, 0));
		panelRightDivider.setCursor(Cursor.getPredefinedCursor(11));
		panelRightDivider.setName("panelRightDivider");
		panelRightDivider.setLayout(new BorderLayout());
		panelRightAll.add(panelRightDivider, "West");
		add(panelRightAll, "East");
		panelBottomAll.setName("panelBottomAll");
		panelBottomAll.setLayout(new BorderLayout());
		panelBottom.setName("panelBottom");
		panelBottom.setLayout(new BorderLayout());
		decoBottom.setName("decoBottom");
		decoBottom.getContentPane().setLayout(new BorderLayout());
		panelBottom.add(decoBottom, "North");
		panelBottomAll.add(panelBottom, "South");
		panelBottomDivider.setPreferredSize(new Dimension(0, 6));
		panelBottomDivider.setCursor(Cursor.getPredefinedCursor(9));
		panelBottomDivider.setName("panelBottomDivider");
		panelBottomDivider.setLayout(new BorderLayout());
		panelBottomAll.add(panelBottomDivider, "North");
		add(panelBottomAll, "South");
		panelCenter.setName("panelCenter");
		panelCenter.setLayout(new BorderLayout());
		decoCenter.setName("decoCenter");
		decoCenter.getContentPane().setLayout(new BorderLayout());
		panelCenter.add(decoCenter, "North");
		add(panelCenter, "Center");
	}

	/**
	 * All positions are screen coordinates. Limits start at the view's own edges, less one divider
	 * at the right and bottom; for example, a view at y=100 with height 500 and dividerSize 6
	 * gives topLimit 100 and bottomLimit 594.
	 */
	public void mouseDragged(MouseEvent e) {
		int mouseX = e.getXOnScreen();
		int mouseY = e.getYOnScreen();
		Point mainPoint = getLocationOnScreen();
		int leftLimit = mainPoint.x;
		int rightLimit = mainPoint.x + getWidth() - dividerSize;
		int topLimit = mainPoint.y;
		int bottomLimit = mainPoint.y + getHeight() - dividerSize;
		Object source = e.getSource();
		if (source == panelTopDivider) {
			Dimension topSize = panelTop.getSize();
			Point topPoint = panelTop.getLocationOnScreen();
			boolean unlimitedRightChange = false;
			// getLocationOnScreen throws when the component is not showing, as happens while the
			// bottom side is hidden; bottomLimit then stays at the view edge and the flag stays
			// false. With the bottom divider at y=450, bottomLimit becomes min(594, 444) = 444.
			try {
				bottomLimit = Math.min(bottomLimit, panelBottomDivider
						.getLocationOnScreen().y - dividerSize);
				unlimitedRightChange = true;
			} catch (Exception exception) {
			}
			if (mouseY < topLimit)
				mouseY = topLimit;
			else if (mouseY > bottomLimit) {
				// While the bottom dock is still above the view's bottom edge less two dividers, it
				// gives up 2 px on each event so the top divider can push into it.
				if (unlimitedRightChange
						&& bottomLimit < (mainPoint.y + getHeight()
								- (dividerSize << 1))) {
					Dimension preferredSize = panelBottom.getPreferredSize();
					panelBottom.setPreferredSize(new Dimension(
							preferredSize.width, preferredSize.height - 2));
					getWindow(3).setPreferredHeight(
							panelBottom.getPreferredSize().height);
					panelBottom.setSize(panelBottom.getPreferredSize());
					panelBottom.setVisible(false);
					panelBottom.setVisible(true);
					// With bottomLimit 444, which is below 100+500-12 = 588, the bottom dock
					// shrinks by 2 and the limit becomes 446, so the top divider advances 2 px per
					// drag event.
					bottomLimit += 2;
				}
				mouseY = bottomLimit;
			}
			// Height is the mouse position minus the top panel's screen y; for example, a mouse at
			// 300 with the panel at 100 gives 200. Storing it on the window lets a later
			// showWindow restore that height.
			panelTop.setPreferredSize(new Dimension(topSize.width, mouseY
					- topPoint.y));
			getWindow(1).setPreferredHeight(
					panelTop.getPreferredSize().height);
			panelTop.setSize(panelTop.getPreferredSize());
			// Toggling visibility makes Swing re-lay out and repaint during the drag; setSize
			// alone changes only the current bounds until the next layout pass.
			panelTop.setVisible(false);
			panelTop.setVisible(true);
		} else if (source == panelBottomDivider) {
			Dimension bottomSize = panelBottom.getSize();
			boolean unlimitedLeft = false;
			// Mirror of the top case: while the top side shows, the bottom divider must stay at
			// least one divider below the top divider.
			try {
				topLimit = Math.max(topLimit, panelTopDivider
						.getLocationOnScreen().y + dividerSize);
				unlimitedLeft = true;
			} catch (Exception exception) {
			}
			if (mouseY < topLimit) {
				// The top dock gives up 2 px per event only while the limit is more than one
				// divider below the view's top edge, so it cannot be squeezed past that point.
				if (unlimitedLeft && topLimit > mainPoint.y + dividerSize) {
					Dimension preferredSize = panelTop.getPreferredSize();
					panelTop.setPreferredSize(new Dimension(
							preferredSize.width, preferredSize.height - 2));
					getWindow(1).setPreferredHeight(
							panelTop.getPreferredSize().height);
					panelTop.setSize(panelTop.getPreferredSize());
					panelTop.setVisible(false);
					panelTop.setVisible(true);
					topLimit -= 2;
				}
				mouseY = topLimit;
			} else if (mouseY > bottomLimit)
				mouseY = bottomLimit;
			// Height is measured from bottomLimit up to the mouse; for example, bottomLimit 594
			// with the mouse at 400 gives 194.
			panelBottom.setPreferredSize(new Dimension(bottomSize.width,
					bottomLimit - mouseY));
			getWindow(3).setPreferredHeight(
					panelBottom.getPreferredSize().height);
			panelBottom.setSize(panelBottom.getPreferredSize());
			panelBottom.setVisible(false);
			panelBottom.setVisible(true);
		} else if (source == panelLeftDivider) {
			Dimension leftSize = panelLeft.getSize();
			Point leftPoint = panelLeft.getLocationOnScreen();
			boolean unlimitedRightChange = false;
			// Horizontal counterpart: while the right side shows, the left divider is capped one
			// divider short of the right divider's x.
			try {
				rightLimit = Math.min(rightLimit, panelRightDivider
						.getLocationOnScreen().x - dividerSize);
				unlimitedRightChange = true;
			} catch (Exception exception) {
			}
			if (mouseX < leftLimit)
				mouseX = leftLimit;
			else if (mouseX > rightLimit) {
				// As in the vertical case, the right dock gives up 2 px per event while it still
				// has room.
				if (unlimitedRightChange
						&& rightLimit < (mainPoint.x + getWidth()
								- (dividerSize << 1))) {
					Dimension preferredSize = panelRight.getPreferredSize();
					panelRight.setPreferredSize(new Dimension(
							preferredSize.width - 2, preferredSize.height));
					getWindow(4).setPreferredWidth(
							panelRight.getPreferredSize().width);
					panelRight.setSize(panelRight.getPreferredSize());
					panelRight.setVisible(false);
					panelRight.setVisible(true);
					rightLimit += 2;
				}
				mouseX = rightLimit;
			}
			// Width is the mouse x minus the left panel's screen x, so dragging to x=250 with the
			// panel at x=50 gives 200.
			panelLeft.setPreferredSize(new Dimension(mouseX - leftPoint.x,
					leftSize.height));
			getWindow(2).setPreferredWidth(
					panelLeft.getPreferredSize().width);
			panelLeft.setSize(panelLeft.getPreferredSize());
			panelLeft.setVisible(false);
			panelLeft.setVisible(true);
		} else if (source == panelRightDivider) {
			Dimension rightSize = panelRight.getSize();
			boolean unlimitedLeft = false;
			try {
				// While the left side shows, the right divider is kept at least one divider to the
				// right of the left divider.
				leftLimit = Math.max(leftLimit, panelLeftDivider
						.getLocationOnScreen().x + dividerSize);
				unlimitedLeft = true;
			} catch (Exception exception) {
			}
			if (mouseX < leftLimit) {
				// The left dock gives up 2 px per event only while the limit is more than one
				// divider right of the view's left edge.
				if (unlimitedLeft && leftLimit > mainPoint.x + dividerSize) {
					Dimension preferredSize = panelLeft.getPreferredSize();
					panelLeft.setPreferredSize(new Dimension(
							preferredSize.width - 2, preferredSize.height));
					getWindow(2).setPreferredWidth(
							panelLeft.getPreferredSize().width);
					panelLeft.setSize(panelLeft.getPreferredSize());
					panelLeft.setVisible(false);
					panelLeft.setVisible(true);
					leftLimit -= 2;
				}
				mouseX = leftLimit;
			} else if (mouseX > rightLimit)
				mouseX = rightLimit;
			// Width is rightLimit minus the mouse x; for example, a view at x=0 with width 800
			// gives rightLimit 794, and a mouse at 600 yields 194.
			panelRight.setPreferredSize(new Dimension(rightLimit - mouseX,
					rightSize.height));
			getWindow(4).setPreferredWidth(
					panelRight.getPreferredSize().width);
			panelRight.setSize(panelRight.getPreferredSize());
			panelRight.setVisible(false);
			panelRight.setVisible(true);
		}
	}

	/**
	 * Required by MouseMotionListener; plain movement needs no action, because each divider's
	 * cursor is set once in initComponents.
	 */
	public void mouseMoved(MouseEvent e) {
	}
}
