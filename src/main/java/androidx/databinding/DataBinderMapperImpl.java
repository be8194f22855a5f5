package androidx.databinding;

/**
 * What the DataBinding compiler would generate: the mapper DataBindingUtil loads at start. The
 * launcher's bindings are made by their own inflate/constructors, so no layout is mapped here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
    }
}
