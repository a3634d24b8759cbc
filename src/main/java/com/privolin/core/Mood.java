/*
 * Holds a post: owner, owner icon, time, pattern, text, chapter, image id, size and comment count.
 * Each field has a flag that records whether it was assigned, so callers can tell a value set to 0
 * or null apart from a field left unset. load, submit, delete and assignChapter each build a task
 * around this object with a new ServerConnector and store the conversation's result here. Only
 * submit uses the attached image. It scales the image first, so width and height come from that
 * scaled bitmap, and then passes the image to MoodPostTask with the post.
 */
package com.privolin.core;

import android.content.Context;
import android.util.Log;

import com.privolin.helper.ServerConnector;

public final class Mood extends CommentBase {

    /**
     * Each value below pairs with a flag that only its setter sets to true. No method in this
     * class clears a flag again.
     */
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
     * Carries no flag. setImage is its only writer, and submit is its only reader.
     */
    private ImageItem image;
    
    public Mood() { }
    /**
     * Sets only the id, so every flag stays false.
     */
    public Mood(long mid) {
        super();
        setId(mid);
    }
    /**
     * Marks only owner, pattern, text, chapterId and chapterName as set. The other flags stay
     * false.
     */
    public Mood(long owner, int pattern, String text, long chapterId, String chapterName) {
        super();
        setOwner(owner);
        setPattern(pattern);
        setText(text);
        setChapterId(chapterId);
        setChapterName(chapterName);
    }
    
    public long getOwner() {
        return owner;
    }
    public void setOwner(long owner) {
        this.owner = owner;
        ownerSet = true;
    }
    public boolean isOwnerSet() {
        return ownerSet;
    }
    
    public long getOwnerIcon() {
        return ownerIcon;
    }
    public void setOwnerIcon(long ownerIcon) {
        this.ownerIcon = ownerIcon;
        ownerIconSet = true;
    }
    public boolean isOwnerIconSet() {
        return ownerIconSet;
    }
    
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
        timeSet = true;
    }
    public boolean isTimeSet() {
        return timeSet;
    }
    
    public int getPattern() {
        return pattern;
    }
    public void setPattern(int pattern) {
        this.pattern = pattern;
        patternSet = true;
    }
    public boolean isPatternSet() {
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
    
    public long getChapterId() {
        return chapterId;
    }
    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
        chapterIdSet = true;
    }
    public boolean isChapterIdSet() {
        return chapterIdSet;
    }
    
    public String getChapterName() {
        return chapterName;
    }
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
        chapterNameSet = true;
    }
    public boolean isChapterNameSet() {
        return chapterNameSet;
    }
    
    public long getImageId() {
        return imageId;
    }
    public void setImageId(long imageId) {
        this.imageId = imageId;
        imageIdSet = true;
    }
    public boolean isImageIdSet() {
        return imageIdSet;
    }
    
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
        widthSet = true;
    }
    public boolean isWidthSet() {
        return widthSet;
    }
    
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
        heightSet = true;
    }
    public boolean isHeightSet() {
        return heightSet;
    }
    
    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        commentCountSet = true;
    }
    public boolean isCommentCountSet() {
        return commentCountSet;
    }
    
    public void setImage(ImageItem image) {
        this.image = image;
    }
    
    /**
     * MessageFetchTask gets this object and a new connector, and the conversation's result is
     * stored here.
     */
    public void load(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MessageFetchTask(this, request, context), true));
    }
    
    // attach the image size if an image is set, then send to server
    public void submit(Context context) {
        ImageItem image = this.image;
        if (image != null) {
            Log.d("Mood", "submit - image attached");
            // Throws IllegalArgumentException if the image's type is 0. If the image's uri is null
            // it returns without loading, so a bitmap already on the image is kept and its size is
            // used below.
            image.loadScaledBitmap(context);
            if (image.getBitmap() != null) {
            	// These are the scaled bitmap's dimensions, so for type 3 they reflect the
            	// 960-limited decode, not the original file. When there is no bitmap, width and
            	// height keep their previous values and flags.
            	this.setWidth(image.getBitmap().getWidth());
            	this.setHeight(image.getBitmap().getHeight());
            }
        }
        ServerConnector request = new ServerConnector(context);
        // The image is passed even when it is null, so MoodPostTask receives the same reference
        // that was scaled above.
        setResult(request.startConversation(new MoodPostTask(this, request, image, context), true));
    }
    
    /**
     * Uses MoodDeleteTask with this object and a new connector, and stores the result here.
     */
    public void delete(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new MoodDeleteTask(this, request, context), true));
    }
    
    /**
     * Uses AssignChapterTask with this object and a new connector. The chapter fields it uses come
     * from this object.
     */
    public void assignChapter(Context context) {
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new AssignChapterTask(this, request, context), true));
    }

}
