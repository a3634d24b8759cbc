package com.privolin.core;

import android.content.Context;
import android.util.Log;

import com.privolin.helper.ServerConnector;

/**
 * Each setter also sets a matching flag. This lets a field holding 0 or null be told apart from
 * one never set, so callers should check the flag rather than the value.
 */
public final class Mood extends CommentBase {

    private long moodId;
    private boolean moodIdSet = false;
    
    private long ownerId;
    private boolean ownerIdSet = false;

    private long targetId;
    private boolean targetIdSet = false;

    private int type;
    private boolean typeSet = false;

    private String text;
    private boolean textSet = false;

    private long timestamp;
    private boolean timestampSet = false;

    private String title;
    private boolean titleSet = false;

    private long count;
    private boolean countSet = false;

    private int level;
    private boolean levelSet = false;

    private int score;
    private boolean scoreSet = false;

    private int rank;
    private boolean rankSet = false;

    /**
     * Optional. submit still sends the request when no image is attached.
     */
    private ImageItem image;
    
    public Mood() { }
    public Mood(long cid) {
        super();
        setCommentId(cid);
    }
    /**
     * Marks only moodId, type, text, timestamp and title as set. The other flags stay false.
     */
    public Mood(long moodId, int type, String text, long timestamp, String title) {
        super();
        setMoodId(moodId);
        setType(type);
        setText(text);
        setTimestamp(timestamp);
        setTitle(title);
    }
    
    public long getMoodId() {
        return moodId;
    }
    public void setMoodId(long moodId) {
        this.moodId = moodId;
        moodIdSet = true;
    }
    public boolean isMoodIdSet() {
        return moodIdSet;
    }
    
    public long getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        ownerIdSet = true;
    }
    public boolean isOwnerIdSet() {
        return ownerIdSet;
    }
    
    public long getTargetId() {
        return targetId;
    }
    public void setTargetId(long targetId) {
        this.targetId = targetId;
        targetIdSet = true;
    }
    public boolean isTargetIdSet() {
        return targetIdSet;
    }
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
        typeSet = true;
    }
    public boolean isTypeSet() {
        return typeSet;
    }
    
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
        textSet = true;
    }
    public boolean isTextSet() {
        return textSet;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        timestampSet = true;
    }
    public boolean isTimestampSet() {
        return timestampSet;
    }
    
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
        titleSet = true;
    }
    public boolean isTitleSet() {
        return titleSet;
    }
    
    public long getCount() {
        return count;
    }
    public void setCount(long count) {
        this.count = count;
        countSet = true;
    }
    public boolean isCountSet() {
        return countSet;
    }
    
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
        levelSet = true;
    }
    public boolean isLevelSet() {
        return levelSet;
    }
    
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
        scoreSet = true;
    }
    public boolean isScoreSet() {
        return scoreSet;
    }
    
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
        rankSet = true;
    }
    public boolean isRankSet() {
        return rankSet;
    }
    
    public void setImage(ImageItem image) {
        this.image = image;
    }
    
    public void post(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MessageFetchTask(this, request, context), true));
    }
    
    // attach the image size if an image is set, then send to server
    public void submit(Context context) {
        ImageItem image = this.image;
        if (image != null) {
            Log.d("Mood", "submit - image attached");
            // Throws IllegalArgumentException when the image has a uri but type 0. With no uri the
            // image keeps its current bitmap.
            image.loadScaledBitmap(context);
            if (image.getBitmap() != null) {
            	// These are the scaled bitmap's dimensions, so for type 3 they reflect the
            	// 960-limited decode, not the original file. When there is no bitmap, level and
            	// score keep their previous values and flags.
            	this.setLevel(image.getBitmap().getWidth());
            	this.setScore(image.getBitmap().getHeight());
            }
        }
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MoodImageUploadTask(this, request, image, context), true));
    }
    
    public void refresh(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MoodDeleteTask(this, request, context), true));
    }
    
    public void fetch(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new CommentDeleteTask(this, request, context), true));
    }

}
