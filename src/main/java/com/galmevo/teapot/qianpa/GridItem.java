/*
 * Plain data holder for one grid cell: an id, image resource and name, an arbitrary object and a
 * checked flag; toString prints only id, img_res and img_name.
 */
package com.galmevo.teapot.qianpa;

public class GridItem
{
    public int id;
    public int img_res;
    public String img_name;
    public Object obj_res;
    public boolean is_checked;
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("GridItem").append("  id=").append(id)
        .append("  img_res=").append(img_res).append("  img_name=").append(img_name)
        ;
        return sb.toString();
    }
    
    
}
