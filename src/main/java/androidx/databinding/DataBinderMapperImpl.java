package androidx.databinding;

/**
 * What the DataBinding compiler would generate: the mapper DataBindingUtil loads at start. The
 * launcher's bindings are made by their own inflate/constructors; the manage and onboarding layouts
 * are mapped by databinding.DataBinderMapperImpl, loaded by name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("databinding"); // the runtime appends ".DataBinderMapperImpl"
    }
}
