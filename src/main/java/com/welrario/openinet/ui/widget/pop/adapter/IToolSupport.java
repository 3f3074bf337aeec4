/*
 * Lets ToolbarAdapter hand direction-dependent work to one side of the toolbar: which way focus
 * walks, D-pad left and right at a list position with the adapter's KeyEventListener, the tab
 * number view when expanded or not, and filling the icon list.
 */
package com.welrario.openinet.ui.widget.pop.adapter;

import android.view.View;

import com.welrario.openinet.store.entity.ToolbarIconEntity;
import com.welrario.openinet.store.entity.ToolbarIconResEntity;

import java.util.ArrayList;

/**
 * The left-to-right or right-to-left side of the toolbar.
 */
public interface IToolSupport {
    /* true: focus walks toward higher indexes */
    boolean getDirection();

    void setDirectIcon(int keyCode);

    void fitTabNumber(View itemView, boolean expanded);

    boolean handleDpadLeft(ToolbarAdapter.KeyEventListener listener, ArrayList<ToolbarIconEntity> arrayList, int position);

    boolean handelDpadRight(ToolbarAdapter.KeyEventListener listener, ArrayList<ToolbarIconEntity> arrayList, int position);

    void initIconEntity(ArrayList<ToolbarIconResEntity> arrayList);
}
