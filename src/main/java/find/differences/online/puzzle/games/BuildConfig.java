package find.differences.online.puzzle.games;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "find.differences.online.puzzle.games";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.12.5";
  public static final int VERSION_CODE = 23050544;
}
