package com.ixnezo.clib;

/**
 * num is reported alongside the scene array; read the entries through the array length as well.
 */
public class QianpaTeaScenes {
    public int num;
    /** see {@link QianpaTeaSenceItem} */
    public QianpaTeaSenceItem[] scene;
}
