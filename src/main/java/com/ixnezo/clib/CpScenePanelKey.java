/*
 * The name of one key of the scene panel, as set through CpScenePanel.setKey.
 */
package com.ixnezo.clib;

/**
 * One key of the Chengpu scene panel.
 */
public class CpScenePanelKey {
	public String name;
}
