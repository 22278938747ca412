package com.lf.commons.table;

import com.lf.commons.combo.ComboItem;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.renderer.ListLabelRenderer;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Represents a control to navigate the pages of a table.
 * </p>
 *
 */
public class PageNavigator extends JPanel implements ActionListener {

	private static final String TK_ITEM_ALL						= "ITEM_ALL";
	private static final String TK_DEFAULT_ALL					= "all";

	private static final String TK_SUMMARY_TEXT_MULTI			= "SUMMARY_TEXT_MULTI";
	private static final String TK_DEF_SUMMARY_TEXT_MULTI		= "Page %index% of %total%   (%items% items%subset%)";

	private static final String TK_SUMMARY_TEXT_SINGLE			= "SUMMARY_TEXT_SINGLE";
	private static final String TK_DEF_SUMMARY_TEXT_SINGLE		= "Page %index% of %total%   (%items% item%subset%)";

	private static final String TK_SUMMARY_SUBSET_SINGLE		= "SUMMARY_SUBSET_SINGLE";
	private static final String TK_DEF_SUMMARY_SUBSET_SINGLE	= " as subset of 1 item";

	private static final String TK_SUMMARY_SUBSET_MULTI			= "SUMMARY_SUBSET_MULTI";
	private static final String TK_DEF_SUMMARY_SUBSET_MULTI		= " as subset of %items% items";

	private static final String TK_LINK_TOOLTIP					= "LINK_TOOLTIP";
	private static final String TK_DEF_LINK_TOOLTIP				= "Show items %start% to %end%";

	/**
	 * Registered page listeners; guarded by its own monitor so add, remove and fire do not
	 * interleave.
	 */
	private final Vector listeners = new Vector(0);

	/**
	 * Maps each selectable count, with -1 for the "all" entry, to the combo item shown for it;
	 * filled by populateCountBox.
	 */
	private final Hashtable countsByValue = new Hashtable(0);

	/**
	 * Number of items paged through; maxCount is never greater than totalCount once setItemCounts
	 * has run.
	 */
	private int maxCount = 0;
	private int firstItem = 0;
	private int lastItem = 0;
	/**
	 * One-based page index; kept at least 1 by applyCountSelection.
	 */
	private int currentPage = 1;
	/**
	 * Number of page links shown at once, not the number of items per page.
	 */
	private int pageSize = 10;
	private ComboItem previousSelection = null;
	/**
	 * Page numbers of the visible link window; compared with previousPageNumbers to decide whether
	 * the links must be rebuilt.
	 */
	private int[] pageNumbers = null;
	private int[] previousPageNumbers = null;
	private Color defaultForeground;

	/**
	 * When set, next and last stay enabled even on the computed last page, for sources that may
	 * hold more items than counted.
	 */
	private boolean forceNavigation = false;

	/**
	 * Cleared by the search handler when the rows are shown without paging; read when a search
	 * starts.
	 */
	private boolean pagingActive = true;

	@Translations(entries = {@TranslationEntry(key = PageNavigator.TK_ITEM_ALL, value = PageNavigator.TK_DEFAULT_ALL),
			@TranslationEntry(key = PageNavigator.TK_SUMMARY_TEXT_MULTI, value = PageNavigator.TK_DEF_SUMMARY_TEXT_MULTI),
			@TranslationEntry(key = PageNavigator.TK_SUMMARY_TEXT_SINGLE, value = PageNavigator.TK_DEF_SUMMARY_TEXT_SINGLE),
			@TranslationEntry(key = PageNavigator.TK_SUMMARY_SUBSET_SINGLE, value = PageNavigator.TK_DEF_SUMMARY_SUBSET_SINGLE),
			@TranslationEntry(key = PageNavigator.TK_SUMMARY_SUBSET_MULTI, value = PageNavigator.TK_DEF_SUMMARY_SUBSET_MULTI),
			@TranslationEntry(key = PageNavigator.TK_LINK_TOOLTIP, value = PageNavigator.TK_DEF_LINK_TOOLTIP)
			})
	public PageNavigator() {
		super();
		initComponents();
		// In a GUI builder only the layout is built; no registration or listeners are attached.
		if (Beans.isDesignTime()) {
			return;
		}
		CommonsCore.registerObject(this, PageNavigator.class);
		// Inactive links are painted in this colour, taken from the template link before
		// linksPanel is cleared.
		defaultForeground = hyperlinkButton.getForeground();
		String summary = "";
		// maxCount is still 0 here, so the multi-item text is what is shown until setItemCounts
		// runs.
		if (maxCount == 1) {
			summary = CommonsCore.getDefaultTextWithArgs(
					PageNavigator.class, PageNavigator.TK_SUMMARY_TEXT_SINGLE,
					new String[] { "(%index%)", "(%total%)", "%items%", "(%subset%)", },
					new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(maxCount), ""});
		} else {
			summary = CommonsCore.getDefaultTextWithArgs(
					PageNavigator.class, PageNavigator.TK_SUMMARY_TEXT_MULTI,
					new String[] { "(%index%)", "(%total%)", "%items%", "(%subset%)", },
					new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(maxCount), ""});
		}
		labelSummary_I18N.setText(summary);
		labelSummary_I18N.setToolTipText(summary);

		// Fills the combo and countsByValue; off the event thread this is deferred, so
		// countsByValue may still be empty right after construction.
		populateCountBox(comboBoxCount_I18N, countsByValue);
		// Removes the designer's sample link; real links are created in updateView.
		linksPanel.removeAll();

		this.comboBoxCount_I18N.addActionListener(this);
		this.buttonFirst_I18N.addActionListener(this);
		this.buttonPrevious_I18N.addActionListener(this);
		this.buttonNext_I18N.addActionListener(this);
		this.buttonLast_I18N.addActionListener(this);

		// Set default button state (passive)
		this.buttonFirst_I18N.setEnabled(false);
		this.buttonPrevious_I18N.setEnabled(false);
		this.buttonNext_I18N.setEnabled(false);
		this.buttonLast_I18N.setEnabled(false);
		this.labelSummary_I18N.setEnabled(false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (listeners != null) {
			listeners.removeAllElements();
		}
		if (countsByValue != null) {
			countsByValue.clear();
		}
	}

	/**
	 * Parses the selected item of the count box as a number
	 * @return the parsed number, or -1 if it cannot be parsed.
	 */
	public int parseSelectedCount() {
		try {
			// The combo holds ComboItem objects, so this cast fails for them and the result is
			// then -1.
			return Integer.parseInt((String) comboBoxCount_I18N.getSelectedItem());
		}
		catch (Exception e){
			return -1;
		}
	}
	
	/**
	 * Selects the value represented by the given count
	 */
	public void selectCountValue(int count) {
		// Autoboxing gives an Integer key that matches the keys put by populateCountBox; unknown
		// counts are ignored.
		ComboItem item = (ComboItem) countsByValue.get(count);
		if (item == null) {
			return;
		}
		// Selecting an item fires actionPerformed, so an unchanged selection is not set again to
		// avoid a needless page event.
		if (item != comboBoxCount_I18N.getSelectedItem()) {
			comboBoxCount_I18N.setSelectedItem(item);
		}
	}
	
    /**
     * Adds a single element to this navigator.
     * @param element a PageListener object.
     */
	public void addPageListener(PageListener element) {
		synchronized (listeners) {
			if (!listeners.contains(element)) {
				listeners.addElement(element);
			}
		}
	}

    /**
     * Removes a single element from this navigator.
     * @param element a PageListener object.
     */
	public void removePageListener(PageListener element) {
		synchronized (listeners) {
			listeners.removeElement(element);
		}
	}

	/**
	 * Sets the number of items to page through as well as the total number of items.
	 * Most important, you need to invoke this method once to adapt the count selector and
	 * initialize the view.
	 */
	public void setItemCounts(int maxcount, int totalcount) {
		if (maxcount < 0) {
			throw new IllegalArgumentException("Parameter maxcount must be >= 0");
		}
		if (totalcount < 0) {
			throw new IllegalArgumentException("Parameter totalcount must be >= 0");
		}
		// Rejects, for example, maxcount 50 with totalcount 20; equal values mean the whole result
		// is paged.
		if (totalcount < maxcount) {
			throw new IllegalArgumentException("Parameter totalcount must be greater or equal maxcount");
		}

		maxCount = maxcount;
		totalCount = totalcount;
		// Resetting the page and the first item makes applyCountSelection start from the first page.
		currentPage = 1;
		firstItem = 0;
		applyCountSelection();

		// Keep the old link window so updateView can tell whether the links changed.
		previousPageNumbers = pageNumbers;
		pageNumbers = computePageNumbers();
		updateView(true);
	}

	/**
	 * Returns the number of items to page through
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Number of items selected in total; may exceed maxCount, which shows the subset text in the
	 * summary.
	 */
	private int totalCount = 0;
	
	/**
	 * Returns how many items in total there were selected
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Sets the number of pages that are to be displayed at the same time
	 */
	public void setPageSize(int count) {
		// Zero passes this check but then makes computePageNumbers divide by zero.
		if (count < 0) {
			throw new IllegalArgumentException("Parameter count must be >= 0");
		}
		pageSize = count;
		applyCountSelection();

		previousPageNumbers = pageNumbers;
		pageNumbers = computePageNumbers();
		updateView(true);
	}

	/**
	 * Returns the number of pages that are to be displayed at the same time
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Returns the index of the first item in total that is being displayed
	 * @return a one-based index. In case zero is returned, there are no items at all
	 */
	public int getFirstItem() {
		return firstItem;
	}

	/**
	 * Returns the index of the last item in total that is being displayed
	 * @return a one-based index. In case zero is returned, there are no items at all
	 */
	public int getLastItem() {
		return lastItem;
	}

	/**
	 * Updates the view according to all settings of this navigator.
	 * @param reload <code>true</code> to assume there are more 
	 * or less pages than before and recreate the page links.
	 */
	protected void updateView(boolean reload) {
		// Assumes the combo already has a selection; with an empty combo this throws a
		// NullPointerException.
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		int selectedCount = (Integer) selected.getValue();

		final String TEXT_ALL = CommonsCore.getText(PageNavigator.class, PageNavigator.TK_ITEM_ALL);

		// "All" is detected by its translated label, so the text must match the one given to the
		// combo item.
		boolean allSelected = comboBoxCount_I18N.getSelectedItem().toString().equals(TEXT_ALL);
		boolean isMax = maxCount == 0;
		int pages = 1;
		if (!allSelected) {
			// For example 23 items at 10 per page gives 3 pages; with no items the result 0 is
			// raised to 1 below.
			pages = (int) Math.ceil((double) maxCount / selectedCount);
		}
		if (pages == 0) {
			pages = 1;
		}

		// Summary calculate
		String subset = "";
		// The subset text is appended only when more items exist than are paged through.
		if (totalCount > maxCount) {
			if (totalCount == 1) {
				subset = CommonsCore.getText(PageNavigator.class, PageNavigator.TK_SUMMARY_SUBSET_SINGLE);
			} else {
				subset = CommonsCore.getDefaultTextWithArgs(
						PageNavigator.class, PageNavigator.TK_SUMMARY_SUBSET_MULTI,
						new String[] { "(%items%)", }, new String[] { String.valueOf(totalCount), });
			}
		}
		String summary = "";
		if (maxCount == 1) {
			// Single item
			summary = CommonsCore.getDefaultTextWithArgs(
					PageNavigator.class, PageNavigator.TK_SUMMARY_TEXT_SINGLE,
					new String[] { "(%index%)", "(%total%)", "(%items%)", "(%subset%)", },
					new String[] { String.valueOf(currentPage), String.valueOf(pages), String.valueOf(maxCount), subset});
		} else {
			// Multi
			summary = CommonsCore.getDefaultTextWithArgs(
					PageNavigator.class, PageNavigator.TK_SUMMARY_TEXT_MULTI,
					new String[] { "(%index%)", "(%total%)", "(%items%)", "(%subset%)", },
					new String[] { String.valueOf(currentPage), String.valueOf(pages), String.valueOf(maxCount), subset});
		}

		labelSummary_I18N.setText(summary);
		labelSummary_I18N.setToolTipText(summary);

		// Page links calculate
		if (!allSelected) {
			// With "all" selected no links are built, so this count is only read for a real page
			// size.
			int nrLinks = pageNumbers != null ? pageNumbers.length : 0;
			if (nrLinks == 0) {
				// No links
				linksPanel.removeAll();
			} else {
				// Number of page links has changed, recreate panel
				if (reload || previousPageNumbers == null || !Utils.arrayEquals(pageNumbers, previousPageNumbers)) {
					linksPanel.removeAll();
					linksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
					for (int pageNumber : pageNumbers) {
						HyperlinkButton link = new HyperlinkButton();
						link.setText(String.valueOf(pageNumber));
						link.setDrawUnderline(true);
						link.addActionListener(this);
						// The current page gets no URI, which renders it as plain text; other
						// pages get a placeholder URI so they render as links.
						boolean active = pageNumber == currentPage;
						try {
							if (active) {
								link.setUri(null);
							} else {
								link.setUri(new VFSURI("dummy://test"));
							}
						} catch (Exception e) {
							// Ignore
						}
						link.setVerticalAlignment(SwingConstants.BOTTOM);
						link.setForeground(active ? link.getActiveColor() : defaultForeground);
						// Tooltip item range; for page 3 at 10 per page with 23 items it reads 21
						// to 23.
						int index1 = ((pageNumber - 1) * selectedCount) + 1;
						int index2 = Math.min(pageNumber * selectedCount, maxCount);
						link.setToolTipText(CommonsCore.getDefaultTextWithArgs(
								PageNavigator.class, PageNavigator.TK_LINK_TOOLTIP,
								new String[] { "(%start%)", "(%end%)", }, new String[] { String.valueOf(index1), String.valueOf(index2)}));
						linksPanel.add(link);
					}
				} else {
					// Number of page links didn't change, modify them in-place
					Vector<Component> components = new Vector<Component>(0);
					GuiUtils.collectComponents(linksPanel, components, HyperlinkButton.class.getName());
					for (Component comp : components) {
						HyperlinkButton link = (HyperlinkButton) comp;
						// Link text is the page number, so it must stay numeric for this parse and
						// for actionPerformed.
						boolean active = Integer.parseInt(link.getHyperlinkText()) == currentPage;
						// The tooltip is saved and restored because setUri may replace it.
						String tooltip = link.getToolTipText();
						try {
							if (active) {
								link.setUri(null);
							} else {
								link.setUri(new VFSURI("dummy://test"));
							}
						} catch (Exception e) {
							// Ignore
						}
						link.setToolTipText(tooltip);
						link.setForeground(active ? link.getActiveColor() : defaultForeground);
					}
				}
			}
		} else {
			linksPanel.removeAll();
		}
		linksPanel.doLayout();
		linksPanel.repaint();

		boolean isFirst = currentPage == 1;
		// With 3 pages, only page 3 disables next and last unless force navigation is on.
		boolean isLast = currentPage == pages;

		buttonFirst_I18N.setEnabled(!allSelected && !isMax && !isFirst);
		buttonPrevious_I18N.setEnabled(!allSelected && !isMax && !isFirst);
		buttonNext_I18N.setEnabled((!allSelected && !isMax && !isLast) || forceNavigation);
		buttonLast_I18N.setEnabled((!allSelected && !isMax && !isLast) || forceNavigation);
		labelSummary_I18N.setEnabled(!allSelected && !isMax);
	}

	/**
	 * Returns the block of pageSize page numbers containing currentPage; for currentPage 7,
	 * pageSize 5 and 9 pages it gives 6 to 9.
	 */
	private int[] computePageNumbers() {
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		// With "all" selected the value is -1, so pages comes out as -maxCount, or 0 when empty,
		// and last is clamped below.
		int value = (Integer) selected.getValue();
		int pages = (int) Math.ceil((double) maxCount / value);
		int max = pageSize;
		int base = ((int) Math.ceil((double) currentPage / max) - 1) * max;
		int first = base + 1;
		int last = Math.min(base + max, pages);
		// When there are no pages, last equals 0 and first equals 1, so len is -1 and the array is
		// empty.
		if (last < 0) {
			last = 1;
		}

		int len = last - first;
		int j = 0;
		int[] numbers = new int[len + 1];
		for (int i = first; i <= last; i++) {
			numbers[j] = i;
			j++;
		}
		return numbers;
	}

	/**
	 * Adjusts the range that is used to determine the items to be shown in a table
	 */
	private void updateRange(int currentPage) {
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		int value = (Integer) selected.getValue();
		if (value == -1) {
			// All
			firstItem = maxCount >= 1 ? 1 : 0;
			lastItem = maxCount;
		} else {
			firstItem = ((currentPage - 1) * value) + 1;
			lastItem = Math.min(currentPage * value, maxCount);
		}
	}

	/**
	 * Selects the value representing all items to be selected
	 */
	public void selectAll() {
		// Setting the item fires actionPerformed, which updates range and view.
		comboBoxCount_I18N.setSelectedItem(countsByValue.get(-1));
	}

	/**
	 * Returns true if all items are selected
	 */
	public boolean isAllSelected() {
		final String TEXT_ALL = CommonsCore.getText(PageNavigator.class, PageNavigator.TK_ITEM_ALL);
		return Objects.requireNonNull(comboBoxCount_I18N.getSelectedItem()).toString().equals(TEXT_ALL);
	}
	
	/**
	 * Returns the current page
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns the button for jumping to the first page
	 */
	public JButton getFirstButton() {
		return buttonFirst_I18N;
	}

	/**
	 * Returns the button for jumping to the previous page
	 */
	public JButton getPreviousButton() {
		return buttonPrevious_I18N;
	}

	/**
	 * Returns the button for jumping to the next page
	 */
	public JButton getNextButton() {
		return buttonNext_I18N;
	}

	/**
	 * Returns the button for jumping to the last page
	 */
	public JButton getLastButton() {
		return buttonLast_I18N;
	}

	/**
	 * Returns the pages computed from the total count and the selected count
	 */
	public int[][] getPageBounds() {
		// Page bounds are computed from totalCount, not maxCount, so they may cover more pages
		// than the links.
		int itemsPerPage = getSelectedCount();
		if (itemsPerPage == -1) {
			return new int[0][0];
		}
		return TableUtils.splitIntoPages(totalCount, itemsPerPage);
	}

	/**
	 * Returns the total amount of pages where a page could for example be a new view for the next 10 items
	 */
	public int getPageCount() {
		// At least one page is reported even when there are no items or "all" is selected.
		return Math.max(getPageBounds().length, 1);
	}

	/**
	 * Causes the page navigator to jump to the given page
	 */
	public void setCurrentPage(int pageIndex) {
		int[][] bounds = getPageBounds();

		// Out-of-range indexes are ignored without an event; with "all" selected bounds is empty,
		// so every index is rejected.
		if (pageIndex < 1 || pageIndex > bounds.length) {
			return;
		}
		// pageNumbers is null until setItemCounts or setPageSize has run.
		if (pageNumbers.length < 1) {
			// No page links available
			return;
		}

		// Store new page index
		currentPage = pageIndex;
		updateRange(currentPage);
		// Compute visible page links
		previousPageNumbers = pageNumbers;
		pageNumbers = computePageNumbers();
		// Update view
		updateView(true);
		firePageChanged(PageListener.EVENT_PAGE_LAST);
	}

	/**
	 * Returns the selected item count. If the "All" option is selected, this method returns -1.
	 */
	public int getSelectedCount() {
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		if (selected != null) {
			return (Integer) selected.getValue();
		} else {
			return -1;
		}
	}

	/**
	 * Returns the selected item count. See also getSelectedCount.
	 */
	public int getPageItemCount() {
		return getSelectedCount();
	}

	/**
	 * Selects the specified count value
	 */
	public void selectCount(int count) {
		selectCountValue(count);
	}

	private void firePageChanged(int eventType) {
		synchronized (listeners) {
			// Listeners run while the lock is held, so a listener that adds or removes listeners
			// from another thread can block.
			for (Object element : listeners) {
				PageListener listener = (PageListener) element;
				listener.onPageEvent(eventType);
			}
		}
	}
	
	/**
	 * Set the flag that the navigator will behave as if there will for sure be more items
	 * than the range that it is limited to.
	 * @param force boolean.
	 */
	public void setForceNavigation(boolean force) {
		forceNavigation = force;
		updateView(true);
		updateRange(currentPage);
	}

	/**
	 * Sets whether the rows are shown page by page.
	 */
	public void setPagingActive(boolean active) {
		pagingActive = active;
	}

	/**
	 * Returns whether the rows are shown page by page.
	 */
	public boolean isPagingActive() {
		return pagingActive;
	}

	/**
	 * Returns the flag of force navigation. See {@link PageNavigator#setForceNavigation(boolean)} .
	 */
	public boolean getForceNavigation() {
		return forceNavigation;
	}

	/**
	 * Recomputes the range for the selected count and returns the event type: 2 for all, 1 when
	 * leaving all, 3 when the count changes, -1 when empty.
	 */
	private int applyCountSelection() {
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		final ComboItem allItem = (ComboItem) countsByValue.get(-1);
		boolean isAll = selected == allItem;
		int count = (Integer) selected.getValue();
		int mode = -1;
		if (maxCount == 0) {
			firstItem = 0;
			lastItem = 0;
			currentPage = 1;
		} else if (isAll) {
			firstItem = maxCount >= 1 ? 1 : 0;
			lastItem = maxCount;
			currentPage = 1;
			mode = 2;
		} else if (previousSelection == allItem) {
			firstItem = maxCount >= 1 ? 1 : 0;
			lastItem = Math.min(count, maxCount);
			currentPage = 1;
			mode = 1;
		} else {
			// Keeps the first visible item on screen; firstItem 21 at a new count of 10 gives page
			// 3 and range 21 to 30.
			currentPage = (int) Math.ceil((double) firstItem / count);
			if (currentPage == 0) {
				currentPage = 1;
			}
			firstItem = ((currentPage - 1) * count) + 1;
			lastItem = Math.min(firstItem + count - 1, maxCount);
			mode = 3;
		}
		return mode;
	}

	/**
	 * Returns the combo box of entry counts
	 */
	public JComboBox getCountComboBox() {
		return comboBoxCount_I18N;
	}

	/**
	 * Populates the entry count box with values that can be selected to adjust how many items are displayed per page
	 */
	public static void populateCountBox(final JComboBox box, final Hashtable hashtable) {
		// Swing models must be changed on the event thread, so other callers are re-queued there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> populateCountBox(box, hashtable));
			return;
		}
		box.removeAllItems();
		// These are the only selectable page sizes; selectCountValue ignores any other number.
		for (int nr : new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 75, 100, 250, 500 }) {
			ComboItem item = new ComboItem(nr, String.valueOf(nr));
			box.addItem(item);
			if (hashtable != null) {
				hashtable.put(nr, item);
			}
		}
		// ALL
		final String TEXT_ALL = CommonsCore.getText(PageNavigator.class, PageNavigator.TK_ITEM_ALL);
		// -1 stands for "all", and getSelectedCount and updateRange test for that value.
		ComboItem item = new ComboItem(-1, TEXT_ALL);
		box.addItem(item);
		if (hashtable != null) {
			hashtable.put(-1, item);
		}
		// Adjust size to contents
		final ListLabelRenderer renderer = new ListLabelRenderer();
		renderer.setHorizontalAlignment(SwingUtilities.RIGHT);
		renderer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		box.setRenderer(renderer);
		// Size is only adjusted once the box has a parent; before that its width is left to the
		// layout.
		Container parent = box.getParent();
		if (parent != null) {
			Dimension size = box.getPreferredSize();
			box.setPreferredSize(new Dimension(size.width + 5, size.height));
			parent.invalidate();
			parent.doLayout();
		}
	}

	private void initComponents() {
		labelCount_I18N = new JLabel();
		comboBoxCount_I18N = new JComboBox<>();
		toolBarFirst = new JToolBar();
		buttonFirst_I18N = new JButton();
		toolBarPrevious = new JToolBar();
		buttonPrevious_I18N = new JButton();
		toolBarNext = new JToolBar();
		buttonNext_I18N = new JButton();
		toolBarLast = new JToolBar();
		buttonLast_I18N = new JButton();
		linksPanel = new JPanel();
		hyperlinkButton = new HyperlinkButton();
		labelSummary_I18N = new JLabel();

		setName("this");
		// Columns 2, 7 and 10 are fixed gaps between the count, the buttons, the links and the
		// summary.
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, },
				{ TableLayout.PREFERRED }}));
		((TableLayout)getLayout()).setHGap(3);

		labelCount_I18N.setText("Items");
		labelCount_I18N.setName("labelCount_I18N");
		add(labelCount_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		comboBoxCount_I18N.setToolTipText("Here you can adjust the number of items to be displayed");
		comboBoxCount_I18N.setName("comboBoxCount_I18N");
		add(comboBoxCount_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		toolBarFirst.setFloatable(false);
		toolBarFirst.setName("toolbarFirst");

		buttonFirst_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_beginning_16.png")));
		buttonFirst_I18N.setToolTipText("Navigate to the first page");
		buttonFirst_I18N.setAlignmentX(0.5F);
		buttonFirst_I18N.setPreferredSize(new Dimension(20, 20));
		buttonFirst_I18N.setName("buttonFirst_I18N");
		toolBarFirst.add(buttonFirst_I18N);

		add(toolBarFirst, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

		toolBarPrevious.setFloatable(false);
		toolBarPrevious.setName("toolbarPrevious");

		buttonPrevious_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_left_16.png")));
		buttonPrevious_I18N.setToolTipText("Show the previous page");
		buttonPrevious_I18N.setAlignmentX(0.5F);
		buttonPrevious_I18N.setPreferredSize(new Dimension(20, 20));
		buttonPrevious_I18N.setName("buttonPrevious_I18N");
		toolBarPrevious.add(buttonPrevious_I18N);

		add(toolBarPrevious, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

		toolBarNext.setFloatable(false);
		toolBarNext.setName("toolbarNext");

		buttonNext_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_right_16.png")));
		buttonNext_I18N.setToolTipText("Show the next page");
		buttonNext_I18N.setAlignmentX(0.5F);
		buttonNext_I18N.setPreferredSize(new Dimension(20, 20));
		buttonNext_I18N.setName("buttonNext_I18N");
		toolBarNext.add(buttonNext_I18N);

		add(toolBarNext, new TableLayoutConstraints(5, 0, 5, 0, TableLayout.FULL, TableLayout.FULL));

		toolBarLast.setFloatable(false);
		toolBarLast.setName("toolbarLast");

		buttonLast_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_end_16.png")));
		buttonLast_I18N.setToolTipText("Navigate to the last page");
		buttonLast_I18N.setAlignmentX(0.5F);
		buttonLast_I18N.setPreferredSize(new Dimension(20, 20));
		buttonLast_I18N.setName("buttonLast_I18N");
		toolBarLast.add(buttonLast_I18N);

		add(toolBarLast, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));

		linksPanel.setName("panelLinks");
		linksPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

		hyperlinkButton.setText("1");
		hyperlinkButton.setVerticalAlignment(SwingConstants.BOTTOM);
		hyperlinkButton.setName("hyperlinkButton");
		linksPanel.add(hyperlinkButton);

		add(linksPanel, new TableLayoutConstraints(8, 0, 8, 0, TableLayout.FULL, TableLayout.BOTTOM));

		// Design-time sample text; the constructor replaces it at runtime.
		labelSummary_I18N.setText("Page 1 of 1   (283 items)");
		labelSummary_I18N.setName("labelSummary_I18N");
		add(labelSummary_I18N, new TableLayoutConstraints(11, 0, 11, 0, TableLayout.FULL, TableLayout.FULL));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ComboItem selected = (ComboItem) comboBoxCount_I18N.getSelectedItem();
		// An empty combo selection makes this throw, since selected is unboxed without a null
		// check.
		int selectedCount = (Integer) selected.getValue();
		boolean isAll = selected == countsByValue.get(-1);

		boolean changed = false;
		int mode = -1;
		int pages = 1;
		if (!isAll) {
			pages = (int) Math.ceil((double) maxCount / selectedCount);
		}
		if (pages == 0) {
			pages = 1;
		}

		Object source = e.getSource();
		if (source == comboBoxCount_I18N) {
			mode = applyCountSelection();
			// Only a different count selection counts as a change and fires an event.
			changed = selected != previousSelection;
			previousSelection = selected;
		} else if (source == buttonFirst_I18N) {
			currentPage = 1;
			updateRange(currentPage);
			changed = true;
			mode = PageListener.EVENT_PAGE_LAST;
		} else if (source == buttonPrevious_I18N) {
			// Next and previous do not bound the page here; they rely on the buttons being
			// disabled at the ends.
			if (pageNumbers.length >= 1) {
				currentPage--;
				updateRange(currentPage);
				changed = true;
				mode = PageListener.EVENT_PAGE_LAST;
			}
		} else if (source == buttonNext_I18N) {
			if (pageNumbers.length >= 1) {
				currentPage++;
				updateRange(currentPage);
				changed = true;
				mode = PageListener.EVENT_PAGE_LAST;
			}
		} else if (source == buttonLast_I18N) {
			// Uses the page count from the state before this event, computed above from maxCount.
			currentPage = pages;
			updateRange(currentPage);
			if (forceNavigation) {
				// Force navigation: the last item is left open
				lastItem = -1;
			}
			changed = true;
			mode = PageListener.EVENT_PAGE_LAST;
		} else if (source instanceof HyperlinkButton) {
			HyperlinkButton hb = (HyperlinkButton) source;
			// Page links carry their page number as text, which is parsed back here.
			currentPage = Integer.parseInt(hb.getHyperlinkText());
			updateRange(currentPage);
			changed = true;
			mode = PageListener.EVENT_PAGE_LAST;
		}
		// Compute visible page links
		previousPageNumbers = pageNumbers;
		pageNumbers = computePageNumbers();
		// Update view
		updateView(changed);
		if (changed) {
			if (mode != -1) {
				firePageChanged(mode);
			}
		}
	}

	// Variables declaration
	private JLabel labelCount_I18N;
	private JComboBox comboBoxCount_I18N;
	private JToolBar toolBarFirst;
	private JButton buttonFirst_I18N;
	private JToolBar toolBarPrevious;
	private JButton buttonPrevious_I18N;
	private JToolBar toolBarNext;
	private JButton buttonNext_I18N;
	private JToolBar toolBarLast;
	private JButton buttonLast_I18N;
	private JPanel linksPanel;
	private HyperlinkButton hyperlinkButton;
	private JLabel labelSummary_I18N;
	// End of variables declaration

}
