package com.veltedor.diapersapp.brand;

/**
 * A brand's display resource as the server sends it: texts, "r,g,b" colours and base64 images.
 */
class BrandConfig {
    String brand;
    String homeTitle;
    String brandIntroduceWeb;
    String avatar;
    String tabbarBackgroundColor;
    String loginBackground;
    String account;
    String password;
    String loginTextColor;
    String login;
    String region;
    String tem;
    String hum;
    String xuxu;
    String link;
    String home;
    String baby;
    String more;
    String setting;
    String homeFocused;
    String babyFocused;
    String moreFocused;
    String settingFocused;
}
