/*
 * Robolectric tests submit QuestionActivity's feedback form and check the success layout, the
 * toasts and the server's feedback count. fill builds a fresh activity, sets the content and
 * contact fields and presses the send button. feedbackCount posts a probe feedback of its own to
 * read the server's count, so every call adds one to that count. The failure test wraps one
 * submission in AppRecommendActivityTest.unreachable so the post cannot reach the server.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    /** The stand-in server's feedback count, read by sending one feedback of its own. */
    private static int feedbackCount() throws Exception {
        // Posts "content=probe" to /api/question through ImagePreviewActivityTest.server and reads
        // "count" from the JSON reply; the probe counts as a feedback too.
        return ImagePreviewActivityTest.server("/api/question", "content=probe").getInt("count");
    }

    /**
     * Each call builds a new activity, so a result is always checked on the activity that sent it.
     */
    private static QuestionActivity fill(String content, String contact) {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.id_edittext_question)).setText(content);
        ((EditText) activity.findViewById(R.id.id_edittext_contact)).setText(contact);
        activity.findViewById(R.id.id_button).performClick();
        return activity;
    }

    @Test
    public void feedbackIsPostedAndThanked() throws Exception {
        int before = feedbackCount();
        QuestionActivity activity = fill("The clock is late", "555-0100");
        View success = activity.findViewById(R.id.id_success_lay);
        // The success layout appears only once the server replies, so waitFor polls for it instead
        // of asserting at once.
        StandInServer.waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Two more than before: the form's feedback plus the second probe. If the first probe
        // reads 5, the form makes 6 and the second probe reads 7.
        assertEquals(before + 2, feedbackCount());
    }

    @Test
    public void emptyFeedbackIsRefusedAndFailureIsShown() throws Exception {
        // Content of only a space is refused with the complete_content toast, before anything is
        // sent.
        QuestionActivity activity = fill(" ", "555-0100");
        assertEquals(activity.getString(R.string.complete_content), ShadowToast.getTextOfLatestToast());

        // The predicate accepts every URI, so every request fails until the block closes; waitFor
        // polls until the failure toast appears.
        try (AutoCloseable down = AppRecommendActivityTest.unreachable(uri -> true)) {
            activity = fill("The clock is late", "555-0100");
            String failure = activity.getString(R.string.feedback_failure);
            StandInServer.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After a failed post, the success layout stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.id_success_lay).getVisibility());
    }
}
