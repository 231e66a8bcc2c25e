/*
 * Walks the launch chain under Robolectric: each Activity is set up, the intent it or the
 * Application started next is taken, and the class named by that intent's component is built in
 * turn, for at most ten steps. The last Activity still not finishing after setup is reported as
 * the screen in front, and its decor view is walked for texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's start: creates the Application, starts the launcher Activity, follows each Activity that a started screen starts, and prints the screen
 * in front with its visible texts. Run through the README's start commands, not in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The launcher Activity; the Application is the manifest's, or the one robolectric.properties in the package names. */
    protected String launcher() {
        // Protected so a subclass can start from a different Activity.
        return "com.vivo.remoteplugin.MainActivity";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String launcher = launcher();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcher);
        Activity front = null;
        // Ten steps bound a chain of screens that keep starting one another.
        for (int step = 0; step < 10 && intent != null; step++) {
            // setup takes the Activity through create, start, post-create, resume and visible, so
            // any startActivity in those callbacks is already recorded.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            System.out.println("started: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                front = activity;
            }
            // An Activity's own start is taken first; a start made on the Application is the
            // fallback.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            // An intent without an explicit component cannot be turned into a class, so it ends
            // the chain.
            if (intent != null && intent.getComponent() != null) {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } else {
                intent = null;
            }
        }
        if (front == null) {
            System.out.println("screen in front: none");
            return;
        }
        System.out.println("screen in front: " + front.getClass().getName());
        printTexts(front.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
