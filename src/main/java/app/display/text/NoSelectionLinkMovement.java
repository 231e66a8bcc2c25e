package app.display.text;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets links in a TextView be tapped without leaving a text selection behind.
 */
public final class NoSelectionLinkMovement extends LinkMovementMethod {


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Action 1 is ACTION_UP; clearing the selection before the superclass handles the tap
        // removes the highlight left on the tapped link.
        if (event != null && event.getAction() == 1) {
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }


}
