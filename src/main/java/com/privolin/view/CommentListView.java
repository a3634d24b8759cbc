/*
 * Vertical list of comment rows built directly as LinearLayout children. setComments rebuilds all
 * children: an optional show-more row and divider, then each comment row with a divider after all
 * but the last, or a placeholder when the list is empty. Owner icons come from a shared
 * BitmapPool, falling back to a default picture and asking an ImageLoadListener to fetch missing
 * ones. A TimeUpdateTask reads the comment list and child indexes to refresh relative times, so
 * setComments pauses it while rebuilding and resumes it afterwards.
 */
package com.privolin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.core.BitmapPool;
import com.privolin.core.Comment;
import com.privolin.core.CommentItem;
import com.privolin.core.ImageItem;
import com.privolin.core.ItemList;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.SessionHelper;

import java.util.List;

public class CommentListView extends LinearLayout {
	/**
	 * Package-private so TimeUpdateTask can read and lock it; holds the ItemList's items, or the
	 * result of copyItems when reversed.
	 */
	List comments;
	private int itemLayoutId;
	/**
	 * hasShowMore shifts every comment's child index by two; reversed shows list index i at
	 * display row size-1-i.
	 */
	private boolean hasShowMore, reversed;
	private String showMoreText;
	private BitmapPool imageCache;
	private ImageLoadListener imageLoadListener;
	private TimeUpdateTask timeUpdater;
	CommentActionListener actionListener;
	CommentLongPressListener longClickListener;

	public CommentListView(Context context) {
		super(context);
		init(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		imageCache = SessionHelper.getStore(context);
		setOrientation(VERTICAL);
	}

	/**
	 * The task is created paused, so it does no updates until a later setComments call resumes it
	 * once rows exist.
	 */
	public final void startTimeUpdates() {
		timeUpdater = new TimeUpdateTask(this);
		timeUpdater.pause();
		timeUpdater.executeParallel();
	}

	/**
	 * Does nothing when startTimeUpdates was never called.
	 */
	public final void stopTimeUpdates() {
		if(timeUpdater != null) {
			timeUpdater.cancel(true);
		}
	}

	public final void setImageLoadListener(ImageLoadListener listener) {
		imageLoadListener = listener;
	}

	/**
	 * Rebuilds every child from newComments. placeholder 0 shows rows with picture type 2 and
	 * nothing when empty; 1 shows rows with picture type 3, or a tappable placeholder when empty;
	 * any other value leaves only the optional show-more row.
	 */
	public final void setComments(int layoutId, int placeholder, ItemList newComments, boolean showViewMore, String showViewMoreText, boolean needReverse) {
		/* stop time update first */
		if(timeUpdater != null) {
			timeUpdater.pause();
		}

		itemLayoutId = layoutId;
		if(needReverse) {
			comments = newComments.copyItems();
		} 
		else {
			comments = newComments.getItems();
		}
		reversed = needReverse;
		hasShowMore = showViewMore;
		showMoreText = showViewMoreText;
		// Old rows, dividers and their listeners are discarded; everything below is built fresh.
		this.removeAllViews();

		if(hasShowMore) {
			View showMoreView = LayoutInflater.from(this.getContext()).inflate(R.layout.a8_home_comment_showmore, null);
			TextView showMoreLabel = (TextView) showMoreView.findViewById(R.id.a8_holdertext);
			showMoreLabel.setText(showMoreText);
			showMoreLabel.setVisibility(View.VISIBLE);
			// Click listeners are attached only if an action listener is already set, so
			// setActionListener must come before setComments for taps to work.
			if(actionListener != null) {
				showMoreView.setOnClickListener(new CommentClickListener(this));
			}
			this.addView(showMoreView);
			addDivider();
		}

		switch(placeholder) {
		case 0:
			if((comments != null) && (comments.size() > 0)) {
				addCommentViews(2);
			}
			break;
		case 1:
			if((comments != null) && (comments.size() > 0)) {
				addCommentViews(3);
			}
			else {
				/* get a placeholder, then attach the event listener */
				View placeholderView = View.inflate(this.getContext(), R.layout.i2_moment_comment_placeholder, null);
				ImageButton placeholderButton = (ImageButton) placeholderView.findViewById(R.id.i2_holderimg);
				if(actionListener != null) {
					placeholderButton.setOnClickListener(new PlaceholderImageClickListener(this));
					placeholderView.setOnClickListener(new PlaceholderClickListener(this));
				}
				addView(placeholderView);
			}
			break;
		}

		// Resuming only after the rows exist keeps child indexes in step with the task's progress
		// updates.
		if(timeUpdater != null) {
			timeUpdater.resume();
		}
	}

	public final void setLongClickListener(CommentLongPressListener newListener) {
		longClickListener = newListener;
	}

	public final void setActionListener(CommentActionListener newListener) {
		actionListener = newListener;
	}

	/**
	 * Maps a position in comments to its child index, counting one divider per row. Example: 3
	 * comments, reversed, show-more on, commentIndex 0 gives display row 2, then 2*2+2 = 6.
	 * Returns -1 for an index outside the list.
	 */
	public final int getChildIndexForComment(int commentIndex) {
		if((commentIndex >= comments.size()) || (commentIndex < 0)) {
			Log.d("CommentListView", "comment index " + commentIndex + " out of bound, size " + comments.size());
			return -1;
		}

		if(reversed) {
			commentIndex = (comments.size() - 1 - commentIndex); // adjust since list is reversed
		}
		int baseIndex = 2 * commentIndex;
		if(hasShowMore) {
			baseIndex += 2;
		}

		return baseIndex;
	}

	private void addDivider() {
		View divider = new View(this.getContext());
		// Full width and one density-independent pixel high.
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.getContext(), 1f)));
		divider.setBackgroundColor(0xffd3d1d5);
		this.addView(divider);
	}

	/**
	 * pictureType is passed to the pool both for the default picture and as part of the ImageItem
	 * key.
	 */
	private void addCommentViews(int pictureType) {
		for(int i = 0; i < comments.size(); ++i) {
			CommentItem item = null;
			if(reversed) {
				item = (CommentItem) comments.get(comments.size() - 1 - i);
			}
			else {
				item = (CommentItem) comments.get(i);
			}
			Comment comment = item.getComment();

			View commentLayout = View.inflate(this.getContext(), itemLayoutId, null);
			ImageView ownerIcon = (ImageView) commentLayout.findViewById(R.id.icon);
			TextView cmtText = (TextView) commentLayout.findViewById(R.id.text);
			TextView timestamp = (TextView) commentLayout.findViewById(R.id.time);

			/* apply content */
			final long iconId = comment.getOwnerIcon();
			// An icon id of 0 means no icon, so the default picture is used without a load
			// request.
			if(iconId == 0) {
				ownerIcon.setBackgroundDrawable(new BitmapDrawable(this.getResources(), imageCache.getDefault(pictureType)));
			}
			else {
				Bitmap icon = imageCache.getImage(new ImageItem(iconId, pictureType));
				// A recycled bitmap is treated as missing so it is never drawn.
				if((icon == null) || icon.isRecycled()) {
					ownerIcon.setBackgroundDrawable(new BitmapDrawable(this.getResources(), imageCache.getDefault(pictureType)));
					if(imageLoadListener != null) {
						Log.d("CommentListView", "loading image for iconId=" + iconId);
						// getChildCount is the index this row is about to take, since it is added
						// below, letting the listener find the row when the image arrives.
						imageLoadListener.loadImage(iconId, getChildCount());
					}
				}
				else {
					ownerIcon.setBackgroundDrawable(new BitmapDrawable(this.getResources(), icon));
				}
			}
			cmtText.setText(comment.getText());
			timestamp.setText(item.getTimeText());
			if(longClickListener != null) {
				// Each row gets its own listener bound to its comment.
				commentLayout.setOnLongClickListener(new CommentLongClickListener(this, comment));
			}

			this.addView(commentLayout);
			// No divider follows the last row, matching the two-children-per-row spacing in
			// getChildIndexForComment.
			if(i != comments.size() - 1) {
				addDivider();
			}
		}
	}
}
