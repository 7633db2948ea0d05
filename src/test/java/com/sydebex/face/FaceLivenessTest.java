/*
 * Tests the face channel and its dialog. startLiveness starts FaceLivenessActivity with request
 * code 1, and that screen's result becomes the Dart reply: base64 JPEG data, or null when
 * cancelled. DefaultDialog.Builder fills the title, message and negative button from plain strings
 * or resource ids, and hides the button when none is set.
 */
package com.sydebex.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannedString;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.face.liveness.FaceLivenessActivity;
import com.sydebex.AppTest;
import com.sydebex.R;
import com.sydebex.face.widget.DefaultDialog;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FaceLivenessTest extends AppTest {
    @Test
    public void livenessImageIsDartsReply() throws Exception {
        DartExecutor.Reply reply = dart.call("com.sydebex.face", "startLiveness", "{}");
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        // The same value as FaceLivenessPlugin.REQUEST_LIVENESS.
        assertEquals(1, started.requestCode);
        assertEquals(FaceLivenessActivity.class.getName(), started.intent.getComponent().getClassName());

        // Only create runs, so the screen must already have set its result code and intent by this
        // point for the reply to carry an image.
        Activity screen = Robolectric.buildActivity(FaceLivenessActivity.class, started.intent).create().get();
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // A JPEG stream starts with the bytes 0xFF 0xD8, so these two checks show that the decoded
        // reply is JPEG data.
        byte[] jpeg = Base64.decode((String) reply.value, Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void cancelledLivenessRepliesNull() throws Exception {
        DartExecutor.Reply reply = dart.call("com.sydebex.face", "startLiveness", "{}");
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();

        // A cancel with no result intent must still answer the waiting call.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // answered tells a null reply apart from no reply at all.
        assertTrue(reply.answered);
        assertNull(reply.value);
    }

    @Test
    public void dialogShowsTitleMessageAndButton() {
        final int[] clicked = {0};
        DefaultDialog dialog = new DefaultDialog.Builder(main.get()).setTitle("Notice").setMessage("Face not found")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Records the which argument; clicking the button must report
                        // BUTTON_NEGATIVE.
                        clicked[0] = which;
                    }
                }).create();
        dialog.show();

        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Face not found", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        TextView button = dialog.findViewById(R.id.dialog_button);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);

        // With no negative button set, the button view must be GONE.
        DefaultDialog plain = new DefaultDialog.Builder(main.get()).setTitle("Notice").create();
        assertEquals(View.GONE, plain.findViewById(R.id.dialog_button).getVisibility());
    }

    @Test
    public void styledStringResourcesFillTheDialog() {
        // A string resource with styling markup comes back from getText as a Spanned, not a String.
        final Resources base = main.get().getResources();
        // A Resources wrapper whose getText always returns a SpannedString, so the builder's
        // id-based setters receive Spanned text.
        final Resources styled = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public CharSequence getText(int id) {
                return new SpannedString(super.getText(id));
            }
        };
        // A Context that hands out the styled resources to the builder, while everything else
        // comes from the activity.
        Context context = new ContextWrapper(main.get()) {
            @Override
            public Resources getResources() {
                return styled;
            }
        };
        DefaultDialog dialog = new DefaultDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage(R.string.web_return).setNegativeButton(R.string.web_return, null).create();

        // The plain values "Driver" and "Back" must come through, so the builder keeps the text of
        // a Spanned and does not drop it.
        assertEquals("Driver", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Back", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("Back", ((TextView) dialog.findViewById(R.id.dialog_button)).getText().toString());
    }
}
