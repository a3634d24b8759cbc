package com.privolin.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of comment items.
 *
 * @note some methods are not thread safe, the caller should consider the issue
 */
public class ItemList extends ResultHolder {
    private List items;

    /**
     * construct an empty list
     */
    public ItemList() {
        items = new ArrayList(20);
    }

    /**
     * construct the list from the given items list, or an empty list for null
     */
    public ItemList(final List items) {
        if (items == null) {
            this.items = new ArrayList(20);
        } else {
            // The given list is kept as is, not copied, so later changes made through either
            // reference show in both.
            this.items = items;
        }
    }

    /**
     * add an item to the list
     */
    public final void add(final CommentItem item) {
        // Null items are dropped without notice, so this method never puts null into the list.
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * replace the items list
     */
    public final void setItems(final List items) {
        this.items = items;
    }

    /**
     * get the items list
     */
    public final List getItems() {
        return this.items;
    }

    /**
     * create a copy of the items and give the copy to the caller
     */
    public final List copyItems() {
        // Only the list is new. The items themselves are shared with this list.
        return new ArrayList(items);
    }

    public final void refreshAll() {
        refreshFrom(0);
    }

    /**
     * Walks from the last item down to position. A negative position counts as 0, and a null or
     * empty list does nothing.
     */
    public final void refreshFrom(int position) {
        if (items == null || items.size() <= 0) {
            return;
        }

        if (position < 0) {
            position = 0;
        }

        for (int i = items.size() - 1; i >= position; --i) {
            final CommentItem item = (CommentItem) items.get(i);
            item.loadOwnerIcon();
            item.updateTimeText();
        }
    }
}
