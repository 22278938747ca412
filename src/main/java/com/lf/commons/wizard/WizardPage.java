package com.lf.commons.wizard;

import com.lf.commons.config.Configuration;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Offers the means to create pages of a wizard.
 *
 */
public interface WizardPage {
    
    /**
     * Returns the title of the page.
     *
     * @return page title
     */
    public String getTitle();

    /**
     * Returns the text of this page.
     *
     * @return text gor this page
     */
    public String getOverviewText();

    /**
     * Returns the icon of the page.
     *
     * @return icon of the page
     */
    public ImageIcon getIcon();

    /**
     * Returns the visible component of the page.
     *
     * @return component of the page
     */
    public Component getComponent();

    /**
     * This is called every time this page is added to a wizard.
     *
     * @param parent parent wizard dialog
     */
    public void pageAdded(WizardDialog parent);

    /**
     * This is called every time this page becomes the actual page of the
     * wizard.
     */
    public void pageBecomesShown();

    /**
     * This is called every time this page was the actual page of the wizard
     * previously and the next page is shown now.
     */
    public void pageBecomesHidden();

    /**
     * This is called while the page is being shown.
     */
    public void pageIsShowing();

    /**
     * This is called while the page is being hidden.
     */
    public void pageIsHiding();

    /**
     * Sets the next page.
     *
     * @param page next page (<code>null</code> for last one)
     */
    public void setNextPage(WizardPage page);

    /**
     * Returns the next page.
     *
     * @return next page
     */
    public WizardPage getNextPage();

    /**
     * Determines the possible following pages.
     *
     * @return possible next pages
     */
    public WizardPage[] getPossibleNextPages();

    /**
     * Returns the current configuration.
     * <p>
     * <i>Note that the content of the configuration can not represent the current page content correctly if
     * the wizard is in the running state. The returned configuration is implementation-depending.
     * Check and validate its data before use it.</i>
     * </p>
     *
     * @return configuration
     */
    public Configuration getConfiguration();

}
