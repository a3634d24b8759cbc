/*
 * Callbacks for a cleared selection and for a changed selection index.
 */
package com.privolin.moodlist;

public interface SelectionObserver {

    void onSelectionCleared();

    void onSelectionChanged(int index);
    
}
