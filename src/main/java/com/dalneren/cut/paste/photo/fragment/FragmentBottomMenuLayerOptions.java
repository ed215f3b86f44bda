/*
 * Bottom toolbar for the selected layer of the editing activity: each button acts on that layer or
 * swaps the bottom panel for a sub-panel through updateFragments. Every handler first checks that
 * the activity, its selected layer and that layer's state are non-null, so taps with no layer
 * selected do nothing. Rotate and resize reuse the shared slider panel, passing it a start value,
 * a range and a listener that writes each slider change straight into the layer state and redraws.
 * Eraser mode is switched on for the eraser and edge-smoothing panels and switched off by flip,
 * delete, rotate and resize.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.dalneren.cut.paste.photo.EditionActivity;
import com.dalneren.cut.paste.photo.R;

public class FragmentBottomMenuLayerOptions extends Fragment {

    public FragmentBottomMenuLayerOptions() {
        super();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.fragment_bottom_menu_layer_options, container, false);

        // Listeners are attached only when a host is present, and the cast means the fragment must
        // be hosted by EditionActivity.
        final EditionActivity ac = (EditionActivity) getActivity();

        if (ac != null) {

            // Rebuilds the activity's options menu each time this panel's view is created.
            ac.supportInvalidateOptionsMenu();

            v.findViewById(R.id.btnFlip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.getSelectedLayer().flip();

                        ac.invalidate();

                        ac.setEraserMode(false);
                    }
                }
            });

            v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.deleteSelectedLayer();

                        ac.setEraserMode(false);
                    }
                }
            });

            v.findViewById(R.id.btnColorAdjust).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.updateFragments(new FragmentBottomColorOptions(), true);
                    }
                }
            });

            v.findViewById(R.id.btnEraser).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.setEraserMode(true);

                        ac.updateFragments(new FragmentBottomMenuEraser(), true);
                    }
                }
            });

            v.findViewById(R.id.btnSmoothingEdges).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.setEraserMode(true);


                        ac.updateFragments(new FragmentBottomMenuSmoothOptions(), true);

                    }
                }
            });

            v.findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        // The slider covers -180 to 180 and starts at the layer's current
                        // rotation; for example, a rotation of 30 puts the bar at 210 of 360, and
                        // dragging to the far left reports -180.
                        FragmentBottomMenuScrollApplyCancel fragment =
                                FragmentBottomMenuScrollApplyCancel.newInstance(ac.getSelectedLayer().getState().getRotate(), -180, 180);

                        ac.setTitle(R.string.rotate);

                        // Each slider change sets the rotation outright, so this listener keeps no
                        // running total, unlike the resize listener.
                        fragment.setSeekListener(new IFSeekUpdateListener() {

                            @Override
                            public void onProgressChange(SeekBar seekBar, int progress, boolean fromUser) {

                                if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                                    ac.getSelectedLayer().getState().setRotate(progress);
                                    ac.invalidate();
                                    ac.setEraserMode(false);
                                }
                            }
                        });

                        ac.updateFragments(fragment, true);
                    }
                }
            });


            v.findViewById(R.id.btnResize).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                        ac.setEraserMode(false);

                        ac.setTitle(R.string.resize);

                        // The larger of the two scales stands for the layer's size, so a layer
                        // scaled unevenly is shown by its bigger axis.
                        final float diff = Math.max(ac.getSelectedLayer().getState().getScaleX(), ac.getSelectedLayer().getState().getScaleY());

                        // Scale is shown as a percentage from 10 to 400, that is 0.1 to 4 times; a
                        // scale of 1.25 starts the bar at 125.
                        final FragmentBottomMenuScrollApplyCancel fragment =
                                FragmentBottomMenuScrollApplyCancel.newInstance((int) (diff * 100), 10, 400);

                        fragment.setSeekListener(new IFSeekUpdateListener() {

                            // Holds the scale as last read from the layer, so each slider change
                            // passes on only the difference from it rather than the full new
                            // value.
                            float last = diff;

                            @Override
                            public void onProgressChange(SeekBar seekBar, int progress, boolean fromUser) {

                                if (ac != null && ac.getSelectedLayer() != null && ac.getSelectedLayer().getState() != null) {

                                    // Example: with last at 1.0 and progress 150, v is 0.5, and
                                    // the same v goes to both incScale calls, so the gap between
                                    // unequal axes is kept.
                                    float v = (progress / 100f) - last;

                                    ac.getSelectedLayer().getState().incScaleY(v);
                                    ac.getSelectedLayer().getState().incScaleX(v);
                                    // Re-reading the state rather than storing the slider target
                                    // means the next difference is measured from what the layer
                                    // actually holds.
                                    last = Math.max(ac.getSelectedLayer().getState().getScaleX(), ac.getSelectedLayer().getState().getScaleY());

                                    ac.invalidate();
                                }
                            }
                        });

                        ac.updateFragments(fragment, true);
                    }
                }
            });

        }

        return v;
    }
}
