/*
 * Closes the adapter's current popup window when run, reaching it through the listener that posted
 * this task.
 */
package com.privolin.moodlist;

final class PopupDismissTask implements Runnable {
    
    final PopupItemClickListener parent;
    
    PopupDismissTask(PopupItemClickListener parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        
        this.parent.parent.adapter.popupWindow.dismiss();
    }
}
