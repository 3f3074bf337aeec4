/*
 * Holds the remote-control keys that skip a video ad or open its landing action, and builds the
 * hint text for each. One shared instance is set up through setExitAdKey and setClickAdKey. Each
 * setter turns a key id from 100 to 106 into a label resource and stores that label together with
 * an Android key code. canSkipWithKey and canLandWithKey compare a pressed key code with the
 * stored codes. getSkipText and getLandText insert the stored label into a hint string. Both
 * setters need AppUtil to hold a context first.
 */
package com.quanebex.ad.videoplayer;

import android.view.KeyEvent;

import com.quanebex.ad.R;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;

public class AdVideoPlayerConfig {

    /**
     * getInstance creates this lazily under a lock on the class, so every caller shares one
     * configuration.
     */
    public static AdVideoPlayerConfig mInstance;
    /**
     * Label resource ids stay 0 until a setter or a text getter fills them in.
     */
    public int mSkipKeyResId;
    public int mLandKeyResId;
    /**
     * These default key codes are used for matching until a setter replaces them.
     */
    public int mSkipKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
    public int mLandKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;

    public static AdVideoPlayerConfig getInstance() {
        if (mInstance == null) {
            synchronized (AdVideoPlayerConfig.class) {
                if (mInstance == null) {
                    mInstance = new AdVideoPlayerConfig();
                }
            }
        }
        return mInstance;
    }

    // Maps a key id (100-106) to the label resource of the remote control key, 0 if unknown
    public final int getStringId_keyText(int keyCode) {
        int stringId = 0;
        switch (keyCode) {
            case 100:
                stringId = R.string.remote_control_up;
                break;
            case 101:
                stringId = R.string.remote_control_down;
                break;
            case 102:
                stringId = R.string.remote_control_left;
                break;
            case 103:
                stringId = R.string.remote_control_right;
                break;
            case 104:
                stringId = R.string.remote_control_ok;
                break;
            case 105:
                stringId = R.string.remote_control_back;
                break;
            case 106:
                stringId = R.string.remote_control_exit;
                break;
            default:
        }
        return stringId;
    }

    /**
     * The first argument is a key id, not a resource id. For example, setExitAdKey(105,
     * KeyEvent.KEYCODE_BACK) stores the back label, and canSkipWithKey(KEYCODE_BACK) then returns
     * true. An id such as 99 maps to 0 and leaves both fields unchanged.
     */
    public void setExitAdKey(int stringId_keyText, int keyCode) {
        // Without a context nothing is stored, even for a valid key id.
        if (AppUtil.getContext() == null) {
            LogUtil.e("METAX-AdVideoPlayerConfig", "please call init first !");
            return;
        }
        int stringId = getStringId_keyText(stringId_keyText);
        if (stringId != 0) {
            mSkipKeyResId = stringId;
            mSkipKeyCode = keyCode;
        }
    }

    /**
     * Follows the same rules as setExitAdKey, but for the key that opens the ad's landing action.
     */
    public void setClickAdKey(int stringId_keyText, int keyCode) {
        if (AppUtil.getContext() == null) {
            LogUtil.e("METAX-AdVideoPlayerConfig", "please call init first !");
            return;
        }
        int stringId = getStringId_keyText(stringId_keyText);
        if (stringId != 0) {
            mLandKeyResId = stringId;
            mLandKeyCode = keyCode;
        }
    }

    public boolean canSkipWithKey(int keyCode) {
        LogUtil.d("METAX-AdVideoPlayerConfig", "canSkipWithKey: keyCode= " + keyCode + ",mSkipKeyCode= " + mSkipKeyCode);
        return keyCode == mSkipKeyCode;
    }

    public String getSkipText() {
        String skipString = null;
        try {
            int skipStringResId = R.string.ad_skip_text;
            // A missing label falls back to the back key, and that fallback is written into the
            // field for later calls.
            if (mSkipKeyResId == 0) {
                mSkipKeyResId = R.string.remote_control_back;
            }
            // Any failure here, including a missing context, is caught and logged, so the method
            // returns null instead of throwing.
            skipString = String.format(AppUtil.getContext().getResources().getString(skipStringResId),
                    AppUtil.getContext().getResources().getString(mSkipKeyResId));
        } catch (Exception e) {
            LogUtil.e("METAX-AdVideoPlayerConfig", "getSkipText: " + e.getMessage());
        }
        return skipString;
    }

    public boolean canLandWithKey(int keyCode) {
        return keyCode == mLandKeyCode;
    }

    public String getLandText() {
        String landString = null;
        try {
            int landStringResId = R.string.ad_land_text;
            // Falls back to the OK key label and keeps it in the field, as getSkipText does for
            // the back key.
            if (mLandKeyResId == 0) {
                mLandKeyResId = R.string.remote_control_ok;
            }
            landString = String.format(AppUtil.getContext().getResources().getString(landStringResId),
                    AppUtil.getContext().getResources().getString(mLandKeyResId));
        } catch (Exception e) {
            LogUtil.e("METAX-AdVideoPlayerConfig", "getSkipText: " + e.getMessage());
        }
        return landString;
    }
}
