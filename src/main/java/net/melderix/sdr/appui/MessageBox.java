package net.melderix.sdr.appui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.melderix.sdr.app.SdrActivity;

/**
 * An alert with a title and a message. buttons holds the flags OK 1, Cancel 2, Yes 4 and No 8;
 * the first numButtons of those that are set become its buttons, and a press tells the engine
 * which flag was pressed.
 */
public class MessageBox extends AlertDialog {
    private static final String[] LABELS = { "OK", "Cancel", "Yes", "No" };
    private static final int[] SLOTS = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };

    public MessageBox(SdrActivity activity, String title, String message, int numButtons, int buttons, final long nativePointer) {
        super(activity);
        setTitle(title);
        setMessage(message);
        int added = 0;
        for (int i = 0; i < LABELS.length && added < Math.min(numButtons, SLOTS.length); i++) {
            final int flag = 1 << i;
            if ((buttons & flag) != 0) {
                setButton(SLOTS[added++], LABELS[i], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttonPressed(nativePointer, flag);
                    }
                });
            }
        }
    }

    public void showDialog() {
        show();
    }

    public void removeMessageBox() {
        dismiss();
    }

    private native void buttonPressed(long nativePointer, int button);
}
