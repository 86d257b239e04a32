// Stand-in for the colour picker library's ColorPickerClickListener: the dialog's positive button callback.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
