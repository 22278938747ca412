package com.lf.commons.printing;

import java.util.Vector;

/**
 * Interface class for objects that can be printed. Implement this interface if your object wants to be printed from the UI.
 * @see #MASK_SCALE
 * @see #MASK_PAPER
 * @see #MASK_ORIENTATION
 */
public interface PrintingTask {




	/********************************************************************************/
	/*--------------------------------- Constants ----------------------------------*/
	/********************************************************************************/


	/** Bit mask value to define allowed portrait <code>ORIENTATION_PORTRAIT</code> or landscape orientation <code>ORIENTATION_LANDSCAPE</code> */
	public static final int MASK_ORIENTATION = 1;


	/** Bit mask value to define allowed paper sizes */
	public static final int MASK_PAPER = 2;


	/** Bit mask value to define an allowed scale factor */
	public static final int MASK_SCALE = 4;




	/********************************************************************************/
	/*---------------------------------- Methods -----------------------------------*/
	/********************************************************************************/


	/**
	 * Get printing jobs for the given object.
	 * 
	 * @return	Vector of printing jobs
	 */
	public Vector getPrintingJobs();


	/** Get parameter mask info (combination of the MASK_* values). */
	public int getParameterMask();


	/**
	 * Set printing task orientation depending on user setting
	 * @param	pOrientation	Orientation as <code>ORIENTATION_PORTRAIT</code> or <code>ORIENTATION_LANDSCAPE</code>
	 */
	public void setOrientation(byte pOrientation);


	/**
	 * Set printing task paper size depending on user setting
	 * @param	pPaper	Paper size
	 */
	public void setPaper(int pPaper);


	/**
	 * Set printing task scale factor depending on user setting
	 * @param	pScale	Scale factor
	 */
	public void setScale(float pScale);
}
