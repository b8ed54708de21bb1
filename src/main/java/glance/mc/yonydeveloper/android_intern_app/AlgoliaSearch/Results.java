package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch;

/** Wrapper for the results of a <T> type of query. */
public class Results<T> {
  /**
   * Holds one parsed hit; the field is public and can be reassigned directly.
   */
  public T result;

  public Results(T result) {
    this.result = result;
  }

  public T getResult() {
    return result;
  }
}
