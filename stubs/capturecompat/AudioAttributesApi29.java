package capturecompat;

import android.media.AudioAttributes;

import androidx.annotation.RequiresApi;

/** Stand-in for the media player's API 29 attribute helper: the player's default capture policy on the real builder. */
@RequiresApi(29)
public final class AudioAttributesApi29 {
    private AudioAttributesApi29() {}

    public static void setCapturePolicy(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }
}
