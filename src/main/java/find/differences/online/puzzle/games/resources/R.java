package find.differences.online.puzzle.games.resources;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorAccent = 2131034185;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_notification = 2131165483;

    private drawable() {}
  }

  public static final class string {
    public static final int default_notification_channel_id = 2131820677;

    private string() {}
  }

  public static final class style {
    public static final int LaunchTheme = 2131886282;

    public static final int NormalTheme = 2131886283;

    private style() {}
  }

  public static final class xml {
    public static final int network_security_config = 2132017152;

    private xml() {}
  }
}
