/*
 * Runs the home screen, where one ListView shows either mood entries or the chapter list, and
 * homeState records which is showing. onCreate finds the views and builds both adapters and the
 * click listeners. It registers a local broadcast receiver and starts the first LoadContentTask.
 * Results from child screens then either run a full reload, when needsRefresh was set, or refresh
 * a single entry through ManageMoodTask. pendingNotifications holds entry ids with new comments
 * and drives the bottom banner and the status-bar notification. The back key moves from a chapter
 * to the chapter list, from the chapter list to home, and otherwise finishes the activity.
 */
package com.privolin.activity;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Button;
import android.widget.TextView;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.ChapterGroup;
import com.privolin.core.ImageItem;
import com.privolin.core.MoodGroup;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.ImageUploader;
import com.privolin.helper.SessionHelper;
import com.privolin.moodlist.ChapterListAdapter;
import com.privolin.moodlist.MoodListAdapter;
import com.privolin.view.CHTextView;
import com.privolin.view.ViewDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Home activity - also houses chapters list 
 */
public class CHHome extends CHImageActivity {

	/**
	 * Also used as the handler for the delayed and posted runnables (entry animation,
	 * instructions, invite popup).
	 */
	View parentView;
	LinearLayout topButtons;
	ImageButton addButton;
	ImageButton menuButton;
	RelativeLayout refreshButton;
	ImageView refreshButtonBadge;
	RelativeLayout chapterButton;
	ImageView chapterButtonBadge;
	ImageView banner;
	
	Button bottomNotificationBanner;
	Button chapterListBottomBanner;
	ImageButton chapterListBackButton;
	CHTextView titleText;
	ImageView titleHat;

	MoodListAdapter listAdapter;
	ChapterListAdapter chapterAdapter;
	ListView chapterList;
	
	AppNotifier dialogManager;
	ImageUploader imageUploader;
	
	/**
	 * Holds boxed entry ids, and an id may appear more than once, which is why removal loops until
	 * no copy is left.
	 */
	List pendingNotifications;

	MoodGroup dataStore;
	ChapterGroup chapterCache;
	Chapter currentChapter;

	LoadContentTask loadTask;
	PopupWindow invitePopup;
	
	boolean returnedFromChapter;
	boolean loadMoreArmed;
	/**
	 * Set by scheduleReload and reloadHome. reloadChapters clears it, and onActivityResult checks
	 * it to choose a full reload over a narrow refresh.
	 */
	boolean needsRefresh;
	boolean hasMore;
	boolean firstEntryChecked;
	boolean pendingEntry;
	/**
	 * While true, animateTopButtons ignores clicks, so a second top-button animation cannot start
	 * over a running one.
	 */
	boolean animating;
	/**
	 * Starts at -1 before any load. onBackKey treats 0 with a chapter id as being inside a
	 * chapter, and 1 as the chapter list.
	 */
	int homeState;
	private BroadcastReceiver notificationReceiver;
	/**
	 * Goes false in onPause. onResume and onRestart replay the entry animation only when it turns
	 * back to true.
	 */
	private boolean visible;
	/**
	 * Makes the "refresh" intent extra trigger the lock screen at most once per activity instance.
	 */
	private boolean refreshRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the first onResume after creation finds it true and does
		// not run the entry animation.
		visible = true;
		
		super.onCreate(savedInstanceState);
		
		// Load layout
		setContentView(R.layout.a0_home_main);
		
		// Create local broadcast receiver
		notificationReceiver = new LocalBroadcastReceiver(this);
		// Paired with the unregister call in onDestroy, so each created instance removes its own
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("_notification_broadcast"));
		
		// Store local chapter info
		currentChapter = new Chapter();
		// Needs currentChapter to exist already. With no chapter selected, the cover comes from the
		// current user's record.
		resetChapterInfo();
		
		dialogManager = getToaster();
		imageUploader = getImageUploader();
		
		// Create data store 
		dataStore = new MoodGroup();
		chapterCache = new ChapterGroup();
		
		// Init views	    
		parentView = findViewById(R.id.a0_parent);
		
		topButtons = (LinearLayout)findViewById(R.id.a0_top_buttons);
		addButton = (ImageButton)findViewById(R.id.a0_addbtn);
		menuButton = (ImageButton)findViewById(R.id.a0_menubtn);
		refreshButton = (RelativeLayout)findViewById(R.id.a0_refreshbtn);
		refreshButtonBadge = (ImageView)findViewById(R.id.a0_refreshbtn_badge);
		chapterButton = (RelativeLayout)findViewById(R.id.a0_chapterbtn);
		chapterButtonBadge = (ImageView)findViewById(R.id.a0_chapterbtn_badge);
		
		banner = (ImageView)findViewById(R.id.a0_banner);
		banner.getViewTreeObserver().addOnPreDrawListener(new BannerPreDrawListener(this));
		
		bottomNotificationBanner = (Button)findViewById(R.id.a0_bottom_notification_banner);
		
		chapterListBackButton = (ImageButton)findViewById(R.id.a0_chapterlist_back_btn);
		titleText = (CHTextView)findViewById(R.id.a0_chapterlist_titile);
		titleHat = (ImageView)findViewById(R.id.a0_chapterlist_titlehat);
		chapterListBottomBanner = (Button)findViewById(R.id.a0_chapterlist_bottom_banner);
		
		chapterList = (ListView)findViewById(R.id.a0_list);
		chapterList.setOnScrollListener(new ChapterScrollListener(this));
		
		// Init list adapter
		listAdapter = new MoodListAdapter(this, chapterList, new HomeEntryCallback(this));
		listAdapter.setData(null, null);
		listAdapter.setHeaderIndex(R.layout.a2_home_entry_header);
		// Both adapters are built on the same chapterList view.
		chapterAdapter = new ChapterListAdapter(this, chapterList);
		listAdapter.setClickListener(new HomeListCallback(this));
		chapterAdapter.setListener(new ChapterSelectCallback(this));
		
		// Setup listeners for events
		HomeClickListener clickListener = new HomeClickListener(this);		
		addButton.setOnClickListener(clickListener);
		menuButton.setOnClickListener(clickListener);
		refreshButton.setOnClickListener(clickListener);
		chapterButton.setOnClickListener(clickListener);
		chapterListBackButton.setOnClickListener(clickListener);
		banner.setOnClickListener(clickListener);
		chapterListBottomBanner.setOnClickListener(clickListener);
		bottomNotificationBanner.setOnClickListener(clickListener);
		
		// Create register
		pendingNotifications = new ArrayList();
		
		// No state is known until the first task loads; this first load uses arguments 0, 0 and
		// true.
		homeState = -1;
		loadTask = new LoadContentTask(this, 0, 0, true);
		loadTask.executeParallel();
	}
	
	/**
	 * Any running task is cancelled before it is replaced, so loadTask always refers to the newest
	 * load. Example: homeState 1 gives type 0, while homeState 0 or -1 gives type 2.
	 */
	final void reloadChapters(){
		needsRefresh = false;
		if(loadTask != null){
			loadTask.cancel(true);
		}
		
		int type = homeState == 1 ? 0 : 2;
		loadTask = new LoadContentTask(this, 0, type, true);
		loadTask.executeParallel();
	}
	
	// Reloads on the next return to home, when a broadcast arrives while home is not resumed
	final void scheduleReload(){
		needsRefresh = true;
	}
	
	// The first load could not sync, so the next return to home syncs again
	static void reloadHome(CHHome home){
		home.needsRefresh = true;
	}
	
	// Hides the top buttons until startEntryAnimation drops them in again
	static void resetEntryViews(CHHome home){
		// Static helper: hides and stops all four top buttons, and sets pendingEntry so the next
		// startEntryAnimation drops them in.
		home.addButton.setVisibility(View.INVISIBLE);
		home.refreshButton.setVisibility(View.INVISIBLE);
		home.chapterButton.setVisibility(View.INVISIBLE);
		home.menuButton.setVisibility(View.INVISIBLE);
		home.addButton.clearAnimation();
		home.refreshButton.clearAnimation();
		home.chapterButton.clearAnimation();
		home.menuButton.clearAnimation();
		home.pendingEntry = true;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onPause(){
		// Clearing visible here lets the next onResume or onRestart see a return and replay the
		// entry animation.
		dialogManager.cancelToast();
		visible = false;
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		// onRestart runs the same check, so whichever of the two runs first flips visible and the
		// animation starts only once per return.
		if(!visible){
			visible = true;
			
			if(homeState == 0){
				startEntryAnimation();
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus){
			// The extra stays on the intent, so without the refreshRequested guard every regain of
			// focus would show the lock again.
			if(!refreshRequested && getIntent().getBooleanExtra("refresh", false)){
				refreshRequested = true;
				showLockIfEnabled();
			}
		}
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		
		if(!visible){
			visible = true;
			
			if(homeState == 0){
				startEntryAnimation();
			}
		}
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){		
		// Stops the adapter's periodic time updates before the activity goes away.
		listAdapter.stopTimeUpdate();
		
		// Unregister this receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		
		SessionHelper.getStore(this).clear();
		
		super.onDestroy();
	}
	
	// ===========================================================================
	// Chapter info, UI and navigation
	// ===========================================================================
	
	final void resetChapterInfo(){
		// The id must be cleared before getCurrentCover runs, so the cover is taken from the
		// user's record, not the old chapter.
		currentChapter.setId(0);
		currentChapter.setName(null);
		currentChapter.setCover(getCurrentCover());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Non-OK results fall to the else branch, which only runs a pending reload.
		if (resultCode == RESULT_OK) {		
			switch (requestCode) {
			case 80:
				// Resets only when a chapter was selected, so the user's cover is looked up only
				// then. The list is then either fully reloaded or rebuilt in state 0.
				if(currentChapter.getId()!= 0){
					resetChapterInfo();
				}
				
				visible = true;
				if(needsRefresh){
					reloadChapters();
				}else{
					// Refresh list
					if(loadTask != null){
						loadTask.cancel(true);
					}
					loadTask = new LoadContentTask(this, 0, 0, false);
					// Unlike reloadChapters, this new task has fadeInFirstItem called on it before it
					// starts.
					loadTask.fadeInFirstItem();
					loadTask.executeParallel();
				}
				
				break;
				
			case 81:
				if(needsRefresh){
					reloadChapters();
				}else{
					// A missing "mid" extra gives 0, which still goes to ManageMoodTask.
					long result = data.getLongExtra("mid", 0);
					new ManageMoodTask(this).executeParallel(new Long[]{result});
				}
				break;
				
			case 82:
			case 83:
				if(data != null){
					long result = data.getLongExtra("mid", 0);
					boolean update = data.getBooleanExtra("update", false);
					boolean synced = data.getBooleanExtra("synced", false);
					
					if(update && synced){
						// Delete entry from notification list
						while(pendingNotifications.remove(Long.valueOf(result))){}
						
						// update notification banner
						if(pendingNotifications.size() == 0){
							bottomNotificationBanner.setVisibility(View.GONE);
							bottomNotificationBanner.clearAnimation();
							
							// Clear push notification
							dialogManager.cancelNotification(2);
						}else{
							// Example: count 3 gives "3 " plus the comment string plus "s", while
							// count 1 gets no "s".
							int count = pendingNotifications.size();
							String message = count + " " + getString(R.string.notification_new_comment);
							if(count > 1){
								message = message + "s";
							}
							bottomNotificationBanner.setText(message);
							
							// Create new notification
							Notification notification = dialogManager.buildNotification(message, count, true);
							// Uses the same id 2 as cancelNotification above, so the new
							// notification replaces the old one.
							dialogManager.showNotification(2, notification);
						}
					}
					
					if(needsRefresh){
						reloadChapters();
					}else{
						new ManageMoodTask(this).executeParallel(new Long[]{result});
					}
				}
				break;
				
			case 84:
				// With no data, only a pending reload runs; the chapter and the cover stay as they
				// are.
				if(data == null){
					if(needsRefresh){
						reloadChapters();
					}
					break;
				}
				
				// Clears the chapter directly with cover 0 instead of calling resetChapterInfo, so
				// the user's cover is not looked up here.
				if(data.getBooleanExtra("unpair", false)){
					// Remove chapter info
					currentChapter.setId(0);
					currentChapter.setName(null);
					currentChapter.setCover(0);
					
					visible = true;
					
					// Refresh list
					if(loadTask != null){
						loadTask.cancel(true);
					}
					loadTask = new LoadContentTask(this, 0, 0, false);
					loadTask.executeParallel();
					break;
				}
				
				if(needsRefresh){
					reloadChapters();
				}else if(data.getLongExtra("newCover", 0) != 0 && currentChapter.getId() == 0){
					// Set cover
					listAdapter.setHeaderImage(new ImageItem(data.getExtras().getLong("newCover"), 8));
					listAdapter.refresh();
				}
				break;
				
			// REQUEST_LOCK comes from the base class; these results do nothing beyond honouring a
			// pending reload.
			case REQUEST_LOCK:
			case 92:
				if(needsRefresh){
					reloadChapters();
				}
				break;
			}
		}else{
			if(needsRefresh){
				reloadChapters();
			}
		}
	}
	
	/**
	 * A null chapter or a null name gives an empty title. The dialog is not shown while the
	 * activity is finishing.
	 */
	final void showChapterMenu(Chapter chapter){
		View view = LayoutInflater.from(this).inflate(R.layout.z2_dialog_menu, null);
		ViewDialog dialog = new ViewDialog(this, view);
		((ImageView)view.findViewById(R.id.z2_titlepic)).setImageResource(R.drawable.common_chaptertitle_prefix);
		
		TextView title = (TextView)view.findViewById(R.id.z2_title);
		if(chapter != null && chapter.getName() != null){
			title.setText(chapter.getName());
		}else{
			title.setText("");
		}
		
		ListView menuList = (ListView)view.findViewById(R.id.z2_menulist);
		String[] items = getResources().getStringArray(R.array.chapter_menu);
		menuList.setAdapter(new ArrayAdapter(this, R.layout.z2_dialog_menu_entry, items));
		menuList.setOnItemClickListener(new ChapterItemClickListener(this, dialog, chapter));
		
		dialog.setCanceledOnTouchOutside(true);
		if(!isFinishing()){
			dialog.show();
		}
	}
	
	// Drops and pulls the top buttons other than the clicked one
	final void animateTopButtons(View clicked){
		// The three buttons other than the clicked one drop together. For menu, chapter and add,
		// the third drop then starts a pull on the clicked button, whose end listener runs the
		// follow-up action. For refresh, the third drop's end triggers FadeInListener directly,
		// and the refresh button itself gets no animation.
		if(!animating){
			animating = true;
			
			Animation first = AnimationUtils.loadAnimation(this, R.anim.drop_and_pull);
			Animation second = AnimationUtils.loadAnimation(this, R.anim.drop_and_pull);
			Animation third = AnimationUtils.loadAnimation(this, R.anim.drop_and_pull);
			Animation pull = AnimationUtils.loadAnimation(this, R.anim.pull_firm);
			
			switch(clicked.getId()){
			case R.id.a0_menubtn:
			{
				pull.setAnimationListener(new MenuAnimationEndListener(this));
				third.setAnimationListener(new TopButtonDropListener(menuButton, pull));
				// All three drops share one start time, so they move in step.
				long startTime = AnimationUtils.currentAnimationTimeMillis();
				first.setStartTime(startTime);
				second.setStartTime(startTime);
				third.setStartTime(startTime);
				topButtons.invalidate();
				chapterButton.invalidate();
				addButton.invalidate();
				refreshButton.invalidate();
				chapterButton.setAnimation(first);
				addButton.setAnimation(second);
				refreshButton.setAnimation(third);
				break;
			}
			case R.id.a0_chapterbtn:
			{
				pull.setAnimationListener(new FadeOutListener(this));
				third.setAnimationListener(new TopButtonDropListener(chapterButton, pull));
				long startTime = AnimationUtils.currentAnimationTimeMillis();
				first.setStartTime(startTime);
				second.setStartTime(startTime);
				third.setStartTime(startTime);
				topButtons.invalidate();
				menuButton.invalidate();
				addButton.invalidate();
				refreshButton.invalidate();
				menuButton.setAnimation(first);
				addButton.setAnimation(second);
				refreshButton.setAnimation(third);
				break;
			}
			case R.id.a0_addbtn:
			{
				pull.setAnimationListener(new AddButtonAnimationEndListener(this));
				third.setAnimationListener(new TopButtonDropListener(addButton, pull));
				long startTime = AnimationUtils.currentAnimationTimeMillis();
				first.setStartTime(startTime);
				second.setStartTime(startTime);
				third.setStartTime(startTime);
				topButtons.invalidate();
				menuButton.invalidate();
				chapterButton.invalidate();
				refreshButton.invalidate();
				menuButton.setAnimation(first);
				chapterButton.setAnimation(second);
				refreshButton.setAnimation(third);
				break;
			}
			case R.id.a0_refreshbtn:
			{
				third.setAnimationListener(new FadeInListener(this));
				long startTime = AnimationUtils.currentAnimationTimeMillis();
				first.setStartTime(startTime);
				second.setStartTime(startTime);
				third.setStartTime(startTime);
				topButtons.invalidate();
				menuButton.invalidate();
				chapterButton.invalidate();
				addButton.invalidate();
				refreshButton.invalidate();
				menuButton.setAnimation(first);
				chapterButton.setAnimation(second);
				addButton.setAnimation(third);
				break;
			}
			default:
				break;
			}
		}
	}
	
	final long getCurrentCover(){
		long id;
		if(currentChapter.getId() != 0){
			// Inside a chapter this returns the chapter's cover. With no chapter and no user
			// record it returns 0.
			id = currentChapter.getCover();
		}else{
			// Reads the user id from the application context and queries the database on every
			// call; a missing user record gives cover 0.
			long uid = ((CHAppContext)getApplicationContext()).userId;
			User currentUser = new DbManager(this).getUser(uid);
			if(currentUser != null){
				id = currentUser.getCover();
			}else{
				id = 0;
			}
		}
		
		return id;
	}
	
	/**
	 * Runs once per instance. The preference defaults to false, so the instructions load only when
	 * the stored flag is true. It is cleared with commit straight away, so the instructions appear
	 * a single time.
	 */
	final void checkFirstEntry(){
		if(!firstEntryChecked){
			firstEntryChecked = true;
			
			SharedPreferences prefs = getSharedPreferences("com.privolin.general", MODE_PRIVATE);
			if(prefs.getBoolean("homeFirstEntry", false)){
				prefs.edit().putBoolean("homeFirstEntry", false).commit();
				parentView.postDelayed(new InstructionBackgroundLoader(this), 100);
			}
		}
	}

	final void startEntryAnimation(){
		if(pendingEntry){
			pendingEntry = false;
			// Set before the 100 ms delay, so taps during that delay cannot start
			// animateTopButtons.
			animating = true;
			
			parentView.postDelayed(new DropAnimationRunner(this), 100);
		}
	}
	
	final void showPairResultDialog(PairNotice notice){
		String title;
		String message;
		// Type 0 builds a rejection or unpair message and type 1 an acceptance. Any other type
		// returns early, so no dialog is shown and notification 0 stays.
		switch(notice.type){
		case 0:
			title = getResources().getString(R.string.home_dialog_title_pair_notification);
			// A null or empty email means the unpair-by-partner message, whatever the name is.
			// Example: name "A" and email "a@b" give "A (a@b) " plus the reject text.
			if(notice.email != null && !notice.email.equals("")){
				if(notice.name != null){
					message = notice.name + " (" + notice.email + ") "
							+ getResources().getString(R.string.home_dialog_msg_pair_reject);
				}else{
					message = notice.email + getResources().getString(R.string.home_dialog_msg_pair_reject);
				}
			}else{
				message = getResources().getString(R.string.home_dialog_msg_unpair_by_partner);
			}
			break;
		case 1:
			title = getResources().getString(R.string.home_dialog_title_pair_accept);
			if(notice.name != null){
				message = getResources().getString(R.string.home_dialog_msg_pair_accept1) + notice.name
						+ " (" + notice.email + ")\n\n"
						+ getResources().getString(R.string.home_dialog_msg_pair_accept2);
			}else{
				message = getResources().getString(R.string.home_dialog_msg_pair_accept1) + notice.email
						+ "\n\n" + getResources().getString(R.string.home_dialog_msg_pair_accept2);
			}
			break;
		default:
			return;
		}
		
		dialogManager.showDialog(title, message, true, true, null);
		dialogManager.cancelNotification(0);
	}
	
	final void showPairInvitePopup(PairNotice notice){
		// The inviter's details are stored in the partner fields of a fresh User, which the
		// accept, reject and back buttons share through one listener.
		User inviter = new User();
		inviter.setPartnerIcon(notice.iconId);
		inviter.setPartnerEmail(notice.email);
		inviter.setPartnerName(notice.name);
		
		PairInviteClickListener listener = new PairInviteClickListener(this, inviter);
		View view = LayoutInflater.from(this).inflate(R.layout.d4_settings_partner_invitation_popup, null);
		view.findViewById(R.id.d4_acceptbtn).setOnClickListener(listener);
		view.findViewById(R.id.d4_rejectbtn).setOnClickListener(listener);
		view.findViewById(R.id.d4_backbtn).setOnClickListener(listener);
		((TextView)view.findViewById(R.id.d4_details)).setText(notice.name + "\n\n" + notice.email);
		
		// The icon is downloaded only for a nonzero id; otherwise the photo view keeps its layout
		// default.
		if(notice.iconId != 0){
			Log.d("CHHome", "showPairInvitePopup - icon =" + notice.iconId + " downloading");
			ImageView photo = (ImageView)view.findViewById(R.id.d4_photo);
			getImageLoader().loadImage(notice.iconId, 6, new PartnerIconCallback(this, photo));
		}
		
		// The popup fills the window. The true flag makes the popup focusable.
		invitePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		invitePopup.setAnimationStyle(R.style.window_anim_invite_popup);
		invitePopup.setOutsideTouchable(false);
		// invitePopup is assigned before the post, so it is already set when the posted runnable
		// runs.
		parentView.post(new ShowPopupRunnable(this));
	}
	
	@Override
	public final boolean onBackKey(){
		// Always returns true, so the base class never handles the key itself. Example: inside a
		// chapter, the chapter is cleared and state 1 loads; in state 1, state 0 loads; otherwise
		// the task is cancelled and the activity finishes.
		if(homeState == 0 && currentChapter.getId() != 0){
			// In chapter: go to chapter list
			resetChapterInfo();
			
			// Refresh list
			if(loadTask != null){
				loadTask.cancel(true);
			}
			loadTask = new LoadContentTask(this, 1, 0, false);
			loadTask.executeParallel();
		}else if(homeState == 1){
			// Refresh list
			if(loadTask != null){
				loadTask.cancel(true);
			}
			loadTask = new LoadContentTask(this, 0, 0, false);
			loadTask.executeParallel();
		}else{
			// go back
			if(loadTask != null){
				loadTask.cancel(true);
			}
			finish();
		}
		
		return true;
	}
}
