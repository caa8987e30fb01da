package common.app.core.ui.activity.stack;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    /**
     * One process-wide list. push appends in call order.
     */
    private static List<Activity> activities = new LinkedList<>();

    public static void push(Activity activity) {
        activities.add(activity);
    }
}
