package com.ralritia.app;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final PlaybackService ArtFetcher;

    public AudioDeviceListener(PlaybackService playbackService) {
        this.ArtFetcher = playbackService;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        // A null array is ignored, and the first Bluetooth device ends the scan.
        if (audioDeviceInfoArr != null) {
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfoArr) {
                if (PlaybackService.isBluetoothAudioDevice(audioDeviceInfo)) {
                    // Remote start is allowed only if the user currently wants playback.
                    PlaybackService.setBluetoothRemoteStartAllowed(this.ArtFetcher, PlaybackService.isUserWantsPlayback(this.ArtFetcher));
                    return;
                }
            }
        }
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        // The setting stays unchanged while checkBluetoothOutput returns true; otherwise remote
        // start is switched off.
        if (PlaybackService.checkBluetoothOutput(this.ArtFetcher)) {
            return;
        }
        PlaybackService.setBluetoothRemoteStartAllowed(this.ArtFetcher, false);
    }
}
