/*
 * Top-level bottom menu of the editing activity, wiring four buttons to ways of adding content:
 * picking a background, adding an already cut image, cutting a new image, or drawing. Each handler
 * fetches the host activity at click time and does nothing if the fragment is detached. Results
 * from the pickers return to the activity under its request codes.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalneren.cut.paste.photo.EditionActivity;
import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.gallery.GlideActivityGallery;
import com.dalneren.cut.paste.photo.util.PermissionRequest;

public class FragmentBottomMenuRoot extends Fragment {

    public FragmentBottomMenuRoot() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.fragment_bottom_menu_root, container, false);

        v.findViewById(R.id.btnBackgroundImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditionActivity ac = (EditionActivity) getActivity();

                if (ac != null) {

                    ac.openNormalGallery();
                }

            }
        });

        v.findViewById(R.id.btnAddCutImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditionActivity ac = (EditionActivity) getActivity();

                // The gallery opens only when PermissionRequest.verifyPermissaoLeitura returns
                // true for this request code.
                if (ac != null && PermissionRequest.verifyPermissaoLeitura(ac, EditionActivity.REQUEST_GALLERY_INSIDE_PATH)) {

                    ac.openGalleryInsidePath();

                }
            }
        });

        v.findViewById(R.id.btnCutNewImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditionActivity ac = (EditionActivity) getActivity();

                if (ac != null) {
                    try {

                        // Asks the system picker for an image from shared media storage; the
                        // result returns to the activity under REQUEST_CHOOSE_CUT.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ac.startActivityForResult(photoPickerIntent, EditionActivity.REQUEST_CHOOSE_CUT);

                    } catch (ActivityNotFoundException er){

                        er.printStackTrace();

                        // When no app can handle the pick intent, the in-app gallery is launched
                        // with the same request code, so the activity handles both results the
                        // same way.
                        Intent intent = new Intent(ac, GlideActivityGallery.class);
                        ac.startActivityForResult(intent , EditionActivity.REQUEST_CHOOSE_CUT);
                    }
                }
            }
        });

        v.findViewById(R.id.btnDraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditionActivity ac = (EditionActivity) getActivity();

                if (ac != null) {

                    // Drawing mode is switched on before the drawing panel replaces this menu.
                    ac.setDrawing(true);

                    ac.updateFragments(new FragmentBottomDrawing(), true);

                }
            }
        });

        final EditionActivity ac = (EditionActivity) getActivity();

        if (ac != null) {

            // Rebuilds the options menu for this root panel each time its view is created.
            ac.supportInvalidateOptionsMenu();
        }

        return v;
    }
}
