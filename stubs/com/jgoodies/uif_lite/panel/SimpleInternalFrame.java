/*
 * Stand-in for com.jgoodies.uif_lite.panel.SimpleInternalFrame (JGoodies UIF lite), which no registry serves.
 * Written from the callers in com.lf.commons.docking: a titled panel with a content pane and a selected state.
 * The selected title uses the UI keys SimpleInternalFrame.activeTitleBackground/Foreground that the
 * look-and-feels of com.lf.commons.lookandfeel put into the defaults.
 */
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SimpleInternalFrame extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The title stays blank in this stub, unlike JGoodies, whose frame shows the title given to
	 * its constructor or setTitle.
	 */
	private final JLabel titleLabel = new JLabel(" ");
	private final JPanel titlePanel = new JPanel(new BorderLayout());
	private final JPanel contentPane = new JPanel(new BorderLayout());
	private boolean selected;

	public SimpleInternalFrame() {
		super(new BorderLayout());
		titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		titlePanel.add(titleLabel, BorderLayout.CENTER);
		add(titlePanel, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createLineBorder(Color.gray));
		updateTitle();
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setSelected(boolean selected) {
		boolean old = this.selected;
		this.selected = selected;
		updateTitle();
		firePropertyChange("selected", old, selected);
	}

	private void updateTitle() {
		Color bg = selected ? UIManager.getColor("SimpleInternalFrame.activeTitleBackground") : null;
		Color fg = selected ? UIManager.getColor("SimpleInternalFrame.activeTitleForeground") : null;
		titlePanel.setOpaque(bg != null);
		titlePanel.setBackground(bg != null ? bg : UIManager.getColor("Panel.background"));
		titleLabel.setForeground(fg != null ? fg : UIManager.getColor("Label.foreground"));
		titlePanel.repaint();
	}
}
