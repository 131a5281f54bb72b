/*
 * Plain data holder for one module: its id, background, state, title and summary, plus two int
 * arrays that each carry a separate length field, and two int constants 1 and 2.
 */
package com.galmevo.linkage.common;

public class ModuleSummaryClass {	
	final static public int DEV_IFDEV = 1;
	final static public int DEV_THENDEV = 2;
	
    public int moduleId;
    public int moduleBg;
    public int moduleState;
    /**
     * The length fields are set apart from the arrays, and nothing here keeps them in step.
     */
    public int []ifImgs;
    public int ifImgsLen; ///< length of ifimgs
    public int []thenImgs;
    public int thenImgsLen; ///< length of thenimgs
    
    public String moduleTitle;
    public String moduleSummary;
    
}
