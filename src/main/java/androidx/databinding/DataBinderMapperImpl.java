package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads (generated-code style): it merges the app's mapper, which
 * brings in the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dortedex.acs.DataBinderMapperImpl());
  }
}
