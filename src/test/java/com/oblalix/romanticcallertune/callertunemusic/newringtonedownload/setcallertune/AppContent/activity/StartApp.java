/*
 * Opens the launcher with write settings denied, then prints the permissions it asked for, each
 * activity it started and the visible view tree. print walks the tree depth first, skips hidden
 * views together with their children, and indents each level by two spaces.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app (MyStartActivity, the launcher) under Robolectric with the content server on the
 * sample data and prints what the start screen shows. Not a test: README tells how to run it.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        denyWriteSettings();
        MyStartActivity activity = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(() -> true);
        System.out.println("Asked for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Drains the queue of started activities, printing each one until none is left.
        for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Opened: " + opened);
        }
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id print no id part; the rest print their resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
