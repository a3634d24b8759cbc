package com.privolin.moodlist;

/**
 * Notified of a change at an index and when cleared.
 */
public interface SelectionObserver {

    void onCleared();

    void onChanged(int index);
    
}
