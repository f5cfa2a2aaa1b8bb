/*
 * Lets the user add a music track to a video, preview the two together and export the result.
 * Music comes from the system audio picker (request 4009) and can be trimmed in
 * AudioTrimmerActivity (request 4010). It plays on its own MediaPlayer, which this class starts,
 * pauses and seeks along with the inherited video player by overriding playVideo, pauseVideo and
 * seekTo. The sliders map progress 0–1000 to gains of 0.0–1.0, and a loop count repeats the video
 * during preview and export. On save, the video editor first loops the video; only if music is
 * selected does it then adjust the music volume and mix. The final path goes back to the caller as
 * the DESTURL extra.
 */
package com.dordaren.reusable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.BBCAudioFile;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the UI and save logic branches on whether selectedAudioFile is null, which means no
 * music has been chosen.
 */
public class AudioActivity extends VideoEditorActivity {
    /**
     * Music player, separate from the inherited video mediaPlayer; it is null until loadAudio
     * succeeds and again after clearAudio.
     */
    private MediaPlayer audioPlayer;
    /**
     * Set by the picker result and cleared by the clear-music button; it holds both the original
     * path and, after trimming, the trimmed path and bounds.
     */
    private BBCAudioFile selectedAudioFile;
    private float mAudioDuration;
    private Button audioMusicLoopButton, audioMuteButton, audioPreviewButton;
    /**
     * When true, the music restarts on completion while the video plays, and the same flag is
     * passed to mergeAudioMix on save.
     */
    private boolean loopMusic = false;
    /**
     * Muting forces the video gain to 0 in preview and export while videoVolume keeps its value,
     * so unmuting restores the earlier level.
     */
    private boolean videoSoundMuted = false;
    private Button audioAlbumIcon, audioSelectButton, audioLoopMinus, audioLoopPlus, audioClearMusic;
    private TextView audioViewLabel, audioLoopTitle, audioLoopLabel;
    private TextView videoVolumeLabel, loopMusicLabel, musicVolumeLabel;
    /**
     * Intermediate files from the save chain (the looped video and the volume-adjusted audio),
     * deleted once the final mix completes.
     */
    private List<String> tempFiles;
    private LinearLayout audioLoopRow;
    private RelativeLayout audioVolumeRow;
    private SeekBar audioMusicVolumeSlider, audioPlaybackVolumeSlider;
    /**
     * Music gain from 0.0 to 1.0, computed as slider progress / 1000 and reapplied whenever a new
     * music player is built.
     */
    private float musicVolume = 1.0f;
    private float videoVolume = 1.0f;
    /**
     * Number of extra video repeats. Preview plays the video loopCount + 1 times, and the value is
     * also passed to loopVideo on save.
     */
    private int loopCount = 0;
    private View topDivider1, topDivider2;
    /**
     * Repeats already done in the current preview; playVideo resets it so each preview starts a
     * full cycle.
     */
    private int currentLoopCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be looked up before setDefaultUITheme and setUpListeners run, because
        // both use these fields without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        Intent i = getIntent();
        if (i != null) {
            // filePath is inherited and holds the source video that is previewed and later edited.
            filePath = i.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
        }
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainerAudio);
        videoView = (TextureView) findViewById(R.id.videoViewAudio);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayoutAudio);
        thumbPreview = (ImageView) findViewById(R.id.thumbPreview);
        cancelButton = (Button) findViewById(R.id.btAudioCancel);
        doneButton = (Button) findViewById(R.id.btAudioSave);
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));
        audioViewLabel = (TextView) findViewById(R.id.audioViewLabel);
        audioAlbumIcon = (Button) findViewById(R.id.audioAlbumIcon);
        audioSelectButton = (Button) findViewById(R.id.audioSelectButton);
        audioPreviewButton = (Button) findViewById(R.id.audioPreviewButton);
        audioVolumeRow = (RelativeLayout) findViewById(R.id.audioVolumeRow);
        audioLoopRow = (LinearLayout) findViewById(R.id.audioLoopRow);
        audioClearMusic = (Button) findViewById(R.id.audioClearMusic);
        audioMusicVolumeSlider = (SeekBar) findViewById(R.id.audioMusicVolumeSlider);
        audioMusicLoopButton = (Button) findViewById(R.id.audioMusicLoopButton);
        audioPlaybackVolumeSlider = (SeekBar) findViewById(R.id.audioPlaybackVolumeSlider);
        audioMuteButton = (Button) findViewById(R.id.audioMuteButton);
        videoVolumeLabel = (TextView) findViewById(R.id.videoVolumeLabel);
        audioLoopLabel = (TextView) findViewById(R.id.audioLoopLabel);
        audioLoopTitle = (TextView) findViewById(R.id.audioLoopTitle);
        audioLoopMinus = (Button) findViewById(R.id.audioLoopMinus);
        audioLoopPlus = (Button) findViewById(R.id.audioLoopPlus);
        musicVolumeLabel = (TextView) findViewById(R.id.musicVolumeLabel);
        loopMusicLabel = (TextView) findViewById(R.id.loopMusicLabel);
        topDivider1 = findViewById(R.id.topDivider1);
        topDivider2 = findViewById(R.id.topDivider2);
        setDefaultUITheme();
        setUpListeners();
        setUpMargins();
        loadVideo(false);
        // Both flags start false, so these calls paint the loop and mute icons grey and leave the
        // video volume slider enabled.
        updateMusicLoopButton();
        updateAudioMuteButton();
        tempFiles = new ArrayList<>();
    }

    public void useCustomFont() {
        Typeface primaryTF = AppUtils.getPrimaryFont(this);
        cancelButton.setTypeface(primaryTF);
        audioViewLabel.setTypeface(primaryTF);
        doneButton.setTypeface(primaryTF);
        audioSelectButton.setTypeface(primaryTF);
        audioPreviewButton.setTypeface(primaryTF);
        audioLoopLabel.setTypeface(primaryTF);
        videoVolumeLabel.setTypeface(primaryTF);
        audioLoopTitle.setTypeface(primaryTF);
        loopMusicLabel.setTypeface(primaryTF);
        musicVolumeLabel.setTypeface(primaryTF);
    }

    /**
     * The icon size is half the button's current height, so the button must already be laid out.
     * For example, a 96 px button gets a 48×48 icon, while a height of 0 would make
     * createScaledBitmap reject the size.
     */
    public void setPreviewButtonPlay() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.play_preview);
        int size = (int)(audioPreviewButton.getHeight() * 0.5);
        Bitmap resized = Bitmap.createScaledBitmap(bm, size, size, false);
        BitmapDrawable bmd = new BitmapDrawable(getResources(), resized);
        audioPreviewButton.setCompoundDrawablesWithIntrinsicBounds(null,null, bmd, null);
        audioPreviewButton.requestLayout();
    }

    /**
     * Same sizing as setPreviewButtonPlay, with the close icon shown while a preview is running.
     */
    public void setPreviewButtonStop() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.close_preview);
        int size = (int)(audioPreviewButton.getHeight() * 0.5);
        Bitmap resized = Bitmap.createScaledBitmap(bm, size, size, false);
        BitmapDrawable bmd = new BitmapDrawable(getResources(), resized);
        audioPreviewButton.setCompoundDrawablesWithIntrinsicBounds(null,null, bmd, null);
        audioPreviewButton.requestLayout();
    }

    public void setDefaultAlbumIcon() {
        audioAlbumIcon.setBackgroundResource(R.drawable.default_album_cover);
    }

    /**
     * The plus and minus loop buttons get their bitmaps tinted with the accent colour, the same
     * colour used for the done button text.
     */
    public void setDefaultConfigControls() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
        bm = AppUtils.tintImage(bm, AppUtils.fetchAccentColor(this));
        BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
        audioLoopPlus.setBackground(bmd);
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.minus);
        bm = AppUtils.tintImage(bm, AppUtils.fetchAccentColor(this));
        bmd = new BitmapDrawable(getResources(), bm);
        audioLoopMinus.setBackground(bmd);
    }

    public void setDefaultUITheme() {
        setDefaultAlbumIcon();
        setDefaultConfigControls();
        useCustomFont();

        // The first play icon is set only after layout, once the button has a real height. The
        // listener removes itself, so it runs just once.
        ViewTreeObserver vto = audioPreviewButton.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                audioPreviewButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setPreviewButtonPlay();
            }
        });
    }

    public void showMusicOptions() {
        audioVolumeRow.setVisibility(View.VISIBLE);
        audioLoopRow.setVisibility(View.VISIBLE);
        audioClearMusic.setVisibility(View.VISIBLE);
        topDivider1.setVisibility(View.VISIBLE);
        topDivider2.setVisibility(View.VISIBLE);
    }

    /**
     * This also resets the music volume slider to full, which fires its change listener and sets
     * musicVolume back to 1.0, and turns music looping off. A newly picked track therefore starts
     * with default settings.
     */
    public void hideMusicOptions() {
        audioVolumeRow.setVisibility(View.GONE);
        audioLoopRow.setVisibility(View.GONE);
        audioClearMusic.setVisibility(View.GONE);
        topDivider1.setVisibility(View.GONE);
        topDivider2.setVisibility(View.GONE);
        audioMusicVolumeSlider.setProgress(1000);
        loopMusic = false;
        updateMusicLoopButton();
    }

    /**
     * The colour filter shows the state: white when looping is on, grey when it is off.
     */
    public void updateMusicLoopButton() {
        Drawable d = ContextCompat.getDrawable(this, R.drawable.loop);
        if (loopMusic) {
            d.setColorFilter(new
                    PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
        else {
            d.setColorFilter(new
                    PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
        }
        audioMusicLoopButton.setBackground(d);
    }

    /**
     * While muted, the video volume slider is disabled, so videoVolume cannot change until sound
     * is restored.
     */
    public void updateAudioMuteButton() {
        Drawable d = ContextCompat.getDrawable(this, R.drawable.mute);
        if (videoSoundMuted) {
            d.setColorFilter(new
                    PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            audioPlaybackVolumeSlider.setEnabled(false);
        }
        else {
            d.setColorFilter(new
                    PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            audioPlaybackVolumeSlider.setEnabled(true);
        }
        audioMuteButton.setBackground(d);
    }

    public void updateLoopLabel() {
        String label = Integer.valueOf(loopCount).toString();
        audioLoopLabel.setText(label);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        // A max of 1000 gives gain steps of 0.001, and progress 1000 means full volume for both
        // players.
        audioMusicVolumeSlider.setMax(1000);
        audioMusicVolumeSlider.setProgress(1000);
        audioPlaybackVolumeSlider.setMax(1000);
        audioPlaybackVolumeSlider.setProgress(1000);

        audioLoopMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is clamped at 0; the plus button has no upper limit.
                loopCount--;
                if (loopCount < 0) {
                    loopCount = 0;
                }
                updateLoopLabel();
            }
        });

        audioLoopPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopCount++;
                updateLoopLabel();
            }
        });

        audioAlbumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first so neither player keeps running behind the picker or
                // trimmer.
                if (isPlaying) {
                    pauseVideo();
                }
                // With no music chosen, a tap opens the picker. Once a track exists, a tap reopens
                // it in the trimmer instead.
                if (selectedAudioFile == null) {
                    launchPicker();
                }
                else {
                    launchAudioTrimmer();
                }
            }
        });

        audioSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pauseVideo();
                }
                if (selectedAudioFile == null) {
                    launchPicker();
                }
                else {
                    launchAudioTrimmer();
                }
            }
        });

        audioPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview acts as a toggle and always restarts from position 0, so the video and
                // music begin together.
                if (isPlaying) {
                    pauseVideo();
                }
                else {
                    seekTo(0);
                    playVideo();
                }
            }
        });

        audioClearMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing releases the music player and resets the button text and album art.
                // hideMusicOptions then also resets the music volume and looping.
                selectedAudioFile = null;
                clearAudio();
                audioSelectButton.setText("Add Music");
                audioAlbumIcon.setBackgroundResource(R.drawable.default_album_cover);
                hideMusicOptions();
            }
        });

        audioMusicLoopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopMusic = !loopMusic;
                updateMusicLoopButton();
            }
        });

        audioMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSoundMuted = !videoSoundMuted;
                // The change only reaches the live video player if one exists; the muted state is
                // still applied later through the volume passed to loopVideo.
                if (videoSoundMuted) {
                    if (mediaPlayer != null) {
                        Log.v("MediaPlayer", "Volume 0");
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
                else {
                    if (mediaPlayer != null) {
                        Log.v("MediaPlayer", "Volume " + videoVolume);
                        mediaPlayer.setVolume(videoVolume, videoVolume);
                    }
                }
                updateAudioMuteButton();
            }
        });

        audioMusicVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 250 gives a music gain of 0.25, applied at once to both
                // channels of the music player if it exists.
                musicVolume = progress / 1000F;
                if (audioPlayer != null) {
                    Log.v("AudioPlayer", "Volume " + musicVolume);
                    audioPlayer.setVolume(musicVolume, musicVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        audioPlaybackVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 500 gives a video gain of 0.5. The same value is used on save unless
                // the video is muted.
                videoVolume = progress / 1000F;
                if (mediaPlayer != null) {
                    Log.v("MediaPlayer", "Volume " + videoVolume);
                    mediaPlayer.setVolume(videoVolume, videoVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    /**
     * Only tracks longer than 1000 ms go to the trimmer; shorter ones are loaded directly. Earlier
     * trim bounds are passed only after a trim, so the trimmer can start from them.
     */
    private void launchAudioTrimmer() {
        if (selectedAudioFile.getDuration() > 1000L) {
            Intent trimIntent = new Intent(this, AudioTrimmerActivity.class);
            trimIntent.putExtra("EXTRA_AUDIO_PATH", selectedAudioFile.getPath());
            if(selectedAudioFile.getTrimmedPath() != null){
                trimIntent.putExtra("EXTRA_AUDIO_TRIM_START", selectedAudioFile.getTrimStart());
                trimIntent.putExtra("EXTRA_AUDIO_TRIM_END", selectedAudioFile.getTrimEnd());
            }
            startActivityForResult(trimIntent, 4010);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else {
            loadAudio();
        }
    }

    /**
     * Opens the system picker over external MediaStore audio, and its result comes back under
     * request code 4009.
     */
    private void launchPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, 4009);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Request 4010 is the trimmer result. It reads the trimmed file's duration and stores the new
     * path and bounds (−1 when an extra is missing). Request 4009 is the picker result. It builds
     * a new audio file record from the chosen URI and then goes straight on to the trimmer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4010) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("DESTURL");
                if (path != null) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        mmr.release();
                    }
                    catch (Exception e) {
                    }
                    // These calls also overwrite any bounds saved by an earlier trim of the same
                    // track.
                    int trimStart = data.getIntExtra("TRIMSTART", -1);
                    int trimEnd = data.getIntExtra("TRIMEND", -1);
                    selectedAudioFile.setTrimmedPath(path);
                    selectedAudioFile.setTrimStart(trimStart);
                    selectedAudioFile.setTrimEnd(trimEnd);
                    selectedAudioFile.setDuration(Long.valueOf(durationStr));
                    // The player is rebuilt so preview uses the trimmed file, since getAudioPath
                    // prefers the trimmed path.
                    loadAudio();
                }
            }
        }
        else if (requestCode == 4009 && resultCode == RESULT_OK) {
            // The content URI from the picker is turned into a file path, which
            // MediaMetadataRetriever and the later editor calls use.
            String audioPath = AppUtils.getRealPathFromURI(this, data.getData());
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audioPath);
            try {
                // A new record replaces any earlier selection, so trim data from a previous track
                // is dropped.
                BBCAudioFile audioFile = new BBCAudioFile();
                audioFile.setPath(audioPath);
                selectedAudioFile = audioFile;

                byte[] picByte = mmr.getEmbeddedPicture();
                // Embedded album art, when present, replaces the default cover on the album
                // button.
                if (picByte != null) {
                    Bitmap bm = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    audioAlbumIcon.setBackground(bmd);
                }
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (title == null) {
                    // Without a title tag, the last path segment is used. For example,
                    // "/sdcard/a/track.mp3" becomes "track.mp3".
                    title = Uri.parse(audioPath).getLastPathSegment();
                }
                if (title != null) {
                    audioSelectButton.setText(title);
                    selectedAudioFile.setName(title);
                }

                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    selectedAudioFile.setDuration(Long.valueOf(durationStr));
                }
                // The music controls appear before the trimmer starts, so they are already visible
                // when the user returns.
                showMusicOptions();
                launchAudioTrimmer();

            }
            catch (Exception e) {
            }
            // The retriever is released outside the try, so this also happens when reading
            // metadata throws.
            try {
                mmr.release();
            }
            catch (Exception e) {
            }
        }

        // The superclass receives every result, including request codes this class does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The player is stopped, reset and released, and the field is nulled in every case, so later
     * null checks skip music playback.
     */
    public void clearAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer.release();
        }
        audioPlayer = null;
    }

    /**
     * Requires selectedAudioFile to be non-null. A trimmed path, when set, wins over the original
     * file.
     */
    public String getAudioPath() {
        String audioPath = selectedAudioFile.getPath();
        if (selectedAudioFile.getTrimmedPath() != null) {
            audioPath = selectedAudioFile.getTrimmedPath();
        }
        return audioPath;
    }

    /**
     * Returns without a player if no track is selected or if MediaPlayer.create returns null
     * because it could not open the file.
     */
    public void loadAudio() {
        if (selectedAudioFile == null) {
            return;
        }
        String audioPath = getAudioPath();
        // The old player is released before the new one is built.
        clearAudio();
        audioPlayer = MediaPlayer.create(this, Uri.parse(audioPath));
        if (audioPlayer == null) {
            return;
        }
        // The current slider gain is applied to each new player, so reloading after a trim keeps
        // the chosen music volume.
        audioPlayer.setVolume(musicVolume, musicVolume);
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPlayer.setOnPreparedListener(null);
                mAudioDuration = audioPlayer.getDuration();
            }
        });
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Music restarts only while looping is on and the video is still playing;
                // otherwise it stops at its own end.
                if (loopMusic && isPlaying) {
                    audioPlayer.seekTo(0);
                    audioPlayer.start();
                }
            }
        });
    }

    @Override
    public void clearVideo() {
        // The music player is released together with the video player, so neither outlives the
        // other.
        clearAudio();
        super.clearVideo();
    }

    @Override
    public void onVideoPrepared() {
        // Music is reloaded each time the video becomes ready. The video's completion listener is
        // then replaced to handle preview repeats.
        super.onVideoPrepared();
        loadAudio();
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With loopCount 2, the first two completions restart the video (counter
                    // 0→1→2) and the third ends the preview. That makes three plays in total,
                    // after which the music is paused and the button is reset.
                    if (currentLoopCount < loopCount) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                        currentLoopCount++;
                    }
                    else {
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                           audioPlayer.pause();
                        }
                        audioPreviewButton.setText("Preview");
                        setPreviewButtonPlay();
                    }
                }
            });
        }
    }

    @Override
    public void playVideo() {
        // The repeat counter is reset before playback begins. Music is started first, and only if
        // it is not already playing.
        currentLoopCount = 0;
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.start();
        }
        super.playVideo();
        audioPreviewButton.setText("Stop");
        setPreviewButtonStop();
    }

    @Override
    public void pauseVideo() {
        // Music is paused together with the video, and the button returns to its Preview state.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        super.pauseVideo();
        audioPreviewButton.setText("Preview");
        setPreviewButtonPlay();
    }

    @Override
    public void seekTo(int pos) {
        // The same millisecond position is applied to the music player and then to the video,
        // keeping both in step.
        if (audioPlayer != null) {
            audioPlayer.seekTo(pos);
        }
        super.seekTo(pos);
    }

    /**
     * Stops the video and closes without setting a result, so the caller gets the default
     * cancelled result.
     */
    private void onCancelClicked() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        isPlaying = false;
        finish();
    }

    /**
     * Both buttons are disabled to block a second save or a cancel mid-export, and clearVideo
     * releases both players before the editor works on the files.
     */
    private void onSaveClicked() {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDEO_EDITOR.toString(),
                AnalyticsEvent.Action.AUDIO.toString());

        doneButton.setEnabled(false);
        cancelButton.setEnabled(false);
        clearVideo();

        // If nothing changed (no loops, no music, video volume at full, not muted), the original
        // path is returned and no processing runs.
        if (loopCount <= 0 && selectedAudioFile == null && videoVolume == 1.0f && !videoSoundMuted) {
            Intent intent = new Intent();
            intent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        showProgressDialog("Processing...");
        final VideoEditor videoEditor = VideoEditor.getInstance(this.getApplicationContext());
        // The video gain is 0 when muted and videoVolume otherwise; for example, slider 500
        // unmuted passes 0.5.
        videoEditor.loopVideo(filePath, videoSoundMuted ? 0f : videoVolume, loopCount, new EditorProgressCallback(), new VideoEditorProtocol.EditCompleteCallback() {
            @Override
            public void onComplete(Object video) {
                final String loopedVidPath = (String) video;
                Log.v("AudioActivity", "Looped vid: " + loopedVidPath);

                if (selectedAudioFile == null) {
                    filePath = loopedVidPath;
                    if (!filePath.startsWith("file://"))
                    {
                        filePath = "file://" + filePath;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("DESTURL", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    // With music, the looped video is kept only as input to the mix, so it is
                    // listed for deletion.
                    tempFiles.add(loopedVidPath);
                    // The music gain is baked into a new audio file. That file is then mixed with
                    // the looped video, and loopMusic decides whether the music repeats across the
                    // video.
                    videoEditor.audioVolume(getAudioPath(), musicVolume, new EditorProgressCallback(), new VideoEditorProtocol.EditCompleteCallback() {
                        @Override
                        public void onComplete(Object id) {
                            String adjustedAudioPath = (String) id;
                            tempFiles.add(adjustedAudioPath);
                            videoEditor.mergeAudioMix(loopedVidPath, adjustedAudioPath, loopMusic, new EditorProgressCallback(), new VideoEditorProtocol.EditCompleteCallback() {
                                @Override
                                public void onComplete(Object id) {
                                    filePath = (String)id;
                                    if (!filePath.startsWith("file://"))
                                    {
                                        filePath = "file://" + filePath;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("DESTURL", filePath);
                                    setResult(RESULT_OK, intent);
                                    finish();

                                    // The intermediate files are deleted after the result is set;
                                    // finish does not interrupt this callback.
                                    for (String tmpPath: tempFiles) {
                                        File tmpFile = new File(tmpPath);
                                        if (tmpFile.exists()) {
                                            tmpFile.delete();
                                        }
                                    }
                                    tempFiles.clear();
                                }

                                @Override
                                public boolean isCancelled() {
                                    // None of the save steps report cancellation, so the editor
                                    // runs each one to completion.
                                    return false;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public class AudioCompleteCallback implements VideoEditorProtocol.EditCompleteCallback {
        @Override
        public void onComplete(Object f) {
            filePath = (String) f;
            if (!filePath.startsWith("file://"))
            {
                filePath = "file://" + filePath;
            }
            Intent intent = new Intent();
            intent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onCancel() {

        }
    }
}
