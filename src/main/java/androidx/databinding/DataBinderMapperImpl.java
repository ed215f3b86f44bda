/*
 * Its constructor registers the mappers of two library modules, and the merged mapper asks each in
 * turn for a layout's binding class.
 */
package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by this name (the data-binding compiler writes it; this build
 * has none): the modules' own mappers, each bringing its dependencies. The app's mapper,
 * com.dalneren.cut.paste.photo.DataBinderMapperImpl, is not added: it registers layouts this app does not have.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.elvalia.stickerlibdata.DataBinderMapperImpl());
    addMapper(new net.elvalia.stickerkeyboardlib.DataBinderMapperImpl());
  }
}
