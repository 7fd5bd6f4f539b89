/*
 * Holds the server endpoints the app posts to, as constants built once from three base addresses.
 * Each base address can be replaced through a JVM system property named in its declaration and
 * otherwise falls back to a literal default. HttpAsyncTask and HttpUtils take these strings
 * unchanged as request URLs, so each one is a complete address. The values come from
 * System.getProperty, so they are not compile-time constants: they are computed when the interface
 * is first initialised, and a property set after that point has no effect.
 */
package cn.velrorix.majorbox.network.http;

public interface HttpUrl {

    /**
     * The base for every endpoint below except the two logo prefixes. Paths are appended with no
     * separator, so an override must end with a slash.
     */
    public static final String SERVER = System.getProperty("majorbox.server", "https://server.app.example/");

    /**
     * Read from its own property like the other bases, but no constant in this interface builds on
     * it.
     */
    public static final String PROFILE_SERVER = System.getProperty("majorbox.profile.server", "http://resource.app.example/profile/");

    /**
     * The base for the two image prefixes at the end, kept separate from the API base.
     */
    public static final String RESOURCE_SERVER = System.getProperty("majorbox.resource.server", "http://data.app.example/");

    /**
     * Plain concatenation: SERVER followed by login/MBregister/. It differs from LOGIN_MBREGISTER
     * only by the trailing slash.
     */
    public static final String USER_REGISTER = SERVER + "login/MBregister/";

    /**
     * HttpUrl.SERVER and the bare SERVER name the same field, so both spellings below give the
     * same base.
     */
    public static final String LOGIN_MBSENDREGISTERPHONESMS = HttpUrl.SERVER + "login/MBsendRegisterPhoneSMS";

    public static final String LOGIN_MBPHONELOGIN = HttpUrl.SERVER + "login/MBphoneLogin";

    public static final String LOGIN_MBREGISTER = HttpUrl.SERVER + "login/MBregister";

    public static final String LOGIN_MBEMAILLOGIN = HttpUrl.SERVER + "login/MBemailLogin";

    public static final String LOGIN_MBVERIFYCODE = HttpUrl.SERVER + "login/MBverifyCode";

    public static final String LOGIN_MBCHECKNICKNAME = HttpUrl.SERVER + "login/MBcheckNickName";

    public static final String LOGIN_MBCHECKEMAIL = HttpUrl.SERVER + "login/MBcheckEmail";

    public static final String USER_GETAPPINFO = SERVER + "user/MBgetAppInfo/";

    public static final String USER_UPDATEAPPINFO = SERVER + "user/MBupdateAppInfo/";

    public static final String USER_PASSWORDRESET = SERVER + "user/MBpasswordreset/";

    public static final String USER_PASSWORDFORGET = SERVER + "user/MBpasswordforget/";

    /**
     * This path is under login/ although the constant's prefix is USER_.
     */
    public static final String USER_MBRESETPASSWORD = HttpUrl.SERVER + "login/MBresetPassword";

    public static final String USER_EMAILLOGIN = SERVER + "user/MBemaillogin/";

    public static final String USER_WECHATLOGIN = SERVER + "user/MBwechatlogin/";

    public static final String USER_EMAILREGISTER = SERVER + "user/MBemailRegister/";

    public static final String USER_CHECKCODE = SERVER + "user/MBcheckcode/";

    public static final String USER_VIEW = SERVER + "user/MBview/";

    /**
     * These user/ endpoints have no trailing slash, unlike the older user/ entries above; the
     * server receives each string exactly as written.
     */
    public static final String USER_MBUPDATEJPUSHID = SERVER + "user/MBUpdateJPushId";

    public static final String USER_MBLOGOUT = SERVER + "user/MBlogout";

    public static final String USER_MBUPDATENICKNAME = SERVER + "user/MBupdateNickName";

    public static final String USER_MBUPDATESEX = SERVER + "user/MBupdateSex";

    public static final String USER_MBSENDBOUNDEMAILSMS = SERVER + "user/MBsendBoundEmailSMS";

    public static final String USER_MBSENDBOUNDPHONESMS = SERVER + "user/MBsendBoundPhoneSMS";

    public static final String USER_MBUPDATEPHOTO = SERVER + "user/MBupdatePhoto";

    public static final String USER_MBBOUNDACCOUNT = SERVER + "user/MBboundAccount";

    public static final String USER_MBUPDATESIGN = SERVER + "user/MBupdateSign";

    public static final String USER_MBUPDATEREGION = SERVER + "user/MBupdateRegion";

    public static final String USER_MBSENDVERIFYPHONESMS = SERVER + "user/MBsendVerifyPhoneSMS";

    public static final String USER_MBSENDVERIFYEMAILSMS = SERVER + "user/MBsendVerifyEmailSMS";

    public static final String USER_GETPERSONALINFO = SERVER + "user/MBgetPersonalInfo/";

    public static final String USER_MBGETTRANSCRIPT = SERVER + "user/MBgetTranscript/";

    public static final String USER_MBUPDATEUNIV = SERVER + "user/MBupdateUniv/";

    public static final String USER_MBUPDATEMAJOR = SERVER + "user/MBupdateMajor/";

    public static final String USER_MBUPDATESUBJECT = SERVER + "user/MBupdateSubject/";

    public static final String USER_MBUPDATEEXPERIENCE = SERVER + "user/MBupdateExperience/";

    public static final String USER_MBUPDATECERTIFICATE = SERVER + "user/MBupdateCertificate/";

    public static final String USER_MBUPDATEAWARD = SERVER + "user/MBupdateAward/";

    public static final String USER_MBUPDATEGPA = SERVER + "user/MBupdateGPA/";

    public static final String USER_MBUPDATEGRE = SERVER + "user/MBupdateGRE/";

    public static final String USER_MBUPDATEGMAT = SERVER + "user/MBupdateGMAT/";

    public static final String USER_MBUPDATEIELTS = SERVER + "user/MBupdateIELTS/";

    public static final String USER_MBUPDATETOEFL = SERVER + "user/MBupdateTOEFL/";

    /**
     * university/ and major/ endpoints, each ending in a slash.
     */
    public static final String UNIVERSITY_VIEW = SERVER + "university/MBview/";

    public static final String UNIVERSITY_VIEWALL = SERVER + "university/MBviewall/";

    public static final String UNIVERSITY_POPULAR = SERVER + "university/MBpopular/";

    public static final String UNIVERSITY_SEARCH = SERVER + "university/MBsearch/";

    public static final String UNIVERSITY_MBVIEWUNIVLIST = SERVER + "university/MBviewUnivList/";

    public static final String MAJOR_VIEW = SERVER + "major/MBview/";

    public static final String MAJOR_RECOMMENDBYMAJOR = SERVER + "major/MBrecommendbymajor/";

    public static final String MAJOR_RECOMMENDBYUSER = SERVER + "major/MBrecommendbyuser/";

    /**
     * Resolves to the same URL as MAJOR_RECOMMENDBYUSER.
     */
    public static final String MAJOR_MBRECOMMENDBYUSER = SERVER + "major/MBrecommendbyuser/";

    public static final String MAJOR_SEARCH = SERVER + "major/MBsearch/";

    public static final String MAJOR_VIEWALL = SERVER + "major/MBviewall/";

    /**
     * This path has no trailing slash, unlike the other viewall entries.
     */
    public static final String ARTICLE_VIEWALL = SERVER + "article/MBviewall";

    public static final String FOLLOW_VIEWMAJOR = SERVER + "follow/MBviewmajor/";

    public static final String FOLLOW_ADD = SERVER + "follow/MBadd/";

    public static final String FOLLOW_DELETE = SERVER + "follow/MBdelete/";

    public static final String REGION_MBVIEWALL = SERVER + "region/MBviewall/";

    public static final String COUNTRY_VIEWALL = SERVER + "country/MBviewall/";

    public static final String DEPARTMENT_VIEWALL = SERVER + "department/MBviewall/";

    public static final String SUBJECT_VIEWALL = SERVER + "subject/MBviewall/";

    public static final String BACKGROUND_VIEWALL = SERVER + "background/MBviewall/";

    public static final String EXPERIENCE_VIEWALL = SERVER + "experience/MBviewall/";

    /**
     * Resolves to the same URL as DEPARTMENT_VIEWALL, and SUBJECT_MBVIEWALL to the same URL as
     * SUBJECT_VIEWALL.
     */
    public static final String DEPARTMENT_MBVIEWALL = SERVER + "department/MBviewall/";

    public static final String SUBJECT_MBVIEWALL = SERVER + "subject/MBviewall/";

    /**
     * A filename prefix, not a full URL: the caller appends an image name after the s_ part.
     */
    public static final String UNIVERSITY_LOGO = RESOURCE_SERVER + "Public/Uploads/University/s_";

    public static final String ARTICLE_LOGO = RESOURCE_SERVER + "Public/Uploads/Article/s_";
}
