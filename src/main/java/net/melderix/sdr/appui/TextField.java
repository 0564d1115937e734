package net.melderix.sdr.appui;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.melderix.sdr.app.SdrActivity;

/**
 * A text field over the GL view. When the keyboard's done action is pressed, the engine's
 * listener gets the field's text.
 */
public class TextField extends EditText {
    private long _nativeListenerPointer = 0;

    public TextField(SdrActivity activity) {
        super(activity);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textFieldDone(_nativeListenerPointer, getValue());
                }
                return false;
            }
        });
        activity.getUIRoot().addView(this);
    }

    public void setKeyboardType(int inputType) {
        setInputType(inputType);
    }

    /**
     * characterLimit above 0 limits the length; a filter other than 0 accepts only the characters
     * of customFilter.
     */
    public void setInputFilters(int filter, int characterLimit, final String customFilter) {
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
        if (filter != 0) {
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder accepted = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (customFilter.indexOf(source.charAt(i)) >= 0) {
                            accepted.append(source.charAt(i));
                        }
                    }
                    return accepted.length() == end - start ? null : accepted;
                }
            });
        }
        if (characterLimit > 0) {
            filters.add(new InputFilter.LengthFilter(characterLimit));
        }
        setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    public void setNativeListenerPointer(long nativeListenerPointer) {
        _nativeListenerPointer = nativeListenerPointer;
    }

    public void setValue(String value) {
        setText(value);
    }

    public String getValue() {
        return getText().toString();
    }

    private native void textFieldDone(long nativeListenerPointer, String text);
}
