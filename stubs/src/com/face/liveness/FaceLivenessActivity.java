// Stand-in for the face-liveness SDK's screen (its camera and detection can't be had here): once
// created it finishes with RESULT_OK and, as "bestImage", a Base64 JPEG of a small plain frame.
package com.face.liveness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class FaceLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        setResult(RESULT_OK, new Intent().putExtra("bestImage", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        finish();
    }
}
