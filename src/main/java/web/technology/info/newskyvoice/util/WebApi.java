package web.technology.info.newskyvoice.util;

/**
 * Contains list of web APIs used by app
 * 
 */
public class WebApi {

	/** Base URL for web services */
	public static String BASE_URL_API = System.getProperty("newskyvoice.api", "https://backend.example/api/");

	/** API for login */
	public static String URL_LOGIN = WebApi.BASE_URL_API
			+ "user_login";
	/** API for update profile */
	public static String URL_UPDATE_PROFILE = WebApi.BASE_URL_API
			+ "user_profile";
	/** API for post feedback */
	public static String URL_POST_FEEDBACK = WebApi.BASE_URL_API + "feedback";

	/** API to send chat messages */
	public static String URL_CHAT_SEND_MSG = WebApi.BASE_URL_API + "chating_details";

	/** API for payment logs */
	public static String URL_PAYMENT_LOG = WebApi.BASE_URL_API
			+ "payment_status";

	/**
	 * Each URL is built once, when the class loads, so a later change to BASE_URL_API does not
	 * update them.
	 */
	public static String URL_JOB_EXPERIENCE = WebApi.BASE_URL_API + "job_experience";
	public static String URL_STREM = WebApi.BASE_URL_API + "subject_stream";
	public static String URL_REGISTER_USER = WebApi.BASE_URL_API + "get_user_info";
	/**
	 * OTP validation posts to the same endpoint as user registration.
	 */
	public static String URL_OTP_VALIDATE = URL_REGISTER_USER;
	public static String URL_HEALTH_PACKAGES = WebApi.BASE_URL_API + "labs_details";
	public static String URL_UPDATE_CONSTANTS = WebApi.BASE_URL_API + "user_login_with_id";
	public static String URL_TERMS_N_CONDITIONS = WebApi.BASE_URL_API + "tnc.html";
	public static String URL_PRIVACY_POLICY = WebApi.BASE_URL_API + "privacypolicy.html";

}
