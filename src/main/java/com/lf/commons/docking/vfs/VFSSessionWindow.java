/*
 * Hosts one tab per remote VFS session inside a docking window and keeps the menus, a toolbar
 * connection combo and workspace registration in step with those tabs. Tabs enter through addTab,
 * which hands each tab the window-wide drag flag, tab listeners and file handlers and registers it
 * with the workspace. The removeTab overloads undo that registration and notify change listeners.
 * storeUnit writes the combo selection and the list of open connections under configuration keys
 * that configureUnit reads back, and configureUnit reopens the tabs on background threads before
 * handing each one to the Swing event thread. While the window is shown, a status-bar task starts
 * a connection check for each tab not already being checked, at most once per second; populateMenu
 * must run before createToolBarComps, which reads the menu items it builds.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.dialog.options.VFSWindowUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.filesystem.ToolbarStatusPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 管理远程VFS会话选项卡的窗口
 */
public class VFSSessionWindow extends TabbedWindow
{

    /**
     * 菜单项
     */
    protected JMenuItem menuItemEditConnections = null;
    protected JMenuItem menuItemNewSession = null;
    protected JMenuItem menuItemConnect = null;
    protected JMenuItem menuItemDisconnect = null;

    protected JMenuItem menuItemRelease = null;
    protected JMenuItem menuItemMonitor = null;

    // 工具面板
    protected JToolBar toolBar = null;
    // VFS连接工具栏参数
    protected ToolbarStatusPanel panelConnections = null;
    /**
     * Lists the configured connections as ComboItem entries whose value is a VFSConnection. It is
     * null until createToolBarComps builds it, and its selection decides whether a new session may
     * be started.
     */
    protected JComboBox comboBoxConnections = null;
    /**
     * Status-bar task built in the constructor. It is registered while the window is shown and
     * removed when the window is hidden.
     */
    protected Runnable updater = null;
    /**
     * Time of the last full connection sweep. Because it starts at construction time, the first
     * sweep can run no earlier than one second after the window is created.
     */
    protected Date lastRun = new Date();
    /**
     * Receives every menu, toolbar button and status-label action through its action command.
     */
    protected VFSSessionController controller = null;
    /**
     * Extra status-bar tasks from addTask. The list is created lazily, so it stays null until the
     * first task is added.
     */
    protected Vector tasks = null;
    protected PeriodicTaskManager taskManager = null;
    /**
     * Workspace and unit id set by unitRegistered. While model is null, tabs are not registered as
     * workspace units.
     */
    protected Workspace model = null;
    protected String unitID = null;
    /**
     * Remembered so that tabs added later get the same drag setting as the existing ones.
     */
    protected boolean dragEnabled = false;
    /**
     * Window-level tab listeners, handed to each tab as addTab adds it.
     */
    protected Vector tabListeners;
    /**
     * File handlers kept here and pushed into both existing and newly added tabs.
     */
    protected Vector fileHandlers = new Vector(0);
    /**
     * Each listener is notified with a ChangeEvent whose source is this window when a tab is
     * removed or when the window is added, removed, shown or hidden.
     */
    protected Vector changeListeners = new Vector(0);
    /**
     * Passed to every tab created during a restore, when it is not null.
     */
    protected FileSearchOptionsView searchOptions = null;

    /**
     * Sets the docking parameters, the controller and the periodic connection checker. At design
     * time it returns right after super(), which leaves the controller, the tab-listener list and
     * the updater null. The annotation supplies default texts for the keys read through
     * CommonsCore.getText.
     */
    @Translations(entries = { @TranslationEntry(key = "TITLE_", value = "Network Files"),
            @TranslationEntry(key = "TOOLTIP", value = "Manages remote server connections"),
            @TranslationEntry(key = "MENU_EDIT", value = "Edit Connections..."),
            @TranslationEntry(key = "MENU_NEW", value = "New Session"),
            @TranslationEntry(key = "MENU_CONNECT", value = "Connect..."),
            @TranslationEntry(key = "MENU_DISCONNECT", value = "Disconnect"),
            @TranslationEntry(key = "MENU_RELEASE", value = "Clear Pool"),
            @TranslationEntry(key = "MENU_MONITOR", value = "Net Monitor..."),
            @TranslationEntry(key = "ITEM_NEW_CONNECTION", value = "New Session"),
            @TranslationEntry(key = "ITEM_EDIT_CONNECTION", value = "Connections"),
            @TranslationEntry(key = "DIALOG_TEXT", value = "<html>One or more network connections will be closed.<br>Really close tabs now?<br>&nbsp;<br></html>"),
            @TranslationEntry(key = "DIALOG_BORDER", value = "Close network connections?"),
            @TranslationEntry(key = "BUTTON_CLOSE", value = "Close Now") })
    public VFSSessionWindow()
    {
        super();

        // 在设计时返回
        if (Beans.isDesignTime())
            return;
        // 窗口参数
        windowParams.title = CommonsCore.getText(VFSSessionWindow.class, "TITLE_");
        windowParams.tooltip = CommonsCore.getText(VFSSessionWindow.class, "TOOLTIP");
        windowParams.icon = VFSSessionWindow.class.getResource("/com/lf/commons/resource/client_network_16.png");
        // Initial size of 100 by 100. The window is docked and pinned, and autoHide is turned off
        // further down.
        windowParams.width = 100;
        windowParams.height = 100;
        windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
        windowParams.buttonVisible = true;
        windowParams.windowID = VFSSessionWindow.class.getSimpleName();
        // 初始化选项卡监听器列表
        tabListeners = new Vector(0);
        // The controller keeps a reference to this window. It must exist before populateMenu runs,
        // because populateMenu registers it as the action listener of every item.
        controller = new VFSSessionController(this);
        // 设置是否自动隐藏
        autoHide = false;
        // 用于连接验证的缓存
        Hashtable connections = new Hashtable(0);
        // 定期检查连接状态的任务
        updater = () -> {
            // 在一秒内禁止重复检查连接
            Date now = new Date();
            // Throttles the sweep. With a run at 0 ms, a call at 400 ms does nothing and a call at
            // 1200 ms sweeps again, because only then is the gap at least 1000 ms. lastRun is
            // updated only when a sweep actually runs.
            if (now.getTime() - lastRun.getTime() >= 1000)
            {
                // 遍历选项卡
                Enumeration tabKeys = cacheTabByID.keys();
                // The map captured by this lambda links each tab object to the thread of its last
                // check.
                while (tabKeys.hasMoreElements())
                {
                    // 获取选项卡
                    String tabKey = (String) tabKeys.nextElement();
                    TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(tabKey);
                    // 查看线程是否正在运行及是否完成
                    Thread thread = (Thread) connections.get(tab);
                    // A tab whose previous check thread is still alive and not interrupted is
                    // skipped, so at most one check per tab runs at a time.
                    if (thread != null && thread.isAlive() && !thread.isInterrupted())
                        continue;
                    // 启动连接检查
                    thread = ((VFSSessionTab) tab).checkConnection();
                    // checkConnection may hand back a thread. When the result is null, nothing is
                    // tracked for the tab and the next sweep asks again.
                    if (thread == null)
                    {
                        connections.remove(tab);
                    } else
                    {
                        connections.put(tab, thread);
                    }
                }
                // 更新tab图标
                updateTabIcons();
                // 本次任务时间
                lastRun = now;
            }
        };
        // Tab-change events of the base class are forwarded to a TabChangeForwarder bound to this
        // window.
        super.addTabChangeListener(new TabChangeForwarder(this));
        // 帮助id
        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_VFS_WINDOW");
    }

    /**
     * Empties the task, listener and handler lists when the object is finalized, after
     * super.finalize has run.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        if (tasks != null)
            tasks.removeAllElements();
        if (tabListeners != null)
            tabListeners.removeAllElements();
        if (fileHandlers != null)
            fileHandlers.removeAllElements();
        if (changeListeners != null)
            changeListeners.removeAllElements();
    }

    /**
     * Reloads the combo from the connection manager before selecting the saved connection id, so
     * the id can be matched against the current items. Tabs are reopened only when the event value
     * VFSUnitMode equals MODE_RESTORE; otherwise only the combo selection is restored.
     */
    @Override
    public void configureUnit(String target, Configuration configuration)
    {
        super.configureUnit(target, configuration);

        updateConnections();

        // 选择上次的连接
        String base = target + ":connections";
        // The key layout mirrors storeUnit. With target "main", the combo selection lives at
        // "main:connections.selection".
        String value = (String) configuration.getObject(base + ".selection", String.class, null);
        if (value != null)
            setSelectedComboConnection(value);

        // 确定模式
        int mode = ((Integer) CommonsCore.getEventValue("VFSUnitMode", Integer.valueOf(VFSWindowUnit.MODE_NONE)))
                .intValue();
        // The restore runs off the Swing thread. Each tab is built here but added on the event
        // thread through invokeLater. Each added tab then connects on its own thread, and any
        // connect error is ignored.
        if (mode == VFSWindowUnit.MODE_RESTORE)
        {
            // 在background线程中恢复
            new Thread(() -> {
                // 读取必要的数据
                String root = target + ":active";
                int count = configuration.getInt(root + ".count", 0);
                // The loop queues one invokeLater per restored tab before the tab selection is
                // queued. The event thread runs these in order, so setSelectedTab sees every
                // restored tab already added.
                for (int i = 0; i < count; i++)
                {
                    // 获取连接ID
                    String key = (String) configuration.getObject(root + "." + (i + 1) + ".", String.class, null);
                    // 查找连接对象
                    if (key == null)
                        continue;
                    VFSConnection connection = VFSUtils.findVFSConnection(VFSLibSettings.getManagerNetwork(), key);
                    if (connection == null)
                        continue;
                    // 获取连接名称和描述
                    String name = connection.getName(CommonsCore.getText(VFSSessionController.class,
                            "UNKNOWN_CONNECTION"));
                    String desc = connection.getDisplayURI();
                    // 创建选项卡
                    VFSSessionTab tab = new VFSSessionTab(connection, name, desc, true);
                    // 设置搜索选项
                    if (searchOptions != null)
                        tab.setSearchOptions(searchOptions);
                    // 设置搜索窗口
                    FindWindow foundWnd = (FindWindow) getDockingManager().findFirstBestWindow(FindWindow.class);
                    // The first FindWindow the docking manager finds, if any, is handed to the
                    // tab.
                    if (foundWnd != null)
                        tab.setFindWindow(foundWnd);
                    // 在EDT线程中添加选项卡
                    SwingUtilities.invokeLater(() -> {
                        // 添加选项卡
                        addTab(tab);

                        // 尝试连接
                        new Thread(() -> {
                            try
                            {
                                // The connection attempt runs on its own thread after addTab, so
                                // it never blocks the event thread.
                                tab.connect(true);
                            } catch (Exception ex)
                            {
                                // 忽略发生的任何错误
                            }
                        }, "[commons] VFS Session Configurator").start();
                    });
                }
                // 获取上次选中值
                String selection = (String) configuration.getObject(root + ".selection", String.class, null);
                // 选择这个选项卡
                if (selection != null)
                    SwingUtilities.invokeLater(() -> setSelectedTab(selection));
            }, "[commons] VFS Session Configurator").start();
        }
    }

    /**
     * Writes the keys that configureUnit reads: the combo connection id (an empty string when
     * nothing is selected), the tab count, the selected tab id and one connection id per tab in
     * visible tab order. For example, target "main" with two tabs stores count 2 and ids at
     * "main:active.1." and "main:active.2.".
     */
    @Override
    public void storeUnit(String target, Configuration configuration)
    {
        super.storeUnit(target, configuration);

        // 存储选中的连接
        VFSConnection connection = getSelectedComboConnection();
        String base = target + ":connections";
        String value = connection != null ? connection.getID("") : "";
        configuration.setObject(base + ".selection", value);

        // 存储打开的选项卡
        int n = tabbedPane.getTabCount();
        String root = target + ":active";
        configuration.setInt(root + ".count", n);
        configuration.setObject(root + ".selection", getSelectedTabID());
        for (int i = 0; i < n; i++)
        {
            // 获取选项卡
            VFSSessionTab tab = (VFSSessionTab) tabbedPane.getComponentAt(i);
            // 获取虚拟文件连接
            connection = tab.getVFSConnection();
            // 存储连接
            configuration.setObject(root + "." + (i + 1) + ".", connection.getID(""));
        }
    }

    @Override
    public void unitRegistered(Workspace model, String id)
    {
        // Stores the workspace and unit id that addTab uses to register each session tab as a
        // unit.
        this.model = model;
        this.unitID = id;
    }

    @Override
    public void unitUnregistered(Workspace model, String id)
    {
        // Clearing both fields stops addTab from registering further tabs. Tabs already registered
        // stay registered until they are removed.
        this.model = null;
        this.unitID = null;
    }

    /**
     * Rejects anything that is not a VFSSessionTab. After the base class adds the tab, this copies
     * the current drag flag, every window-level tab listener and every file handler into it. When
     * a workspace is attached, the tab is registered under unitID, a dot and the connection id;
     * for example, "vfs" and "abc" give "vfs.abc".
     */
    @Override
    public String addTab(TabbedWindowTab tab)
    {
        // 检验类型
        if (!(tab instanceof VFSSessionTab))
            throw new IllegalArgumentException("Tabs must be of the type VFSSessionTab here!");

        // 添加选项卡
        String result = super.addTab(tab);
        VFSSessionTab sessionTab = (VFSSessionTab) tab;
        // 设置拖拽选项
        sessionTab.setDragEnabled(dragEnabled);
        // 传播监听器进入选项卡
        Iterator itr = tabListeners.iterator();
        while (itr.hasNext())
        {
            // 添加监听器
            TabListener listener = (TabListener) itr.next();
            sessionTab.addTabListener(listener);
        }
        // 传播文件处理器进入选项卡
        itr = fileHandlers.iterator();
        while (itr.hasNext())
        {
            // 添加文件处理器
            FileHandler handler = (FileHandler) itr.next();
            sessionTab.addFileHandler(handler);
        }

        // 查找连接
        VFSConnection connection = sessionTab.getVFSConnection();
        // 注册选项卡
        if (model != null)
            model.registerUnit(unitID + "." + connection.getID(""), sessionTab);

        return result;
    }

    /**
     * Returns whatever the base class removed. When nothing was removed (null), there is no
     * unregistering and no change notification. Otherwise the tab leaves the workspace if it was a
     * unit there, and then the change listeners are told.
     */
    @Override
    public TabbedWindowTab removeTab(String selectionID)
    {
        // 移除选择的选项卡
        TabbedWindowTab result = super.removeTab(selectionID);

        // The cast assumes the stored tab is a VFSSessionTab, which addTab guarantees.
        VFSSessionTab sessionTab = (VFSSessionTab) result;
        if (sessionTab != null)
        {
            // 如果选项卡是工作区的一部分,则取消注册
            if (model != null && model.containsUnit(sessionTab))
                model.unregisterUnit(sessionTab);

            // Listener exceptions are swallowed so the removal still returns its result. Because
            // the try wraps the whole loop, the first listener that throws also stops the ones
            // after it.
            try
            {
                // 选项卡移除变更
                ChangeEvent event = new ChangeEvent(this);
                for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
                    ((ChangeListener) itr.next()).stateChanged(event);
            } catch (Exception ex)
            {
                // 隐藏任何错误...
            }
        }

        return result;
    }

    /**
     * Works like the id-based overload, except that the type is checked up front and listeners are
     * notified even when the base class returned null.
     */
    @Override
    public TabbedWindowTab removeTab(TabbedWindowTab tab)
    {
        // 检测选项卡类型是否正确
        if (!(tab instanceof VFSSessionTab))
            throw new IllegalArgumentException("Tabs must be of the type VFSSessionTab here!");

        // 移除选择的选项卡
        TabbedWindowTab result = super.removeTab(tab);

        VFSSessionTab sessionTab = (VFSSessionTab) tab;
        // 取消注册选项卡
        if (model != null && model.containsUnit(sessionTab))
            model.unregisterUnit(sessionTab);
        try
        {
            // 选项卡移除变更
            ChangeEvent event = new ChangeEvent(this);
            for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
                ((ChangeListener) itr.next()).stateChanged(event);
        } catch (Exception ex)
        {
            // 隐藏任何错误...
        }

        return result;
    }

    @Override
    public void windowAdded(DockingManager manager, int location)
    {
        // Change listeners hear about the window being docked after the base class has handled it.
        super.windowAdded(manager, location);

        // 通知变更监听器
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
            ((ChangeListener) itr.next()).stateChanged(event);
    }

    @Override
    public void windowRemoved(DockingManager manager, int location)
    {
        // Mirrors windowAdded for removal from the docking manager.
        super.windowRemoved(manager, location);

        // 通知变更监听器
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
            ((ChangeListener) itr.next()).stateChanged(event);
    }

    /**
     * Overrides the base handler with an empty body, so closing the window runs no base-class
     * close logic.
     */
    @Override
    public void windowClosed(int reason)
    {

    }

    /**
     * Connection checks run only while the window is visible. The sweep and every extra task from
     * addTask are added to the status bar here and removed again in windowBecomesHidden. A task
     * added through addTask while the window is already shown reaches the status bar only on the
     * next show.
     */
    @Override
    public void windowBecomesShown(int reason)
    {
        super.windowBecomesShown(reason);

        // 注册状态定时器
        DockingManager dockingManager = getDockingManager();
        if (dockingManager != null)
        {
            StatusBar statusBar = dockingManager.getStatusBar();
            statusBar.addTask(updater);
            if (tasks != null)
                for (Iterator itr = tasks.iterator(); itr.hasNext();)
                    statusBar.addTask((Runnable) itr.next());
        }
    }

    @Override
    public void windowBecomesHidden(int reason)
    {
        // Removes the same tasks that were registered on show. Without a docking manager, neither
        // step happens.
        super.windowBecomesHidden(reason);

        // 取消注册状态定时器
        DockingManager dockingManager = getDockingManager();
        if (dockingManager != null)
        {
            dockingManager.getStatusBar().removeTask(updater);
            if (tasks != null)
                for (Iterator itr = tasks.iterator(); itr.hasNext();)
                    dockingManager.getStatusBar().removeTask((Runnable) itr.next());
        }
    }

    @Override
    public void windowIsShowing(int reason)
    {
        // Unlike windowBecomesShown, this only forwards the state change to the change listeners.
        super.windowIsShowing(reason);

        // 通知变更监听器
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
            ((ChangeListener) itr.next()).stateChanged(event);
    }

    @Override
    public void windowIsHiding(int reason)
    {
        super.windowIsHiding(reason);

        // 通知变更监听器
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator itr = changeListeners.iterator(); itr.hasNext();)
            ((ChangeListener) itr.next()).stateChanged(event);
    }

    /**
     * Reads the connection of the selected tab, not the one selected in the toolbar combo. Returns
     * null when no tab is selected.
     */
    public VFSConnection getSelectedConnection()
    {
        VFSSessionTab tab = (VFSSessionTab) getSelectedTab();
        if (tab != null)
            return tab.getVFSConnection();
        else
            return null;
    }

    /**
     * Only stores the task. It reaches the status bar when the window next becomes shown.
     */
    public void addTask(Runnable task)
    {
        if (tasks == null)
            tasks = new Vector(0);
        tasks.addElement(task);
    }

    /**
     * Only edits the stored list; the status bar is not changed here.
     */
    public void removeTask(Runnable task)
    {
        if (tasks != null)
            tasks.remove(task);
    }

    /**
     * Creates the menu items, wires each one to the controller by action command and leaves all of
     * them disabled until updateMenuAndToolbar runs. createToolBarComps copies the action commands
     * set here, so a menu item and its toolbar button trigger the same controller action.
     */
    public void populateMenu(JMenu menu)
    {
        // 添加可用项目
        menuItemEditConnections = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_EDIT"));
        menuItemEditConnections.setActionCommand("actionEditConnections");
        menuItemEditConnections.addActionListener(controller);
        menuItemEditConnections.setSelectedIcon(null);
        // 设置图标
        menuItemEditConnections.setIcon(new ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/client_network_16.png")));
        menuItemEditConnections.setEnabled(false);
        menu.add(menuItemEditConnections);

        menuItemNewSession = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_NEW"));
        // 设置图标
        menuItemNewSession.setIcon(new ImageIcon(
                getClass().getResource("/com/lf/commons/resource/console_network_16.png")));
        menuItemNewSession.setActionCommand("actionNewSession");
        menuItemNewSession.addActionListener(controller);
        menuItemNewSession.setEnabled(false);
        menu.add(menuItemNewSession);

        menu.addSeparator();

        menuItemConnect = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_CONNECT"));
        menuItemConnect.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/plug_16.png")));
        menuItemConnect.setActionCommand("actionConnect");
        menuItemConnect.addActionListener(controller);
        menuItemConnect.setEnabled(false);
        menu.add(menuItemConnect);

        menuItemDisconnect = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_DISCONNECT"));
        menuItemDisconnect.setIcon(new ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/plug_delete_16.png")));
        menuItemDisconnect.setActionCommand("actionDisconnect");
        menuItemDisconnect.addActionListener(controller);
        menuItemDisconnect.setEnabled(false);
        menu.add(menuItemDisconnect);

        menu.addSeparator();

        menuItemRelease = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_RELEASE"));
        menuItemRelease.setActionCommand("actionRelease");
        menuItemRelease.addActionListener(controller);
        menuItemRelease.setEnabled(false);
        menu.add(menuItemRelease);

        menuItemMonitor = new JMenuItem(CommonsCore.getText(VFSSessionWindow.class, "MENU_MONITOR"));
        menuItemMonitor.setActionCommand("actionMonitor");
        menuItemMonitor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        menuItemMonitor.addActionListener(controller);
        menuItemMonitor.setEnabled(false);
    }

    /**
     * @return 返回编辑菜单项
     */
    public JMenuItem getMenuItemEdit()
    {

        // All four menu getters return null until populateMenu has run.
        return menuItemEditConnections;
    }

    public JMenuItem getMenuItemNew()
    {

        return menuItemNewSession;
    }

    public JMenuItem getMenuItemConnect()
    {

        return menuItemConnect;
    }

    public JMenuItem getMenuItemDisconnect()
    {
        return menuItemDisconnect;
    }

    /**
     * VFS连接工具菜单管理
     */
    public ToolbarStatusPanel[] createToolBarComps(JToolBar toolBar, int iconSize, boolean usePerfLabels,
            boolean showConnect, boolean showDisconnect)
    {
        // 检测
        if (toolBar == null)
            throw new NullPointerException();

        // Remembers the toolbar so updateMenuAndToolbar can find buttons on it by action command.
        // The returned panels are, in order, the connection combo, the new-session button, and
        // then the connect and disconnect buttons when requested, so the array holds two to four
        // entries. The combo tooltip and the button icons and commands come from menu items, so
        // populateMenu must have run first.
        this.toolBar = toolBar;

        // 添加项目
        ToolbarStatusPanel[] result = new ToolbarStatusPanel[0];

        // 创建连接面板
        panelConnections = new ToolbarStatusPanel();

        comboBoxConnections = new JComboBox();
        comboBoxConnections.setToolTipText(menuItemEditConnections.getText());
        comboBoxConnections.setMinimumSize(new Dimension(69, 25));
        comboBoxConnections.setEnabled(false);
        panelConnections.setToolComponent(comboBoxConnections);

        // The status label under the combo carries the edit item's action command, so clicking it
        // triggers connection editing.
        HyperlinkButton label = panelConnections.getStatusLabel();
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setShowToolTip(false);
        try
        {
            // The label is given a VFSURI, and any exception from building it is ignored.
            label.setUri(new VFSURI("dummy://test"));
        } catch (Exception ex)
        {
            // 忽略
        }
        label.setActionCommand(menuItemEditConnections.getActionCommand());
        label.addActionListener(controller);

        panelConnections.setStatusText(CommonsCore.getText(getClass(), "ITEM_EDIT_CONNECTION"));
        // Labels beneath the tools show only when usePerfLabels is true.
        panelConnections.setStatusVisible(usePerfLabels);

        // Fills the combo now that it exists. Each later selection change re-evaluates which
        // actions are enabled.
        updateConnections();

        // 使菜单能够随着选择变化而变化
        comboBoxConnections.addItemListener((e) -> {
            updateMenuAndToolbar();
        });

        // 添加连接面板
        result = (ToolbarStatusPanel[]) Utils.appendElement(result, panelConnections);

        // 添加新会话按钮
        ToolbarStatusPanel newButton = createButton(menuItemNewSession, iconSize, usePerfLabels, CommonsCore.getText(
                getClass(), "ITEM_NEW_CONNECTION"));
        // Worked example: a new-session button 30 px high and a combo panel 24 px high give a
        // margin of 3.0. The rows become 3, preferred, 3, so the combo panel matches the button
        // height.
        int newButtonHeight = newButton.getContentPanel().getPreferredSize().height;
        // 将连接面板的高度调整为新会话按钮的高度
        JPanel panel = panelConnections.getContentPanel();
        int panelHeight = panel.getPreferredSize().height;
        TableLayout layout = (TableLayout) panel.getLayout();
        double margin = (newButtonHeight - panelHeight) / 2.0d;
        layout.setRow(new double[] { margin, TableLayout.PREFERRED, margin });
        result = (ToolbarStatusPanel[]) Utils.appendElement(result, newButton);

        // 添加连接命令
        if (showConnect)
        {
            ToolbarStatusPanel button = createButton(menuItemConnect, iconSize, usePerfLabels, null);
            result = (ToolbarStatusPanel[]) Utils.appendElement(result, button);
        }

        // 添加断开按钮
        if (showDisconnect)
        {
            ToolbarStatusPanel button = createButton(menuItemDisconnect, iconSize, usePerfLabels, null);
            result = (ToolbarStatusPanel[]) Utils.appendElement(result, button);
        }

        return result;
    }

    /**
     * Turns a menu item into a toolbar panel. The icon is rescaled to iconSize, falling back to
     * the item's own icon when scaling yields null, and the item's text becomes the tooltip. Both
     * the button and its status label send the item's action command to the controller, and both
     * start disabled.
     */
    protected ToolbarStatusPanel createButton(JMenuItem menuItem, int iconSize, boolean usePerfLabels, String name)
    {
        // 创建组件
        ToolbarStatusPanel panel = new ToolbarStatusPanel();
        // 创建按钮
        JButton button = new JButton();
        button.setMargin(new Insets(1, 3, 1, 3));
        ImageIcon icon = GuiUtils.getIconOfSize((ImageIcon) menuItem.getIcon(), iconSize);
        button.setIcon(icon != null ? icon : menuItem.getIcon());
        button.setToolTipText(menuItem.getText());
        button.setActionCommand(menuItem.getActionCommand());
        button.addActionListener(controller);
        button.setEnabled(false);
        // 添加按钮
        panel.setToolComponent(button);
        String text = button.getToolTipText();
        text = StringUtils2.toLabelText(text);
        // The label text is the given name or, when name is null, the tooltip passed through
        // toLabelText.
        panel.setStatusText((name != null) ? name : text);
        panel.setStatusVisible(usePerfLabels);

        // 创建链接并添加
        HyperlinkButton label = panel.getStatusLabel();
        label.setShowToolTip(false);
        try
        {
            label.setUri(new VFSURI("dummy://test"));
        } catch (Exception ex)
        {
            // 忽略
        }
        label.setActionCommand(menuItem.getActionCommand());
        label.addActionListener(controller);
        label.setEnabled(false);

        // 返回结果
        return panel;
    }

    /**
     * 使菜单和工具栏与各种状态同步
     */
    public void updateMenuAndToolbar()
    {
        // 检测是否使用菜单或工具栏
        if (menuItemEditConnections == null)
            return;

        // 确定连接是否可能
        boolean allowedSession = false;
        // A new session is allowed only when the combo holds a connection for which isValid, given
        // all of the manager's connections, returns null and isAvailable is true.
        ComboItem item = (ComboItem) comboBoxConnections.getSelectedItem();
        if (item != null)
        {
            VFSConnection connection = (VFSConnection) item.getValue();
            allowedSession = (connection.isValid(VFSLibSettings.getManagerNetwork().getConnections()) == null &&
                    connection.isAvailable());
        }

        // 更新按钮
        boolean enabled = windowParams.dockingManager != null && isButtonVisible();
        // Every enabled state depends on the window being attached to a docking manager with its
        // button visible. Connect and disconnect are always disabled here, whatever the selection.
        comboBoxConnections.setEnabled(enabled);
        menuItemEditConnections.setEnabled(enabled);
        menuItemNewSession.setEnabled(enabled && allowedSession);
        menuItemConnect.setEnabled(false);
        menuItemDisconnect.setEnabled(false);

        // 更新释放项
        menuItemRelease.setEnabled(enabled);

        // 更新工具栏
        if (toolBar != null)
        {
            // Toolbar buttons are looked up by action command and copy the enabled state of their
            // menu items. The connect and disconnect buttons exist only when requested, so their
            // lookups are null-checked.
            GuiUtils.getToolBarButton(toolBar, menuItemNewSession.getActionCommand()).setEnabled(
                    menuItemNewSession.isEnabled());
            AbstractButton button = GuiUtils.getToolBarButton(toolBar, menuItemConnect.getActionCommand());
            if (button != null)
                button.setEnabled(menuItemConnect.isEnabled());
            button = GuiUtils.getToolBarButton(toolBar, menuItemDisconnect.getActionCommand());
            if (button != null)
                button.setEnabled(menuItemDisconnect.isEnabled());
        }
    }

    public JComboBox getComboBoxConnections()
    {
        return comboBoxConnections;
    }

    public VFSConnection getSelectedComboConnection()
    {
        // Requires the combo to exist. Returns null when nothing is selected.
        ComboItem item = (ComboItem) comboBoxConnections.getSelectedItem();
        if (item != null)
            return (VFSConnection) item.getValue();
        return null;
    }

    public void setSelectedComboConnection(VFSConnection connection)
    {
        // 查找连接
        int n = comboBoxConnections.getItemCount();
        // Matches by object identity, so an equal but distinct VFSConnection instance is not
        // found. With no match, the selection stays unchanged.
        for (int i = 0; i < n; i++)
        {
            // 获取连接
            ComboItem item = (ComboItem) comboBoxConnections.getItemAt(i);
            if (item.getValue() == connection)
            {
                // 选中此项
                comboBoxConnections.setSelectedIndex(i);
                break;
            }
        }
    }

    public void setSelectedComboConnection(String id)
    {
        // 查找连接
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> {
                setSelectedComboConnection(id);
            });
            return;
        }
        int n = comboBoxConnections.getItemCount();
        for (int i = 0; i < n; i++)
        {
            // 获取连接
            ComboItem item = (ComboItem) comboBoxConnections.getItemAt(i);
            VFSConnection connection = (VFSConnection) item.getValue();
            if (connection.getID("").equals(id))
            {
                // 选中此项
                comboBoxConnections.setSelectedIndex(i);
                break;
            }
        }
    }

    public void setPeriodicTaskManager(PeriodicTaskManager manager)
    {
        taskManager = manager;
    }

    public VFSConnection[] getActiveVFSConnections()
    {
        // A null filter makes every connected tab count.
        return getActiveVFSConnections(null);
    }

    /**
     * Collects the connection of each connected tab, keeping it only when connectionID is null or
     * equals the connection's id. The order follows the tab cache's enumeration, not the visual
     * tab order. Two connected tabs on the same id both contribute, so the array can hold
     * duplicates.
     */
    public VFSConnection[] getActiveVFSConnections(String connectionID)
    {
        // 保持连接
        VFSConnection[] selection = new VFSConnection[0];

        // 遍历
        Enumeration keys = cacheTabByID.keys();
        while (keys.hasMoreElements())
        {
            // 获取选项卡
            String key = (String) keys.nextElement();
            VFSSessionTab tab = (VFSSessionTab) cacheTabByID.get(key);
            if (!tab.isConnected())
                continue;
            // 检测连接id
            VFSConnection connection = tab.getVFSConnection();
            if (connectionID != null && !connectionID.equals(connection.getID("")))
                continue;
            // 添加连接
            selection = (VFSConnection[]) Utils.appendElement(selection, connection);
        }

        return selection;
    }

    /**
     * Returns the first tab found, in cache enumeration order, whose connection id equals the
     * given connection's id, or null if none matches. The connection must not be null.
     */
    public VFSSessionTab findVFSSessionTab(VFSConnection connection)
    {
        // 遍历选项卡
        Enumeration keys = cacheTabByID.keys();
        while (keys.hasMoreElements())
        {
            // 获取选项卡
            String key = (String) keys.nextElement();
            VFSSessionTab tab = (VFSSessionTab) cacheTabByID.get(key);
            // 检测id
            if (tab.getVFSConnection().getID("").equals(connection.getID("")))
                return tab;
        }

        // 没有发现
        return null;
    }

    public VFSConnectionDialog editConnections(VFSConnection newConnection, VFSConnectionDialog dialog,
            boolean defaultButtonOnly)
    {
        // Delegates to the controller, which holds the dialog logic.
        return controller.editConnections(newConnection, dialog, defaultButtonOnly);
    }

    public void setDragEnabled(boolean enabled)
    {
        // Stores the flag for tabs added later and applies it to every tab already cached.
        dragEnabled = enabled;

        // 设置拖拽选项
        Enumeration keys = cacheTabByID.keys();
        while (keys.hasMoreElements())
        {
            // 获取选项卡
            String key = (String) keys.nextElement();
            VFSSessionTab tab = (VFSSessionTab) cacheTabByID.get(key);
            // 设置拖拽
            tab.setDragEnabled(enabled);
        }
    }

    public boolean getDragEnabled()
    {
        return dragEnabled;
    }

    @Override
    public void addTabListener(TabListener listener)
    {
        // Only records the listener, once. Unlike file handlers, it is not pushed into existing
        // tabs, so only tabs added afterwards receive it; the base class's listener handling is
        // not called.
        if (!tabListeners.contains(listener))
            tabListeners.addElement(listener);
    }

    @Override
    public void removeTabListener(TabListener listener)
    {
        // Removes the listener from the list only; tabs that already received it keep it.
        tabListeners.remove(listener);
    }

    public void addFileHandler(FileHandler handler)
    {
        // 将文件处理器添加到main列表中
        if (!fileHandlers.contains(handler))
            fileHandlers.addElement(handler);

        // 将文件处理器添加到现有选项卡中
        int n = tabbedPane.getTabCount();
        for (int i = 0; i < n; i++)
        {
            // 获取选项卡
            VFSSessionTab tab = (VFSSessionTab) tabbedPane.getComponentAt(i);
            // 添加文件处理器
            tab.addFileHandler(handler);
        }
    }

    public void removeFileHandler(FileHandler handler)
    {
        // 从main列表中移除文件处理器
        fileHandlers.removeElement(handler);

        // 从所有选项卡中移除它
        int n = tabbedPane.getTabCount();
        for (int i = 0; i < n; i++)
        {
            // 获取选项卡
            VFSSessionTab tab = (VFSSessionTab) tabbedPane.getComponentAt(i);
            // 移除文件处理器
            tab.removeFileHandler(handler);
        }
    }

    public Vector getFileHandlers()
    {
        // Returns the live list, not a copy. Changes made through it bypass the propagation into
        // tabs that addFileHandler performs.
        return fileHandlers;
    }

    public void addChangeListener(ChangeListener listener)
    {
        // There is no duplicate check, so a listener added twice is notified twice.
        changeListeners.addElement(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.removeElement(listener);
    }

    public void updateConnections()
    {
        // 获取可用的虚拟文件系统连接
        VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();

        // 在组合框中显示连接
        ComboBoxUtils.populateConnections(comboBoxConnections, manager.getConnections());
    }

    public VFSSessionController getController()
    {
        return controller;
    }

    public void setSearchOptions(FileSearchOptionsView searchOptions)
    {
        this.searchOptions = searchOptions;
    }

    public FileSearchOptionsView getSearchOptions()
    {
        return searchOptions;
    }

    @Override
    public void closeSelectedTab()
    {
        // Each close action asks for confirmation first and does nothing unless the user confirms.
        if (checkCloseTabs())
            super.closeSelectedTab();
    }

    @Override
    public void closeOtherTabs()
    {
        if (checkCloseTabs())
            super.closeOtherTabs();
    }

    @Override
    public void closeAllTabs()
    {
        if (checkCloseTabs())
            super.closeAllTabs();
    }

    private boolean checkCloseTabs()
    {
        // 根据配置决定是否弹出询问对话框
        try
        {
            boolean share = ((Boolean) CommonsCore.getEventValue("ShowDialogVFSTabClose", Boolean.valueOf(true)))
                    .booleanValue();
            if (!share)
                return true;
        } catch (Exception ex)
        {
            // IGNORE
        }

        // 创建对话框,一个选择对话框
        ChoiceDialog dialog = ChoiceDialog.createAskingDialog(DialogUtils.getWindowParent(this));
        // 设置帮助id
        dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CLOSE_VFSTAB"));
        // 添加按钮
        JButton closeButton = dialog.addButton(ChoiceDialog.BUTTON_YES);
        closeButton.setName("BUTTON_CLOSE");
        closeButton.setText(CommonsCore.getText(getClass(), "BUTTON_CLOSE"));
        // 取消按钮
        JButton cancelButton = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
        cancelButton.setName("BUTTON_CANCEL");
        // 设置文本
        dialog.setMessageText(CommonsCore.getText(getClass(), "DIALOG_TEXT"));
        dialog.setBorderTitle(CommonsCore.getText(getClass(), "DIALOG_BORDER"));
        dialog.setFlagText(false);
        // 设置默认按钮
        dialog.setDefaultButton(1);
        // 设置对话框大小
        dialog.setSize(450, 220);
        // 显示对话框
        String event = "Commons_ChoiceDialogCloseVFSTab";
        // The dialog is published under an event name before execute and that event is notified
        // after execute returns.
        CommonsCore.publishEvent(event, dialog);
        int result = dialog.execute();
        // When the dialog's flag is selected, false is stored, so later calls skip the dialog and
        // return true. This runs whichever button was pressed.
        CommonsCore.setEventValue("ShowDialogVFSTabClose", !dialog.isFlagSelected());
        CommonsCore.notifyEvent(event);

        // 检测结果代码
        return result == 0;
    }
}
