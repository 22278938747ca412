/*
 * Lays out up to four docked windows (top, left, bottom, right) around the middle of a 4×4
 * TableLayout grid, and lets the user resize fixed-size windows by dragging divider strips.
 * showWindow and hideWindow put a window's component into, or take it out of, the CENTER of a
 * region panel and keep a component-to-window map in step. Both then call updateRegions, which
 * rebuilds row and column sizes and cell spans from which regions are filled and whether each
 * window is growing. mouseDragged turns divider drags into new preferred sizes, pushing the
 * opposite region back 2 pixels at a time when a drag runs into it, and stores each new size on
 * the DockingWindow.
 */
package com.lf.commons.docking;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.lf.commons.filesystem.BackgroundPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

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

public class DockingNonCenterView extends BackgroundPanel implements DockingCenter, MouseMotionListener {
    /**
     * Maps each docked component to the DockingWindow that supplied it; updateRegions and
     * getWindow cast the lookup result, so each component placed in a region CENTER must first be
     * registered here by showWindow.
     */
    private final Hashtable cacheWindowByComponent = new Hashtable(0);
    /**
     * Thickness in pixels of the four drag strips; it starts at 6 to match the sizes hard-coded in
     * initComponents, and it is also the margin that mouseDragged keeps between a dragged edge and
     * the container edge or the opposite divider.
     */
    private int             dividerSize            = 6;
    /**
     * Only written by setNonCenterBackgroundComponent, which passes the same component to
     * setBackgroundComponent.
     */
    protected Component     nonCenterBackground;
    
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
    
    /**
     * Builds the panel tree first, because every later step reads the divider and region panels
     * that initComponents creates.
     */
    public DockingNonCenterView() {
        initComponents();
    // In a GUI builder the bare panel tree is enough, so sizing, the first layout pass and the
    // drag listeners are left out there.
    if (Beans.isDesignTime()) return;
        
        setDividerSize(dividerSize);
        setDividerSize(dividerSize);
        // With no window docked yet, every outer panel is hidden and the grid keeps only its two
        // middle rows and columns.
        updateRegions();
        
        // This object is the single motion listener of all four strips, and mouseDragged tells
        // them apart by the event source.
        panelTopDivider.addMouseMotionListener(this);
        panelBottomDivider.addMouseMotionListener(this);
        panelLeftDivider.addMouseMotionListener(this);
        panelRightDivider.addMouseMotionListener(this);
    }
    
    protected void finalize() throws java.lang.Throwable {
        super.finalize();
        if (cacheWindowByComponent != null) {
            cacheWindowByComponent.clear();
        }
    }
    
    /**
     * Drops every docked window at once: each region panel is emptied and refilled with only its
     * header frame, and the map is cleared, so updateRegions then sees four empty CENTER slots and
     * hides all four outer panels.
     */
    public void reset() {
    
        cacheWindowByComponent.clear();
        
        panelTop.removeAll();
        // removeAll also takes the header frame out, so it has to be put back in NORTH, where
        // initComponents placed it and where it stays clear of the CENTER slot used for windows.
        panelTop.add("North", decoTop);
        
        panelBottom.removeAll();
        panelBottom.add("North", decoBottom);
        
        panelLeft.removeAll();
        panelLeft.add("North", decoLeft);
        
        panelRight.removeAll();
        panelRight.add("North", decoRight);
        
        updateRegions();
    }
    
    /**
     * Keeps the current cross size of each strip and sets only its thickness, so top and bottom
     * strips get a new height and left and right strips a new width; the new preferred sizes take
     * effect on the next layout pass.
     */
    public void setDividerSize(int value) {
        dividerSize = value;
        
        Dimension horizontalSize = new Dimension(panelTopDivider.getWidth(), dividerSize);
        panelTopDivider.setPreferredSize(horizontalSize);
        panelBottomDivider.setPreferredSize(horizontalSize);
        
        Dimension verticalSize = new Dimension(dividerSize, panelLeftDivider.getHeight());
        panelLeftDivider.setPreferredSize(verticalSize);
        panelRightDivider.setPreferredSize(verticalSize);
    }
    
    /**
     * Derives the whole grid from what the four region panels hold, so it must run after any
     * change to a region's CENTER or to the map. Rows 0 and 3 and columns 0 and 3 are the outer
     * bands, and rows and columns 1–2 are the middle. In the size arrays, 0 collapses a band, -1
     * is TableLayout's fill and -2 its preferred size.
     */
    private void updateRegions() {
    
        // A region counts as occupied exactly when its BorderLayout has a CENTER component; the
        // header frame in NORTH never counts.
        Component componentTop    = ((BorderLayout)panelTop.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentBottom = ((BorderLayout)panelBottom.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentLeft   = ((BorderLayout)panelLeft.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentRight  = ((BorderLayout)panelRight.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        // True as soon as a left or right window is docked; a growing top or bottom window may
        // take over the middle rows only when this is false.
        boolean multiHorizontal = !(
                         (componentLeft == null)
                         &&
                         (componentRight == null)
                           );
        
        // An empty region's outer panel, with its strip, is hidden entirely rather than kept as an
        // empty frame.
        panelTopAll.setVisible(componentTop != null);
        panelBottomAll.setVisible(
            componentBottom != null
        );
        panelLeftAll.setVisible(
            componentLeft != null
        );
        panelRightAll.setVisible(
            componentRight != null
        );
        
        TableLayout conteneurLayout = (TableLayout)getLayout();
        // The middle rows and columns always fill, and the outer bands stay at 0 unless a window
        // occupies them.
        double[] row    = new double[]{ 0, -1, -1, 0  };
        double[] column = new double[]{ 0, -1, -1, 0 };
        
        // Reads the growing flag only for occupied regions, because the map lookup would yield
        // null for an empty one.
        boolean growingTop    = (
                         (componentTop != null)
                         &&
                         (((DockingWindow)cacheWindowByComponent.get(componentTop)).isGrowing())
                           );
        boolean growingBottom = (
                          (componentBottom != null)
                          &&
                          (((DockingWindow)cacheWindowByComponent.get(componentBottom)).isGrowing())
                            );
        boolean growingLeft   = (
                          (componentLeft != null)
                          &&
                          (((DockingWindow)cacheWindowByComponent.get(componentLeft)).isGrowing())
                            );
        boolean growingRight  = (
                          (componentRight != null)
                          &&
                          (((DockingWindow)cacheWindowByComponent.get(componentRight)).isGrowing())
                            );
        
        // A top band fills only when its window grows and no side window is docked; otherwise it
        // takes the panel's preferred height. For example, a growing top window with a docked left
        // window still gets -2.
        if (componentTop != null) {
            row[0] = (
                 growingTop
                 &&
                 !multiHorizontal
               ) ? -1 : -2;
        }
        if (componentBottom != null) {
            row[3] = (
                 growingBottom
                 &&
                 !multiHorizontal
               ) ? -1 : -2;
        }
        // Side columns have no such check, because a left or right window only ever spans the
        // middle rows 1–2.
        if (componentLeft != null) {
            column[0] = (
                    growingLeft
                  ) ? -1 : -2;
        }
        if (componentRight != null) {
            column[3] = (
                    growingRight
                  ) ? -1 : -2;
        }
        // Both arrays are replaced as a whole, so all four bands are recomputed on every call.
        conteneurLayout.setRow(row);
        conteneurLayout.setColumn(column);
        
        // The container's current size gives fixed-size regions their cross dimension, and it is
        // zero before the first layout.
        Dimension componentSize = getSize();
        if (componentLeft != null) {
            DockingWindow dwtmp = ((DockingWindow)cacheWindowByComponent.get(componentLeft));
            if (growingLeft) {
                // A growing left window spans from column 0 into the middle. With no growing right
                // window it covers columns 0–2; if the right window also grows it stops at column
                // 1. The right then takes columns 2–3, so four filling columns split the width in
                // halves.
                conteneurLayout.setConstraints(
                    panelLeftAll,
                    createConstraints(0, 1, (
                                  (growingRight)
                                  ? 1
                                  : 2
                                    ), 2
                                     )
                );
            }
            else {
                // A fixed-width left window stays in column 0, whose -2 size follows panelLeft's
                // preferred width taken from the window, the value that dragging the left strip
                // updates.
                conteneurLayout.setConstraints(
                    panelLeftAll,
                    createConstraints(0, 1, 0, 2)
                );
                panelLeft.setPreferredSize(
                    new Dimension(
                        dwtmp.getPreferredWidth(),
                        componentSize.height
                    )
                );
            }
        }
        if (componentRight != null) {
            DockingWindow dwtmp = ((DockingWindow)cacheWindowByComponent.get(componentRight));
            if (growingRight) {
                // Mirrors the left case: a growing right window starts at column 2 when the left
                // also grows and at column 1 otherwise, and always ends at column 3.
                conteneurLayout.setConstraints(
                    panelRightAll,
                    createConstraints(
                        (
                          (growingLeft)
                          ? 2
                          : 1
                        ), 1, 3, 2
                    )
                );
            }
            else {
                conteneurLayout.setConstraints(
                    panelRightAll,
                    createConstraints(3, 1, 3, 2)
                );
                panelRight.setPreferredSize(
                    new Dimension(
                        dwtmp.getPreferredWidth(),
                        componentSize.height
                    )
                );
            }
        }
        // A growing side window has no strip to drag, since its width comes from the fill columns
        // and not from a stored preferred width.
        panelLeftDivider.setVisible(
            ((componentLeft != null) && (!growingLeft))
        );
        panelRightDivider.setVisible(
            ((componentRight != null) && (!growingRight))
        );
        
        if (componentTop != null) {
            DockingWindow dwtmp = ((DockingWindow)cacheWindowByComponent.get(componentTop));
            // Top and bottom always span all four columns. A growing top window alone takes rows
            // 0–2, or rows 0–1 when a growing bottom window shares the middle.
            if (
                (growingTop)
                &&
                (!multiHorizontal)
               ) {
                conteneurLayout.setConstraints(
                    panelTopAll,
                    createConstraints(0, 0, 3, (
                                  (growingBottom)
                                  ? 1
                                  : 2
                                    )
                                     )
                );
            }
            else {
                // The fixed case, or any case with side windows, keeps the top in row 0 with a
                // preferred height taken from the window.
                conteneurLayout.setConstraints(
                    panelTopAll,
                    createConstraints(0, 0, 3, 0)
                );
                panelTop.setPreferredSize(
                    new Dimension(
                        componentSize.width,
                        dwtmp.getPreferredHeight()
                    )
                );
            }
        }
        if (componentBottom != null) {
            DockingWindow dwtmp = ((DockingWindow)cacheWindowByComponent.get(componentBottom));
            if (
                (growingBottom)
                &&
                (!multiHorizontal)
               ) {
                // Starts at row 2 when a growing top window already holds row 1, so the two
                // growing windows split the middle rows evenly.
                conteneurLayout.setConstraints(
                    panelBottomAll,
                    createConstraints(
                        0, (
                             (growingTop)
                             ? 2
                             : 1
                           ), 3, 3
                    )
                );
            }
            else {
                conteneurLayout.setConstraints(
                    panelBottomAll,
                    createConstraints(0, 3, 3, 3)
                );
                panelBottom.setPreferredSize(
                    new Dimension(
                        componentSize.width,
                        dwtmp.getPreferredHeight()
                    )
                );
            }
        }
        // The top and bottom strips also show for growing windows once side windows exist, because
        // updateRegions then gives those bands a preferred height and not a fill.
        panelTopDivider.setVisible(
            ((componentTop != null) && ((!growingTop) || (multiHorizontal)))
        );
        panelBottomDivider.setVisible(
            ((componentBottom != null) && ((!growingBottom) || (multiHorizontal)))
        );
        
        // Applies the new row, column and cell settings at once, without waiting for revalidation.
        doLayout();
    }
    
    /**
     * Argument order is first column, first row, last column, last row, both inclusive; FULL makes
     * the component stretch over the whole span.
     */
    private TableLayoutConstraints createConstraints(
        int column1,
        int row1,
        int column2,
        int row2
    ) {
        return new TableLayoutConstraints(
                   column1,
                   row1,
                   column2,
                   row2,
                   TableLayoutConstraints.FULL,
                   TableLayoutConstraints.FULL
               );
    }
    
    // Locations: 1 = top, 2 = left, 3 = bottom, 4 = right
    public synchronized void showWindow(
        DockingWindow w,
        int location
    ) {
    
        // Any window already in the chosen region is removed first, so each region holds at most
        // one window component in CENTER.
        if (location == 1) {
            Component componentTop = ((BorderLayout)panelTop.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            if (componentTop != null) {
                panelTop.remove(componentTop);
            }
            // The window's own component goes into the region; header frame settings other than
            // the selected flag are left as they are.
            panelTop.add(BorderLayout.CENTER, w.getComponent());
            decoTop.setSelected(false);
        }
        else if (location == 3) {
            Component componentBottom = ((BorderLayout)panelBottom.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            if (componentBottom != null) {
                panelBottom.remove(componentBottom);
            }
            panelBottom.add(BorderLayout.CENTER, w.getComponent());
            decoBottom.setSelected(false);
        }
        else if (location == 2) {
            Component componentLeft = ((BorderLayout)panelLeft.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            if (componentLeft != null) {
                panelLeft.remove(componentLeft);
            }
            panelLeft.add(BorderLayout.CENTER, w.getComponent());
            decoLeft.setSelected(false);
        }
        else if (location == 4) {
            Component componentRight = ((BorderLayout)panelRight.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            if (componentRight != null) {
                panelRight.remove(componentRight);
            }
            panelRight.add(BorderLayout.CENTER, w.getComponent());
            decoRight.setSelected(false);
        }
        else {
            // Any code outside 1–4 stops here, before the map or the layout is touched.
            throw new IllegalArgumentException("Unknown window location");
        }
        
        // Registration has to come before updateRegions, which looks up this component to read
        // isGrowing and the preferred sizes.
        cacheWindowByComponent.put(
            w.getComponent(),
            w
        );
        updateRegions();
    }
    
    /**
     * Finds the region by identity: the window's component must be the CENTER of one region right
     * now, and a window that is not docked gives an IllegalArgumentException.
     */
    public void hideWindow(DockingWindow w) {
        Component c = w.getComponent();
        
        Component componentTop    = ((BorderLayout)panelTop.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentBottom = ((BorderLayout)panelBottom.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentLeft   = ((BorderLayout)panelLeft.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        Component componentRight  = ((BorderLayout)panelRight.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        
        if (c == componentTop) {
            hideWindow(1);
        }
        else if (c == componentBottom) {
            hideWindow(3);
        }
        else if (c == componentLeft) {
            hideWindow(2);
        }
        else if (c == componentRight) {
            hideWindow(4);
        }
        else {
            throw new IllegalArgumentException("Unknown window");
        }
    }
    
    /**
     * Does nothing when the region is already empty; an unknown code throws before anything
     * changes.
     */
    public synchronized void hideWindow(int location) {
        Component c;
        
        if (location == 1) {
            BorderLayout layout = (BorderLayout)panelTop.getLayout();
            c = layout.getLayoutComponent(BorderLayout.CENTER);
            if (c == null) {
                return;
            }
            // Takes the window's component out and leaves the header frame in NORTH, so a later
            // showWindow can refill the same panel.
            panelTop.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        else if (location == 3) {
            BorderLayout layout = (BorderLayout)panelBottom.getLayout();
            c = layout.getLayoutComponent(BorderLayout.CENTER);
            if (c == null) {
                return;
            }
            panelBottom.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        else if (location == 2) {
            BorderLayout layout = (BorderLayout)panelLeft.getLayout();
            c = layout.getLayoutComponent(BorderLayout.CENTER);
            if (c == null) {
                return;
            }
            panelLeft.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        else if (location == 4) {
            BorderLayout layout = (BorderLayout)panelRight.getLayout();
            c = layout.getLayoutComponent(BorderLayout.CENTER);
            if (c == null) {
                return;
            }
            panelRight.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        else {
            throw new IllegalArgumentException("Unknown window location");
        }
        
        // Unregisters the removed component before updateRegions runs, so the layout pass only
        // sees windows that are still docked.
        cacheWindowByComponent.remove(c);
        
        updateRegions();
    }
    
    /**
     * Keeps a reference to the component and also hands it to the panel's background support.
     */
    public void setNonCenterBackgroundComponent(Component component) {
        nonCenterBackground = component;
        setBackgroundComponent(component);
    }
    
    /**
     * Returns null for an unknown code or an empty region; otherwise it returns the window
     * registered for that region's CENTER component.
     */
    private synchronized DockingWindow getWindow(int location) {
        BorderLayout layout = null;
        if (location == 1) {
            layout = (BorderLayout)panelTop.getLayout();
        }
        else if (location == 3) {
            layout = (BorderLayout)panelBottom.getLayout();
        }
        else if (location == 2) {
            layout = (BorderLayout)panelLeft.getLayout();
        }
        else if (location == 4) {
            layout = (BorderLayout)panelRight.getLayout();
        }
        
        if (layout != null) {
            Component c = layout.getLayoutComponent(BorderLayout.CENTER);
            if (c != null) {
                return (DockingWindow)cacheWindowByComponent.get(c);
            }
        }
        
        return null;
    }
    
    /**
     * Builds each side as three nested panels: an outer "All" panel holding the region panel and a
     * strip on its inner edge, and a region panel holding a header frame in NORTH with room for a
     * window in CENTER. Top and bottom span all four grid columns in rows 0 and 3, and left and
     * right span rows 1–2 in columns 0 and 3.
     */
    private void initComponents() {
        panelTopAll       = new JPanel();
        panelTop          = new JPanel();
        decoTop           = new SimpleInternalFrame();
        panelTopDivider   = new JPanel();
        
        panelLeftAll      = new JPanel();
        panelLeft         = new JPanel();
        decoLeft          = new SimpleInternalFrame();
        panelLeftDivider  = new JPanel();
        
        panelRightAll     = new JPanel();
        panelRight        = new JPanel();
        decoRight         = new SimpleInternalFrame();
        panelRightDivider = new JPanel();
        
        panelBottomAll    = new JPanel();
        panelBottom       = new JPanel();
        decoBottom        = new SimpleInternalFrame();
        panelBottomDivider = new JPanel();
        
        setName("this");
        // Starting sizes of preferred outer bands and filling middle bands; updateRegions replaces
        // them on its first call.
        setLayout(new TableLayout(new double[][]{{-2,-1,-1,-2},{-2,-1,-1,-2}}));
        
        panelTopAll.setName("panelTopAll");
        panelTopAll.setLayout(new BorderLayout());
        
        panelTop.setName("panelTop");
        panelTop.setLayout(new BorderLayout());
        
        decoTop.setName("decoTop");
        decoTop.getContentPane().setLayout(new BorderLayout());
        panelTop.add(decoTop,BorderLayout.NORTH);
        panelTopAll.add(panelTop,BorderLayout.CENTER);
        
        // The strip thickness of 6 here matches the dividerSize default, and each strip gets a
        // resize cursor pointing the way it moves.
        panelTopDivider.setPreferredSize(new Dimension(0, 6));
        panelTopDivider.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        panelTopDivider.setName("panelTopDivider");
        panelTopDivider.setLayout(new BorderLayout());
        panelTopAll.add(panelTopDivider,BorderLayout.SOUTH);
        add(panelTopAll,new TableLayoutConstraints(0, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        
        panelLeftAll.setName("panelLeftAll");
        panelLeftAll.setLayout(new BorderLayout());
        
        panelLeft.setName("panelLeft");
        panelLeft.setLayout(new BorderLayout());
        
        decoLeft.setName("decoLeft");
        decoLeft.getContentPane().setLayout(new BorderLayout());
        panelLeft.add(decoLeft,BorderLayout.NORTH);
        panelLeftAll.add(panelLeft,BorderLayout.CENTER);
        
        panelLeftDivider.setPreferredSize(new Dimension(6, 0));
        panelLeftDivider.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        panelLeftDivider.setName("panelLeftDivider");
        panelLeftDivider.setLayout(new BorderLayout());
        panelLeftAll.add(panelLeftDivider,BorderLayout.EAST);
        add(panelLeftAll,new TableLayoutConstraints(0, 1, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        
        panelRightAll.setName("panelRightAll");
        panelRightAll.setLayout(new BorderLayout());
        
        panelRight.setName("panelRight");
        panelRight.setLayout(new BorderLayout());
        
        decoRight.setName("decoRight");
        decoRight.getContentPane().setLayout(new BorderLayout());
        panelRight.add(decoRight,BorderLayout.NORTH);
        panelRightAll.add(panelRight,BorderLayout.CENTER);
        
        panelRightDivider.setPreferredSize(new Dimension(6, 0));
        panelRightDivider.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        panelRightDivider.setName("panelRightDivider");
        panelRightDivider.setLayout(new BorderLayout());
        panelRightAll.add(panelRightDivider,BorderLayout.WEST);
        add(panelRightAll,new TableLayoutConstraints(3, 1, 3, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        
        panelBottomAll.setName("panelBottomAll");
        panelBottomAll.setLayout(new BorderLayout());
        
        panelBottom.setName("panelBottom");
        panelBottom.setLayout(new BorderLayout());
        
        decoBottom.setName("decoBottom");
        decoBottom.getContentPane().setLayout(new BorderLayout());
        panelBottom.add(decoBottom,BorderLayout.NORTH);
        panelBottomAll.add(panelBottom,BorderLayout.CENTER);
        
        panelBottomDivider.setPreferredSize(new Dimension(0, 6));
        panelBottomDivider.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        panelBottomDivider.setName("panelBottomDivider");
        panelBottomDivider.setLayout(new BorderLayout());
        panelBottomAll.add(panelBottomDivider,BorderLayout.NORTH);
        add(panelBottomAll,new TableLayoutConstraints(0, 3, 3, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }
    
    /**
     * Works in screen coordinates so that pointer, container and strip positions compare directly.
     * Each branch clamps the pointer between a minimum and a maximum and sets the region's
     * preferred size from it. It copies that size into the DockingWindow so a later updateRegions
     * keeps it.
     */
    public void mouseDragged(MouseEvent e) {
    
        int mouseX = e.getXOnScreen();
        int mouseY = e.getYOnScreen();
        Point p = getLocationOnScreen();
        int xMin = p.x;
        // Lowest and highest on-screen positions a strip may take, keeping one strip thickness
        // inside the container. For example, a container at screen x 100 and 800 wide with strips
        // of 6 gives xMin 100 and xMax 894.
        int xMax = p.x + getWidth() - dividerSize;
        int yMin = p.y;
        int yMax = p.y + getHeight() - dividerSize;
        
        Object obj = e.getSource();
        if (obj == panelTopDivider) {
            Dimension topSize = panelTop.getSize();
            Point topPos = panelTop.getLocationOnScreen();
            boolean hasBottomInitially = false;
            
            // fails when the bottom divider is not showing
            try {
                // Narrows the limit so the top strip stays one strip thickness above the bottom
                // strip; getLocationOnScreen throws when that strip is not on screen, which leaves
                // hasBottomInitially false.
                yMax = Math.min(yMax, panelBottomDivider.getLocationOnScreen().y - dividerSize);
                hasBottomInitially = true;
            }
            catch (Exception iee) {
            }
            
            // Dragging above the container pins the top region at zero height.
            if (mouseY < yMin) {
                mouseY = yMin;
            }
            else if (mouseY > yMax) {
                // dragging past the bottom panel shrinks it by 2 pixels
                if (
                    (hasBottomInitially)
                    &&
                    (
                      yMax < (
                         p.y + getHeight() - (dividerSize << 1)
                             )
                    )
                    ) {
                    // The test means the bottom panel still has some height. With the container
                    // ending at screen y 600 and strips of 6, the bottom strip must start above
                    // 594, so its panel sits between strip y + 6 and 600.
                    Dimension bottomDimension = panelBottom.getPreferredSize();
                    panelBottom.setPreferredSize(
                        new Dimension(
                            bottomDimension.width,
                            bottomDimension.height - 2
                        )
                    );
                    // A bottom strip on screen means a bottom window is docked and registered, so
                    // getWindow(3) returns it and its stored height follows the 2-pixel shrink.
                    getWindow(3).setPreferredHeight(
                        panelBottom.getPreferredSize().height
                    );
                    panelBottom.setSize(panelBottom.getPreferredSize());
                    // Hiding and reshowing the panel forces Swing to relayout and repaint it at
                    // the size just set.
                    panelBottom.setVisible(false);
                    panelBottom.setVisible(true);
                    // The room freed at the bottom lets the top edge move 2 pixels further on this
                    // event, so a long drag keeps eating into the bottom region.
                    yMax += 2;
                }
                
                mouseY = yMax;
            }
            // The new height runs from the top panel's screen top to the clamped pointer; with the
            // panel at screen y 100 and the pointer at 250 it becomes 150.
            panelTop.setPreferredSize(new Dimension(topSize.width, mouseY - topPos.y));
            getWindow(1).setPreferredHeight(panelTop.getPreferredSize().height);
            panelTop.setSize(panelTop.getPreferredSize());
            panelTop.setVisible(false);
            panelTop.setVisible(true);
        }
        else if (obj == panelBottomDivider) {
            Dimension bottomSize = panelBottom.getSize();
            boolean hasTopInitially = false;
            
            try {
                // The mirror limit keeps the bottom strip one strip thickness below the top strip
                // whenever the top strip is on screen.
                yMin = Math.max(yMin, panelTopDivider.getLocationOnScreen().y + dividerSize);
                hasTopInitially = true;
            }
            catch (Exception iee) {
            }
            
            if (mouseY < yMin) {
                if (
                    (hasTopInitially)
                     &&
                    (yMin > (
                        p.y + dividerSize
                            )
                    )
                    ) {
                    // Runs only while the top strip is still below the container's top edge plus
                    // one strip thickness, so the top region can be pushed down to zero height but
                    // no further.
                    Dimension topDimension = panelTop.getPreferredSize();
                    panelTop.setPreferredSize(
                        new Dimension(
                            topDimension.width,
                            topDimension.height - 2
                        )
                    );
                    getWindow(1).setPreferredHeight(
                        panelTop.getPreferredSize().height
                    );
                    panelTop.setSize(panelTop.getPreferredSize());
                    panelTop.setVisible(false);
                    panelTop.setVisible(true);
                    yMin -= 2;
                }
                mouseY = yMin;
            }
            else if (mouseY > yMax) {
                mouseY = yMax;
            }
            // The bottom panel runs from just under its strip to the container's bottom. With yMax
            // 594 and the pointer at 400, its new height is 194.
            panelBottom.setPreferredSize(new Dimension(bottomSize.width, yMax - mouseY));
            getWindow(3).setPreferredHeight(panelBottom.getPreferredSize().height);
            panelBottom.setSize(panelBottom.getPreferredSize());
            panelBottom.setVisible(false);
            panelBottom.setVisible(true);
        }
        else if (obj == panelLeftDivider) {
            Dimension leftSize = panelLeft.getSize();
            Point leftPos = panelLeft.getLocationOnScreen();
            boolean hasRightInitially = false;
            
            try {
                // Keeps the left strip one strip thickness short of the right strip; if the right
                // strip is not showing, only the container bound applies.
                xMax = Math.min(xMax, panelRightDivider.getLocationOnScreen().x - dividerSize);
                hasRightInitially = true;
            }
            catch (Exception iee) {
            }
            
            if (mouseX < xMin) {
                mouseX = xMin;
            }
            else if (mouseX > xMax) {
                if (
                    (hasRightInitially)
                     &&
                    (xMax < (
                         p.x + getWidth() - (dividerSize << 1)
                             )
                    )
                    ) {
                    // Same push as for the bottom region, sideways: each drag event past the limit
                    // takes 2 pixels off the right window's width.
                    Dimension rightDimension = panelRight.getPreferredSize();
                    panelRight.setPreferredSize(
                        new Dimension(
                            rightDimension.width - 2,
                            rightDimension.height
                        )
                    );
                    getWindow(4).setPreferredWidth(
                        panelRight.getPreferredSize().width
                    );
                    panelRight.setSize(panelRight.getPreferredSize());
                    panelRight.setVisible(false);
                    panelRight.setVisible(true);
                    xMax += 2;
                }
                
                mouseX = xMax;
            }
            // The new width runs from the left panel's screen left edge to the clamped pointer.
            panelLeft.setPreferredSize(new Dimension(mouseX - leftPos.x, leftSize.height));
            getWindow(2).setPreferredWidth(panelLeft.getPreferredSize().width);
            panelLeft.setSize(panelLeft.getPreferredSize());
            panelLeft.setVisible(false);
            panelLeft.setVisible(true);
        }
        else if (obj == panelRightDivider) {
            Dimension rightSize = panelRight.getSize();
            boolean hasLeftInitially = false;
            
            try {
                // Keeps the right strip at least one strip thickness past the left strip whenever
                // that strip is on screen.
                xMin = Math.max(xMin, panelLeftDivider.getLocationOnScreen().x + dividerSize);
                hasLeftInitially = true;
            }
            catch (Exception iee) {
            }
            
            if (mouseX < xMin) {
                if (
                    (hasLeftInitially)
                    &&
                    (
                      xMin > (
                              p.x + dividerSize
                              )
                    )
                    ) {
                    // Runs only while the left strip still lies right of the container's left edge
                    // plus one strip thickness, then narrows the left window by 2 pixels.
                    Dimension leftDimension = panelLeft.getPreferredSize();
                    panelLeft.setPreferredSize(
                        new Dimension(
                            leftDimension.width - 2,
                            leftDimension.height
                        )
                    );
                    getWindow(2).setPreferredWidth(
                        panelLeft.getPreferredSize().width
                    );
                    panelLeft.setSize(panelLeft.getPreferredSize());
                    panelLeft.setVisible(false);
                    panelLeft.setVisible(true);
                    xMin -= 2;
                }
                mouseX = xMin;
            }
            else if (mouseX > xMax) {
                mouseX = xMax;
            }
            // The right panel spans from the clamped pointer to xMax, so with xMax 894 and the
            // pointer at 700 its width becomes 194.
            panelRight.setPreferredSize(new Dimension(xMax - mouseX, rightSize.height));
            getWindow(4).setPreferredWidth(panelRight.getPreferredSize().width);
            panelRight.setSize(panelRight.getPreferredSize());
            panelRight.setVisible(false);
            panelRight.setVisible(true);
        }
    }
    
    /**
     * Only drags resize regions, so plain pointer motion is ignored; the method exists because the
     * listener interface requires it.
     */
    public void mouseMoved(MouseEvent e) {
    }
}
