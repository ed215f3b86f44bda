/*
 * Reusable slider panel with apply and cancel buttons, used to adjust one integer value live. The
 * range and start value travel in the fragment arguments, while the listener is a plain field the
 * caller sets before the panel is shown. configureSeekListener maps the caller's range [min, max]
 * onto a seek bar that starts at 0, and maps each change back before passing it on, so the
 * listener receives values between min and max.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalneren.cut.paste.photo.EditionActivity;
import com.dalneren.cut.paste.photo.R;

public class FragmentBottomMenuScrollApplyCancel extends Fragment {

    private static final String CURRENT_PROGRESS = "CURRENT_PROGRESS";

    private static final String MAX_PROGRESS = "MAX_PROGRESS";

    private static final String MIN_PROGRESS = "MIN_PROGRESS";

    /**
     * Not kept in the arguments, so a fragment the system recreates has no listener; callers must
     * call setSeekListener after newInstance.
     */
    private IFSeekUpdateListener seekListener;

    private void configureSeekListener(View v) {


        System.out.println("FragmentBottomMenuScrollApplyCancel.configureSeekListener maxProgress : " + getMaxProgress()
                + " ; currentProgress : " + getCurrentProgress() + " total : " + (getMaxProgress() - getMinProgress()));


        if (getActivity() != null) {

            AppCompatSeekBar seekBar = (AppCompatSeekBar) v.findViewById(R.id.seekProgress);

            // the seek bar runs from 0, so progress is shifted by the minimum
            seekBar.setMax(getMaxProgress() - getMinProgress());
            // Example: current 100, min 10 and max 400 give a bar from 0 to 390, placed at 90.
            seekBar.setProgress(getCurrentProgress() - getMinProgress());

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (seekListener != null) {

                        // Adds the minimum back, so bar position 90 with min 10 reaches the
                        // listener as 100.
                        seekListener.onProgressChange(seekBar, progress + getMinProgress(), fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {


                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    private int getCurrentProgress() {

        // These getters read the arguments bundle, so the fragment must be created through
        // newInstance; missing keys fall back to 50, 100 and 0.
        return getArguments().getInt(CURRENT_PROGRESS, 50);
    }

    private int getMaxProgress() {

        return getArguments().getInt(MAX_PROGRESS, 100);
    }

    private int getMinProgress() {

        return getArguments().getInt(MIN_PROGRESS, 0);
    }

    /**
     * The two-argument form leaves MIN_PROGRESS unset, so the range starts at 0.
     */
    public static FragmentBottomMenuScrollApplyCancel newInstance(int currentProgress, int maxProgress) {

        FragmentBottomMenuScrollApplyCancel f = new FragmentBottomMenuScrollApplyCancel();

        Bundle args = new Bundle();

        args.putInt(CURRENT_PROGRESS, currentProgress);

        args.putInt(MAX_PROGRESS, maxProgress);

        f.setArguments(args);

        System.out.println("FragmentBottomMenuScrollApplyCancel.newInstance currentProgress " + currentProgress + " , maxProgress " + maxProgress);

        return f;
    }

    /**
     * Parameter order is current, minimum, maximum.
     */
    public static FragmentBottomMenuScrollApplyCancel newInstance(int currentProgress, int minProgress, int maxProgress) {

        FragmentBottomMenuScrollApplyCancel f = new FragmentBottomMenuScrollApplyCancel();

        Bundle args = new Bundle();

        args.putInt(CURRENT_PROGRESS, currentProgress);

        args.putInt(MAX_PROGRESS, maxProgress);

        args.putInt(MIN_PROGRESS, minProgress);

        f.setArguments(args);

        System.out.println("FragmentBottomMenuScrollApplyCancel.newInstance currentProgress " + currentProgress + " , maxProgress : " + maxProgress + " ; minProgress " + minProgress);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_menu_scroll_apply_cancel, container, false);

        AppCompatSeekBar seekBar = (AppCompatSeekBar) v.findViewById(R.id.seekProgress);

        // Tints the bar and its thumb with the accent color; getThumb needs API 16, hence the
        // version check.
        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);

        if (seekBar.getProgressDrawable() != null) {

            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (seekBar.getThumb() != null) {

                seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("FragmentBottomMenuScrollApplyCancel.onClick btnCancel");

                final EditionActivity ac = (EditionActivity) getActivity();

                if (ac != null) {

                    // Both buttons close the panel through the activity's back handling; by then
                    // the listener has already applied each value as the bar moved.
                    ac.onBackPressed();
                }
            }
        });

        v.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("FragmentBottomMenuScrollApplyCancel.onClick btnCommit");

                final EditionActivity ac = (EditionActivity) getActivity();

                if (ac != null) {

                    ac.onBackPressed();
                }
            }
        });

        // configureSeekListener skips setup when the fragment has no activity, leaving the bar at
        // its layout defaults.
        configureSeekListener(v);

        final EditionActivity ac = (EditionActivity) getActivity();

        if (ac != null) {

            ac.supportInvalidateOptionsMenu();
        }

        return v;
    }

    public void setSeekListener(IFSeekUpdateListener seekListener) {

        this.seekListener = seekListener;
    }
}
