/*
 * Reads the Play ad ID and passes it to native code only when it is non-empty; any Throwable,
 * including a missing class, is printed and dropped.
 */
package jp.elvoro.SJDAMEPRI;

import com.adjust.sdk.Util;

final class PlayAdIdSetter implements Runnable
{
    PlayAdIdSetter(AppActivity parent)
    {
    }

    @Override
    public final void run()
    {
        try {
            String playadId = Util.getPlayAdId(AppActivity.application);
            if(playadId != null && playadId.length() != 0) {
                AppActivity.nativeSetPlayAdId(playadId.getBytes());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
