package de.melnomex.dgcontrol;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130837508;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 2130968582;

    public static int ic_launcher_foreground = 2130968583;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;
  }

  public static final class string {
    private string() {}

    public static int alarms_acknowledge = 2131296260;

    public static int alarms_empty = 2131296256;

    public static int alarms_error_network = 2131296257;

    public static int alarms_error_unexpected = 2131296258;

    public static int alarms_placeholder = 2131296259;

    public static int alarms_resolve = 2131296263;

    public static int app_name = 2131296261;

    public static int brand_name = 2131296262;

    public static int dashboard_error_auth = 2131296272;

    public static int dashboard_error_empty = 2131296273;

    public static int dashboard_error_network = 2131296274;

    public static int dashboard_error_unexpected = 2131296275;

    public static int dashboard_refresh = 2131296276;

    public static int dashboard_retry = 2131296277;

    public static int dashboard_server = 2131296278;

    public static int dashboard_tagline = 2131296279;

    public static int dashboard_value_missing = 2131296280;

    public static int history_empty = 2131296284;

    public static int history_points_count = 2131296285;

    public static int history_range_1h = 2131296286;

    public static int history_range_24h = 2131296287;

    public static int history_range_7d = 2131296288;

    public static int history_series = 2131296289;

    public static int history_title = 2131296290;

    public static int login_email = 2131296293;

    public static int login_error_credentials = 2131296294;

    public static int login_error_empty = 2131296295;

    public static int login_error_network = 2131296296;

    public static int login_error_unexpected = 2131296297;

    public static int login_password = 2131296298;

    public static int login_submit = 2131296299;

    public static int login_tagline = 2131296300;

    public static int logout = 2131296301;

    public static int nav_alarms = 2131296359;

    public static int nav_dashboard = 2131296360;

    public static int nav_security_events = 2131296361;

    public static int nav_servers = 2131296362;

    public static int security_cluster_count = 2131296367;

    public static int security_cluster_details_title = 2131296368;

    public static int security_cluster_events_title = 2131296369;

    public static int security_cluster_severity = 2131296370;

    public static int security_cluster_time_range = 2131296371;

    public static int security_cluster_type = 2131296372;

    public static int security_event_severity = 2131296373;

    public static int security_events_empty = 2131296374;

    public static int security_events_error_auth = 2131296375;

    public static int security_events_error_empty = 2131296376;

    public static int security_events_error_network = 2131296377;

    public static int security_events_error_unexpected = 2131296378;

    public static int security_events_refresh = 2131296379;

    public static int security_events_retry = 2131296380;

    public static int security_events_tagline = 2131296381;

    public static int security_events_title = 2131296382;

    public static int servers_empty = 2131296384;

    public static int servers_error_auth = 2131296385;

    public static int servers_error_network = 2131296386;

    public static int servers_error_unexpected = 2131296387;

    public static int servers_meta = 2131296388;

    public static int servers_refresh = 2131296389;

    public static int servers_retry = 2131296390;

    public static int servers_status_offline = 2131296391;

    public static int servers_status_online = 2131296392;

    public static int servers_status_unknown = 2131296393;

    public static int servers_subtitle = 2131296394;

    public static int status_cached_data = 2131296399;

    public static int status_offline_device = 2131296400;

    public static int status_stale = 2131296401;

    public static int warning = 2131296407;
  }

  public static final class style {
    private style() {}

    public static int Theme_DGControl = 2131361802;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131492864;
  }
}
