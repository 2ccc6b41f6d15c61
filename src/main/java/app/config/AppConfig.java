/*
 * Static, reassignable app settings; apiUrl is built from baseUrl once at class initialization, so
 * changing baseUrl later leaves apiUrl unchanged.
 */
package app.config;

public class AppConfig {
   public static String baseUrl = "https://cm.service-host.example";

    public static String apiUrl = baseUrl + "/api/";
    public static String userAgreementUrl ="https://game.portal-host.example/tclhlk_yhxy.html";
    public static String privacyPolicyUrl ="https://game.portal-host.example/tclhlk_ysxy.html";
    public static int pageSize = 20;
}
