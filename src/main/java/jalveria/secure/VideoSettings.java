package jalveria.secure;

/**
 * Settings screen for video auto-play and auto-repeat, read by VideoPlayerActivity. The two
 * options are mutually exclusive in the "Application" preferences, as MusicSettings' are.
 */
public class VideoSettings extends MusicSettings {
    /**
     * Only the preference keys and layout differ; the screen's behaviour comes from MusicSettings.
     */
    public VideoSettings() {
        playKey = "Auto_play_v";
        repeatKey = "Auto_repeat_v";
        layout = R.layout.activity_video_settings;
    }
}
