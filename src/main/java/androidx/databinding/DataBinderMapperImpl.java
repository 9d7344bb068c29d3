package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name (a Gradle build generates it): it merges the app's
 * mapper, which brings in each module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.calvitia.airport_navigator.DataBinderMapperImpl());
  }
}
