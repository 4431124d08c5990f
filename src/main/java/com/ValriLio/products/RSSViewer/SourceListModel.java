/*
 * Swing list model over a replaceable Vector of feed sources. It can swap and remove entries and
 * flags when the order has changed, and each change fires the matching list event so attached
 * lists repaint.
 */
package com.ValriLio.products.RSSViewer;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * This class will define the model representing the list of RSSFeed sources
 */

public class SourceListModel
    extends AbstractListModel
{

    public Object getElementAt(int index)
    {
        return sourceList.elementAt(index);
    }


    public int getSize()
    {
        // Reports a size of zero until a list has been set.
        return sourceList == null ? 0 : sourceList.size();
    }


    public Vector getSourceList()
    {
        return sourceList;
    }


    public void setSourceList(Vector sourceList)
    {
        this.sourceList = sourceList;
        fireContentsChanged(this, 0, sourceList.size());
    }


    public void swapEntries(int index1, int index2)
    {
        // Swapping 1 and 3 writes both slots and fires one change for rows 1 to 3; equal indices
        // do nothing and leave the flag alone.
        if (index1 != index2)
        {
            Object obj1 = getElementAt(index1);
            Object obj2 = getElementAt(index2);
            sourceList.setElementAt(obj1, index2);
            sourceList.setElementAt(obj2, index1);
            fireContentsChanged(this, index1, index2);
            setOrderChanged(true);
        }
    }


    public boolean isOrderChanged()
    {
        return orderChanged;
    }


    /**
     * Swaps and removals set this to true; clearing it is left to the caller.
     */
    public void setOrderChanged(boolean orderChanged)
    {
        this.orderChanged = orderChanged;
    }


    public void removeEntry(int index)
    {
        sourceList.removeElementAt(index);
        fireIntervalRemoved(this, index, index);
        setOrderChanged(true);
    }

    private Vector sourceList = null;
    private boolean orderChanged = false;
}
