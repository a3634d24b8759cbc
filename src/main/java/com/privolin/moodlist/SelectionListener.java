/*
 * Callbacks for a changed selection index and for a cleared selection.
 */
package com.privolin.moodlist;

public interface SelectionListener {
    
    void onSelectionChanged(int index);
    
    void onSelectionCleared();
    
}
