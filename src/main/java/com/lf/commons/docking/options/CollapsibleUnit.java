package com.lf.commons.docking.options;

import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.TableColumnSpec;
import com.lf.commons.filesystem.GradientPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Abstract class that represents the super class of collapsible units.
 * <p>
 * A collapsible unit has a header panel managing expand/collapse state and a
 * main panel to be embedded by {@link #setMainComponent(Component)}.<br>
 * <br>
 * It registers itself as a {@link LookAndFeelListener} and adapts its icon to
 * changes of the UI using the keys 'Tree.expandedIcon' and
 * 'Tree.collapsedIcon' of the {@link javax.swing.UIDefaults}.
 */
public abstract class CollapsibleUnit extends JPanel implements ConfigurableUnit, LookAndFeelListener {

	/**
	 * Constructor. Builds the GUI. The collapsible unit is initially
	 * <b>expanded</b>.
	 */
	public CollapsibleUnit() {
		// The components are built even at design time so a GUI builder can show them; listeners
		// are attached only at runtime.
		initComponents();
		if (Beans.isDesignTime()) {
			return;
		}

		// Listener: Open/close
		this.gradientPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Right click is ignored
				if (e.getButton() == MouseEvent.BUTTON3) {
					return;
				}

				if (expanded) {
					collapse();
				} else {
					expand();
				}
			}
		});

		// Listener: Update
		LookAndFeels.getSettings().addListener(this);
	}

	/**
	 * Sets the options panel which is the container for the unit.
	 * 
	 * @param panelOptions
	 *            The <code>CollapsibleOptionsPanel</code> which is the container
	 *            for the unit.
	 */
	protected void setOptionsPanel(final CollapsibleOptionsPanel panelOptions) {
		this.panelOptions = panelOptions;
	}

	/**
	 * Returns the assigned {@link CollapsibleOptionsPanel} which can be
	 * <code>null</code>.
	 * 
	 * @return The options panel or <code>null</code>.
	 */
	public CollapsibleOptionsPanel getOptionsPanel() {
		return this.panelOptions;
	}

	/**
	 * Sets the main component of the collapsible unit.
	 * 
	 * @param comp
	 *            Main component.
	 */
	protected void setMainComponent(final Component comp) {

		if (this.comp != null) {
			// Only one main component is kept; the previous one is removed before the new one
			// takes cell (0,0).
			this.panelMain.remove(this.comp);
		}

		this.panelMain.add(comp, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		this.comp = comp;

		// Default: Collapse!
		this.collapse();
	}

	/**
	 * Sets the header title of the collapsible unit.
	 * 
	 * @param title
	 *            The title; <code>null</code> is shown as an empty title.
	 */
	protected void setHeaderTitle(String title) {
		// A null title is shown as empty bold HTML rather than the text "null".
		if (title == null) {
			title = "";
		}
		// The title is embedded in HTML unescaped, so markup in the title is rendered.
		this.labelTitle.setText("<html><b>" + title + "</b></html>");
	}

	/**
	 * Returns the gradient panel which represents the header of a
	 * <code>CollapsibleUnit</code>.
	 * 
	 * @return The header panel.
	 */
	protected GradientPanel getHeader() {
		return this.gradientPanel;
	}

	/**
	 * Sets the unique identifier of the unit.
	 * 
	 * @param unitID
	 *            The unit identifier which MUST be unique.
	 * @throws NullPointerException
	 *             if the identifier is <code>null</code>.
	 */
	protected void setUnitID(final String unitID) {
		// The ID is the key under which the unit is stored in the view's map, so it must not be
		// null.
		if (unitID == null) {
			throw new NullPointerException();
		}

		this.unitID = unitID;
	}

	protected String getUnitID() {
		return this.unitID;
	}

	/**
	 * Expands the collapsible unit.
	 * <p>
	 * Counterpart of {@link CollapsibleUnit#collapse()}.
	 */
	public void expand() {
		// Do not expand if already have been expanded
		if (this.expanded) {
			return;
		}

		// Icon
		this.labelIconLeft.setIcon((Icon) UIManager.get("Tree.expandedIcon"));

		// Adaption of the layout of the panel
		TableLayout tl = (TableLayout) this.panelMain.getLayout();
		// A PREFERRED row height lets the main component take its natural height; collapse sets
		// the height to 0 instead.
		tl.setRow(new double[] { TableLayout.PREFERRED });

		// The border size
		this.panelMain.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Force layout manager to layout the container
		tl.layoutContainer(this.panelMain);

		// Re-paint
		this.panelMain.repaint();

		// Flag
		this.expanded = true;

		// Update the buttons
		if (this.panelOptions != null) {
			// The options panel recomputes its buttons from the expanded state, so the flag is set
			// before this call.
			this.panelOptions.updateButtons();
		}
	}

	/**
	 * Collapses the collapsible unit.
	 * <p>
	 * Counterpart of {@link CollapsibleUnit#expand()}.
	 */
	public void collapse() {
		// Do not collapse if already have been collapsed
		if (!this.expanded) {
			return;
		}

		// Icon
		this.labelIconLeft.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));

		// Adaption of the layout of the panel
		TableLayout tl = (TableLayout) this.panelMain.getLayout();
		// A row height of 0 hides the main component without removing it, so expand can show it
		// again with its state unchanged.
		tl.setRow(new double[] { 0 });

		// The border size
		this.panelMain.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Force layout manager to layout the container
		tl.layoutContainer(this.panelMain);

		// Re-paint
		this.panelMain.repaint();

		// Flag
		this.expanded = false;

		// Update the buttons
		if (this.panelOptions != null) {
			this.panelOptions.updateButtons();
		}
	}

	/**
	 * Returns if the unit is expanded or not.
	 * 
	 * @return <code>true</code> = expanded or <code>false</code> = collapsed.
	 */
	public boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * Returns the apply button of the options panel.
	 * 
	 * @return The {@link JButton} which can be <code>null</code>.
	 */
	public JButton getApplyButton() {
		return this.panelOptions != null ? this.panelOptions.getApplyButton() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void lookAndFeelChanged(final String lookAndFeelName, final String lookAndFeelClassName) {
		// Expanded?
		if (this.expanded) {
			// Only the icon follows the new look and feel; the layout and the expanded flag stay
			// as they are.
			this.labelIconLeft.setIcon((Icon) UIManager.get("Tree.expandedIcon"));
		} else {
			this.labelIconLeft.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateComponentTreeUI() {
		// Null names are accepted because lookAndFeelChanged only reads the expanded flag.
		this.lookAndFeelChanged(null, null);
	}

	/**
	 * Will reset all values of the unit.
	 */
	abstract public void reset();

	/**
	 * Checks if the unit is in it's reset state.
	 * 
	 * @return <code>true</code> if the unit is reset or<br>
	 *         <code>false</code> if it is not reset.
	 */
	abstract public boolean isReset();

	/**
	 * Checks whether the unit supports its values to be refreshed.
	 * 
	 * @return <code>true</code> if a refresher is set, <code>false</code>
	 *         otherwise.
	 * @see #refresh()
	 */
	public boolean canRefresh() {
		return this.refresher != null;
	}

	/**
	 * Runs the refresher, if one is set. Exceptions are logged.
	 * 
	 * @see #canRefresh()
	 */
	public void refresh() {
		// Exceptions from the refresher are logged and swallowed, so a failing refresh never
		// reaches the caller.
		try {
			if (this.refresher != null) {
				this.refresher.run();
			}
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
	}

	/**
	 * Returns the alignment definition of the unit.
	 * 
	 * @return The {@link TableColumnSpec} which is matching for this
	 *         {@link CollapsibleUnit}.
	 */
	abstract public TableColumnSpec getAlignmentDef();

	/**
	 * Checks if the input of the unit is valid.
	 * 
	 * @return <code>true</code> if the input is valid, <code>false</code>
	 *         otherwise.
	 */
	abstract public boolean isInputValid();

	/**
	 * Returns the filter constraint of the unit.
	 * 
	 * @return The filter constraint.
	 */
	abstract public Constraint getFilterConstraint();

	/**
	 * Sets the refresher which is assumed to be called when {@link #refresh()} is
	 * invoked.
	 * 
	 * @param refresher The refresher.
	 * @see #refresh()
	 * @see #canRefresh()
	 */
	public void setRefresher(final Runnable refresher) {
		this.refresher = refresher;
	}

	/**
	 * Whether the collapsible unit has been expanded or not.
	 */
	protected boolean expanded = true;

	/**
	 * The main component of the collapsible unit.
	 */
	protected Component comp = null;

	/**
	 * The unit identifier of this unit.
	 */
	protected String unitID = null;

	/**
	 * The options panel which contains the unit.
	 */
	protected CollapsibleOptionsPanel panelOptions = null;

	/**
	 * The refresher of the unit.
	 * <p>
	 * If set - {@link #canRefresh()} return <code>true</code> - the
	 * {@link #refresh()} call is forwarded to the refresher.
	 * </p>
	 */
	protected Runnable refresher = null;

	/**
	 * The header panel.
	 */
	private GradientPanel gradientPanel;

	/**
	 * The expanded/collapsed icon of the header.
	 */
	private JLabel labelIconLeft;

	/**
	 * The title of the header.
	 */
	private JLabel labelTitle;

	/**
	 * The panel holding the main component.
	 */
	private JPanel panelMain;

	/**
	 * Initializes the {@link Component Swing} GUI.
	 */
	private void initComponents() {
		gradientPanel = new GradientPanel();
		labelIconLeft = new JLabel();
		labelTitle = new JLabel();
		panelMain = new JPanel();

		setName("this"); // NOI18N
		// Row 0 holds the header at its preferred height, and row 1 gives the main panel the rest.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL } }));
		((TableLayout) getLayout()).setHGap(3);

		gradientPanel.setBorder(new EtchedBorder());
		gradientPanel.setToggleDefaultColors(true);
		gradientPanel.setRightColor(UIManager.getColor("InternalFrame.activeTitleBackground"));

		gradientPanel.setName("gradientPanel"); // NOI18N
		// The leading column of width 0 together with the 5-pixel gap indents the icon from the
		// left edge.
		gradientPanel.setLayout(new TableLayout(new double[][] { { 0, TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
		((TableLayout) gradientPanel.getLayout()).setHGap(5);

		// This icon is only the initial one; expand, collapse and look-and-feel changes replace it
		// with the UIManager tree icons.
		labelIconLeft.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/expanded_9.png"))); // NOI18N
		labelIconLeft.setName("labelIconLeft"); // NOI18N
		gradientPanel.add(labelIconLeft, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelTitle.setText("<html><b>Options</b></html>"); // NOI18N
		labelTitle.setName("labelTitle"); // NOI18N
		gradientPanel.add(labelTitle, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		add(gradientPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelMain.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelMain.setName("panelMain"); // NOI18N
		panelMain.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		add(panelMain, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
