package jp.elvoro.SJDAMEPRI;

import android.app.Application;

public class AdjustApplication extends Application
{

    // Called when the application is starting, before any other application objects have been created.
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before any activity exists, because AppActivity.onCreate and PlayAdIdSetter read it.
        AppActivity.application = this;
    }
}
