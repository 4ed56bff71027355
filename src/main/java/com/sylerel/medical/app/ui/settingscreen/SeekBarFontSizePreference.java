/*
 * Keeps an int font size as the preference's persisted value and shows it as the summary. The
 * dialog's seek bar maps progress 0..22 to sizes 10..32 by adding MIN_SIZE. A new size is saved
 * only when the dialog closes with the positive button and the change listener accepts it.
 */
package com.sylerel.medical.app.ui.settingscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * The definition font size, an int picked with a seek bar in a dialog.
 */
public class SeekBarFontSizePreference extends DialogPreference {

    private static final int MIN_SIZE = 10;
    private static final int MAX_SIZE = 32;

    private int fontSize = 16;
    private SeekBar seekBar;

    public SeekBarFontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default from the XML attribute, falling back to 16.
        return a.getInt(index, fontSize);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring reads the persisted int, or the current 16 if none is stored; otherwise the
        // XML default is applied and persisted right away.
        setFontSize(restorePersistedValue ? getPersistedInt(fontSize) : (Integer) defaultValue);
    }

    private void setFontSize(int size) {
        fontSize = size;
        persistInt(size);
        setSummary(String.valueOf(size));
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(MAX_SIZE - MIN_SIZE);
        // Example: a fontSize of 16 sets the progress to 6.
        seekBar.setProgress(fontSize - MIN_SIZE);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The size is computed on every close, but it is discarded on cancel or when the listener
        // refuses it.
        int size = seekBar.getProgress() + MIN_SIZE;
        if (positiveResult && callChangeListener(size)) {
            setFontSize(size);
        }
    }
}
