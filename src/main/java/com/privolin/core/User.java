package com.privolin.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privolin.CHAppContext;
import com.privolin.helper.DbManager;
import com.privolin.helper.FileHelper;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that holds information for a chapter user.
 *
 * @note All the set operations only put the values to their variables
 */
public final class User extends CommentBase {
    // --- user local
    private String email;
    private String password;
    private String newPassword;
    private String sessionKey;
    private long icon;
    private long cover;
    private int gender;
    /**
     * Each Set flag records that a field was assigned, so callers can tell an unset field from a
     * zero or null value. The new password has no such flag.
     */
    private boolean emailSet = false;
    private boolean passwordSet = false;
    private boolean sessionKeySet = false;
    private boolean iconSet = false;
    private boolean coverSet = false;
    private boolean genderSet = false;

    // --- user remote
    private int pairStatus;
    private boolean pairStatusSet = false;
    private String nickname;
    private boolean nicknameSet = false;
    private boolean userIdSet = false;
    private long birthday;
    private boolean birthdaySet = false;
    // the partner related information
    private String partnerEmail;
    private boolean partnerEmailSet = false;
    private String partnerName;
    private boolean partnerNameSet = false;
    private long partnerIcon;
    private boolean partnerIconSet = false;

    public User() {
    }

    /**
     * The id given here is the user id.
     */
    public User(final long userId, final long icon, final long cover) {
        setId(userId);
        setIcon(icon);
        setCover(cover);
    }

    public User(final String email, final String password) {
        setEmail(email);
        setPassword(password);
    }

    public User(final long userId) {
        setId(userId);
    }

    public User(final long userId, final String sessionKey) {
        setId(userId);
        setSessionKey(sessionKey);
    }

    /**
     * Register mode: userId and gender are both set to 0 and flagged as set.
     */
    public User(final String nickname, final String email, final String password) {
        setNickname(nickname);
        setEmail(email);
        setPassword(password);
        // this is register mode
        setUserId(0);
        gender = 0;
        genderSet = true;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(final String name) {
        this.nickname = name;
        nicknameSet = true;
    }

    public final boolean isNicknameSet() {
        return nicknameSet;
    }

    public final long getUserId() {
        return getId();
    }

    public final void setUserId(final long id) {
        setId(id);
        userIdSet = true;
    }

    public final boolean isUserIdSet() {
        return userIdSet;
    }

    public final long getBirthday() {
        return birthday;
    }

    public final void setBirthday(final long birthday) {
        this.birthday = birthday;
        birthdaySet = true;
    }

    public final boolean isBirthdaySet() {
        return birthdaySet;
    }

    public final int getPairStatus() {
        return pairStatus;
    }

    public final void setPairStatus(final int pairStatus) {
        this.pairStatus = pairStatus;
        pairStatusSet = true;
    }

    public final boolean isPairStatusSet() {
        return pairStatusSet;
    }

    public final String getPartnerEmail() {
        return partnerEmail;
    }

    public final void setPartnerEmail(final String email) {
        this.partnerEmail = email;
        partnerEmailSet = true;
    }

    public final boolean isPartnerEmailSet() {
        return partnerEmailSet;
    }

    public final String getPartnerName() {
        return partnerName;
    }

    public final void setPartnerName(final String name) {
        this.partnerName = name;
        partnerNameSet = true;
    }

    public final boolean isPartnerNameSet() {
        return partnerNameSet;
    }

    public final long getPartnerIcon() {
        return partnerIcon;
    }

    public final void setPartnerIcon(final long icon) {
        this.partnerIcon = icon;
        partnerIconSet = true;
    }

    public final boolean isPartnerIconSet() {
        return partnerIconSet;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(final String email) {
        this.email = email;
        emailSet = true;
    }

    public final boolean isEmailSet() {
        return emailSet;
    }

    public final String getNewPassword() {
        return newPassword;
    }

    /**
     * Unlike the other setters, this one sets no flag.
     */
    public final void setNewPassword(final String newPassword) {
        this.newPassword = newPassword;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(final String password) {
        this.password = password;
        passwordSet = true;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final void setSessionKey(final String key) {
        this.sessionKey = key;
        sessionKeySet = true;
    }

    public final boolean isSessionKeySet() {
        return sessionKeySet;
    }

    public final long getIcon() {
        return icon;
    }

    public final void setIcon(final long icon) {
        this.icon = icon;
        iconSet = true;
    }

    public final boolean isIconSet() {
        return iconSet;
    }

    public final long getCover() {
        return cover;
    }

    public final void setCover(final long cover) {
        this.cover = cover;
        coverSet = true;
    }

    public final boolean isCoverSet() {
        return coverSet;
    }

    public final int getGender() {
        return gender;
    }

    /**
     * UserLoginTask applies the session, replacing all local data of any previous user.
     */
    public final void loginAsync(final Context context) {
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new UserLoginTask(this, context), false
                );
        setResult(result);
    }

    public final void registerAsync(final Context context) {
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new RegisterRequest(this, context), false
                );
        setResult(result);
    }

    /**
     * store user information to local database and apply it to current session
     *
     * @note this method does not connect to internet
     */
    final void applySession(final Context context) {
        // clear the data of the previous user first
        logout(context);

        final CHAppContext app = (CHAppContext) context.getApplicationContext();
        app.userId = this.getId();
        app.sessionId = this.sessionKey;
        app.profileImageId = this.icon;

        final DbManager dbManager = new DbManager(context);
        dbManager.insertUser(this);
    }

    /**
     * apply the session of the user and mark the home and edit screens as
     * entered for the first time
     */
    static void applyNewSession(final User user, final Context context) {
        // applySession must run first. Its logout clears "com.privolin.general", which would erase
        // these flags if they were written before.
        user.applySession(context);
        final SharedPreferences.Editor editor = context.getSharedPreferences("com.privolin.general",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("homeFirstEntry", true);
        editor.putBoolean("editFirstEntry", true);
        editor.commit();
    }

    /**
     * clear all user related information locally
     */
    public static void logout(final Context context) {
        // clean the database and all existed files
        DbManager.deleteDatabase();
        FileHelper.clearCache(context);

        // remove properties
        SharedPreferences sp = context.getSharedPreferences("com.privolin.general",
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        sp = context.getSharedPreferences("com.privolin.notification",
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();

        // clear all the notifications
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification ids 0 through 3 are cancelled.
        notificationManager.cancel(0);
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        notificationManager.cancel(3);

        // reset the object held by application context
        ((CHAppContext) context.getApplicationContext()).reset();
    }

    /**
     * password change request interface
     *
     * @param context application context
     */
    public final void changePassword(final Context context) {
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new ChangePasswordRequest(this, connector), false
                );
        setResult(result);
    }

    /**
     * send the logout request
     *
     * @param context application context
     */
    public final void requestLogout(final Context context) {
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new LogoutRequest(this, connector, context), false
                );
        setResult(result);
    }

    public final void queryUserInfo(final Context context) {
        Log.d("User", "queryUserInfo");
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(new FetchProfileRequest(this, connector, context), true
                );
        setResult(result);
    }

    public final void updateUserInfo(final Context context) {
        Log.d("User", "updateUserInfo");
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(new UpdateProfileRequest(this, connector, context), true
                );
        setResult(result);
    }

    public final void pairAccount(final int action, final Context context) {
        Log.d("User", "pair");
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(new PairRequest(this, connector, action, context), true
                );
        setResult(result);

        // pairStatus is checked after the request has run. For action 0 with pairStatus 1, the
        // code becomes 2 and the server's message is kept.
        if (action == 0 && pairStatus == 1) {
            setResult(new TaskResult(2, getResult().getMessage()));
        }
    }

    /**
     * the configure regId functions for register RegId entry to server sync
     * request
     *
     * @param regId registration ID
     * @param type  1 for register, 0 for unregister
     */
    public final void configureRegId(final String regId, final int type, final Context context) {
        // A null or empty regId is logged and ignored, so configurePush never sees one from here.
        if (regId == null || "".equals(regId)) {
            Log.e("User", "invalid regId - " + regId);
            return;
        }

        final JSONObject packet = new JSONObject();
        try {
            packet.put("regid", regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configurePush(packet, type, context);
    }

    public final void configureNid(final long nId, final Context context) {
        // A zero nid is logged and ignored. A valid nid is always sent as action 0.
        if (nId == 0) {
            Log.e("User", "invalid nid - " + nId);
            return;
        }
        final JSONObject packet = new JSONObject();
        try {
            packet.put("nid", nId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configurePush(packet, 0, context);
    }

    /**
     * the configure push entry for register or unregister
     *
     * @param packet sub command packet for push setting, holding either regid
     *               or nid
     * @param action 1:register, 0:unregister
     */
    private void configurePush(
            final JSONObject packet, final int action, final Context context) {
        Log.d("User", "configurePush");
        // Only 0 and 1 are accepted. Other actions are logged and nothing is sent.
        if (action != 1 && action != 0) {
            Log.e("User", "invalid push action - " + action);
            return;
        }

        // The public callers already filter empty input, so this only triggers for a packet
        // holding neither key.
        if (packet == null
                || ("".equals(packet.optString("regid", "")) && packet.optLong("nid", 0) == 0)) {
            throw new IllegalArgumentException("either regid or nid must be provided");
        }

        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new PushSettingRequest(this, action, packet, connector, context), true
                );
        setResult(result);

        // set the push flag when a register request is answered with code 2 and "L0"
        final SharedPreferences sp = context.getSharedPreferences("com.privolin.general", Context
                .MODE_PRIVATE);
        // The flag is only ever set, never cleared here, and only for a register answered with
        // code 2 and message "L0".
        if (action == 1 && !sp.getBoolean("push", false) && result.getCode() == 2
                && result.getMessage().equals("L0")) {
            sp.edit().putBoolean("push", true).commit();
        }
    }

    public final void retrievePass(final Context context) {
        Log.d("User", "retrievePass");
        // An unset or empty email fails before any connection is opened.
        if (email == null || email.equals("")) {
            throw new IllegalArgumentException("user email must be set.");
        }
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(new ResetPasswordRequest(this), true
                );
        setResult(result);
    }
}
