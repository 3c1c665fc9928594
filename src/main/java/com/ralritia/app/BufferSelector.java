/*
 * Builds one settings row for choosing a stream's buffer length in whole seconds. The title and
 * current value sit on the left, and minus and plus step buttons sit on the right. The starting
 * value comes from the stored setting. StepperClickListener calls setSeconds, which clamps into
 * this stream's range and then calls refresh to redraw the label and the button states. Nothing is
 * saved here: SaveSettingsListener reads the seconds field when the dialog is saved.
 */
package com.ralritia.app;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import settings.StreamSettings;

public final class BufferSelector extends LinearLayout {
    public final int min;
    public final int max;
    public int seconds;
    public final Button decreaseButton;
    public final Button increaseButton;
    public final TextView label;
    public final MainActivity activity;

    public BufferSelector(MainActivity activity, int title, String stream) {
        super(activity);
        this.activity = activity;
        // After normalization, the flac stream gets the range 2 to 20 seconds and every other
        // stream gets 1 to 15.
        this.min = "flac".equals(StreamSettings.normalizeStream(stream)) ? 2 : 1;
        this.max = "flac".equals(StreamSettings.normalizeStream(stream)) ? 20 : 15;
        // The stored value is taken as is; only setSeconds clamps it into min..max.
        this.seconds = StreamSettings.getBufferSeconds(activity, stream);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, activity.dp(3), 0, activity.dp(3));
        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(activity);
        header.setText(title);
        header.setTextSize(14);
        header.setTextColor(activity.getColor(R.color.white));
        info.addView(header, MainActivity.createFullWidthParams());
        this.label = new TextView(activity);
        this.label.setTextSize(13);
        this.label.setTextColor(activity.getColor(R.color.text_secondary));
        info.addView(this.label, MainActivity.createFullWidthParams());
        // Zero width with weight 1 lets the text column take all the space left after the two
        // fixed-size buttons.
        addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        this.decreaseButton = createStepButton(R.string.decrease_buffer, "\u2212");
        this.increaseButton = createStepButton(R.string.increase_buffer, "+");
        // Action 0 steps down by one second and action 1 steps up by one; StepperClickListener
        // casts this view back to BufferSelector.
        this.decreaseButton.setOnClickListener(new StepperClickListener(this, 0));
        this.increaseButton.setOnClickListener(new StepperClickListener(this, 1));
        LinearLayout.LayoutParams decreaseParams = new LinearLayout.LayoutParams(activity.dp(48), activity.dp(44));
        decreaseParams.setMarginEnd(activity.dp(4));
        addView(this.decreaseButton, decreaseParams);
        addView(this.increaseButton, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(44)));
        // Runs once both buttons exist, because refresh sets the label and enables or disables
        // both buttons.
        refresh();
    }

    public final void setSeconds(int value) {
        // Clamps into [min, max]; for flac, setSeconds(25) stores 20 and setSeconds(0) stores 2.
        seconds = Math.max(min, Math.min(max, value));
        refresh();
    }

    public final Button createStepButton(int description, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(activity.getColor(R.color.pink));
        button.setTextSize(22);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, activity.dp(2));
        button.setMinWidth(0);
        button.setMinHeight(0);
        button.setBackgroundResource(R.drawable.bg_stepper_button);
        button.setContentDescription(activity.getString(description));
        return button;
    }

    public final void refresh() {
        // The seconds value picks the plural form and also fills the format argument.
        String info = getResources().getQuantityString(R.plurals.buffer_seconds, seconds, seconds);
        this.label.setText(info);
        // A button at its bound is disabled and dimmed to 35% opacity; at seconds == min the minus
        // button is off, and at seconds == max the plus button is off.
        boolean canDecrease = seconds > min;
        decreaseButton.setEnabled(canDecrease);
        decreaseButton.setAlpha(canDecrease ? 1.0F : 0.35F);
        boolean canIncrease = seconds < max;
        increaseButton.setEnabled(canIncrease);
        increaseButton.setAlpha(canIncrease ? 1.0F : 0.35F);
    }
}
