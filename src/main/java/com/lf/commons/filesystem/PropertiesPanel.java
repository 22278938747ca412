/*
 * Shows the properties of one resource as caption/value label pairs in two titled sections. The
 * constructor builds the whole component tree through buildLayout, then registers the panel with
 * CommonsCore unless it is running in a GUI designer. setResource must be called after
 * construction. It copies name, path, size, date, type, encoding, action, data source and editor
 * name from an ActionDataSource and an EditorPart into the value labels, and mirrors each value
 * into that label's tooltip. It then either hides the Format Properties section when the data
 * source has no format properties, or adds one caption/value row per property and equalizes the
 * preferred widths of a group of labels from both sections.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.editor.plaintext.EditorPart;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class PropertiesPanel extends JPanel {

	@Translations(entries={
		@TranslationEntry(key="TITLE_PROPERTIES", value = "Properties")
	})
	public PropertiesPanel() {
		super();
		
		// buildLayout must run first because it creates every label field that setResource uses;
		// until then those fields are null.
		buildLayout();
		
		// At design time the panel stops here, after its components exist but before it is
		// registered with CommonsCore.
		if (Beans.isDesignTime())
			return;
		
		CommonsCore.registerObject(this, PropertiesPanel.class);
	}
	
	/**
	 * Fills the panel from ads and editor; both must be non-null, since methods are called on each
	 * without checks. Each value label's tooltip is set to its text, so a value too long for its
	 * cell can still be read in full.
	 */
	public void setResource(ActionDataSource ads, EditorPart editor) {

		long length = ads.getSize();
		
		// A size of -1 marks an unknown length and clears the label; otherwise the text pairs the
		// Utils.formatSize output with the exact count, so 2048 becomes formatSize(2048) followed
		// by "  (2048 Bytes)".
		String size = (length == -1L) ? null : (Utils.formatSize(length) + "  (" + String.valueOf(length) + " Bytes)");

		labelName.setText(ads.getName());
		labelName.setToolTipText(labelName.getText());
		
		labelPath.setText(ads.getPath());
		labelPath.setToolTipText(labelPath.getText());
		
		labelSize.setText(size);
		labelSize.setToolTipText(labelSize.getText());
		
		// A null date leaves the label empty instead of being formatted, because setText(null) on
		// a JLabel shows nothing.
		labelDate.setText((ads.getDate() != null) ? formatDate(ads.getDate()) : null);
		labelDate.setToolTipText(labelDate.getText());
		
		labelType.setText(ads.getContentType());
		labelType.setToolTipText(labelType.getText());
		
		labelEncoding.setText(ads.getEncoding());
		labelEncoding.setToolTipText(labelEncoding.getText());
		
		labelAction.setText(ads.getDisplayAction(""));		
		labelAction.setToolTipText(labelAction.getText());
		
		labelDataSource.setText(ads.getDisplayName());
		labelDataSource.setToolTipText(ads.getDisplayName());
		
		labelEditor.setText(editor.getName());
		labelEditor.setToolTipText(editor.getName());
		
		
		
		//these are the components that are groupped to be equalized when
		//we call GuiUtils.equalizePreferredWidth()
		Component[] components = new Component[]{
			labelName_I18N,
			labelPath_I18N,
			labelSize_I18N,
			labelDate_I18N,
			labelType_I18N,
			labelEncoding,
			labelEditor
		};
		
		// The Format Properties section is filled only from here; buildLayout leaves it with one
		// empty placeholder row.
		FormatProperties fprops = ads.getFormatProperties();
		
		// With no properties the whole titled box is hidden and the width equalization below is
		// skipped too, so the base-section labels keep their own preferred widths.
		if((fprops == null) || (fprops.isEmpty())) {
			panelFormatProps_I18N.setVisible(false);
		}
		else {
		
			int size1 = fprops.size();
			//set up one preferred-height row per property
			TableLayout layout = (TableLayout)panelFormatProps.getLayout();
			
			// setRow replaces the placeholder row from buildLayout, giving exactly one row index
			// for each key placed below; -2 is the value of TableLayout.PREFERRED.
			double[] rows = new double[size1];
			Arrays.fill(rows, -2);
			layout.setRow(rows);
			
			int i = 0;
			// Rows follow the enumeration order of fprops.keys(), which is not sorted here; i
			// holds the row index for the current entry.
			for(Enumeration e1 = fprops.keys(); e1.hasMoreElements();) {
			
				// Keys are cast to String, so a key of any other type would throw
				// ClassCastException here.
				String key = (String)e1.nextElement();
				Object val = fprops.get(key);
			
				
				/*
				 * Keys of the form "<class name>:<key>" are shown as the
				 * localized text of that key from the named class's resources.
				 * If the lookup fails for any reason, the key itself is shown.
				 */
				String text = key;
				try {
					// For example, "plain" splits into one element, arr[1] throws and is caught,
					// and the caption reads "plain:"; "a:b:c" uses only "a" and "b". An exception
					// from Class.forName or getText is swallowed in the same way.
					String[] arr = key.split(":");
					text = CommonsCore.getText(Class.forName(arr[0]), arr[1]);
					}
				catch(Exception x) {
					//leave as is...
				}
				
				JLabel labelKey = new JLabel(text + ":");
				// The caption adds bold to the current style, matching the base-section captions
				// built in buildLayout.
				labelKey.setFont(labelKey.getFont().deriveFont(labelKey.getFont().getStyle() | Font.BOLD));
				JLabel labelVal = new JLabel();
				// String.valueOf turns a null value into "null", which is then mapped back to an
				// empty label; a value whose own text is "null" is shown empty as well.
				String sval = String.valueOf(val);
				labelVal.setText(sval.equals("null") ? null : sval);
				labelVal.setToolTipText(labelVal.getText());
				
				// The key goes in column 0, stretched to fill the cell, and the value in column 1,
				// left-aligned, both on row i.
				panelFormatProps.add(labelKey, new TableLayoutConstraints(0, i, 0, i, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				panelFormatProps.add(labelVal, new TableLayoutConstraints(1, i, 1, i, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
				
				//add the new key to the components list that's being groupped for width equalization
				components = (Component[])Utils.appendElement(components, labelKey);
				
				i++;
				}
			
			// Only reached when at least one format property exists; the group then holds the
			// seven fixed labels plus one caption per property.
			GuiUtils.equalizePreferredWidth(components);
			}
		
	}
	
	
	/**
	 * Builds a new full-style date-and-time formatter on each call. The locale is the translated
	 * DATE_TIME_LOCALE text of StatusBar, passed to the single-argument Locale constructor, so it
	 * is read as a language code.
	 */
	protected static String formatDate(Date date) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE")));
		return df.format(date);
		}
		
	/**
	 * Creates all component fields and nests them. This panel (BorderLayout) holds
	 * panelProperties, whose two preferred-height rows hold the Resource Properties box and the
	 * Format Properties box. Each box wraps an inner two-column panel with a 15-pixel gap between
	 * the caption and value columns.
	 */
	private void buildLayout() {
		panelProperties = new JPanel();
		panelBaseProps_I18N = new JPanel();
		panelBaseProps = new JPanel();
		labelName_I18N = new JLabel();
		labelName = new JLabel();
		labelPath_I18N = new JLabel();
		labelPath = new JLabel();
		labelSize_I18N = new JLabel();
		labelSize = new JLabel();
		labelDate_I18N = new JLabel();
		labelDate = new JLabel();
		labelType_I18N = new JLabel();
		labelType = new JLabel();
		labelEncoding_I18N = new JLabel();
		labelEncoding = new JLabel();
		labelAction_I18N = new JLabel();
		labelAction = new JLabel();
		labelDataSource_I18N = new JLabel();
		labelDataSource = new JLabel();
		labelEditor_I18N = new JLabel();
		labelEditor = new JLabel();
		panelFormatProps_I18N = new JPanel();
		panelFormatProps = new JPanel();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelProperties ========
		{
			panelProperties.setName("panelProperties");
			// A single FILL column lets both titled boxes span the panel's width, and the 15-pixel
			// vertical gap separates the two boxes.
			panelProperties.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)panelProperties.getLayout()).setVGap(15);

			//======== panelBaseProps_I18N ========
			{
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Resource Properties", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== panelBaseProps ========
				{
					panelBaseProps.setBorder(new EmptyBorder(5, 10, 10, 10));
					panelBaseProps.setName("panelBaseProps");
					// Nine preferred rows, indices 0 to 8, one for each caption/value pair added
					// below; adding a pair needs another row here and the next free row index in
					// its constraints.
					panelBaseProps.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)panelBaseProps.getLayout()).setHGap(15);
					((TableLayout)panelBaseProps.getLayout()).setVGap(8);

					//---- labelName_I18N ----
					labelName_I18N.setText("Name:");
					// Captions OR the bold bit into the current style. The value labels for name,
					// path and size, and for date, clear it with & ~BOLD; the other value labels
					// keep the default font.
					labelName_I18N.setFont(labelName_I18N.getFont().deriveFont(labelName_I18N.getFont().getStyle() | Font.BOLD));
					labelName_I18N.setName("labelName_I18N");
					panelBaseProps.add(labelName_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelName ----
					labelName.setFont(labelName.getFont().deriveFont(labelName.getFont().getStyle() & ~Font.BOLD));
					labelName.setName("labelName");
					// Values are left-aligned in the FILL column, so each label keeps its
					// preferred width, while captions fill their preferred-width column.
					panelBaseProps.add(labelName, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelPath_I18N ----
					labelPath_I18N.setText("Full Path:");
					labelPath_I18N.setFont(labelPath_I18N.getFont().deriveFont(labelPath_I18N.getFont().getStyle() | Font.BOLD));
					labelPath_I18N.setName("labelPath_I18N");
					panelBaseProps.add(labelPath_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelPath ----
					labelPath.setFont(labelPath.getFont().deriveFont(labelPath.getFont().getStyle() & ~Font.BOLD));
					labelPath.setName("labelPath");
					panelBaseProps.add(labelPath, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelSize_I18N ----
					labelSize_I18N.setText("Size:");
					labelSize_I18N.setFont(labelSize_I18N.getFont().deriveFont(labelSize_I18N.getFont().getStyle() | Font.BOLD));
					labelSize_I18N.setName("labelSize_I18N");
					panelBaseProps.add(labelSize_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelSize ----
					labelSize.setFont(labelSize.getFont().deriveFont(labelSize.getFont().getStyle() & ~Font.BOLD));
					labelSize.setName("labelSize");
					panelBaseProps.add(labelSize, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelDate_I18N ----
					labelDate_I18N.setText("Date:");
					labelDate_I18N.setFont(labelDate_I18N.getFont().deriveFont(labelDate_I18N.getFont().getStyle() | Font.BOLD));
					labelDate_I18N.setName("labelDate_I18N");
					panelBaseProps.add(labelDate_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelDate ----
					labelDate.setFont(labelDate.getFont().deriveFont(labelDate.getFont().getStyle() & ~Font.BOLD));
					labelDate.setName("labelDate");
					panelBaseProps.add(labelDate, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelType_I18N ----
					labelType_I18N.setText("MIME Type:");
					labelType_I18N.setFont(labelType_I18N.getFont().deriveFont(labelType_I18N.getFont().getStyle() | Font.BOLD));
					labelType_I18N.setName("labelType_I18N");
					panelBaseProps.add(labelType_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelType ----
					labelType.setName("labelType");
					panelBaseProps.add(labelType, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelEncoding_I18N ----
					labelEncoding_I18N.setText("Encoding:");
					labelEncoding_I18N.setFont(labelEncoding_I18N.getFont().deriveFont(labelEncoding_I18N.getFont().getStyle() | Font.BOLD));
					labelEncoding_I18N.setName("labelEncoding_I18N");
					panelBaseProps.add(labelEncoding_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelEncoding ----
					labelEncoding.setName("labelEncoding");
					panelBaseProps.add(labelEncoding, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelAction_I18N ----
					labelAction_I18N.setText("Action:");
					labelAction_I18N.setFont(labelAction_I18N.getFont().deriveFont(labelAction_I18N.getFont().getStyle() | Font.BOLD));
					labelAction_I18N.setName("labelAction_I18N");
					panelBaseProps.add(labelAction_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelAction ----
					labelAction.setName("labelAction");
					panelBaseProps.add(labelAction, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelDataSource_I18N ----
					labelDataSource_I18N.setText("Type:");
					labelDataSource_I18N.setFont(labelDataSource_I18N.getFont().deriveFont(labelDataSource_I18N.getFont().getStyle() | Font.BOLD));
					labelDataSource_I18N.setName("labelDataSource_I18N");
					panelBaseProps.add(labelDataSource_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelDataSource ----
					labelDataSource.setName("labelDataSource");
					panelBaseProps.add(labelDataSource, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelEditor_I18N ----
					labelEditor_I18N.setText("Editor:");
					labelEditor_I18N.setFont(labelEditor_I18N.getFont().deriveFont(labelEditor_I18N.getFont().getStyle() | Font.BOLD));
					labelEditor_I18N.setName("labelEditor_I18N");
					panelBaseProps.add(labelEditor_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelEditor ----
					labelEditor.setName("labelEditor");
					panelBaseProps.add(labelEditor, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
				}
				// The inner panel is the only child of its titled wrapper, so the wrapper's single
				// FILL column and preferred row size to it.
				panelBaseProps_I18N.add(panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panelFormatProps_I18N ========
			{
				panelFormatProps_I18N.setBorder(new TitledBorder(null, "Format Properties", TitledBorder.LEADING, TitledBorder.TOP));
				panelFormatProps_I18N.setName("panelFormatProps_I18N");
				panelFormatProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, 5, TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelFormatProps_I18N.getLayout()).setVGap(2);

				//======== panelFormatProps ========
				{
					panelFormatProps.setBorder(new EmptyBorder(5, 10, 10, 10));
					panelFormatProps.setName("panelFormatProps");
					// Starts with one placeholder row. setResource replaces the row set and adds
					// the labels, and nothing else fills this panel.
					panelFormatProps.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED}}));
					((TableLayout)panelFormatProps.getLayout()).setHGap(15);
					((TableLayout)panelFormatProps.getLayout()).setVGap(8);
				}
				panelFormatProps_I18N.add(panelFormatProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panelProperties.add(panelFormatProps_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

	/**
	 * These fields are assigned only in buildLayout. Each caption label whose name ends in _I18N
	 * sits in column 0 beside the value label with the same base name in column 1.
	 */
	protected JPanel panelProperties;
	protected JPanel panelBaseProps_I18N;
	protected JPanel panelBaseProps;
	protected JLabel labelName_I18N;
	protected JLabel labelName;
	protected JLabel labelPath_I18N;
	protected JLabel labelPath;
	protected JLabel labelSize_I18N;
	protected JLabel labelSize;
	protected JLabel labelDate_I18N;
	protected JLabel labelDate;
	protected JLabel labelType_I18N;
	protected JLabel labelType;
	protected JLabel labelEncoding_I18N;
	protected JLabel labelEncoding;
	protected JLabel labelAction_I18N;
	protected JLabel labelAction;
	protected JLabel labelDataSource_I18N;
	protected JLabel labelDataSource;
	protected JLabel labelEditor_I18N;
	protected JLabel labelEditor;
	protected JPanel panelFormatProps_I18N;
	protected JPanel panelFormatProps;
}
