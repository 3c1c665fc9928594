/*
 * Click handler with two roles, picked by the action code. Codes 0 and 1 move a BufferSelector
 * down or up by one second, relying on setSeconds to clamp. Any other code dismisses a Dialog. The
 * target is typed as KeyEvent.Callback, which both views and dialogs implement, and is cast to the
 * type its action expects.
 */
package com.ralritia.app;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public final class StepperClickListener implements View.OnClickListener {
    public final KeyEvent.Callback target;
    public final int action;

    public StepperClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // 0 and 1 step a BufferSelector down or up; otherwise the target is a dialog to dismiss
        switch (action) {
            case 0:
                BufferSelector selector = (BufferSelector)target;
                selector.setSeconds(selector.seconds - 1);
                break;
            case 1:
                BufferSelector selector2 = (BufferSelector)target;
                selector2.setSeconds(selector2.seconds + 1);
                break;
            default:
                ((Dialog)target).dismiss();
        }
    }
}
