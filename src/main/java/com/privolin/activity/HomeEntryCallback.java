/*
 * Listens to selection on the mood list. Clearing the selection shows the entry footer. A change
 * removes the entry at the given index from the data store's list, if that list exists.
 */
package com.privolin.activity;

import com.privolin.R;
import com.privolin.moodlist.SelectionListener;

final class HomeEntryCallback implements SelectionListener {
  
  final CHHome home;
  
  HomeEntryCallback(CHHome home) {
    super();
    this.home = home;
  }
  
  @Override
  public final void onSelectionCleared() {
    home.listAdapter.setFooterIndex(R.layout.a3_home_entry_footer);
  }
  
  @Override
  public final void onSelectionChanged(int count) {
    if (home.dataStore.getItems() != null) {
      // count is used as an index with List.remove(int), so it must be below the list size or the
      // call throws.
      home.dataStore.getItems().remove(count);
    }
  }
}
