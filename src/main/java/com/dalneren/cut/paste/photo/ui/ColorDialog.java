/*
 * Builds an AlertDialog around a ColorView palette whose height is 65% of the visible window
 * height. The picked color goes to the SingleColorListener only when OK is pressed.
 */
package com.dalneren.cut.paste.photo.ui;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class ColorDialog {

    public static AlertDialog create(final AppCompatActivity activity, final SingleColorListener externalListener, int startColor){
        return createSingleColor(activity, externalListener, startColor);
    }

    public static AlertDialog createSingleColor(final AppCompatActivity activity, final SingleColorListener externalListener, int startColor){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Measures the window's visible display frame. A frame 1800 px tall gives a palette 1170
        // px tall.
        int alturaColorView = getAlturaColorView(activity);

        final ColorView colors = new ColorView(activity);
        colors.setStartColor(startColor);
        colors.setAltura(alturaColorView);
        builder.setView(colors);

        // A null listener means the dialog just closes without reporting a color.
        builder.setNegativeButton(activity.getString(android.R.string.cancel), null);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is reported when no swatch was touched and the start color matched none.
                if(colors.getColor() != null && externalListener != null){
                    externalListener.colorChanged(colors.getColor());
                }
            }
        });
        return builder.create();
    }

    private static int getAlturaColorView(AppCompatActivity activity) {

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        float alturaColorView = rectangle.height() * 0.65f;

        // The cast drops the fractional pixel.
        return (int)alturaColorView;
    }
}
