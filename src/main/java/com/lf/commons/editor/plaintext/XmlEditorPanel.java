package com.lf.commons.editor.plaintext;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.filesystem.PropertiesPanel;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.io.ds.XMLMessageDataSource;
import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;
import com.lf.commons.xml.ElementResolver;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;

/**
 * Swing panel for editing XML nodes.
 */
public class XmlEditorPanel extends javax.swing.JPanel implements Controllable, EditorPart, ConfigurableUnit, LookAndFeelListener, PopupMenuListener, TreeSelectionListener{
  
  protected ActionDataSource dataSource = null;
  protected boolean loaded = false;
  protected XmlMessage xmlMessage = null;
  protected StatusBar statusOverride = null;
  
  protected String unitName = null;
  protected Workspace unitHost = null;
  
  protected DefaultMutableTreeNode rootNode = null;
  protected DefaultTreeModel treeModel = null;
  
  protected JPopupMenu popupMenu;
  
  protected String rootPath = null;
  protected Hashtable attributeMap = null;
  protected ElementResolver progressMonitor = null;
  
  protected FormatProperties editorPanels = null;
  
  protected ElementDetailsPanel defaultEditor = null;
  protected ElementViewer currentEditor = null;
  
  protected Vector menuProviders = null;
  
  protected boolean modified = false;
  protected boolean readOnly = false;
  
  protected String[] supportedActions = new String[]{"Save", "Save As", "Save As Network File", "Refresh"};
  protected ActionCommand[] controls = null;
  
  protected FileNameFilter[] attachedItems = null;
  protected FileNameFilter primaryItem = null;
  
  protected Vector listeners;
  
  protected BackgroundWorker currentWorker = null;
  
  @Translations(entries={
    @TranslationEntry(
      key="ERROR_DATA",
      value="Sorry, the given content is no valid XML data"
    ),
    @TranslationEntry(
      key="STORE_SUCCESS",
      value="Successfully stored document"
    ),
    @TranslationEntry(
      key="COPIED_SELECTION",
      value="Text data copied to clipboard"
    ),
    @TranslationEntry(
      key="DISPLAY_NAME",
      value="XML Editor"
    )
  })
  public XmlEditorPanel(){
    super();
    initComponents();
    
    // skip the runtime setup when running inside an interface builder
    if (Beans.isDesignTime()){
      // In design mode only the components are built, with no models, listeners or registration.
      return;
    }
    
    // register me in the CommonsCore
    CommonsCore.registerObject(this, XmlEditorPanel.class);

    this.listeners = new Vector(0);
    
    this.attributeMap = new Hashtable(0);
    this.editorPanels = new FormatProperties(0);
    this.defaultEditor = new ElementDetailsPanel();
    
    this.menuProviders = new Vector(0);
    
    LookAndFeels.getSettings().addListener(this);
    
    this.tree.setShowsRootHandles(true);
    this.tree.addTreeSelectionListener(this);
    this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    
    this.rootNode = new DefaultMutableTreeNode();
    this.treeModel = new DefaultTreeModel(rootNode);
    this.tree.setRootVisible(false);
    this.tree.setModel(treeModel);
    
    this.tree.setCellRenderer(new XmlTreeCellRenderer(this));
    
    this.popupMenu = new JPopupMenu();
    popupMenu.addPopupMenuListener(this);
    GuiUtils.attachPopupMenu((Component)tree, popupMenu);
    
    // Declare and implement the action listener
    java.awt.event.ActionListener actionListener = (ActionEvent event) -> {
      Object source = event.getSource();
      
      if (source == buttonSave_I18N) {
        saveDocument(1);
      }
      else if (source == buttonSaveAs_I18N) {
        saveDocument(3);
      }
      else if (source == buttonSaveAsURL_I18N) {
        saveDocument(4);
      }
      else if (source == buttonExpandAll_I18N) {
        expandAll();
        updateButtons();
      }
      else if (source == buttonCollapseAll_I18N) {
        collapseAll();
        updateButtons();
      }
      else if (source == buttonReload_I18N) {
        reload();
        updateButtons();
      }
      else if (source == buttonProperties_I18N) {
        CardLayout layout = (CardLayout)cardPanel.getLayout();
        if (buttonProperties_I18N.isSelected()) {
          layout.show(cardPanel, "properties");
        }
        else {
          layout.show(cardPanel, "content");
        }
        updateButtons();
      }
    };
    
    // Register the action listener at all components with action relevance
    GuiUtils.addActionListenerToAll(
      actionListener,
      new AbstractButton[]{
        this.buttonSave_I18N,
        this.buttonSaveAs_I18N,
        this.buttonSaveAsURL_I18N,
        this.buttonExpandAll_I18N,
        this.buttonCollapseAll_I18N,
        this.buttonReload_I18N,
        this.buttonProperties_I18N
      }
    );
    
    // set scroll bars speed (units)
    treeScrollPane.getVerticalScrollBar().setUnitIncrement(10);
    propertiesScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
    
    // Show the content layer of the card layout panel
    CardLayout layout = (CardLayout)cardPanel.getLayout();
    layout.show(cardPanel, "content");
    
    // additional configuration of the StatusBar
    MemoryMonitorPanel memoryPanel = this.statusBar.getMemoryController();
    
    memoryPanel.setCancelThreshold(100);
    memoryPanel.getGcButton().getParent().remove(memoryPanel.getGcButton());
    
    this.statusBar.setTimeVisible(false);
  }
  
  // ================================================================================================
  // public methods - class management
  
  /* (non-JavaDoc)
   *
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws java.lang.Throwable {
    super.finalize();
    
    // clear all collections (but do not explicitly 'destroy' them)
    if (this.attributeMap != null) this.attributeMap.clear();
    if (this.editorPanels != null) this.editorPanels.clear();
    if (this.menuProviders != null) this.menuProviders.removeAllElements();
    if (this.listeners != null) this.listeners.removeAllElements();
  }
  
  /**
   * Opens a document. This method encapsulates the configuration of the GUI for a document to open
   * (visual presentation).
   *
   * @param source file or resource to open
   */
  @Override
  public BackgroundWorker openDocument(final ActionDataSource source, boolean async){
    this.dataSource = source;
    
    // if asynch. flag is not set, open the source directly, and do nothing else
    if (!async) {
      // In synchronous mode nothing is parsed or shown; the document only counts as loaded when a
      // source was given, and a null source leaves it unloaded.
      this.loaded = (source != null);
      return null;
    }
    else {
      this.loaded = false;
      // The memory panel is captured once, before the worker starts, so all three phases use the
      // same status target even if setHandler swaps it later.
      final MemoryMonitorPanel memoryPanel = this.getStatusTarget().getMemoryController();
      
      this.buttonReload_I18N.setEnabled(canReload());
      
      // The worker is only created here, not started; the caller receives it and is responsible
      // for starting it. saveDocument, by contrast, starts its own worker.
      this.currentWorker = BackgroundWorker.createWorker(
        1,
        () -> {
          try {
            // clear old stuff
            tree.clearSelection();
            rootNode.removeAllChildren();
            tree.revalidate();
            tree.repaint();
            
            // prepare the GUI for the loading operation
            close();
            
            // The whole panel is disabled recursively, then the panel itself and the status target
            // are re-enabled, so the cancel control in the status bar stays usable while loading.
            GuiUtils.setEnabledRecursive(XmlEditorPanel.this, false);
            XmlEditorPanel.this.setEnabled(true);
            
            GuiUtils.setEnabledRecursive(getStatusTarget(), true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            memoryPanel.resetCancel();
            memoryPanel.getMemoryBar().setIndeterminate(true);
            
            // inform the user about the start of the operation
            String message = CommonsCore.getDefaultTextWithArgs(
              HexEditorPanel.class,
              "MSG_LOADING",
              new String[]{"(%target%)"},
              new String[]{FileUtils.formatPath(source.getPath())}
            );
            getStatusTarget().showMessage(message);
          }
          catch (Exception ex){
            CommonsCore.logException(ex);
          }
        },
        0,
        () -> { // this will be executed by the worker thread...
          try{
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // Update the resource in the properties panel
            propertiesView.setResource(source, this);
            
            // Load the document
            xmlMessage = ((XMLMessageDataSource)source).getXMLMessage();
            
            // build the tree data
            loaded = buildTree();
          }
          catch (Exception ex){
            CommonsCore.logException(ex);
          }
          finally {
            // This runs even when an exception was logged, so every failed load reports the data
            // error in the status bar.
            if (!loaded) {
              // inform the user about the error
              getStatusTarget().showMessage(CommonsCore.getText(HexEditorPanel.class, "ERROR_DATA"), MessageLabel.flashIcon);
            }
          }
          
          // ... inform the listeners
          for (EditorListener listener : (Vector<EditorListener>)listeners) {
            listener.editorChanged(this, EditorListener.KIND_DEFAULT);
          }
        },
        () -> { // this will be executed by the UI thread...
          // unset the 'suspended' mode...
          GuiUtils.setEnabledRecursive(this, true);
          memoryPanel.getMemoryBar().setIndeterminate(false);
          memoryPanel.endCancel();
          getStatusTarget().showMessage((String)null);
          setCursor(Cursor.getDefaultCursor());
          
          // Clearing currentWorker here marks the end of the operation; updateButtons runs
          // afterwards so the buttons reflect the final loaded state.
          currentWorker = null;

          updateButtons();
        }
      );
      
      return currentWorker;
    }
  }
  
  protected boolean buildTree(){
    try{
      Element root = this.xmlMessage.getDocument().getRootElement();
      
      int resultTree = GuiUtils.appendXmlElements(
        this.rootNode,
        true,
        this.rootPath,
        root
      );
      
      // appendXmlElements returns a negative value on failure; zero means success without
      // expansion; one or more triggers a full expansion. For example, 0 leaves the tree collapsed
      // and 2 expands it.
      if (resultTree >= 0) {
        if (resultTree >= 1) {
          expandAll();
        }
      }
      else {
        return false;
      }
      
      return true;
    }
    catch (Exception ex){
      CommonsCore.logException(ex);
      return false;
    }
  }
  
  /**
   * Returns a value indicating whether this document has ben properly loaded
   */
  public boolean isLoaded(){
    return this.loaded;
  }
  
  /**
   * Returns the source representing the content of the opened document
   */
  @Override
  public ActionDataSource getFile() {
    return this.dataSource;
  }
  
  /**
   * Opens a stream for the underlying file
   */
  @Override
  public InputStream openStream(){
    try{
      String encoding = this.dataSource.getEncoding();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      
      this.xmlMessage.write(output, encoding);
      
      return new ByteArrayInputStream(output.toByteArray());
    }
    catch (Exception ex){
      CommonsCore.logException(ex);
    }
    
    return null;
  }
  
  /**
   * Returns the component that represents this editor in the UI
   */
  @Override
  public java.awt.Component getComponent() {
    return this;
  }
  
  /**
   * Sets the status handler that should be used to display status messages
   */
  @Override
  public void setHandler(StatusBar handler) {
    // Installing an external status bar removes the built-in button bar, which holds the local
    // status bar, so all messages then go to the given handler. A null handler is rejected.
    if (handler != null) {
      super.remove(this.buttonBar);
      this.statusOverride = handler;
    }
    else {
      throw new NullPointerException();
    }
  }
  
  /**
   * Returns the StatusBar where progress information and other status messages should be displayed
   */
  protected StatusBar getStatusTarget() {
    return (this.statusOverride != null) ? this.statusOverride : this.statusBar;
  }
  
  /**
   * Attempts to configure the underlying unit automatically, using the values available in the
   * specified configuration object. This method is invoked when a new configuration is loaded into
   * the system, or if the unit is dynamically created during a runtime session.
   *
   * @param name path to the unit in the specified configuration object
   * @param cfg configuration object which has to be considered for restoring the unit configuration
   */
  @Override
  public void configureUnit(String name, Configuration cfg) {
    ComponentStateUtils.restoreSplitPane(name, cfg, this.splitPane, "splitPaneXML");
  }
  
  /**
   * Attempts to store the underlying unit using the specified configuration object. This method is
   * invoked when the unit configuration will be stored e.g. on workspace termination.
   *
   * @param name path to the unit in the specified configuration object
   * @param cfg configuration object which has to be considered for storing the unit configuration
   */
  @Override
  public void storeUnit(String name, Configuration cfg) {
    ComponentStateUtils.saveSplitPane(name, cfg, this.splitPane, "splitPaneXML");
  }
  
  /**
   * Called after this unit was successfully registered in the current workspace.
   *
   * @param host reference to the parent manager of this unit
   * @param name name of this unit as maintained in the parent manager
   */
  @Override
  public void unitRegistered(Workspace host, String name) {
    this.unitName = name;
    this.unitHost = host;
  }
  
  /**
   * Called after this unit was unregistered from the current workspace.
   *
   * @param host reference to the parent manager of this unit
   * @param name name of this unit as maintained in the parent manager
   */
  @Override
  public void unitUnregistered(Workspace host, String name) {
    this.unitName = null;
    this.unitHost = null;
  }
  
  // ================================================================================================
  // public methods - getters, setters
  
  /**
   * Expands all nodes in the tree
   */
  public void expandAll(){
    // do this in the swing thread
    if (!SwingUtilities.isEventDispatchThread()) {
      // Tree expansion must run on the event dispatch thread; calls from other threads, such as
      // buildTree inside the load worker, are re-posted there.
      SwingUtilities.invokeLater(() -> expandAll());
      return;
    }
    
    Vector nodes = new Vector(0);
    GuiUtils.collectNodes(nodes, rootNode);
    
    for (DefaultMutableTreeNode node : (Vector<DefaultMutableTreeNode>)nodes) {
      TreePath selectable = new TreePath(node.getPath());
      this.tree.expandPath(selectable);
    }
    
    nodes.removeAllElements();
  }
  
  /**
   * Collapses all nodes in the tree
   */
  public void collapseAll(){
    // do this in the swing thread
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> collapseAll());
      return;
    }
    
    Vector nodes = new Vector(0);
    GuiUtils.collectNodes(nodes, rootNode);
    
    // Nodes are collapsed in reverse collection order, so deeper nodes are handled before their
    // parents. The hidden root is skipped, because collapsing it would hide every top-level node.
    for (int i = nodes.size() - 1; i >= 0; i--) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.elementAt(i);
      if (node != rootNode) {
        TreePath selectable = new TreePath(node.getPath());
        this.tree.collapsePath(selectable);
      }
    }
    
    nodes.removeAllElements();
  }
  
  /**
   * This function is called, when the selection in the XML tree has been changed
   */
  protected void updateDetails(){
    // refresh the previous editor, if any exists...
    if (this.currentEditor != null) {
      // Only editable viewers are refreshed before they are cleared; read-only viewers are left as
      // they are. The refresh/clear pair is presumably intended to push pending edits back into
      // the element, though only the calls themselves are shown.
      if (this.currentEditor.isEditable()) {
        this.currentEditor.refresh();
        this.currentEditor.clear();
      }
    }
    
    // clear the details panel
    this.detailsPanel.removeAll();
    
    // retrieve the selected element of the first path, if a single element is selected
    TreePath paths[] = this.tree.getSelectionPaths();
    Element userObject = null;
    
    // The detail view is shown only when exactly one node is selected. With no selection or with
    // several selected nodes, the panel stays empty and currentEditor is reset to null.
    if ((paths != null) && (paths.length == 1)) {
      userObject = (Element)((DefaultMutableTreeNode)paths[0].getLastPathComponent()).getUserObject();
    }
    else {
      this.detailsPanel.repaint();
      this.currentEditor = null;
      return;
    }
    
    // lets start with the variant, that the default sources panel can be used
    ElementViewer editor = this.defaultEditor;
    
    // scan for an optional element provider which accepts the object
    Enumeration providerKeys = this.editorPanels.keys();
    // The first registered viewer that accepts the element wins. Because hashtable key order is
    // unspecified, the result is arbitrary when several viewers accept the same element.
    while (providerKeys.hasMoreElements()) {
      Object key = providerKeys.nextElement();
      ElementViewer provider = (ElementViewer)this.editorPanels.get(key);
      if (provider.accepts(userObject)) {
        editor = provider;
        break;
      }
    }
    
    // obtain the resulting editor panel and put it into the UI...
    Component data = editor.getComponent();
    
    if (data != null) {
      this.detailsPanel.add(BorderLayout.CENTER, data);
    }
    
    // layout and repaint the details panel
    this.detailsPanel.doLayout();
    this.detailsPanel.repaint();
    
    // currentEditor is assigned before setElement is called, so a later selection change or save
    // still refreshes this viewer even if setElement throws.
    this.currentEditor = editor;
    
    // pass the selected element to the editor
    editor.setElement(userObject);
    
    return;
  }
  
  /**
   * This function is called when the application LookAndFeel has been changed
   *
   * @param name name of the new LookAndFeel
   * @param className classname of the new LookAndFeel
   */
  @Override
  public void lookAndFeelChanged(String name, String className){
    // update the user interface of the default editor as well as the managed editors
    try{
      // Look-and-feel update failures are deliberately ignored, one viewer at a time, so a single
      // failing component does not stop the others from being updated.
      javax.swing.SwingUtilities.updateComponentTreeUI(this.defaultEditor.getComponent());
    }
    catch (Exception ex){
    }
    
    // update all the element providers
    Enumeration providerKeys = this.editorPanels.keys();
    while (providerKeys.hasMoreElements()) {
      String key = (String)providerKeys.nextElement();
      ElementViewer provider = (ElementViewer)this.editorPanels.get(key);
      try{
        javax.swing.SwingUtilities.updateComponentTreeUI(provider.getComponent());
      }
      catch (Exception ex){
      }
    }
  }
  
  /**
   * This function can be used to force the editorpart to update it's components
   */
  @Override
  public void updateComponentTreeUI() {
    this.lookAndFeelChanged(null, null);
  }
  
  /**
   * Returns an array with selected element objects
   */
  public Element[] getSelectedElements(){
    // The result array starts empty and only grows by nodes that carry an element; nodes with a
    // null user object are skipped.
    Element[] objects = new Element[0];
    
    // retrieve the elements of all selected paths
    TreePath paths[] = this.tree.getSelectionPaths();
    
    if (paths != null) {
      for (TreePath path : paths) {
        Element userObject = (Element)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (userObject != null){
          objects = (Element[])Utils.appendElement(objects, userObject);
        }
      }
    }
    
    return objects;
  }
  
  // ================================================================================================
  // public methods - operations
  
  /**
   * Indicates, that this editor element has been modified, but there is now 'save' operation required
   */
  @Override
  public void setModified(boolean modified){
    this.modified = modified;
  }
  
  /**
   * Returns the modified flag, like the other editors.
   */
  @Override
  public boolean canClose(){
    return this.modified;
  }
  
  /**
   * Returns a value indicating whether this editor element has been modified by the user
   */
  @Override
  public boolean isModified(){
    return this.modified;
  }
  
  /**
   * Clears the content of this element viewer and releases the datasource
   */
  @Override
  public void close(){
    this.modified = false;
    
    if (this.currentEditor != null) {
      this.currentEditor.clear();
    }
    
    updateButtons();
  }
  
  /**
   * Returns a value indicating whether the document contained in this editor may be edited
   */
  @Override
  public boolean isReadOnly(){
    return this.readOnly;
  }
  
  /**
   * Sets the read-only state for this editor
   */
  public void setReadOnly(boolean flag){
    this.readOnly = flag;
    updateButtons();
  }
  
  /**
   * Returns the title of this editor panel
   */
  @Override
  public String getTitle() {
    return (this.dataSource != null) ? this.dataSource.getName() : "";
  }
  
  /**
   * Returns the description of this editor panel
   */
  @Override
  public String getDescription() {
    return (this.dataSource != null) ? this.dataSource.getPath() : "";
  }
  
  /**
   * Returns the icon which should be displayed for this editor panel
   */
  @Override
  public Icon getIcon() {
    return (this.dataSource != null) ? this.dataSource.getIcon() : null;
  }
  
  /**
   * Sets the file names which are selected within the filesystem explorer
   */
  @Override
  public void setSelection(FileNameFilter[] attached, FileNameFilter file){
    this.attachedItems = attached;
    this.primaryItem = file;
  }
  
  /**
   * Returns the dependent resources, which are related to the resource which is edited this editor
   */
  @Override
  public FileNameFilter[] getSelection() {
    return this.attachedItems;
  }
  
  /**
   * Returns the primary document node, which is edited this editor
   */
  @Override
  public FileNameFilter getSelectedNode() {
    return this.primaryItem;// may be null!
  }
  
  /**
   * Refreshes this editor by moving the focus to the tree
   */
  @Override
  public void refresh() {
    SwingUtilities.invokeLater(() -> tree.requestFocus());
  }
  
  /**
   * Starts a background operation which performs the save operation for this editor part (if
   * possible)
   */
  @Override
  public BackgroundWorker getPanel() {
    return this.saveDocument(2);
  }
  
  /**
   * Returns a value indicating whether the specified document can be opened by this editor
   */
  @Override
  public boolean canOpen(ActionDataSource document){
    String type = document.getContentType();
    // Both conditions must hold: the content type must be exactly "text/xml" and the source must
    // be an XMLMessageDataSource, which openDocument casts to. A null content type is rejected.
    return ((type != null) &&
            (type.equals("text/xml")) &&
            (document instanceof XMLMessageDataSource)
           );
  }
  
  // ================================================================================================
  // public methods - control handling
  
  /**
   * Returns an array of actions which are supported by this editor
   */
  @Override
  public String[] getSupportedActions() {
    return this.supportedActions;
  }
  
  /**
   * Starts control of this editor panel by the specified set of action commands Passing null as
   * parameter shall detach all installed IO handlers.
   */
  @Override
  public void startControl(ActionCommand[] handlers) {
    this.controls = handlers;
    if (this.controls == null) return;
    
    // initialize the IO handlers
    this.updateButtons();
    
    // hook up the handlers automatically...
    ActionCommand act = ActionCommand.find(handlers, "Save");
    // The external commands mirror the enabled state of the toolbar buttons at this moment.
    // When called from the EDT, updateButtons runs synchronously, so these values reflect the
    // update.
    if (act != null) act.setEnabled(this.buttonSave_I18N.isEnabled());
    
    act = ActionCommand.find(handlers, "Save As");
    if (act != null) act.setEnabled(this.buttonSaveAs_I18N.isEnabled());
    
    act = ActionCommand.find(handlers, "Save As Network File");
    if (act != null) act.setEnabled(this.buttonSaveAsURL_I18N.isEnabled());
    
    act = ActionCommand.find(handlers, "Refresh");
    if (act != null) act.setEnabled(this.buttonReload_I18N.isEnabled());
  }
  
  /**
   * Tells the UI handler, that an action event has been captured and has to be executed
   */
  @Override
  public void processAction(ActionCommand command){
    switch(command.getName()){
      case "Save":
        saveDocument(1);
        break;
      case "Save As":
        saveDocument(3);
        break;
      case "Save As Network File":
        saveDocument(4);
        break;
      case "Refresh":
        reload();
        updateButtons();
        break;
    }
  }
  
  /**
   * Stops all controls Passing null as parameter shall detach all installed IO handlers.
   */
  @Override
  public void stopControl() {
    this.controls = null;
  }
  
  // ================================================================================================
  // public methods - storage backend for the document
  
  /**
   * Executes a save operation for the underlying document in a background thread
   */
  protected BackgroundWorker saveDocument(final int storeMode) {
    // storeMode values: 1 and 2 save to the current source, 2 being the startSave path, and only 1
    // passes true to the retry prompt; 3 saves as a local file; 4 saves to a network file through
    // a VFS session window.
    final MemoryMonitorPanel memoryPanel = this.getStatusTarget().getMemoryController();
    
    currentWorker = BackgroundWorker.createWorker(
      1,
      () -> {
        try {
          // prepare the GUI for the saving operation
          GuiUtils.setEnabledRecursive(XmlEditorPanel.this, false);
          XmlEditorPanel.this.setEnabled(true);
          
          GuiUtils.setEnabledRecursive(getStatusTarget(), true);
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          
          memoryPanel.resetCancel();
          memoryPanel.getMemoryBar().setIndeterminate(true);
          
          // inform the user about the start of the operation
          String message;
          
          if (storeMode == 1 || storeMode == 2){
            message = CommonsCore.getDefaultTextWithArgs(
              HexEditorPanel.class,
              "MSG_SAVING_TARGET",
              new String[]{"(%target%)"},
              new String[]{FileUtils.formatPath(dataSource.getPath())}
            );
          }
          else {
            message = CommonsCore.getText(HexEditorPanel.class, "MSG_SAVING");
          }
          
          getStatusTarget().showMessage(message);
        }
        catch (Exception ex){
          CommonsCore.logException(ex);
        }
      },
      0,
      () -> { // this will be executed by the worker thread...
        boolean saved = false;
        try {
          // refresh the currently viewed element, if any
          if (currentEditor != null) {
            if (currentEditor.isEditable()) {
              currentEditor.refresh();
              currentEditor.clear();
            }
          }
          
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          
          if ((storeMode == 1) || (storeMode == 2)){
            saved = EditorStore.saveWithRetryPrompt(
              this,
              dataSource,
              (storeMode == 1),
              getStatusTarget()
            );
          }
          else if (storeMode == 3){
            saved = EditorStore.saveLocalWithPrompt(
              this,
              dataSource,
              true,
              getStatusTarget(),
              attachedItems,
              true,
              primaryItem
            );
            
            // inform all listeners, in order to notify them about the availability of a new source for this document in the file system
            if (saved) {
              for (EditorListener listener : (Vector<EditorListener>)listeners) {
                listener.editorChanged(this, EditorListener.KIND_DEFAULT);
              }
            }
          }
          else if (storeMode == 4) {
            // Retrieve the Docking-Manager. This method will return null, if this panel is used standalone
            DockingManager manager = DockingUtils.findDockingManager(this);
            
            // Mode 4 does nothing when the panel has no docking manager or no VFS session window,
            // and saved stays false.
            if (manager != null) {
              // scan the docking manager windows for a matching session window
              VFSSessionWindow session = (VFSSessionWindow)manager.findFirstBestWindow(VFSSessionWindow.class);
              
              // if a VFS session window has been found, extract the connections and the selected connection...
              if (session != null) {
                Vector allConnections = VFSLibSettings.getManagerNetwork().getConnections();
                VFSConnection extSelectedConnection = session.getSelectedComboConnection();
                
                saved = EditorStore.saveRemoteWithPrompt(
                  this,
                  dataSource,
                  true,
                  getStatusTarget(),
                  attachedItems,
                  true,
                  primaryItem,
                  allConnections,
                  extSelectedConnection,
                  manager,
                  true
                );
                
                // inform all listeners, in order to notify them about the availability of a new source for this document in the file system
                if (saved) {
                  for (EditorListener listener : (Vector<EditorListener>)listeners) {
                    listener.editorChanged(this, EditorListener.KIND_DEFAULT);
                  }
                }
              }
            }
          }
        }
        catch (Exception ex){
          CommonsCore.logException(ex);
        }
        finally {
          if (!saved){
            // clear the status message
            getStatusTarget().showMessage((String)null);
          }
          else {
            // Only a successful save clears the modified flag and refreshes the properties view; a
            // failed save only clears the status message.
            modified = false; // reset the modification flag
            
            propertiesView.setResource(dataSource, this);
          }
        }
      },
      () -> { // this will be executed by the UI thread...
        // unset the 'suspended' mode...
        GuiUtils.setEnabledRecursive(this, true);
        memoryPanel.getMemoryBar().setIndeterminate(false);
        memoryPanel.endCancel();
        setCursor(Cursor.getDefaultCursor());
        
        currentWorker = null;

        updateButtons();
      }
    );
    
    currentWorker.start();
    return currentWorker;
  }
  
  /**
   * Returns a value indicating whether the underlying resource can be reloaded from the original
   * data source
   */
  public boolean canReload(){
    // Subclasses that support reloading override canReload together with reload.
    return false;
  }
  
  /**
   * Resets the underlying resource and re-loads it from the original data source
   */
  protected void reload(){
    // nothing to do by default...
  }
  
  /**
   * Helper function, which updates the state of all buttons (enabling / disabling)
   */
  protected void updateButtons(){
    if (!SwingUtilities.isEventDispatchThread()) {
      // The Swing setters below must run on the event dispatch thread; calls from other threads
      // are re-posted there.
      SwingUtilities.invokeLater(() -> updateButtons());
      return;
    }
    
    // if the currently opened file handle can be used to write to the file, enable the corresponding buttons
    boolean canWriteTarget = false;
    
    if (this.dataSource instanceof URLDataSource) {
      // lookup the current URL and check whether it is writable ...
      try {
        FileObject target = ((URLDataSource)this.dataSource).getURL();
        if (VFSUtils.exists(target, false)){
          if (VFSUtils.isFile(target, false)){
            canWriteTarget = VFSUtils.canWrite(target, false);
          }
        }
      }
      catch (Exception ex) {
        // if this fails, lock the buttons, too...
      }
    }
    else {
      try{
        File target = new File(this.dataSource.getPath());
        
        if (target.exists()) {
          if (target.isFile()) {
            canWriteTarget = target.canWrite();
          }
        }
      }
      catch (Exception ex){
        // if this fails, lock the buttons, too...
      }
    }
    
    // update the defaut editor panel
    this.defaultEditor.getTextArea().setEditable(!this.readOnly);
    
    // check the file-save and file-save-as buttons
    this.buttonSave_I18N.setEnabled(((this.loaded) && (!this.readOnly) && (canWriteTarget)));
    this.buttonSaveAs_I18N.setEnabled(this.loaded);
    
    // if one or more docking windows containing a VFS session view are available, enable the save-to-url button
    boolean canWriteURL = false;
    
    DockingManager manager = DockingUtils.findDockingManager(this);
    if (manager != null){
      VFSSessionWindow sessionWnd = (VFSSessionWindow)manager.findFirstBestWindow(VFSSessionWindow.class);
      canWriteURL = (sessionWnd != null);
    }
    
    this.buttonSaveAsURL_I18N.setEnabled(this.loaded && canWriteURL);
    
    // check the reload button
    this.buttonReload_I18N.setEnabled(this.loaded && this.canReload());
    
    // the properties button should always be enabled...
    this.buttonProperties_I18N.setEnabled(true);
  }
  
  // ================================================================================================
  // public methods - overwritten and implemented methods
  
  /**
   * Adds an IO event listener to this editor. This panel will notify the listener about read/write
   * events.
   */
  @Override
  public void addEditorListener(EditorListener listener){
    listeners.addElement(listener);
  }
  
  /**
   * Removes an IO event listener from this editor.
   */
  @Override
  public void removeEditorListener(EditorListener listener){
    listeners.removeElement(listener);
  }
  
  /**
   * Documents the/this (EditorPart) component type
   */
  @Override
  public String getDisplayName(){
    return CommonsCore.getText(XmlEditorPanel.class, "DISPLAY_NAME");
  }
  
  // ================================================================================================
  // private methods
  
  private void initComponents() {
    headerPanel = new javax.swing.JPanel();
    toolBar = new javax.swing.JToolBar();
    buttonSave_I18N = new javax.swing.JButton();
    buttonSaveAs_I18N = new javax.swing.JButton();
    buttonSaveAsURL_I18N = new javax.swing.JButton();
    buttonExpandAll_I18N = new javax.swing.JButton();
    buttonCollapseAll_I18N = new javax.swing.JButton();
    buttonReload_I18N = new javax.swing.JButton();
    buttonProperties_I18N = new javax.swing.JToggleButton();
    customPanel = new javax.swing.JPanel();
    cardPanel = new javax.swing.JPanel();
    splitPane = new javax.swing.JSplitPane();
    xmlPanel = new javax.swing.JPanel();
    treeScrollPane = new javax.swing.JScrollPane();
    tree = new javax.swing.JTree();
    detailsPanel = new javax.swing.JPanel();
    propertiesScrollPane = new javax.swing.JScrollPane();
    propertiesView = new PropertiesPanel();
    buttonBar = new javax.swing.JPanel();
    statusBar = new StatusBar();

    setName("this"); // NOI18N
    setLayout(new java.awt.BorderLayout());

    headerPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
    headerPanel.setName("panelHeader"); // NOI18N

    headerPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{info.clearthought.layout.TableLayout.PREFERRED,info.clearthought.layout.TableLayout.FILL},{info.clearthought.layout.TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)headerPanel.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)headerPanel.getLayout()).setVGap(5);

    toolBar.setFloatable(false);
    toolBar.setName("toolBar"); // NOI18N

    buttonSave_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png"))); // NOI18N
    buttonSave_I18N.setToolTipText("Save..."); // NOI18N
    buttonSave_I18N.setActionCommand("save"); // NOI18N
    buttonSave_I18N.setName("buttonSave_I18N"); // NOI18N
    toolBar.add(buttonSave_I18N);

    buttonSaveAs_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_into_16.png"))); // NOI18N
    buttonSaveAs_I18N.setToolTipText("Save as..."); // NOI18N
    buttonSaveAs_I18N.setActionCommand("saveas"); // NOI18N
    buttonSaveAs_I18N.setName("buttonSaveAs_I18N"); // NOI18N
    toolBar.add(buttonSaveAs_I18N);

    buttonSaveAsURL_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_into_16.png"))); // NOI18N
    buttonSaveAsURL_I18N.setToolTipText("Save as network file..."); // NOI18N
    buttonSaveAsURL_I18N.setActionCommand("saveasurl"); // NOI18N
    buttonSaveAsURL_I18N.setName("buttonSaveAsURL_I18N"); // NOI18N
    toolBar.add(buttonSaveAsURL_I18N);

    toolBar.addSeparator();

    buttonExpandAll_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_up2_16.png"))); // NOI18N
    buttonExpandAll_I18N.setToolTipText("Expand all nodes in the tree"); // NOI18N
    buttonExpandAll_I18N.setActionCommand("expand"); // NOI18N
    buttonExpandAll_I18N.setName("buttonExpandAll_I18N"); // NOI18N
    toolBar.add(buttonExpandAll_I18N);

    buttonCollapseAll_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_down2_16.png"))); // NOI18N
    buttonCollapseAll_I18N.setToolTipText("Collapse all nodes in the tree"); // NOI18N
    buttonCollapseAll_I18N.setActionCommand("collapse"); // NOI18N
    buttonCollapseAll_I18N.setName("buttonCollapseAll_I18N"); // NOI18N
    toolBar.add(buttonCollapseAll_I18N);

    buttonReload_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
    buttonReload_I18N.setToolTipText("Reload this document"); // NOI18N
    buttonReload_I18N.setActionCommand("reload"); // NOI18N
    buttonReload_I18N.setName("buttonReload_I18N"); // NOI18N
    toolBar.add(buttonReload_I18N);

    buttonProperties_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png"))); // NOI18N
    buttonProperties_I18N.setToolTipText("Show resource properties"); // NOI18N
    buttonProperties_I18N.setName("buttonProperties_I18N"); // NOI18N
    toolBar.add(buttonProperties_I18N);

    headerPanel.add(toolBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    customPanel.setName("panelCustom"); // NOI18N
    customPanel.setLayout(new java.awt.BorderLayout());
    headerPanel.add(customPanel, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    add(headerPanel, java.awt.BorderLayout.NORTH);

    cardPanel.setName("panelMain"); // NOI18N
    cardPanel.setLayout(new java.awt.CardLayout());

    splitPane.setDividerLocation(300);
    splitPane.setName("splitPaneXML"); // NOI18N

    xmlPanel.setName("panelXML"); // NOI18N

    xmlPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{info.clearthought.layout.TableLayout.FILL},{info.clearthought.layout.TableLayout.FILL}}));

    treeScrollPane.setName("scrollPaneXML"); // NOI18N

    // setLargeModel suits trees with many nodes, such as large XML documents.
    tree.setLargeModel(true);
    tree.setName("treeXML"); // NOI18N
    treeScrollPane.setViewportView(tree);

    xmlPanel.add(treeScrollPane, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    splitPane.setLeftComponent(xmlPanel);

    detailsPanel.setName("panelDetails"); // NOI18N
    detailsPanel.setLayout(new java.awt.BorderLayout());
    splitPane.setRightComponent(detailsPanel);

    cardPanel.add(splitPane, "content"); // NOI18N

    propertiesScrollPane.setName("scrollPaneProperties"); // NOI18N

    propertiesView.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
    propertiesView.setName("panelProperties"); // NOI18N
    propertiesScrollPane.setViewportView(propertiesView);

    cardPanel.add(propertiesScrollPane, "properties");

    add(cardPanel, java.awt.BorderLayout.CENTER);

    buttonBar.setBorder(new javax.swing.border.EmptyBorder(2, 5, 0, 5));
    buttonBar.setName("buttonBar"); // NOI18N
    buttonBar.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{info.clearthought.layout.TableLayout.FILL},{info.clearthought.layout.TableLayout.FILL}}));

    statusBar.setTimeVisible(false);
    statusBar.setBordersVisible(false);
    // The status bar visibility threshold is set to the same value of 100 as the memory panel
    // cancel threshold in the constructor.
    statusBar.setVisibilityThreshold(100);
    statusBar.setBorder(null);
    statusBar.setName("statusBar"); // NOI18N

    buttonBar.add(statusBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    add(buttonBar, java.awt.BorderLayout.SOUTH);
  }

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    updateDetails();
  }
  
  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
  }
  
  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }
  
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    // clear the popup menu and refill it using the selected objects
    this.popupMenu.removeAll();
    
    // obtain the selected element set
    Element[] objects = getSelectedElements();
    
    // scan all available element menu providers...
    int len1 = this.menuProviders.size();
    for (int i = 0; i < len1; i++) {
      // un-wrap the provider instance and retrieve menu items from him...
      ElementMenuProvider provider = (ElementMenuProvider)this.menuProviders.elementAt(i);
      JMenuItem[] menuItems = provider.createMenuItems(objects);
      
      // scan the result set (if any) and transfer all elements to the popup-menu
      if (menuItems != null){
        for (JMenuItem item : menuItems) {
          if (item != null) this.popupMenu.add(item);
        }
      }
    }
  }

  // Variables declaration
  protected javax.swing.JButton buttonCollapseAll_I18N;
  protected javax.swing.JButton buttonExpandAll_I18N;
  protected javax.swing.JToggleButton buttonProperties_I18N;
  protected javax.swing.JButton buttonReload_I18N;
  protected javax.swing.JButton buttonSaveAsURL_I18N;
  protected javax.swing.JButton buttonSaveAs_I18N;
  protected javax.swing.JButton buttonSave_I18N;
  protected javax.swing.JPanel buttonBar;
  protected javax.swing.JPanel cardPanel;
  protected javax.swing.JPanel customPanel;
  protected javax.swing.JPanel detailsPanel;
  protected javax.swing.JPanel headerPanel;
  protected javax.swing.JScrollPane propertiesScrollPane;
  protected PropertiesPanel propertiesView;
  protected javax.swing.JSplitPane splitPane;
  protected StatusBar statusBar;
  protected javax.swing.JToolBar toolBar;
  protected javax.swing.JTree tree;
  protected javax.swing.JScrollPane treeScrollPane;
  protected javax.swing.JPanel xmlPanel;
  
}
