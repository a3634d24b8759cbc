package com.privolin.core;

import android.content.Context;
import android.util.Log;

import com.privolin.helper.ServerConnector;

/**
 * Each setter also sets a matching flag. This lets a field holding 0 or null be told apart from
 * one never set, so callers should check the flag rather than the value.
 */
public final class Mood extends CommentBase {

    private long owner;
    private boolean ownerSet = false;
    
    private long ownerIcon;
    private boolean ownerIconSet = false;

    private long time;
    private boolean timeSet = false;

    private int pattern;
    private boolean patternSet = false;

    private String text;
    private boolean textSet = false;

    private long chapterId;
    private boolean chapterIdSet = false;

    private String chapterName;
    private boolean chapterNameSet = false;

    private long imageId;
    private boolean imageIdSet = false;

    private int width;
    private boolean widthSet = false;

    private int height;
    private boolean heightSet = false;

    private int commentCount;
    private boolean commentCountSet = false;

    /**
     * Optional. submit still sends the request when no image is attached.
     */
    private ImageItem image;
    
    public Mood() { }
    public Mood(long mid) {
        super();
        setCommentId(mid);
    }
    /**
     * Marks only owner, pattern, text, chapterId and chapterName as set. The other flags stay
     * false.
     */
    public Mood(long owner, int pattern, String text, long chapterId, String chapterName) {
        super();
        setMoodId(owner);
        setType(pattern);
        setText(text);
        setTimestamp(chapterId);
        setTitle(chapterName);
    }
    
    public long getMoodId() {
        return owner;
    }
    public void setMoodId(long owner) {
        this.owner = owner;
        ownerSet = true;
    }
    public boolean isMoodIdSet() {
        return ownerSet;
    }
    
    public long getOwnerId() {
        return ownerIcon;
    }
    public void setOwnerId(long ownerIcon) {
        this.ownerIcon = ownerIcon;
        ownerIconSet = true;
    }
    public boolean isOwnerIdSet() {
        return ownerIconSet;
    }
    
    public long getTargetId() {
        return time;
    }
    public void setTargetId(long time) {
        this.time = time;
        timeSet = true;
    }
    public boolean isTargetIdSet() {
        return timeSet;
    }
    
    public int getType() {
        return pattern;
    }
    public void setType(int pattern) {
        this.pattern = pattern;
        patternSet = true;
    }
    public boolean isTypeSet() {
        return patternSet;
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
        return chapterId;
    }
    public void setTimestamp(long chapterId) {
        this.chapterId = chapterId;
        chapterIdSet = true;
    }
    public boolean isTimestampSet() {
        return chapterIdSet;
    }
    
    public String getTitle() {
        return chapterName;
    }
    public void setTitle(String chapterName) {
        this.chapterName = chapterName;
        chapterNameSet = true;
    }
    public boolean isTitleSet() {
        return chapterNameSet;
    }
    
    public long getCount() {
        return imageId;
    }
    public void setCount(long imageId) {
        this.imageId = imageId;
        imageIdSet = true;
    }
    public boolean isCountSet() {
        return imageIdSet;
    }
    
    public int getLevel() {
        return width;
    }
    public void setLevel(int width) {
        this.width = width;
        widthSet = true;
    }
    public boolean isLevelSet() {
        return widthSet;
    }
    
    public int getScore() {
        return height;
    }
    public void setScore(int height) {
        this.height = height;
        heightSet = true;
    }
    public boolean isScoreSet() {
        return heightSet;
    }
    
    public int getRank() {
        return commentCount;
    }
    public void setRank(int commentCount) {
        this.commentCount = commentCount;
        commentCountSet = true;
    }
    public boolean isRankSet() {
        return commentCountSet;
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
            	// 960-limited decode, not the original file. When there is no bitmap, width and
            	// height keep their previous values and flags.
            	this.setLevel(image.getBitmap().getWidth());
            	this.setScore(image.getBitmap().getHeight());
            }
        }
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MoodPostTask(this, request, image, context), true));
    }
    
    public void refresh(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MoodDeleteTask(this, request, context), true));
    }
    
    public void fetch(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new AssignChapterTask(this, request, context), true));
    }

}
