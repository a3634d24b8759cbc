/*
 * Activity screen for composing an entry from text, an optional photo, a tiled pattern and a
 * chapter. onCreate first notes whether it was started by an ACTION_SEND share of an image or
 * plain text, and finishes if no user is logged in. It then builds the layout, reads the account's
 * latest pattern index and the chapter extras, and attaches swipe, pre-draw, layout, click and
 * item listeners, each given this activity. The static helpers take a CHEdit and work on its
 * package-visible fields, so those listener classes can drive the previews, the pattern popup and
 * the first-entry tip. Chapter picks come back through onActivityResult, and the back key goes
 * through confirmExit.
 */
package com.privolin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.moodlist.ThemeImageAdapter;
import com.privolin.core.ImageItem;
import com.privolin.core.StickerResources;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.ImageProcessor;
import com.privolin.helper.ImageUploader;
import com.privolin.view.CHRelativeLayout;

public class CHEdit extends CHImageActivity {
	
	int rootHeight;
	int upperHalfHeight;

	//from intent
	boolean fromExternalIntent;
	boolean layoutShrunk;
	
	com.privolin.view.ViewDialog patternPopup;
	AppNotifier dialogController;
	ImageUploader imageUploader;
	ImageProcessor bitmapHelper;

	CHRelativeLayout rootLayout;
	
	RelativeLayout upperHalf;
	RelativeLayout lowerHalf;
	RelativeLayout tabs;
	
	
	EditText editField;
	ImageView previewPhotoBg;
	ImageView previewPatternBg;
	ImageView subPhotoPreview;
	Button chapterBanner;
	
	private DbManager chapterRepo;

	int patternIndex = 0;
	
	long chapterId;
	String chapterName;
	
	boolean keyboardShown;
	boolean detectingResize;
	
    int maxRetries = 10; 
  
    
    /**
     * Stays null until an image is chosen; renderPreview draws only when it and its URI are set,
     * and confirmExit treats null as no photo.
     */
    ImageItem imageSource;
  	
	/**
	 * Static so classes holding only the activity can clear the chapter selection; 0 is the value
	 * the banner code reads as no chapter.
	 */
	static void resetChapterId(CHEdit edit) {
		edit.chapterId = 0L;
	}

	static void resetChapterName(CHEdit edit) {
		edit.chapterName = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
	    String type = intent.getType();
		//launched by a share intent from another application
		if( Intent.ACTION_SEND.equals(action) && type!= null
		   && (type.startsWith("image/") || type.equals("text/plain")) ) {	    
			//not logged in
			if( ((CHAppContext)getApplicationContext()).userId == 0L ) {
				//show warning
				getToaster().showToastFromResource(R.string.edit_external_send_intent_not_logged_in);
				//then exit
				finish();
			}
			else
			{
				// finish() only schedules the close, so when no user is logged in onCreate still
				// runs to the end and the layout is still built; this flag is set only for a
				// logged-in share.
				fromExternalIntent = true;
			}
		}
				
		setContentView(R.layout.b0_edit_main);
		
		// Kept in a field so onPause can cancel any toast still showing when the screen goes away.
		dialogController = getToaster();
		
		chapterRepo = new DbManager(this);
		
		bitmapHelper = new ImageProcessor(this);
		
		imageUploader = getImageUploader();
		
		//read pattern
		CHAppContext app = ((CHAppContext)getApplicationContext());		
		// The latest stored pattern for the account is turned into an index here.
		patternIndex = StickerResources.patternToIndex.get( chapterRepo.getLatestPattern(app.userId) );
		

    	imageSource = null;
    	
 		rootLayout = (CHRelativeLayout)findViewById(R.id.b0_root);
 		// Swipes on the root are routed to EditDoneListener, which receives the whole activity.
 		rootLayout.setSwipeListener( new EditDoneListener(this) );
 		
		tabs = (RelativeLayout)findViewById(R.id.b0_tabs);
		upperHalf = (RelativeLayout)findViewById(R.id.b0_upper_half);
		lowerHalf = (RelativeLayout)findViewById(R.id.b0_lower_half);
		previewPhotoBg = (ImageView)findViewById(R.id.b0_preview_photo_bg);
		subPhotoPreview = (ImageView)findViewById(R.id.b0_sub_photo_preview);
		previewPatternBg = (ImageView)findViewById(R.id.b0_preview_pattern_bg);
		chapterBanner = (Button)findViewById(R.id.b0_chapter_banner);
		editField = (EditText)findViewById(R.id.b0_editfield);
		
		// Both listeners need measured views, which exist only after layout, so they hook into the
		// view tree instead of reading sizes here.
		rootLayout.getViewTreeObserver().addOnPreDrawListener( new EditRootPreDrawListener(this) );
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener( new KeyboardLayoutListener(this) );
		
		
		//get data
		Bundle bundle;

	    //chapter
       	bundle = getIntent().getExtras();
    	// A chapter arrives as "cid" and "cname"; the banner gets the coloured style and the name
    	// only for a nonzero id, and otherwise keeps its layout look.
    	if( bundle != null )
    	{
    		chapterId = bundle.getLong("cid");
    		chapterName = bundle.getString("cname");
            
            if( chapterId != 0L )
        	{
            	chapterBanner.setBackgroundResource(R.drawable.common_bottom_banner_color);
            	chapterBanner.setText(chapterName);
        	}        		
    	}
    	else
    	{
    		chapterId = 0L;
    	}
    	
		chapterBanner.setVisibility(View.VISIBLE);
		chapterBanner.startAnimation( AnimationUtils.loadAnimation(this, R.anim.flow_up_fade_in ) );
		

		Log.v("CHEdit", "adjustSubViews");
		
		// The preview sizes are 0 until the first layout pass, and applyPattern and renderPreview
		// size their bitmaps from getWidth and getHeight, so they are reached through pre-draw
		// listeners.
		previewPhotoBg.getViewTreeObserver().addOnPreDrawListener( new PhotoPreviewPreDrawListener(this) );

		previewPatternBg.getViewTreeObserver().addOnPreDrawListener( new PatternPreviewPreDrawListener(this) );
		
		//set onclick listener
		EditClickListener clickListener = new EditClickListener(this);
		// One listener serves all eight views, so each tab and its preview share the same
		// handling.
		findViewById(R.id.b0_cancelbtn).setOnClickListener( clickListener );
		findViewById(R.id.b0_okbtn).setOnClickListener( clickListener );
		findViewById(R.id.b0_tab_photo).setOnClickListener( clickListener );
		findViewById(R.id.b0_preview_photo).setOnClickListener( clickListener );
		findViewById(R.id.b0_tab_chapter).setOnClickListener( clickListener );
		findViewById(R.id.b0_chapter_banner).setOnClickListener( clickListener );
		findViewById(R.id.b0_tab_pattern).setOnClickListener( clickListener );
		findViewById(R.id.b0_preview_pattern).setOnClickListener( clickListener );
		
        //set up pattern popup window
		View patternPicker = LayoutInflater.from(this).inflate(R.layout.b2_edit_popup_pattern, null);
		GridView patternList = (GridView)patternPicker.findViewById(R.id.b2_patterns);
		// The grid shows the theme images; a tap goes to PatternItemClickListener, which gets the
		// activity to update the pattern.
		patternList.setAdapter( new ThemeImageAdapter(this) );
			
		//set onclick listener
		patternList.setOnItemClickListener( new PatternItemClickListener(this) );
		
		// Built once here and reused, shown and cancelled only through togglePatternPopup.
		patternPopup = new com.privolin.view.ViewDialog(this, patternPicker);
		patternPopup.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause(); 
	    
	    dialogController.cancelToast();
	}

	//tiles the pattern over the pattern preview and masks it with the preview's background
	static void applyPattern(CHEdit edit, int patternResId)
	{
		// Tiles the pattern over the preview's full size and cuts it to the shape of the preview's
		// current background. For example, a 40x40 pattern on a 200x120 preview repeats 5 times
		// across and 3 times down.
		Log.d("CHEdit", "setting pattern " + patternResId);
		Bitmap pattern = BitmapFactory.decodeResource(edit.getResources(), patternResId);
		BitmapDrawable tiled = new BitmapDrawable(edit.getResources(), pattern);
		tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		tiled.setBounds(0, 0, edit.previewPatternBg.getWidth(), edit.previewPatternBg.getHeight());
		Bitmap canvasBitmap = ImageProcessor.createMutableBitmap(edit, edit.previewPatternBg.getWidth(), edit.previewPatternBg.getHeight());
		if( canvasBitmap != null && !canvasBitmap.isRecycled() )
		{
			tiled.draw(new Canvas(canvasBitmap));
		}
		// Once the tiles are drawn into canvasBitmap the decoded pattern is no longer needed, so
		// its pixels are freed right away.
		if( !pattern.isRecycled() )
		{
			pattern.recycle();
		}
		Bitmap masked = edit.bitmapHelper.maskWithShape(canvasBitmap, ImageProcessor.getBackgroundBitmap(edit.previewPatternBg));
		if( masked != null && !masked.isRecycled() )
		{
			edit.previewPatternBg.setBackgroundDrawable(new BitmapDrawable(edit.getResources(), masked));
		}
	}

	static void togglePatternPopup(CHEdit edit)
	{
		// A second call closes an open popup. Showing is skipped while the activity is finishing,
		// so no dialog is opened on a closing window.
		if( edit.patternPopup.isShowing() )
		{
			edit.patternPopup.cancel();
		}
		else if( !edit.isFinishing() )
		{
			edit.patternPopup.show();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d("CHEdit", "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}	

	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("CHEdit", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
        //if user makes specific choice
        if( resultCode == RESULT_OK ) {
            // Only request 81, the chapter picker, is handled. A null name becomes "", and a zero
            // id resets the banner to its default background and the "choose" text.
            switch(requestCode) {
                    //for select chapter
                    case 81:
                            Bundle bundles = data.getExtras();
                            if(bundles != null) 
                           	{
                            	chapterId = bundles.getLong("cid");
                            	chapterName = bundles.getString("cname");
                            	
                            	if( chapterName == null )
                            	{
                            		chapterName = "";
                            	}
                            	
                            	if( chapterId != 0L )
                            	{
                                	chapterBanner.setBackgroundResource(R.drawable.common_bottom_banner_color);
                                	chapterBanner.setText(chapterName);                                		
                            	}
                            	else
                            	{
                            		chapterBanner.setBackgroundResource(R.drawable.common_bottom_banner);
                            		chapterBanner.setText(getResources().getString(R.string.chapter_bottom_banner_choose));
                            	}
                           	}
                            break;
                    default:
                            break;
            }
        }
	}

	static void showFirstEntryTip(CHEdit edit)
	{
		// The tip shows only when "editFirstEntry" is stored as true. The flag is cleared before
		// the tip is posted, so it shows once per time it is set, about 100 ms after the call.
		SharedPreferences prefs = edit.getSharedPreferences("com.privolin.general", MODE_PRIVATE);
		if( prefs.getBoolean("editFirstEntry", false) )
		{
			prefs.edit().putBoolean("editFirstEntry", false).commit();
			edit.rootLayout.postDelayed(new InstructionRunnable(edit), 100L);
		}
	}

	static void renderPreview(CHEdit edit)
	{
		// The photo is decoded against the preview's bounds. When the source is marked rotated,
		// width and height are swapped before decoding and the bitmap is rotated afterwards. For
		// example, a 300x200 preview decodes a rotated image against 200x300, so a quarter-turn
		// brings it back to the 300x200 box.
		if( edit.imageSource != null && edit.imageSource.getUri() != null )
		{
			Log.d("CHEdit", "Received image to preview: " + edit.imageSource.getUri().toString());
			Uri uri = Uri.parse(edit.imageSource.getUri());
			int width = edit.previewPhotoBg.getWidth();
			int height = edit.previewPhotoBg.getHeight();
			Bitmap photo;
			//a rotated image is decoded with swapped bounds
			if( edit.imageSource.isRotated() )
			{
				photo = edit.bitmapHelper.decodeSampledUri(uri, height, width, false);
			}
			else
			{
				photo = edit.bitmapHelper.decodeSampledUri(uri, width, height, false);
			}
			if( edit.imageSource.isRotated() )
			{
				photo = ImageProcessor.rotateBitmap(edit, edit.imageSource.getRotation(), photo);
			}
			// The view's background is copied into a new mutable ARGB_8888 bitmap, so maskWithShape is
			// not handed the view's own background bitmap.
			Bitmap mask = ImageProcessor.getBackgroundBitmap(edit.previewPhotoBg).copy(Bitmap.Config.ARGB_8888, true);
			// The masked photo replaces the background, and the camera hint is hidden, only when
			// both the photo and the mask decoded and are still live.
			if( photo != null && !photo.isRecycled() && mask != null && !mask.isRecycled() )
			{
				edit.previewPhotoBg.setBackgroundDrawable(new BitmapDrawable(edit.getResources(), edit.bitmapHelper.maskWithShape(photo, mask)));
				edit.findViewById(R.id.b0_preview_photo_camera).setVisibility(View.GONE);
			}
			
			//sub preview
			Bitmap subPhoto;
			if( edit.imageSource.isRotated() )
			{
				// Only one bound is given here, the sub preview's width. For a rotated source it
				// is passed as the height bound, since the decoded height becomes the width after
				// rotation.
				subPhoto = edit.bitmapHelper.decodeSampledUri(uri, null, edit.subPhotoPreview.getWidth(), false);
			}
			else
			{
				subPhoto = edit.bitmapHelper.decodeSampledUri(uri, edit.subPhotoPreview.getWidth(), null, false);
			}
			Bitmap rotatedSubPhoto = edit.imageSource.isRotated() ? ImageProcessor.rotateBitmap(edit, edit.imageSource.getRotation(), subPhoto) : subPhoto;
			// The decoded photo is cropped to the sub preview's exact size before framing, so the
			// frame is drawn around only the pixels that are shown.
			Bitmap cropped = edit.bitmapHelper.cropAndResize(rotatedSubPhoto, edit.subPhotoPreview.getWidth(), edit.subPhotoPreview.getHeight());
			Bitmap framed = edit.bitmapHelper.addBorder(cropped, 35, 20);
			if( framed != null && !framed.isRecycled() )
			{
				edit.subPhotoPreview.setImageBitmap(framed);
			}
		}
	}
	
	final void confirmExit()
	{
		// With no text and no photo there is nothing to lose, so the screen closes at once. A
		// share launch uses a plain finish; an in-app launch slides out with the transition pair.
		// Otherwise a confirm dialog is shown and EditFinishCallback handles the answer.
		if( editField.getText().toString().length() == 0 && imageSource == null )
		{
			if( fromExternalIntent )
			{//exit cHapter
				finish();
			}
			else
			{
				finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
			}
		}
		else
		{
			getToaster().showConfirmDialog(R.string.edit_dialog_title_exit, R.string.edit_dialog_msg_exit, false, new EditFinishCallback(this) );
		}
	}
	
	@Override
	public final boolean onBackKey()
	{
		confirmExit();
		
		// Returning true marks the back key as handled, so the only way out is through
		// confirmExit.
		return true;
	}
	
}
