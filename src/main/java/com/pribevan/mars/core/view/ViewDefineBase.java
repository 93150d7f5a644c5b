/*
 * Shared constants for views: resource folder and id type names, two 256-entry processor limits,
 * and the frame state enum.
 */
package com.pribevan.mars.core.view;

public class ViewDefineBase
{
	public final static String FOLDER_RESOURCE_LAYOUT = "layout";
	public final static String FOLDER_RESOURCE_DRAWABLE = "drawable";
	public final static String COMPONENT_ID = "id";
	public final static int FRAME_PROCESSER_MAX = 256;
	public final static int FRAME_NONE_CURRENT = 0;
	public final static int DRAWINGBOARD_PROCESSER_MAX = 256;
    /**
     * Enum ordinals follow declaration order (OPEN=0, HIDE=1, DESTROY=2), so reordering changes
     * any ordinal-based value.
     */
    public enum FRAME_FLAG
    {
    	 OPEN
        ,HIDE
        ,DESTROY
    }
}
