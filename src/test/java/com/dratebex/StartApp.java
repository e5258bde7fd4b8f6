package com.dratebex;

import android.app.Activity;
import android.content.Intent;

import com.dratebex.ui.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity as the host does, follows each activity it starts and prints
 * the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity = null;
        while (intent != null) {
            activity = AppFlow.launch(intent);
            System.out.println("Started " + activity.getClass().getName());
            intent = AppFlow.nextStarted(5000);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + AppFlow.texts(activity.getWindow().getDecorView()));
    }
}
