/*
 * Edge-smoothing panel: five options each run a background task that feathers the selected layer's
 * edges with a strength factor and puts the result into the layer. The layer's bitmap is copied
 * once when the view is created, and every task works on a fresh copy of that snapshot, so
 * choosing another option replaces the earlier result instead of adding to it, and the first
 * option restores the unsmoothed pixels. The task keeps only a weak reference to the activity and
 * shows the activity's wait view while it runs.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.util.filters.NativeFilter;

import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.ui.CutEditionZoomView;

import java.lang.ref.WeakReference;

public class FragmentBottomMenuSmoothOptions extends Fragment {

    public FragmentBottomMenuSmoothOptions() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_bottom_menu_smooth_options, container, false);

        final Activity ac = getActivity();

        if (ac != null) {

            // The canvas view is found through the activity, so this panel depends on the
            // activity's layout holding imgZoom and layerScroll.
            final CutEditionZoomView cutEditionZoomView = (CutEditionZoomView) ac.findViewById(R.id.imgZoom);

            ac.setTitle(R.string.smoothing_edges);

            // Hides layerScroll; nothing in this panel shows it again.
            ac.findViewById(R.id.layerScroll).setVisibility(View.GONE);

            if (cutEditionZoomView.getSelectedLayer() != null) {

                System.out.println("FragmentBottomMenuSmoothOptions.onCreateView cutEditionZoomView.getSelectedLayer() : " + cutEditionZoomView.getSelectedLayer());

                // Snapshot taken once, before any smoothing, as a mutable ARGB_8888 copy shared by
                // all five options.
                final Bitmap sourceBitmap = cutEditionZoomView.getSelectedLayer().getBmp().copy(Bitmap.Config.ARGB_8888, true);

                v.findViewById(R.id.imgOption0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        System.out.println("FragmentBottomMenuSmoothOptions.onClick option 0");

                        new FeatherTask(ac, sourceBitmap, 0).execute();
                    }
                });

                v.findViewById(R.id.imgOption1).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        System.out.println("FragmentBottomMenuSmoothOptions.onClick option 1");

                        // The options map to factors 0, 2, 3, 4 and 5; factor 1 is not offered.
                        new FeatherTask(ac, sourceBitmap, 2).execute();
                    }
                });

                v.findViewById(R.id.imgOption2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        System.out.println("FragmentBottomMenuSmoothOptions.onClick option 2");

                        new FeatherTask(ac, sourceBitmap, 3).execute();
                    }
                });

                v.findViewById(R.id.imgOption3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        System.out.println("FragmentBottomMenuSmoothOptions.onClick option 3");

                        new FeatherTask(ac, sourceBitmap, 4).execute();
                    }
                });

                v.findViewById(R.id.imgOption4).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        System.out.println("FragmentBottomMenuSmoothOptions.onClick option 4");

                        new FeatherTask(ac, sourceBitmap, 5).execute();
                    }
                });

            } else {

                // With no selected layer the options get no listeners, so tapping them does
                // nothing.
                System.out.println("FragmentBottomMenuSmoothOptions.onCreateView EVITANDO CRASH");
            }
        }

        return v;
    }


    /**
     * Static, so the task holds no implicit reference to the fragment or its view.
     */
    private static class FeatherTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap sourceBitmap;

        private WeakReference<Activity> activityReference;

        private int multiplicador;

        /**
         * Radius per unit of factor, as a fraction of the bitmap's shorter side.
         */
        private final double REFERENCIA = 0.015;

        // only retain a weak reference to the activity
        public FeatherTask(Activity context, Bitmap sourceBitmap, int multiplicador) {
            activityReference = new WeakReference<>(context);

            this.sourceBitmap = sourceBitmap;

            this.multiplicador = multiplicador;

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            Activity activity = activityReference.get();

            // A gone or finishing activity yields null, which onPostExecute treats as nothing to
            // apply.
            if (activity == null || activity.isFinishing()) {

                return null;
            }

            // Copies the snapshot again so each run starts from the unsmoothed pixels and
            // sourceBitmap itself is only read.
            Bitmap bmp = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            if (multiplicador == 0) {

                return bmp;
            }

            // Equals factor times 0.015 times the shorter side; for example, an 800 by 600 bitmap
            // at factor 2 gives min(24, 18) = 18.
            double radius = Math.min((multiplicador * bmp.getWidth()) * REFERENCIA, (multiplicador * bmp.getHeight()) * REFERENCIA);

            System.out.println("FeatherTask.doInBackground radius : " + radius + " multiplicador : " + multiplicador + " REFERENCIA " + REFERENCIA);

            // The filter is given bmp, and the result is read back from bmp, so the filter must
            // work in place.
            NativeFilter.NativeFeatherEdges(bmp, radius, multiplicador);

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            Activity activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {

                return;
            }

            CutEditionZoomView cutEditionZoomView = (CutEditionZoomView) activity.findViewById(R.id.imgZoom);

            // The layer is looked up again here rather than captured, so the result goes to
            // whichever layer is selected when the task ends.
            if (bitmap != null && cutEditionZoomView != null && cutEditionZoomView.getSelectedLayer() != null) {

                cutEditionZoomView.getSelectedLayer().setBmp(bitmap);
            }

            cutEditionZoomView.invalidate();

            // Hides the wait view shown in onPreExecute.
            activity.findViewById(R.id.mainWait).setVisibility(View.GONE);

            super.onPreExecute();
        }

        @Override
        protected void onPreExecute() {

            Activity activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {

                return;
            }

            // Runs on the main thread before doInBackground starts.
            activity.findViewById(R.id.mainWait).setVisibility(View.VISIBLE);

            super.onPreExecute();
        }
    }

}
