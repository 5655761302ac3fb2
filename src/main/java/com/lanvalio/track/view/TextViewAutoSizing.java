package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view whose text size shrinks uniformly to fit its bounds.
 */
public class TextViewAutoSizing extends AppCompatTextView {

    public TextViewAutoSizing(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set through TextViewCompat so uniform autosizing, with the default size range, also
        // applies on API levels where the platform lacks it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
