package common.app.core.ui.activity.stack;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    /**
     * One process-wide list. push appends in call order. Activities are held weakly, and entries
     * whose activity is gone are dropped on the next push.
     */
    private static List<WeakReference<Activity>> activities = new LinkedList<>();

    public static void push(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
