package com.privolin.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import com.privolin.R;
import com.privolin.core.ChapterGroup;
import com.privolin.helper.ImageUploader;
import com.privolin.moodlist.ChapterListAdapter;
import com.privolin.view.CHRelativeLayout;

/**
 * This activity displays a list of chapter items through which user may choose one as a chapter assignment.
 */
public class CHChapters extends CHImageActivity {
  ChapterListAdapter adapter;
  ChapterGroup chapterData; // Chapter data model object
  ListView listView;
  Button bottomBanner;
  ImageUploader imageUploader;
  LoadChaptersTask loadTask;
  long moodId; // Passed from previous screen for display context
  long chapterId; // Passed from previous screen for current selection status
  boolean hasMore;
  
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUploader = getImageUploader();

		Bundle extras = getIntent().getExtras();
		// Without extras both ids are 0, which matches "nothing selected" in onExit.
		if (extras == null) {
			moodId = 0;
			chapterId = 0;
		} else {
			moodId = extras.getLong("mid");
			chapterId = extras.getLong("cid");
		}

		setContentView(R.layout.h0_chapters_main);
		((CHRelativeLayout) findViewById(R.id.h0_root))
				.setSwipeListener(new ChaptersBackListener(this));

		bottomBanner = (Button) findViewById(R.id.h0_chapterlist_bottom_banner);
		listView = (ListView) findViewById(R.id.h0_list);

		listView.setOnScrollListener(new ChaptersScrollListener(this));
		listView.setOnItemClickListener(new ChaptersItemClickListener(this));
		adapter = new ChapterListAdapter(this, listView);
		adapter.enableCheckboxes();

		ChaptersClickListener listener = new ChaptersClickListener(this);
		findViewById(R.id.h0_backbtn).setOnClickListener(listener);
		bottomBanner.setOnClickListener(listener);

		loadTask = new LoadChaptersTask(this, false);
		loadTask.executeParallel();
	}
	
	/**
	 * Back, or an unchanged selection, cancels without saving. With chapterId 5, selecting 5
	 * cancels and selecting 7 starts ChapterAssignTask. No selection counts as 0.
	 */
	final void onExit(boolean back) {
		Log.d("CHChapters","onExit notChoosing=" + back);
		long selected = adapter.getSelectedChapter() == null ? 0 : adapter.getSelectedChapter().getId();
		
		if (back || selected == chapterId) {
			setResult(RESULT_CANCELED);
			finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
		} else {
			Log.d("CHChapters","assigned="+chapterId+" selected="+selected);
			new ChapterAssignTask(this).executeParallel();
		}
	}
	
  /**
   * Back always exits without saving, and returning true consumes the key.
   */
  @Override public final boolean onBackKey() {
    onExit(true);
    return true;
  }
}
