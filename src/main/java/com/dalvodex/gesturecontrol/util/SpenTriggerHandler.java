/*
 * Handles the pen being attached or detached. Each handler records the detached state in
 * PropertiesRepository, plays the configured sound and runs the configured launch action with
 * LaunchContextEnum.GESTURE. Attach then enters a low-profile mode: it stops the blacklist
 * manager, pauses gestures, turns off touch blocking and event consumption, and refreshes the
 * service icon. Detach leaves that mode only when the stored low-profile flag reads true, so the
 * two handlers are meant to alternate.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;

public class SpenTriggerHandler {
    public static void onSpenAttach(Context context) {
        PropertiesRepository repository = PropertiesRepository.getInstance(context);
        repository.setSpenDetached(context, false);

        playSound(context, repository.getSpenAttachRingtoneUri(), repository.getSpenAttachMediaFile());
        LaunchExecutor.execute(context, repository.getSpenAttachLaunch(), LaunchContextEnum.GESTURE, null);

        // The flag is stored before it is read back, so the block below depends on the repository
        // returning it; onSpenDetach later uses the same flag to decide whether to undo that
        // block.
        repository.setRunInLowProfile(true);

        if (repository.isRunInLowProfile()) {
            BlacklistManager blackListManager = BlacklistManager.getInstance();
            blackListManager.stop();

            repository.setPauseGestures(context, true);
            repository.setDisableTouchInput(context, false);
            // Touch blocking and event consumption are both switched off, so no events are held
            // back while gestures are paused.
            ProcessUtil.setConsumeEvents(context, false);

            BackgroundService.updateIcon(context);
        }
    }

    public static void onSpenDetach(Context context) {
        PropertiesRepository repository = PropertiesRepository.getInstance(context);

        // Unlocking is done first, before the sound, the detached flag and the launch action.
        if (repository.getUnlockScreenOnDetach()) {
            LaunchExecutor.unlockScreen(context);
        }
        playSound(context, repository.getSpenDetachRingtoneUri(), repository.getSpenDetachMediaFile());
        repository.setSpenDetached(context, true);
        LaunchExecutor.execute(context, repository.getSpenDetachLaunch(), LaunchContextEnum.GESTURE, null);

        // This undoes the attach-side pausing only when the flag is set: it clears the flag,
        // resumes gestures and restarts the blacklist manager with the context.
        if (repository.isRunInLowProfile()) {
            repository.setRunInLowProfile(false);

            repository.setPauseGestures(context, false);
            BlacklistManager blackListManager = BlacklistManager.getInstance();
            blackListManager.start(context);

            BackgroundService.updateIcon(context);
        }
    }

    /**
     * A ringtone URI takes precedence; the media file is used only when uri is null, and nothing
     * plays when both are null. Ringtone failures are ignored silently, while media failures are
     * logged.
     */
    private static void playSound(Context context, String uri, String mediaFile) {
        if (uri != null) {
            try {
                // Any exception from the lookup or playback is swallowed, so a bad or unknown URI
                // just plays nothing.
                Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(uri));
                r.setStreamType(AudioManager.STREAM_NOTIFICATION);
                r.play();
            } catch (Exception e) {
                /* do nothing */
            }
        } else if (mediaFile != null) {
            final MediaPlayer mp = new MediaPlayer();
            try {
                // released once the sound is over
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.setDataSource(context, Uri.parse(mediaFile));
                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // prepare() loads the source synchronously, so the caller's thread waits until the
                // file is ready to play.
                mp.prepare();
                mp.start();
            } catch (Exception e) {
                SLF.e("play file", e);
                // On failure the completion listener never fires, so the player is released here
                // instead.
                mp.release();
            }
        }
    }
}
