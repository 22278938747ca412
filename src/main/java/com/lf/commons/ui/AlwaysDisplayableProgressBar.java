package com.lf.commons.ui;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * This class displays a progress bar always. For example, it
 * can be used while displaying a splash screen while something else
 * is loading. It does so by always reporting itself as displayable.
 * <p>
 */
public class AlwaysDisplayableProgressBar extends JProgressBar
{
  /**
   * Creates a horizontal progress bar.
   * @see JProgressBar
   */
  public AlwaysDisplayableProgressBar()
  {
  } // end constructor

  /**
   * Constructor
   * @param model of the component
   */
  public AlwaysDisplayableProgressBar(BoundedRangeModel model)
  {
    super(model);
  } // end constructor

  /**
   * Constructs a progress bar with the specified orientation, which can
   * be either <code>SwingConstants.HORIZONTAL</code> or
   * <code>SwingConstants.VERTICAL</code>.
   * @param orient specifies <code>SwingConstants.HORIZONTAL</code> or <code>SwingConstants.VERTICAL</code>
   */
  public AlwaysDisplayableProgressBar(int orient)
  {
    super(orient);
  } // end constructor

  /**
   * Creates a horizontal progress bar with the specified minimum and maximum.
   * @param min minimum range
   * @param max maximum range
   */
  public AlwaysDisplayableProgressBar(int min, int max)
  {
    super(min, max);
  } // end constructor

  /**
   * Creates a progress bar using the specified orientation,  minimum, and maximum.
   * @param orient specifies <code>SwingConstants.HORIZONTAL</code> or <code>SwingConstants.VERTICAL</code>
   * @param min minimum range
   * @param max maximum range
   */
  public AlwaysDisplayableProgressBar(int orient, int min, int max)
  {
    super(orient, min, max);
  } // end constructor

  /**
   * Return <code>true</code> always.
   * @return <code>true</code> always
   */
  @Override
  public boolean isDisplayable()
  {
    // Reporting itself as displayable lets the bar paint and update even before it is added to a
    // shown window.
    return true;
  } // end isDisplayable()

} // end class AlwaysDisplayableProgressBar
