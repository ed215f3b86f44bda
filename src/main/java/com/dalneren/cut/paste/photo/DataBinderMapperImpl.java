/*
 * Builds the binding object for this module's sixteen layouts from a layout resource id and an
 * inflated root view. The static table turns each layout id into a small index. The single-view
 * getDataBinder looks up that index, requires the root view's tag to equal that layout's exact
 * "layout/<name>_0" string, and then constructs the matching binding class. Layout ids missing
 * from the table yield null. collectDependencies supplies the mappers of the other modules whose
 * layouts are resolved elsewhere. The multi-view variant, the tag-to-layout lookup and the BR-id
 * conversion resolve nothing here and return null or 0.
 */
package com.dalneren.cut.paste.photo;

import databinding.ActivityEditionNewBinding;
import databinding.ActivityStickerAdjustBinding;
import databinding.AdapterFontItemBinding;
import databinding.AdapterTextColorItemBinding;
import databinding.DialogActionsEditBottomSheetBinding;
import databinding.DialogActionsListBottomSheetBinding;
import databinding.DialogColorPickerBottomBinding;
import databinding.DialogImageDetailBottomSheetBinding;
import databinding.DialogSaveOptionsBinding;
import databinding.DialogSavePackBottomSheetBinding;
import databinding.DialogSelectPackBottomSheetBinding;
import databinding.DialogStickerDetailBottomSheetBinding;
import databinding.DialogslibActionBottomSheetBinding;
import databinding.FragmentCropBinding;
import databinding.FragmentModifyBinding;
import databinding.ViewAddTextControllerBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resource ids to the index used by getDataBinder
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 in
    // getDataBinder means the layout id does not belong to this module.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edition_new, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sticker_adjust, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_font_item, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_text_color_item, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_actions_edit_bottom_sheet, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_actions_list_bottom_sheet, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_color_picker_bottom, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_image_detail_bottom_sheet, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_save_options, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_save_pack_bottom_sheet, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_select_pack_bottom_sheet, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sticker_detail_bottom_sheet, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialogslib_action_bottom_sheet, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_crop, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_modify, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_add_text_controller, 16);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below: the data binding library's base
    // adapters mapper and the mappers of two library modules.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.elvalia.stickerlibdata.DataBinderMapperImpl());
    result.add(new net.elvalia.stickerkeyboardlib.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids read back as 0, skip the switch and fall through to the null return; for
    // example, a layout owned by a dependency module gives 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked once, before the switch, because every case compares it. A missing tag
      // is an error for any known layout, and it is reported separately from a wrong tag, which
      // each case reports along with the received value.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag string ending in _0 for its own layout. Any other tag, such
      // as another layout's string, throws IllegalArgumentException naming the layout and the
      // received tag, so a known layout id never returns null.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_edition_new_0".equals(tag)) {
            return new ActivityEditionNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edition_new is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_sticker_adjust_0".equals(tag)) {
            return new ActivityStickerAdjustBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sticker_adjust is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/adapter_font_item_0".equals(tag)) {
            return new AdapterFontItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_font_item is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/adapter_text_color_item_0".equals(tag)) {
            return new AdapterTextColorItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_text_color_item is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/dialog_actions_edit_bottom_sheet_0".equals(tag)) {
            return new DialogActionsEditBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_actions_edit_bottom_sheet is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/dialog_actions_list_bottom_sheet_0".equals(tag)) {
            return new DialogActionsListBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_actions_list_bottom_sheet is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_color_picker_bottom_0".equals(tag)) {
            return new DialogColorPickerBottomBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_color_picker_bottom is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_image_detail_bottom_sheet_0".equals(tag)) {
            return new DialogImageDetailBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_image_detail_bottom_sheet is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/dialog_save_options_0".equals(tag)) {
            return new DialogSaveOptionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_save_options is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/dialog_save_pack_bottom_sheet_0".equals(tag)) {
            return new DialogSavePackBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_save_pack_bottom_sheet is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/dialog_select_pack_bottom_sheet_0".equals(tag)) {
            return new DialogSelectPackBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select_pack_bottom_sheet is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/dialog_sticker_detail_bottom_sheet_0".equals(tag)) {
            return new DialogStickerDetailBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sticker_detail_bottom_sheet is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/dialogslib_action_bottom_sheet_0".equals(tag)) {
            return new DialogslibActionBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialogslib_action_bottom_sheet is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_crop_0".equals(tag)) {
            return new FragmentCropBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_crop is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_modify_0".equals(tag)) {
            return new FragmentModifyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_modify is invalid. Received: " + tag);
        }
        // This is the last table entry. A new layout needs a table entry with the next index, a
        // case here and its exact tag string, or it silently maps to null.
        case  16: {
          if ("layout/view_add_text_controller_0".equals(tag)) {
            return new ViewAddTextControllerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_add_text_controller is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table, since every case either returns a binding
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns before any lookup, which keeps the views[0] access below in
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked. For a known layout a null tag throws; otherwise the
    // method still returns null, because no layout here is built from several root views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for every tag, so this mapper never resolves a layout id from a tag string.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for every id, because no BR names are mapped here.
    return null;
  }
}
