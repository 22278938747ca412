/*
 * Lets the user choose, add, delete, rename and sort named templates in a combo box that also
 * holds a default template, whose delete and rename buttons are disabled. Three structures are
 * kept in step: the combo items, templatesById mapping identifiers to combo items, and
 * templateOrder holding creation order; rebuildTemplateList regenerates the first two from
 * templateOrder, alphabetically when the sort toggle is on. Button clicks are handled later on the
 * event thread, where modal dialogs run and TemplateListener instances are told of each edit with
 * code 1 for add, 2 for delete and 3 for rename. The updating flag keeps item events raised during
 * a rebuild from reaching selection listeners.
 */
package com.lf.commons.filesystem;

import com.lf.commons.combo.ComboItem;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.NewTemplateDialog;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.validation.ForbiddenValuesValidator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class TemplateSelectorPanel extends JPanel implements ActionListener
{
  /**
   * Maps each identifier to the ComboItem currently in the combo box; cleared and refilled
   * together with the combo items.
   */
  protected Hashtable templatesById = null;
  /**
   * When false, addTemplate and rebuildTemplateList accept only the default template, and all four
   * buttons are disabled.
   */
  protected boolean editable = true;
  /**
   * ItemListeners that receive the combo box item events, forwarded by the listener added in the
   * constructor.
   */
  protected Vector selectionListeners = null;
  /**
   * Identifier preselected as the base in the add dialog; the default identifier is shown there by
   * its localized text.
   */
  protected String baseTemplate = null;
  /**
   * Template identifiers in creation order.
   * A renamed identifier keeps the position of the old one.
   */
  protected Vector templateOrder = null;
  
  /**
   * Set to <code>true</code> while the item list of the combo box
   * is rebuilt right now (e.g. on sorting).
   */
  protected boolean updating = false;
  /**
   * TemplateListeners told of user edits made through the add, delete and rename buttons.
   */
  protected Vector templateChangeListeners = null;
  
  /**
   * Identifier of the default template; its display text comes from the DEFAULT_TEMPLATE
   * translation key.
   */
  public static final String DEFAULT_TEMPLATE_ID = "<Default>";
  
  /** Creates the panel with the default template. */
  @Translations(entries={
    @TranslationEntry(key="DEFAULT_TEMPLATE", value=DEFAULT_TEMPLATE_ID),
    @TranslationEntry(key="ASK_DELETE_TEMPLATE", value="<html>Shall the selected template be deleted now?<br>You will not be able to restore it, the data will be lost!<p>&nbsp;<br>%id%<br>"),
    @TranslationEntry(key="BUTTON_DELETE", value="Delete"),
    @TranslationEntry(key="BUTTON_KEEP", value="Keep"),
    @TranslationEntry(key="DIALOG_TITLE", value="Add New Template"),
    @TranslationEntry(key="DIALOG_BORDER_TITLE", value="Please enter a unique template name"),
    @TranslationEntry(key="HINT_UNIQUE_NAME", value="<html><i>The new template name needs to be unique again.</i></html>"),
    @TranslationEntry(key="ASK_RENAME", value="Please enter new name")
  })
	public TemplateSelectorPanel()
	{
    // Components are created first because the listener registrations and addTemplate below use
    // them.
    initComponents();
    templatesById = new Hashtable(0);
    selectionListeners = new Vector(0);
    templateOrder = new Vector(0);
    templateChangeListeners = new Vector(0);

    // In a GUI builder the panel stops here, with no listeners and no default template added.
    if (java.beans.Beans.isDesignTime())
      return;
    
		CommonsCore.registerObject(this, TemplateSelectorPanel.class);
    buttonAdd_I18N.addActionListener(this);
    buttonDelete_I18N.addActionListener(this);
    buttonRename_I18N.addActionListener(this);
    // Empties the combo box before listeners are attached, so the panel starts from an empty list.
    comboBoxTemplates_I18N.removeAllItems();
    comboBoxTemplates_I18N.addActionListener(this);
    // Forwards each item event to the selection listeners unless the list is being rebuilt.
    comboBoxTemplates_I18N.addItemListener(e ->
    {
  		if (updating)
  			return;
      for (ItemListener listener : (Vector<ItemListener>)selectionListeners)
        listener.itemStateChanged(e);
  	});
    toggleButtonSort_I18N.addActionListener(this);
    
    // Always insert default template, independent of its editable state.
    addTemplate(DEFAULT_TEMPLATE_ID, CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE"));
    // The default template is the first item added, which the combo box selects, so delete and
    // rename start disabled.
    updateButtons();
  }
  
  /**
   * Detaches the add and delete buttons from this panel and empties the internal collections when
   * the panel is garbage collected.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    buttonAdd_I18N.removeActionListener(this);
    buttonDelete_I18N.removeActionListener(this);
    if (templatesById != null)
      templatesById.clear();
    if (selectionListeners != null)
      selectionListeners.removeAllElements();
    if (templateOrder != null)
      templateOrder.removeAllElements();
    if (templateChangeListeners != null)
      templateChangeListeners.removeAllElements();
  }

  /** Get the combo box that displays the templates */
  public JComboBox getComboBoxTemplates()
  {
    return comboBoxTemplates_I18N;
  }
  /** Get the button that adds a new template */
  public JButton getButtonAdd()
  {
    return buttonAdd_I18N;
  }
  /** Get the button that deletes the currently selected template */
  public JButton getButtonDelete()
  {
    return buttonDelete_I18N;
  }
  /** Get the button that renames the currently selected template */
  public JButton getButtonRename()
  {
    return buttonRename_I18N;
  }
  /** Get the button that toggles alphabetical sorting */
  public JToggleButton getToggleButtonSort()
  {
    return toggleButtonSort_I18N;
  }
  /**
   * Add a new template to the list. Throws when the identifier is already used.
   * Only the default template is added while the panel is not editable.
   * @param id the identifier that is also shown to the user
   * @param text display text
   */
  public void addTemplate(String id, String text)
  {
    // The duplicate check comes before the editable check, so a duplicate identifier throws even
    // while the panel is read-only.
    if (templatesById.containsKey(id))
      throw new IllegalArgumentException("Template identifier already in use: " +id);
    if (text == null)
      throw new NullPointerException();
    // While not editable, any other template is silently skipped and nothing changes.
    if (!editable && !id.equals(DEFAULT_TEMPLATE_ID))
      return;
    
    ComboItem item = new ComboItem(id, text);
    comboBoxTemplates_I18N.addItem(item);
    templatesById.put(id, item);
    // Must be recorded before the rebuild below, which lists templates from templateOrder only.
    templateOrder.addElement(id);
    // With sorting on, the list is rebuilt so the new item lands in its alphabetical slot; the
    // rebuilt item shows the identifier, not the given text, except for the default.
    if (toggleButtonSort_I18N.isSelected()) {
			rebuildTemplateList();
    }
    updateButtons();
  }
  /**
   * Remove the given template from the list. Throws when the
   * given template is unknown to this list.
   * @param id the identifier that is also shown to the user
   */
  public void removeTemplate(String id)
  {
    // Unknown identifiers throw before anything is changed.
    if (!templatesById.containsKey(id))
      throw new IllegalArgumentException("Given template identifier does not exist: " +id);
    
    ComboItem item = (ComboItem)templatesById.get(id);
    comboBoxTemplates_I18N.removeItem(item);
    templatesById.remove(id);
    templateOrder.remove(id);
    // Removing the selected item can move the selection, possibly onto the default template, so
    // the button states are refreshed.
    updateButtons();
  }
  /** Enable/disable manipulations. */
  public void setEditable(boolean editable)
  {
    this.editable = editable;
    updateButtons();
  }
  /** Return all identifiers as shown to the user in the templates combo box. */
  public String[] getTemplateIds()
  {
    // Reads the combo box, so the result follows the displayed order (sorted or by creation) and
    // holds identifiers, e.g. "<Default>" rather than its localized text.
    int itemCount = comboBoxTemplates_I18N.getItemCount();
    String[] ids = new String[itemCount];
    for (int i = 0; i < itemCount; i++)
      ids[i] = (String)((ComboItem)comboBoxTemplates_I18N.getItemAt(i)).getValue();
    return ids;
  }
  /** Return all identifiers in creation order. */
  public String[] getTemplateOrder()
  {
    // Copies templateOrder, where a renamed identifier keeps the slot of the old one.
    int size = templateOrder.size();
    String[] order = new String[size];
    for (int i = 0; i < size; i++)
      order[i] = (String)templateOrder.elementAt(i);
    return order;
  }
  /** Replaces all templates by the given ones; the identifier of the
    * Default template gets its localized display text. */
  public void setTemplates(String[] ids)
  {
    // Clears all three structures, then adds each identifier through addTemplate; a duplicate in
    // ids throws partway, and the default appears only if ids contains it.
    comboBoxTemplates_I18N.removeAllItems();
    templatesById.clear();
    templateOrder.removeAllElements();
    for (String id : ids)
    {
      String displayText;
      if (id.equals(DEFAULT_TEMPLATE_ID))
        displayText = CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE");
      else
        displayText = id;
      addTemplate(id, displayText);
    }
  }
  /** Removes all templates but the default one. */
  public void resetTemplates()
  {
    // Rebuilds from scratch so only the default template remains, in all three structures.
    comboBoxTemplates_I18N.removeAllItems();
    templatesById.clear();
    templateOrder.removeAllElements();
    addTemplate(DEFAULT_TEMPLATE_ID, CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE"));
  }
  /** Returns the currently selected template's identifier. */
  public String getSelectedTemplate()
  {
    // Returns null when the combo box has no selection, e.g. right after all items are removed.
    ComboItem item = (ComboItem)comboBoxTemplates_I18N.getSelectedItem();
    if (item != null)
      return (String)item.getValue();
    return null;
  }
  /** Select the given template. */
  public void selectTemplate(String id)
  {
    // Selecting a known identifier fires combo item events, which reach the selection listeners
    // because updating is false here.
    if (!templatesById.containsKey(id))
      throw new IllegalArgumentException("Given template identifier does not exist: " +id);
    ComboItem item = (ComboItem)templatesById.get(id);
    comboBoxTemplates_I18N.setSelectedItem(item);
  }
  /**
   * Add a listener that is called when the user selected another template.
   * Note that updating the displayed list in general does not trigger such a call.
   * @see #addTemplateChangeListener
   */
  public void addSelectionListener(ItemListener listener)
  {
    // The Vector allows the same listener to be added twice, in which case it is called twice per
    // event.
    selectionListeners.addElement(listener);
  }
  /** Remove a listener for template selection. */
  public void removeSelectionListener(ItemListener listener)
  {
    // Removes only the first occurrence of the listener.
    selectionListeners.remove(listener);
  }
  /** 
   * Add a listener that is called when the user made changes to this panel's templates by
   * pressing the add/delete/rename button.
   * @see #addSelectionListener
   */
  public void addTemplateChangeListener(TemplateListener listener)
  {
    templateChangeListeners.addElement(listener);
  }
  /** Remove a listener for template changes. */
  public void removeTemplateChangeListener(TemplateListener listener)
  {
    templateChangeListeners.remove(listener);
  }
  /** Change the base template displayed when adding a new template */
  public void setBaseTemplate(String template)
  {
    // Read only when the add dialog is opened from the add button.
    baseTemplate = template;
  }

  protected void updateButtons()
  {
    // Delete and rename are disabled when the default template is selected or the panel is not
    // editable; with no selection only editable decides.
    ComboItem selectedItem = (ComboItem)comboBoxTemplates_I18N.getSelectedItem();
    boolean isDefaultSelected = (selectedItem != null && DEFAULT_TEMPLATE_ID.equals(selectedItem.getValue()));
    buttonAdd_I18N.setEnabled(editable);
    buttonDelete_I18N.setEnabled(!isDefaultSelected && editable);
    buttonRename_I18N.setEnabled(!isDefaultSelected && editable);
    toggleButtonSort_I18N.setEnabled(editable);
  }
  /** Replaces the old identifier by the new one at the same position. */
  private void renameTemplate(String oldId, String newId)
  {
    // Expects oldId to be present in both structures; the rename button passes the selected
    // template.
    ComboItem oldItem = (ComboItem)templatesById.get(oldId);
    templatesById.remove(oldId);
    // The new item shows its identifier as display text.
    ComboItem newItem = new ComboItem(newId, newId);
    GuiUtils.replaceComboItem(comboBoxTemplates_I18N, oldItem, newItem);
    templatesById.put(newId, newItem);
    // Keeps the creation slot: for order [<Default>, A, B], renaming A to C inserts C at 1 giving
    // [<Default>, C, A, B], then removes index 2, giving [<Default>, C, B].
    int oldAt = templateOrder.indexOf(oldId);
    templateOrder.insertElementAt(newId, oldAt);
    templateOrder.removeElementAt(oldAt+1);
    updateButtons();
    // With sorting on, the renamed entry is moved to its alphabetical slot.
    if (toggleButtonSort_I18N.isSelected()) {
			rebuildTemplateList();
    }
  }
  /** Whether the template list is sorted alphabetically. */
  public boolean isSorted()
  {
    // The toggle button's state is the only record of whether sorting is on.
    return toggleButtonSort_I18N.isSelected();
  }
  /** Set the state of the sort toggle button. */
  public void setSorted(boolean how)
  {
		// setSelected fires no ActionEvent, so the list is rebuilt here explicitly.
		if (toggleButtonSort_I18N.isSelected() == how)
      return;
    
    toggleButtonSort_I18N.setSelected(how);
    // Rebuilds only when the state actually changed.
    rebuildTemplateList();
  }
  /** Fills the combo box again, sorted or in creation order, keeping the selection. */
  protected void rebuildTemplateList()
  {
		// Set before any item is removed or added, so the item listener from the constructor
		// forwards none of the events the rebuild causes; reset in finally even if an exception
		// occurs.
		updating = true;
    try
    {
  		boolean sorted = toggleButtonSort_I18N.isSelected();
      // Captured before the combo box is emptied, since clearing loses the selection.
      String selectedBefore = getSelectedTemplate();
      ComboItem selectAfter = null;
      
      // Only the combo box and templatesById are cleared; templateOrder stays as the source the
      // list is rebuilt from.
      comboBoxTemplates_I18N.removeAllItems();
      templatesById.clear();
      
      // Always add this template.
      String text = CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE");
      // The default template is always first, whether sorted or not and whether editable or not,
      // with its text looked up again.
      ComboItem defaultItem = new ComboItem(DEFAULT_TEMPLATE_ID, text);
      comboBoxTemplates_I18N.addItem(defaultItem);
      templatesById.put(DEFAULT_TEMPLATE_ID, defaultItem);
      
      if (sorted)
      {
        // Sorts a copy so templateOrder keeps creation order.
        Vector sortedNames = new Vector(0);
        for (String id : (Vector<String>)templateOrder) {
          sortedNames.addElement(id);
        }
        // Natural String order is ascending and case-sensitive, so uppercase names sort before
        // lowercase ones, e.g. "Zeta" before "alpha".
        Collections.sort(sortedNames);
				for (String id : (Vector<String>)sortedNames)
				{
          if (id.equals(DEFAULT_TEMPLATE_ID))
            continue;
          // A read-only panel lists only the default template, though templateOrder still keeps
          // every identifier.
          if (!editable)
            continue;
          
  				// Rebuilt items show the identifier as their text.
  				ComboItem item = new ComboItem(id, id);
          comboBoxTemplates_I18N.addItem(item);
          if (id.equals(selectedBefore))
            selectAfter = item;
          templatesById.put(id, item);
        }
        
        sortedNames.removeAllElements();
      }
      else {
        for (String id : (Vector<String>)templateOrder)
				{
          if (id.equals(DEFAULT_TEMPLATE_ID))
            continue;
          if (!editable)
            continue;
          
  				ComboItem item = new ComboItem(id, id);
          comboBoxTemplates_I18N.addItem(item);
          if (id.equals(selectedBefore))
            selectAfter = item;
          templatesById.put(id, item);
        }
      }
      
      // The previous selection is restored only if it is still listed; otherwise the default, the
      // first item added, stays selected.
      if (selectAfter != null)
        comboBoxTemplates_I18N.setSelectedItem(selectAfter);
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);
    }
    finally {
      updating = false;
    }
  }

  /** Returns the localized name for the default template, the given identifier otherwise. */
  public static String resolveTemplateName(String templateId)
  {
    // A null identifier is returned unchanged as null.
    if (   templateId != null
        && templateId.equals(TemplateSelectorPanel.DEFAULT_TEMPLATE_ID)
       )
    {
      return CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE");
    }
    return templateId;
  }
  
  /** Creates and lays out the child components. */
  private void initComponents()
  {
    // Builds a combo box in the left column and a non-floating toolbar with add, delete, rename
    // and sort buttons in the right column.
    comboBoxTemplates_I18N = new JComboBox();
    JToolBar toolBar = new JToolBar();
    buttonAdd_I18N = new javax.swing.JButton();
    buttonDelete_I18N = new javax.swing.JButton();
    buttonRename_I18N = new javax.swing.JButton();
    toggleButtonSort_I18N = new JToggleButton();

    setName("this");
    // Two columns and one row, each sized to its preferred size, with a 5-pixel gap between the
    // combo box and the toolbar.
    setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2, -2}, {-2}}));
    ((info.clearthought.layout.TableLayout)getLayout()).setHGap(5);

    comboBoxTemplates_I18N.setToolTipText("Here you can select a template to be used");
    comboBoxTemplates_I18N.setName("comboBoxTemplates_I18N");
    add(comboBoxTemplates_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 1));

    toolBar.setFloatable(false);
    toolBar.setName("toolBar");

    buttonAdd_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
    buttonAdd_I18N.setToolTipText("Add a new template");
    // The action handler compares event sources, so the action command strings set here are not
    // used to tell the buttons apart.
    buttonAdd_I18N.setActionCommand("Add");
    buttonAdd_I18N.setName("buttonAdd_I18N");
    toolBar.add(buttonAdd_I18N);

    buttonDelete_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
    buttonDelete_I18N.setToolTipText("Delete the selected template");
    buttonDelete_I18N.setActionCommand("Delete");
    buttonDelete_I18N.setName("buttonDelete_I18N");
    toolBar.add(buttonDelete_I18N);

    buttonRename_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
    buttonRename_I18N.setToolTipText("Rename the selected template");
    buttonRename_I18N.setActionCommand("Delete");
    buttonRename_I18N.setName("buttonRename_I18N");
    toolBar.add(buttonRename_I18N);
    
    toggleButtonSort_I18N.setIcon(new javax.swing.ImageIcon(getClass().
      getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
    toggleButtonSort_I18N.setToolTipText("Sort the template list alphabetically (descending), "
        + "show in order of creation otherwise");
    toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
    toolBar.add(toggleButtonSort_I18N);

    add(toolBar, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 2, 2));
  }

  private javax.swing.JButton buttonAdd_I18N;
  private javax.swing.JButton buttonDelete_I18N;
  private javax.swing.JButton buttonRename_I18N;
  private JToggleButton toggleButtonSort_I18N;
  private javax.swing.JComboBox comboBoxTemplates_I18N;

  /** Action handler */
  public void actionPerformed(final ActionEvent e)
  {
    SwingUtilities.invokeLater(() ->
    {
      // 'Add' template button.
      Object src = e.getSource();
      if (src == buttonAdd_I18N)
      {
        NewTemplateDialog templateDialog = NewTemplateDialog.createDefaultDialog(TemplateSelectorPanel.this,
          CommonsCore.getText(TemplateSelectorPanel.class, "DIALOG_TITLE"),
          CommonsCore.getText(TemplateSelectorPanel.class, "DIALOG_BORDER_TITLE")
        );
        templateDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_NEW_TEMPLATE_DIALOG"));
        templateDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        CommonsCore.getInstance().applyMenuItemsToDialog(templateDialog);
        templateDialog.setSize(new Dimension(440, 220));
        // The dialog is given display names, with the default identifier replaced by its localized
        // text.
        String[] templateNames = TemplateSelectorPanel.this.getTemplateIds();
        for (int i = 0; i < templateNames.length; i++) {
          templateNames[i] = TemplateSelectorPanel.resolveTemplateName(templateNames[i]);
        }
        templateDialog.setTemplates(templateNames, TemplateSelectorPanel.resolveTemplateName(baseTemplate));
        
        final String eventId = "Commons_AddTemplate";
        // publishEvent and notifyEvent bracket the modal run under the same event identifier.
        CommonsCore.publishEvent(eventId, templateDialog);
        int result = templateDialog.execute();
        CommonsCore.notifyEvent(eventId);
        // Cancelling or closing the dialog returns before any template or listener is touched.
        if (   result == JOptionPane.CANCEL_OPTION
            || result == JOptionPane.CLOSED_OPTION
           )
        {
          return;
        }
        // An entered name equal to the default identifier becomes the localized default text; an
        // existing name makes addTemplate throw.
        String templateName = TemplateSelectorPanel.resolveTemplateName(templateDialog.getTemplateName());
        TemplateSelectorPanel.this.addTemplate(templateName, templateName);
        String basedOn = templateDialog.getBaseTemplate();
        // The dialog reports the base by display text, so the localized default text is turned
        // back into the default identifier for the listeners.
        if (CommonsCore.getText(TemplateSelectorPanel.class, "DEFAULT_TEMPLATE").equals(basedOn))
          basedOn = DEFAULT_TEMPLATE_ID;
        // Listeners get code 1 after the template exists but before it is selected.
        for (TemplateListener l : (Vector<TemplateListener>)templateChangeListeners)
        {
          l.templatesChanged(TemplateSelectorPanel.this, 1, templateName, basedOn);
        }
        // Select the newly added template.
        TemplateSelectorPanel.this.selectTemplate(templateName);
      }
      // 'Delete' template button.
      else if (src == buttonDelete_I18N)
      {
        ChoiceDialog choice = ChoiceDialog.createWarningDialog(TemplateSelectorPanel.this);
        choice.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_TEMPLATE_DELETE"));
        // Read before the dialog opens, so the template deleted is the one selected when the
        // button was pressed.
        String templateName = TemplateSelectorPanel.this.getSelectedTemplate();
        
        String text = CommonsCore.getText(TemplateSelectorPanel.class, "ASK_DELETE_TEMPLATE");
        // The pattern matches the literal %id% placeholder, and quoteReplacement makes characters
        // such as $ or \ in the name appear as written.
        text = text.replaceAll("(%id%)", Matcher.quoteReplacement(templateName));
        choice.setMessageText(text);
        choice.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        CommonsCore.getInstance().applyMenuItemsToDialog(choice);
        choice.setSize(new Dimension(440, 220));
  
        JButton btnDelete = choice.addButton(CommonsCore.getText(TemplateSelectorPanel.class, "BUTTON_DELETE"));
        btnDelete.setName("BUTTON_DELETE");
        JButton btnKeep = choice.addButton(CommonsCore.getText(TemplateSelectorPanel.class, "BUTTON_KEEP"));
        btnKeep.setName("BUTTON_KEEP");
        JButton btnCancel = choice.addButton(JOptionPane.CANCEL_OPTION);
        btnCancel.setName("BUTTON_CANCEL");
        // 'Keep' is the default button.
        choice.setDefaultButton(1);
        
        final String eventId = "Commons_TemplateDelete";
        CommonsCore.publishEvent(eventId, choice);
        int result = choice.execute();
        CommonsCore.notifyEvent(eventId);
        // Result 1 is treated as Keep, the same index passed to setDefaultButton; any result other
        // than Keep, cancel or close deletes the template.
        if (result == 1)
          return;
        if (   result == JOptionPane.CANCEL_OPTION
            || result == JOptionPane.CLOSED_OPTION
           )
        {
          return;
        }
        // The template is removed first, then listeners get code 2 with the removed name and null.
        TemplateSelectorPanel.this.removeTemplate(templateName);
        for (TemplateListener l : (Vector<TemplateListener>)templateChangeListeners)
        {
          l.templatesChanged(TemplateSelectorPanel.this, 2, templateName, null);
        }
      }
      // 'Rename' template button.
      else if (src == buttonRename_I18N)
      {
        String message = CommonsCore.getText(TemplateSelectorPanel.class, "ASK_RENAME");
        String hint = CommonsCore.getText(TemplateSelectorPanel.class, "HINT_UNIQUE_NAME");
        InputDialog dlgRename = InputDialog.createDefaultDialog(TemplateSelectorPanel.this, buttonRename_I18N.getIcon(), message, hint);
        dlgRename.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_TEMPLATE_RENAME"));
        String oldName = TemplateSelectorPanel.this.getSelectedTemplate();
        // Every listed identifier except the current name is forbidden, so leaving the name
        // unchanged passes the validator.
        String[] prohibitedValues = TemplateSelectorPanel.this.getTemplateIds();
        for (int i = 0; i < prohibitedValues.length; i++) {
          if (prohibitedValues[i].equals(oldName)) {
            // Current name is not prohibited.
            prohibitedValues[i] = null;
            break;
          }
        }
        dlgRename.addDocumentVerifier(new ForbiddenValuesValidator(prohibitedValues));
        dlgRename.setInputText(oldName, true);
        dlgRename.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        CommonsCore.getInstance().applyMenuItemsToDialog(dlgRename);
        dlgRename.setSize(new Dimension(440, 220));
        
        final String eventId = "Commons_TemplateDelete";
        CommonsCore.publishEvent(eventId, dlgRename);
        int result = dlgRename.execute();
        CommonsCore.notifyEvent(eventId);
        if (   result == JOptionPane.CANCEL_OPTION
            || result == JOptionPane.CLOSED_OPTION
           )
        {
          return;
        }
        
        String newName = dlgRename.getInput();
        // An unchanged name ends the rename without notifying listeners.
        if (newName.equals(oldName))
          return;
        
        // Listeners get code 3 with the old and new names before the rename is applied, so during
        // the callback the panel still lists the old name.
        for (TemplateListener l : (Vector<TemplateListener>)templateChangeListeners)
        {
          l.templatesChanged(TemplateSelectorPanel.this, 3, oldName, newName);
        }
        renameTemplate(oldName, newName);
      }
      
      // Ignore selection events triggered during list update.
      if (src == comboBoxTemplates_I18N)
      {
        if (updating)
          return;
        
        // A new selection may move onto or off the default template, which changes whether delete
        // and rename are enabled.
        TemplateSelectorPanel.this.updateButtons();
      }
      else if (src == toggleButtonSort_I18N)
      {
        if (updating)
          return;
        
        // The toggle has already switched state when this runs, so the rebuild reads the new sort
        // setting.
        TemplateSelectorPanel.this.rebuildTemplateList();
      }
    });
  }
}
