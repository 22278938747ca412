package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**
 * A {@link StatusTab} to display the current running threads.
 */
public class ThreadTab extends JPanel implements StatusTab, ConfigurableUnit, ActionListener, FocusListener, DocumentListener, ListSelectionListener {

/**
 * If the displayed content is updatable.
 */
private boolean updatable;

/**
 * If the hint is shown in the filter text field.
 */
private boolean showsHint = true;

/**
 * The current threads and values.
 */
private FormatProperties threads = new FormatProperties(0);

/**
 * Thread ids in the order of the visible list entries, so a list index maps to a key of threads;
 * rebuilt on every updateList call.
 */
private final Vector<Number> shownThreads = new Vector<Number>(0);

private JSplitPane splitPane;
private JList listThreads;
private JTextField textFieldFilter_I18N;
private JButton buttonCut_I18N;
private JLabel labelThreads_I18N;
private JTextArea textAreaData;
private JLabel labelStackTrace_I18N;

////////////////////
// Initialization //
////////////////////

/**
 * Creates a new status tab for threads.
 */
@Translations(entries={
    @TranslationEntry(key="TITLE", value="Threads"),
    @TranslationEntry(key="STATUS", value="status:"),
    @TranslationEntry(key="FILTER", value="<Set filter>")
})
public ThreadTab() {
    // Create resources.
    initComponents();
    
    // In a GUI designer only the components are built; no translation registration or listeners
    // are attached.
    if(Beans.isDesignTime()) {
        // No further actions in design time.
        return;
    }
    
    // Register for translations.
    CommonsCore.registerObject(this, ThreadTab.class);
    
    // Set up and display data.
    updatable = true;
    // Runs before the listeners are added, while the field still holds the hint text, so the cut
    // button starts disabled.
    updateButtons();
    
    // Add listeners.
    textFieldFilter_I18N.getDocument().addDocumentListener(this);
    // Focus handling swaps the hint text in and out; each swap fires document events, which
    // refilter the list through insertUpdate and removeUpdate.
    textFieldFilter_I18N.addFocusListener(this);
    listThreads.addListSelectionListener(this);
    buttonCut_I18N.addActionListener(this);
    
    // Keep the caret position when the text changes.
    ((DefaultCaret) textAreaData.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
}

////////////////////////////
// [StatusTab interfaces] //
////////////////////////////

/**
 * {@inheritDoc}
 */
public String getTitle()
{
    return CommonsCore.getText(ThreadTab.class, "TITLE");
}

/**
 * {@inheritDoc}
 */
public Component getComponent()
{
    return this;
}

/**
 * {@inheritDoc}
 */
public boolean isUpdatable()
{
    return updatable;
}

/**
 * Determines if this status tab can be updated.
 * 
 * @param updatable  true if the state changes automatically, otherwise false. 
 */
public void setUpdatable(boolean updatable)
{
    this.updatable = updatable;
}

/**
 * {@inheritDoc}
 */
@Override
public synchronized void update()
{
    // Reset reference.
    threads.clear();
    
    // Retrieve all threads.
    threads = createDataStatic();
    
    // Update list.
    updateList();
}

/**
 * Returns a current {@link java.util.Hashtable} list of threads and
 * associated stack traces.
 * 
 * @return a list of threads.
 */
protected static FormatProperties createDataStatic()
{
    // Keys are thread ids boxed as Long, values are string arrays whose element 0 is the thread
    // name and the rest are stack frames.
    FormatProperties result = new FormatProperties(0);
    // Traverse to the root thread group.
    ThreadGroup threadGroup = Thread.currentThread().getThreadGroup().getParent();
    while(threadGroup.getParent() != null) threadGroup = threadGroup.getParent();
    
    // Collect all active threads.
    Vector<Thread> threads = new Vector<Thread>(0);
    // Starting from the root group, so threads of every group are listed, not only those of the
    // caller's group.
    ThreadUtils.collectThreads(threads,
        threadGroup, null);
    
    // Put values. 
    for(Thread thread: threads)
    {
        // Add data.
        String[] data = convertToStringArray(thread.getStackTrace());
        // Puts the name at index 0; readers skip index 0 when showing frames and use it as the
        // list label.
        data = (String[]) Utils.prependElement(data, thread.getName());
        // thread.getId() is autoboxed to Long; the casts to long in updateList and getStatusStatic
        // rely on that key type.
        result.put(thread.getId(), data);
    }
    
    // Clean up.
    threads.removeAllElements();
    
    return result;
}

/**
 * Converts the given stack trace elements into a string array.
 * 
 * @param stackTraceElements  the stack trace elements of a thread.
 * @return a string array with each element of the stack trace elements.
 */
public static String[] convertToStringArray(StackTraceElement[] stackTraceElements)
{
    // Create new array.
    String[] result = new String[stackTraceElements.length];
    
    for(int i = 0; i < stackTraceElements.length; i++)
    {
        result[i] = stackTraceElements[i].toString();
    }
    
    return result;
}

/**
 * {@inheritDoc}
 */
public void reset()
{
    // Not needed.
}

/**
 * Updates the list of threads.
 */
private void updateList()
{
    // Reset reference.
    shownThreads.removeAllElements();
    
    // Compile list.
    Vector<String> list = new Vector<String>(0);
    // While the hint is shown the field holds the hint text, so the filter is ignored then and
    // every thread is listed.
    String search = textFieldFilter_I18N.getText().toLowerCase();
    Enumeration<?> keys = threads.keys();
    while(keys.hasMoreElements()) {
        long id = (long) keys.nextElement();
        String content = ((String[]) threads.get(id))[0];
        
        // Add.
        if(showsHint || search.isEmpty()) {
            // The id is appended after the last colon so it survives sorting and can be split off
            // again; a colon inside the thread name is harmless because lastIndexOf is used.
            list.addElement(content + ":" + id);
        } else if(content.toLowerCase().startsWith(search)) {
            list.addElement(content + ":" + id);
        }
    }
    
    // Sort list.
    Collections.sort(list);
    
    // Update reference list.
    int index;
    // Strips the ":id" suffix from each entry in place and records the id at the same position,
    // keeping shownThreads aligned with the list indices, e.g. "main:1" becomes "main" with 1
    // stored at that index.
    for(int i = 0; i < (index = list.size()); i++) {
        String content = list.elementAt(i);
        // Sorting runs on the whole "name:id" string, so threads with equal names are ordered by
        // the id text, e.g. "x:10" before "x:9".
        long tid = Long.parseLong(content.substring(content.lastIndexOf(':') + 1));
        shownThreads.addElement(tid);
        list.insertElementAt(content.substring(0, content.lastIndexOf(':')), i);
        list.remove(i + 1);
    }
    
    // Update received content.
    listThreads.setListData(list);
}

/**
 * {@inheritDoc}
 */
public ActionDataSource getStatus()
{
    return getStatusStatic();
}

/**
 * Returns a serializable data source of this status tab's content.
 * <br><br>
 * <b>Note:</b> The returned value is an instance of {@link ConfigurationDataSource}.
 * 
 * @return a serializable data source of this status tab's content.
 */
public static ActionDataSource getStatusStatic()
{
    try
    {
        // Create content object.
        String title = CommonsCore.getDefaultText(ThreadTab.class, "TITLE");
        Configuration configuration = new Configuration();
        configuration.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
        configuration.setCompression("UNCOMPRESSED");
        configuration.setEncoding("UTF-8");
        configuration.setSorting(true);
        
        // Store threads and stack traces.
        int index = 1;
        // Takes a fresh snapshot rather than the tab's current data, so this static method works
        // without a tab instance.
        Hashtable<?, ?> threads = ThreadTab.createDataStatic();
        configuration.setInt("count", threads.size());
        Enumeration<?> keys = threads.keys();
        while(keys.hasMoreElements())
        {
            long id = (long) keys.nextElement();
            String[] values = (String[]) threads.get(id);
            // Entries are numbered from 1 and each frame from 1, e.g. thread 2 with 3 strings
            // gives keys "2.id", "2.count", "2.1" to "2.3"; "count" holds the number of threads.
            configuration.setLong(index + ".id", id);
            // The stored count includes the name at index 0, so setStatus restores the same array
            // layout.
            configuration.setInt(index + ".count", values.length);
            for(int i = 1; i <= values.length; i++) {
                configuration.setObject(index + "." + i, values[i - 1]);
            }
            index++;
        }
        
        // Create and return data source.
        return new ConfigurationDataSource(title, null,
            new Date(), null, configuration, ActionDataSource.ACTION_UNKNOWN);
    }
    catch (Exception exception)
    {
        CommonsCore.logException(exception);
        return null;
    }
}

/**
 * {@inheritDoc}
 */
public void setStatus(ActionDataSource content)
{
    // A null source is rejected before the try, so it surfaces as a NullPointerException rather
    // than the IllegalArgumentException below.
    if (content == null) throw new NullPointerException();
    try {
        // Prepare.
        threads.clear();
        
        // Get content.
        Configuration configuration = ((ConfigurationDataSource)
            content).getConfiguration();
        
        // Load list.
        int count = configuration.getInt("count", 0);
        for(int i = 1; i <= count; i++) {
            // Missing entries fall back to id 0, length 0 and "?" strings, so a partial source
            // still loads; two threads missing their ids would share key 0 and only the last
            // survives.
            String[] stackTrace = {};
            long id = configuration.getLong(i + ".id", 0L);
            int length = configuration.getInt(i + ".count", 0);
            for(int j = 1; j <= length; j++) {
                stackTrace = (String[]) Utils.appendElement(stackTrace,
                    (String) configuration.getObject(i + "." + j, String.class, "?"));
            }
            // The id is autoboxed to Long, matching the key type used by createDataStatic and
            // updateList.
            threads.put(id, stackTrace);
        }
        
        // Notify about the change.
        updateList();
    } catch (Exception exception) {
        CommonsCore.logException(exception);
        // Any failure, including a source that is not a ConfigurationDataSource, is reported as
        // one IllegalArgumentException; threads may already be cleared or partly filled at that
        // point.
        throw new IllegalArgumentException("Data source is invalid");
    }
}

///////////////////////////////////
// [ConfigurableUnit interfaces] //
///////////////////////////////////

/**
 * {@inheritDoc}
 */
public void configureUnit(String prefix, Configuration config)
{
    ComponentStateUtils.restoreSplitPane(prefix,
        config, splitPane, "splitPane");
}

/**
 * {@inheritDoc}
 */
public void storeUnit(String prefix, Configuration config)
{
    ComponentStateUtils.saveSplitPane(prefix, config, splitPane, "splitPane");
}

/**
 * {@inheritDoc}
 */
public void unitRegistered(Workspace space, String prefix)
{
}

/**
 * {@inheritDoc}
 */
public void unitUnregistered(Workspace space, String prefix)
{
}


////////////////////////
// Building Component //
////////////////////////

private void initComponents()
{
    splitPane = new JSplitPane();
    JPanel threadsPanel = new JPanel();
    JScrollPane listScrollPane = new JScrollPane();
    listThreads = new JList();
    JPanel filterPanel = new JPanel();
    textFieldFilter_I18N = new JTextField();
    JToolBar filterToolbar = new JToolBar();
    buttonCut_I18N = new JButton();
    labelThreads_I18N = new JLabel();
    JPanel stackTracePanel = new JPanel();
    JScrollPane textScrollPane = new JScrollPane();
    textAreaData = new JTextArea();
    labelStackTrace_I18N = new JLabel();
    
    //======== this ========
    setName("this");
    setLayout(new BorderLayout());
    
    //======== splitPane ========
    {
        // The thread list on the left receives 30% of any extra width when resizing.
        splitPane.setResizeWeight(0.3);
        splitPane.setContinuousLayout(true);
        splitPane.setName("splitPane");
        
        //======== threadsPanel ========
        {
            threadsPanel.setName("panel2");
            threadsPanel.setLayout(new BorderLayout());
            
            //======== listScrollPane ========
            {
                listScrollPane.setName("scrollPane1");
                
                //---- listThreads ----
                listThreads.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                listThreads.setName("listThreads");
                listScrollPane.setViewportView(listThreads);
            }
            threadsPanel.add(listScrollPane, BorderLayout.CENTER);
            
            //======== filterPanel ========
            {
                filterPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
                filterPanel.setName("panel3");
                filterPanel.setLayout(new BorderLayout());
                
                //---- textFieldFilter_I18N ----
                textFieldFilter_I18N.setColumns(100);
                // Matches the initial value of showsHint; the displayed text is later replaced by
                // the translated "FILTER" entry.
                textFieldFilter_I18N.setText("<Set filter>");
                textFieldFilter_I18N.setName("textFieldFilter_I18N");
                filterPanel.add(textFieldFilter_I18N, BorderLayout.CENTER);
                
                //======== filterToolbar ========
                {
                    filterToolbar.setFloatable(false);
                    filterToolbar.setName("toolBar");
                    
                    //---- buttonCut_I18N ----
                    buttonCut_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
                    buttonCut_I18N.setToolTipText("Clear filter input field");
                    buttonCut_I18N.setName("buttonCut_I18N");
                    filterToolbar.add(buttonCut_I18N);
                }
                filterPanel.add(filterToolbar, BorderLayout.EAST);
            }
            threadsPanel.add(filterPanel, BorderLayout.SOUTH);
            
            //---- labelThreads_I18N ----
            labelThreads_I18N.setText("Threads");
            labelThreads_I18N.setName("labelThreads_I18N");
            threadsPanel.add(labelThreads_I18N, BorderLayout.NORTH);
        }
        splitPane.setLeftComponent(threadsPanel);
        
        //======== stackTracePanel ========
        {
            stackTracePanel.setName("panel1");
            stackTracePanel.setLayout(new BorderLayout());
            
            //======== textScrollPane ========
            {
                textScrollPane.setName("scrollPane2");
                
                //---- textAreaData ----
                textAreaData.setFont(new Font("Monospaced", Font.PLAIN, 12));
                textAreaData.setEditable(false);
                textAreaData.setName("textAreaData");
                textScrollPane.setViewportView(textAreaData);
            }
            stackTracePanel.add(textScrollPane, BorderLayout.CENTER);
            
            //---- labelStackTrace_I18N ----
            labelStackTrace_I18N.setText("Stack Trace");
            labelStackTrace_I18N.setName("labelStackTrace_I18N");
            stackTracePanel.add(labelStackTrace_I18N, BorderLayout.NORTH);
        }
        splitPane.setRightComponent(stackTracePanel);
    }
    add(splitPane, BorderLayout.CENTER);
}

//////////////////////
// [DocumentListener interfaces] //
//////////////////////

/**
 * Called when attributes of the text change.
 */
public void changedUpdate(DocumentEvent e) {}

/**
 * Called when the text field is updated.
 */
public void insertUpdate(DocumentEvent e) {
    updateButtons();
    
    // Filter list.
    updateList();
}

/**
 * Called when text is removed from the text field.
 */
public void removeUpdate(DocumentEvent e) {
    updateButtons();
    
    // Filter list.
    updateList();
}

/////////////////////////////
// [FocusListener interfaces] //
/////////////////////////////

/**
 * Invoked when a component gains the keyboard focus.
 */
public void focusGained(FocusEvent e)
{
    // Update hint.
    if(showsHint) {
        // Disable hint.
        showsHint = false;
        textFieldFilter_I18N.setText("");
        updateButtons();
    }
}

/**
 * Invoked when a component loses the keyboard focus.
 */
public void focusLost(FocusEvent e)
{
    // Update hint.
    if(textFieldFilter_I18N.getText().isEmpty()) {
        // Enable hint.
        showsHint = true;
        textFieldFilter_I18N.setText(CommonsCore.getText(ThreadTab.class,
                "FILTER"));
        updateButtons();
    }
}

/////////////////////////////
// [ListSelectionListener interfaces] //
/////////////////////////////

/**
 * Called when an item is selected. Updates the text area
 * with the currently selected thread.
 */
@Override
public void valueChanged(ListSelectionEvent e) {
    // The index refers to the filtered, sorted list and is mapped to a thread id through
    // shownThreads.
    int selection = listThreads.getSelectedIndex();
    
    // Clear the text when the selection is cleared.
    if(selection == -1) {
        textAreaData.setText("");
    } else {
        // Show stack trace of current selection.
        String[] data = (String[]) threads.get(shownThreads.elementAt(selection));
        // An id may have vanished if threads were replaced between list building and selection;
        // then the text area keeps its previous content.
        if(data != null) {
            StringBuilder builder = new StringBuilder(0);
            // Starts at 1 to skip the thread name stored at index 0.
            for(int i = 1; i < data.length; i++) {
                if(builder.length() > 0) builder.append('\n');
                builder.append(data[i]);
            }
            textAreaData.setText(builder.toString());
        }
    }
}

//////////////////////////////////
// [ActionListener interfaces] //
//////////////////////////////////

/**
 * Called when an action event occurs.
 */
public void actionPerformed(final ActionEvent e)
{
    // Deferred to the event queue so the field reset runs after the current event handling
    // finishes.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            if(e.getActionCommand().equals(buttonCut_I18N.getActionCommand())) {
                showsHint = true;
                textFieldFilter_I18N.setText(CommonsCore.getText(ThreadTab.class,
                        "FILTER"));
                updateButtons();
            }
        }
    });
}

/**
 * Updates the button states.
 */
private void updateButtons() {
    // The cut button is enabled only when the user has entered real filter text, not the hint.
    buttonCut_I18N.setEnabled(!showsHint && !textFieldFilter_I18N.getText().isEmpty());
}

/**
 * Not needed to implement.
 */
public void setDialog(final StatusDialog dialog)
{
}
}
