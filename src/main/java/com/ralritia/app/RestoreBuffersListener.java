/*
 * Resets the three buffer selectors in the settings dialog to each stream's default seconds.
 * setSeconds clamps each default into that selector's range and refreshes its row; nothing is
 * stored until the dialog is saved.
 */
package com.ralritia.app;

import android.view.View;

import settings.StreamSettings;

public final class RestoreBuffersListener implements View.OnClickListener {
    public final BufferSelector highControl;
    public final BufferSelector mobileControl;
    public final BufferSelector flacControl;

    public RestoreBuffersListener(BufferSelector highControl, BufferSelector mobileControl,
            BufferSelector flacControl) {
        this.highControl = highControl;
        this.mobileControl = mobileControl;
        this.flacControl = flacControl;
    }

    @Override
    public final void onClick(View view) {
        int high = StreamSettings.getDefaultBufferSeconds("high");
        highControl.setSeconds(high);
        int mobile = StreamSettings.getDefaultBufferSeconds("mobile");
        mobileControl.setSeconds(mobile);
        int flac = StreamSettings.getDefaultBufferSeconds("flac");
        flacControl.setSeconds(flac);
    }
}
