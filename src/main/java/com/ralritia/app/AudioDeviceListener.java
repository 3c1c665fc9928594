/*
 * Keeps the service's Bluetooth remote-start flag in step with attached audio devices. When an
 * added device is Bluetooth audio, the flag takes the user's current wish to play. When devices
 * are removed and checkBluetoothOutput reports none left, the flag is cleared.
 */
package com.ralritia.app;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final PlaybackService service;

    public AudioDeviceListener(PlaybackService playbackService) {
        this.service = playbackService;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        if (audioDeviceInfoArr != null) {
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfoArr) {
                if (PlaybackService.isBluetoothAudioDevice(audioDeviceInfo)) {
                    PlaybackService.setBluetoothRemoteStartAllowed(this.service, PlaybackService.isUserWantsPlayback(this.service));
                    // One Bluetooth match settles the value, so the rest of the array is skipped.
                    return;
                }
            }
        }
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        if (PlaybackService.checkBluetoothOutput(this.service)) {
            return;
        }
        PlaybackService.setBluetoothRemoteStartAllowed(this.service, false);
    }
}
