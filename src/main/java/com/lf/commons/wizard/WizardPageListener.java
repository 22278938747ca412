package com.lf.commons.wizard;

/**
 * To receive events about existence of a page.
 *
 */
public interface WizardPageListener {
     
    /**
     * Page added.
     *
     * @param page added page
     */
    public void pageAdded(WizardPage page);

    /**
     * Page shown.
     *
     * @param page related page
     */
    public void pageBecomesShown(WizardPage page);

    /**
     * Page hidden.
     *
     * @param page related page
     */
    public void pageBecomesHidden(WizardPage page);

    /**
     * Page is showing.
     *
     * @param page related page
     */
    public void pageIsShowing(WizardPage page);

    /**
     * Page is hiding.
     *
     * @param page related page
     */
    public void pageIsHiding(WizardPage page);

}
