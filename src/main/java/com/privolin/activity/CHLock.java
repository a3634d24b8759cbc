/*
 * Collects a four-digit passcode from an on-screen keypad and acts on it according to the
 * "request" extra. It can set a new code entered twice, remove the stored code after a match,
 * verify the code to unlock, or verify the old code before taking a new one. The static
 * appendDigit and removeLastDigit take the activity and fill or empty slots in firstCode or
 * secondCode, where -1 marks an empty slot and the confirming flag picks the array. A full entry
 * posts a LockPasscodeRunnable, and verifyEnteredCode dispatches on requestCode. The stored value
 * is the Base64 MD5 digest of firstCode, kept under "combination" beside the "lock" flag in the
 * "com.privolin.general" preferences.
 */
package com.privolin.activity;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.SquareImageView;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CHLock extends CHBaseActivity {
    TextView titleView;
    TextView messageView;
    private SquareImageView digit1View;
    private SquareImageView digit2View;
    private SquareImageView digit3View;
    private SquareImageView digit4View;
    SquareImageView[] digitViews;
    /**
     * Slots are filled in order by appendDigit, and -1 marks an empty one, as set by resetInput.
     * Its length of 4 also bounds secondCode and digitViews.
     */
    int[] firstCode;
    /**
     * Used only while confirming, and compared with firstCode by advanceEntry.
     */
    int[] secondCode;
    /**
     * When true, appendDigit, removeLastDigit and nextEmptyIndex work on secondCode instead of
     * firstCode.
     */
    boolean confirming;
    /**
     * Created in onCreate, so the delayed check posted by appendDigit runs on the UI thread's
     * looper.
     */
    Handler handler;
    /**
     * Read from the "request" extra. It selects the title, whether the back button is shown, and
     * the branch taken in verifyEnteredCode and onBackKey.
     */
    int requestCode;

    /**
     * An int view over byteBuffer, so ints put through it land in the backing array that
     * hashPasscode digests.
     */
    private IntBuffer intBuffer;
    // Holds the bytes of the entered digits for the MD5 digest.
    private ByteBuffer byteBuffer;
    /**
     * Created lazily by hashPasscode together with both buffers and reused afterwards; digest()
     * resets it after each call.
     */
    private MessageDigest digest;
    /**
     * Fetched lazily by savePasscode or checkPasscode, whichever runs first.
     */
    private SharedPreferences prefs;
    /**
     * Used only for request 88, where it becomes true once the old code matches, so later full
     * entries go to advanceEntry.
     */
    boolean oldVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j0_lock);

        // Missing extras or an unrecognised request cancel and finish. Execution continues after
        // finish(), so all setup stays inside the else branches.
        Bundle params = getIntent().getExtras();
        if(params == null) {
            Log.e("CHLock", "params is null, exiting");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Bundle.getInt gives 0 for a missing key, which is rejected unless it equals one of
            // the four accepted values.
            requestCode = params.getInt("request");
            if(requestCode != 86
                    && requestCode != 85
                    && requestCode != 88
                    && requestCode != REQUEST_LOCK) {
                Log.e("CHLock", "request unknown, exiting");
                setResult(RESULT_CANCELED);
                finish();
            } else {
                CHRelativeLayout rootLayout = (CHRelativeLayout) findViewById(R.id.j0_root);
                rootLayout.setSwipeListener(new LockBackListener(this));
                
                LockBackClickListener backListener = new LockBackClickListener(this);
                
                ImageButton backButton = (ImageButton) findViewById(R.id.j0_backbtn);
                // For REQUEST_LOCK the button's visibility is left as laid out and it gets no
                // listener.
                if(requestCode != REQUEST_LOCK) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(backListener);
                }
                
                handler = new Handler();
                // Both arrays must be sized 4 before resetInput fills them with -1. resetInput
                // loops on firstCode.length for both.
                firstCode = new int[4];
                confirming = false;
                secondCode = new int[4];
                KeyboardView keyboardView = (KeyboardView) findViewById(R.id.j0_numpad);
                Keyboard keyboard = new Keyboard(this, R.layout.j1_numpad);
                keyboardView.setKeyboard(keyboard);
                keyboardView.setPreviewEnabled(false);
                keyboardView.setOnKeyboardActionListener(new LockKeyboardListener(this));
                
                digit1View = (SquareImageView) findViewById(R.id.j0_digit1);
                digit2View = (SquareImageView) findViewById(R.id.j0_digit2);
                digit3View = (SquareImageView) findViewById(R.id.j0_digit3);
                digit4View = (SquareImageView) findViewById(R.id.j0_digit4);
                digitViews = new SquareImageView[] {digit1View, digit2View,
                        digit3View, digit4View};

                titleView = (TextView) findViewById(R.id.j0_title);
                // Request 88 starts with the disable title, and verifyEnteredCode switches it to
                // the enable title once the old code matches.
                switch(requestCode) {
                case 88:
                case 86:
                    titleView.setText(R.string.lock_title_disable);
                    break;
                case REQUEST_LOCK:
                    titleView.setText(R.string.lock_title_unlock);
                    break;
                case 85:
                    titleView.setText(R.string.lock_title_enable);
                    break;
                }
                messageView = (TextView) findViewById(R.id.j0_msg);
                
                // Starts with every slot empty and no masks drawn.
                resetInput();
                clearDigitViews();
            }
        }
    }

    @Override
    public void finish() {
        // Every finish() in this class goes through this transition, except the REQUEST_LOCK
        // branch of onBackKey, which calls super.finish() and so skips this override.
        super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
    }

    @Override
    protected void onRestart() {
        suppressLock();
        super.onRestart();
    }
    
    /**
     * Marks every slot of both arrays empty, using firstCode.length as the bound, so the two
     * arrays must stay the same size.
     */
    final void resetInput() {
        for(int i = 0; i < firstCode.length; i++) {
            firstCode[i] = -1;
            secondCode[i] = -1;
        }
    }

    final void clearDigitViews() {
        for(SquareImageView digitView:digitViews) {
            digitView.setImageDrawable(null);
        }
    }

    /**
     * Returns the first -1 slot in the array chosen by confirming, or -1 when all four are filled.
     * Example: firstCode {5, 2, -1, -1} with confirming false gives 2.
     */
    final int nextEmptyIndex() {
        int nextIndex = -1;
        if(confirming) {
            for(int i = 0; i < secondCode.length; i++) {
                if(secondCode[i] == -1) {
                    nextIndex = i;
                    break;
                }
            }
        } else {
            for(int i = 0; i < firstCode.length; i++) {
                if(firstCode[i] == -1) {
                    nextIndex = i;
                    break;
                }
            }
        }
        return nextIndex;
    }

    /**
     * Clears the slot just before the next empty one. Nothing happens when no digit is entered
     * (index 0) or all four are filled (index -1). Example: {5, 2, -1, -1} gives index 2, so slot
     * 1 and its view are cleared.
     */
    static void removeLastDigit(CHLock lock) {
        int index = lock.nextEmptyIndex();
        if(index != 0 && index != -1) {
            if(lock.confirming) {
                lock.secondCode[index - 1] = -1;
            } else {
                lock.firstCode[index - 1] = -1;
            }
            lock.digitViews[index - 1].setImageBitmap(null);
        }
    }

    /**
     * Fills the next empty slot and shows a mask in the view with the same index. Input is ignored
     * once nextEmptyIndex returns -1.
     */
    static void appendDigit(CHLock lock, int digit) {
        int index = lock.nextEmptyIndex();
        if(index != -1) {
            if(lock.confirming) {
                lock.secondCode[index] = digit;
            } else {
                lock.firstCode[index] = digit;
            }
            lock.digitViews[index].setImageResource(R.drawable.lock_mask_icon);
            // Last digit entered: check the code after a short delay
            if(index == lock.firstCode.length - 1) {
                // The check runs 100 ms later on handler. Until then all slots are full, so
                // nextEmptyIndex returns -1 and further key presses are ignored.
                lock.handler.postDelayed(new LockPasscodeRunnable(lock), 100L);
            } else if(lock.messageView.getVisibility() != View.INVISIBLE) {
                lock.messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Writes both keys in one commit(), which blocks until they are stored, then returns RESULT_OK
     * and closes the screen. It is called with the new hash and true when enabling, and with ""
     * and false when disabling.
     */
    private void savePasscode(String key, boolean enable) {
        if (prefs == null) {
            prefs = getSharedPreferences("com.privolin.general", MODE_PRIVATE);
        }
        
        if(enable) {
            prefs.edit().putBoolean("lock", true).putString("combination", key).commit();
        } else {
            prefs.edit().putBoolean("lock", false).putString("combination", key).commit();
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Compares the stored hash with input. An empty stored value cancels, finishes the screen and
     * returns false. A match returns true and shows the verified message only for REQUEST_LOCK;
     * any other value shows the invalid message.
     */
    final boolean checkPasscode(final String input) {
        boolean matched = false;
        if (prefs == null) {
            prefs = getSharedPreferences("com.privolin.general", MODE_PRIVATE);
        }
        final String key = prefs.getString("combination", "");
        Log.v("CHLock", "equal? " + key.equals(input));
        if(key.equals("")) {
            Log.e("CHLock", "validation failed - key not saved previously?");
            setResult(RESULT_CANCELED);
            finish();
        } else if(key.equals(input)) {
            matched = true;
            if(requestCode == REQUEST_LOCK) {
                messageView.setText(R.string.lock_msg_verified);
                messageView.setVisibility(View.VISIBLE);
            }
        } else {
            messageView.setText(R.string.lock_msg_invalid);
            messageView.setVisibility(View.VISIBLE);
            matched = false;
        }
        return matched;
    }

    final String hashPasscode() throws NoSuchAlgorithmException {
        // Base64 of the MD5 hash of the entered digits
        if (digest == null) {
            digest = MessageDigest.getInstance("MD5");
            // Allocates 4 × (32 / 8) = 16 bytes, one big-endian int per digit; for example, 1 is
            // written as 00 00 00 01.
            byteBuffer = ByteBuffer.allocate(firstCode.length * (Integer.SIZE / Byte.SIZE));
            intBuffer = byteBuffer.asIntBuffer();
        }
        // clear() puts the int view back at position 0, so put() overwrites the same 16 bytes each
        // time.
        intBuffer.clear();
        intBuffer.put(firstCode);
        // Only firstCode is hashed; in the confirm path it equals secondCode by then. The 16-byte
        // digest encodes to 24 characters, and trim() drops the newline Base64.DEFAULT appends, so
        // stored and fresh hashes compare equal.
        return Base64.encodeToString(digest.digest(byteBuffer.array()),
                Base64.DEFAULT).trim();
    }

    /**
     * Handles two-step entry of a new code. After the first four digits it switches to confirming
     * and clears only the views, while secondCode is still all -1 from resetInput. After the
     * second four it leaves confirming: equal arrays are hashed and saved with the lock flag on,
     * and different arrays wipe both so entry restarts from firstCode.
     */
    final void advanceEntry() throws NoSuchAlgorithmException {
        if(confirming) {
            confirming = false;
            if(Arrays.equals(firstCode, secondCode)) {
                savePasscode(hashPasscode(), true);
            } else {
                messageView.setText(R.string.lock_msg_not_match);
                messageView.setVisibility(View.VISIBLE);
                resetInput();
                clearDigitViews();
            }
        } else {
            confirming = true;
            messageView.setText(R.string.lock_msg_again);
            messageView.setVisibility(View.VISIBLE);
            clearDigitViews();
        }
    }

    /**
     * Dispatches a completed entry by requestCode: 85 goes to two-step entry, 86 clears the stored
     * code on a match, REQUEST_LOCK returns RESULT_OK on a match, and 88 checks the old code
     * before two-step entry. A failed match resets input for another try, and any other code does
     * nothing.
     */
    static void verifyEnteredCode(CHLock lock) throws NoSuchAlgorithmException {
        switch(lock.requestCode) {
        case 85:
            lock.advanceEntry();
            break;
        case 86:
            if(lock.checkPasscode(lock.hashPasscode())) {
                // savePasscode stores "" with the lock flag off, and it already sets RESULT_OK and
                // finishes.
                lock.savePasscode("", false);
                lock.setResult(RESULT_OK);
                lock.finish();
                break;
            }
            lock.messageView.setText(R.string.lock_msg_invalid);
            lock.messageView.setVisibility(View.VISIBLE);
            lock.resetInput();
            lock.clearDigitViews();
            break;
        case REQUEST_LOCK:
            if(lock.checkPasscode(lock.hashPasscode())) {
                lock.setResult(RESULT_OK);
                lock.finish();
                break;
            }
            // On a mismatch, checkPasscode has already shown the invalid message here.
            lock.resetInput();
            lock.clearDigitViews();
            break;
        case 88:
            // Old code verified: now the new code is entered twice
            if(lock.oldVerified) {
                lock.advanceEntry();
                break;
            }
            if(lock.checkPasscode(lock.hashPasscode())) {
                // The title changes to the enable text and the slots empty. confirming is still
                // false, so the next entry fills firstCode.
                lock.oldVerified = true;
                lock.titleView.setText(R.string.lock_title_enable);
                lock.resetInput();
                lock.clearDigitViews();
                break;
            }
            lock.messageView.setText(R.string.lock_msg_invalid);
            lock.messageView.setVisibility(View.VISIBLE);
            lock.resetInput();
            lock.clearDigitViews();
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean onBackKey() {
        // REQUEST_LOCK returns result code 50, distinct from RESULT_OK and RESULT_CANCELED; every
        // other request cancels.
        if(requestCode == REQUEST_LOCK) {
            setResult(50);
            super.finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }
}
