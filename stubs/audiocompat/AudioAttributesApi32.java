package audiocompat;

import android.media.AudioAttributes;

import androidx.annotation.RequiresApi;

/** Stand-in for the media player's API 32 attribute helpers: the player's defaults, set on the real builder. */
@RequiresApi(32)
public final class AudioAttributesApi32 {
    private AudioAttributesApi32() {}

    public static void setSpatialization(AudioAttributes.Builder builder) {
        builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO);
    }

    public static void setContentSpatialized(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }
}
