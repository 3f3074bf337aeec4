/*
 * Stand-in for AndroidAutoSize's CustomAdapt, which no registry here serves: a screen that tells
 * the size it was designed for. Nothing here scales by it.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
