package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by this name (the data-binding compiler writes it; this build
 * has none): the modules' own mappers, each bringing its dependencies. The app's mapper,
 * com.dalneren.cut.paste.photo.DataBinderMapperImpl, joins here when the bindings it registers are built;
 * it then brings these two in itself.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.elvalia.stickerlibdata.DataBinderMapperImpl());
    addMapper(new net.elvalia.stickerkeyboardlib.DataBinderMapperImpl());
  }
}
