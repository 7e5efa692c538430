/*
 * Int constants that other code refers to by name; the class has no methods or state. As
 * compile-time constants they are copied into each reading class when it compiles, and they can
 * serve as case labels in a switch. All values lie between 2131165188 (NO_DEBUG, 0x7f070004) and
 * 2131165469 (wrap_content, 0x7f07011d). No two constants share a value, which matters because two
 * equal constants used as case labels in one switch fail to compile.
 */
package app.res;

/**
 * View的id 常量类
 */
public final class ViewIds {
	/**
	 * 2131165357 is 0x7f0700ad. The constants from here down to NO_DEBUG follow no numeric or
	 * alphabetical order, so reuse of a value can only be ruled out by searching the whole class.
	 */
	public static final int motion_base=2131165357;
	/**
	 * SHOW_PROGRESS, SHOW_ALL (2131165190), SHOW_PATH (2131165191) and NO_DEBUG (2131165188) use
	 * upper-case names but are ordinary int constants like the rest; the four values sit at the
	 * low end of the range.
	 */
	public static final int SHOW_PROGRESS=2131165192;
	public static final int center=2131165247;
	public static final int title_template=2131165454;
	public static final int textSpacerNoButtons=2131165443;
	public static final int asConfigured=2131165222;
	public static final int scrollIndicatorDown=2131165394;
	public static final int flip=2131165299;
	public static final int submenuarrow=2131165433;
	public static final int custom=2131165263;
	public static final int decelerate=2131165265;
	/**
	 * line3 is 2131165342; line1, declared near the end, is 2131165341.
	 */
	public static final int line3=2131165342;
	public static final int add=2131165214;
	public static final int icon_group=2131165315;
	public static final int parent=2131165369;
	public static final int tabMode=2131165437;
	public static final int shortcut=2131165410;
	public static final int uniform=2131165461;
	public static final int ignoreRequest=2131165318;
	/**
	 * accelerate is 2131165194, while decelerate and decelerateAndComplete are 2131165265 and
	 * 2131165266.
	 */
	public static final int accelerate=2131165194;
	public static final int right_icon=2131165390;
	public static final int submit_area=2131165435;
	public static final int path=2131165372;
	public static final int search_edit_frame=2131165401;
	public static final int deltaRelative=2131165269;
	public static final int action_mode_close_button=2131165210;
	public static final int search_badge=2131165397;
	public static final int spacer=2131165417;
	public static final int search_plate=2131165404;
	public static final int sin=2131165414;
	public static final int none=2131165362;
	public static final int end=2131165287;
	public static final int invisible=2131165332;
	/**
	 * dragStart (2131165281) belongs to a run covering 2131165277 through 2131165282 in the order
	 * dragDown, dragEnd, dragLeft, dragRight, dragStart, dragUp. dragEnd and dragUp are declared
	 * in the last group.
	 */
	public static final int dragStart=2131165281;
	public static final int jumpToStart=2131165335;
	public static final int rectangles=2131165381;
	public static final int right=2131165389;
	public static final int activity_chooser_view_content=2131165213;
	public static final int left=2131165339;
	public static final int chronometer=2131165254;
	public static final int reverseSawtooth=2131165385;
	public static final int staticLayout=2131165430;
	public static final int layout=2131165338;
	public static final int decor_content_parent=2131165267;
	public static final int action_bar_root=2131165198;
	public static final int startVertical=2131165429;
	public static final int icon=2131165314;
	public static final int forever=2131165301;
	public static final int action_bar_spinner=2131165199;
	public static final int up=2131165462;
	/**
	 * src_atop 2131165423 and src_over 2131165425 leave 2131165424 for src_in, declared further
	 * down.
	 */
	public static final int src_atop=2131165423;
	public static final int right_side=2131165391;
	public static final int triangle=2131165460;
	public static final int honorRequest=2131165313;
	/**
	 * text2 is 2131165442, one above text (2131165441) near the end of the class.
	 */
	public static final int text2=2131165442;
	public static final int action_mode_bar=2131165208;
	public static final int wrap=2131165468;
	public static final int gone=2131165305;
	public static final int bounce=2131165234;
	public static final int notification_main_column_container=2131165366;
	public static final int pathRelative=2131165373;
	public static final int src_over=2131165425;
	public static final int image=2131165319;
	public static final int message=2131165354;
	public static final int postLayout=2131165376;
	public static final int title=2131165452;
	public static final int dragDown=2131165277;
	public static final int scrollView=2131165396;
	public static final int multiply=2131165358;
	public static final int action_text=2131165211;
	public static final int cos=2131165262;
	public static final int dragRight=2131165280;
	/**
	 * rg_first, rg_second and rg_third are 2131165386, 2131165387 and 2131165388, although the
	 * second and third are declared in the next group.
	 */
	public static final int rg_first=2131165386;
	public static final int action_menu_divider=2131165206;
	public static final int back=2131165227;
	public static final int action_bar_activity_content=2131165196;
	public static final int position=2131165375;
	public static final int start=2131165427;
	public static final int tag_unhandled_key_event_manager=2131165439;
	public static final int info=2131165327;
	public static final int edit_query=2131165286;
	public static final int listMode=2131165346;
	/**
	 * first_radio (2131165296) is one above first (2131165295). second_radio, third_radio and
	 * forth_radio are 2131165408, 2131165449 and 2131165302, so the radio values are not
	 * consecutive.
	 */
	public static final int first_radio=2131165296;
	public static final int content=2131165259;
	public static final int autoComplete=2131165224;
	public static final int progress_horizontal=2131165378;
	public static final int SHOW_ALL=2131165190;
	/**
	 * wrap_content, 2131165469, is the largest value in the class; wrap is one below it.
	 */
	public static final int wrap_content=2131165469;
	public static final int jumpToEnd=2131165334;
	public static final int blocking=2131165232;
	public static final int decelerateAndComplete=2131165266;
	public static final int spline=2131165418;
	public static final int aligned=2131165216;
	public static final int dragLeft=2131165279;
	public static final int middle_divider=2131165356;
	/**
	 * parent, parentPanel and parentRelative take 2131165369, 2131165370 and 2131165371, split
	 * across this group and the last one.
	 */
	public static final int parentRelative=2131165371;
	public static final int stop=2131165432;
	public static final int italic=2131165333;
	public static final int screen=2131165393;
	public static final int textSpacerNoTitle=2131165444;
	public static final int linear_content = 2131165344;
	public static final int first = 2131165295;
	public static final int second_radio = 2131165408;
	public static final int normal = 2131165363;
	public static final int middle = 2131165355;
	/**
	 * NO_DEBUG, 2131165188, is the smallest value in the class.
	 */
	public static final int NO_DEBUG = 2131165188;

    /**
     * The loading constants are consecutive, 2131165351 to 2131165353, but loading_tips is
     * declared after tipTextView (2131165451).
     */
    public static final int loading_gif = 2131165351;
    public static final int loading_lin = 2131165352;
    public static final int tipTextView = 2131165451;
    public static final int loading_tips =2131165353;
    public static final int rg_second = 2131165387;
    public static final int single_check_group =2131165415;
    public static final int rg_third = 2131165388;
    public static final int summary = 2131165436;
    public static final int value = 2131165464;
    public static final int text_content = 2131165445;
    public static final int name = 2131165359;
    public static final int refuse = 2131165382;
    public static final int allow = 2131165218;
    public static final int next_flag = 2131165361;
    public static final int number = 2131165367;
    public static final int second = 2131165407;
    public static final int img = 2131165321;
    public static final int dialog_view = 2131165271;
    public static final int third_radio =2131165449;
    public static final int button_divider =2131165245;
    /**
     * inves_content, inves_exit, inves_rg and inves_submit hold 2131165328 to 2131165331 in that
     * order, though they are declared here in a different order.
     */
    public static final int inves_rg = 2131165330;
    public static final int inves_submit = 2131165331;
    public static final int inves_exit = 2131165329;
    public static final int inves_content = 2131165328;
    public static final int contentView = 2131165261;
    public static final int forth_radio = 2131165302;
    public static final int text_span = 2131165448;
    public static final int submit = 2131165434;

    /**
     * From here to the end of the class each value is larger than the one before, from 2131165191
     * to 2131165466. New entries in this group can be placed by value, but each must still be
     * checked against the two groups above.
     */
    public static final int SHOW_PATH = 2131165191;
    public static final int action_bar = 2131165195;
    public static final int action_bar_container = 2131165197;
    public static final int action_bar_subtitle = 2131165200;
    public static final int action_bar_title = 2131165201;
    public static final int action_container = 2131165202;
    public static final int action_context_bar = 2131165203;
    public static final int action_divider = 2131165204;
    public static final int action_image = 2131165205;
    public static final int action_menu_presenter = 2131165207;
    public static final int action_mode_bar_stub = 2131165209;
    public static final int actions = 2131165212;
    public static final int alertTitle = 2131165215;
    /**
     * animateToEnd and animateToStart are 2131165220 and 2131165221. autoComplete above is
     * 2131165224, just before autoCompleteToEnd and autoCompleteToStart.
     */
    public static final int animateToEnd = 2131165220;
    public static final int animateToStart = 2131165221;
    public static final int async = 2131165223;
    public static final int autoCompleteToEnd = 2131165225;
    public static final int autoCompleteToStart = 2131165226;
    public static final int baseline = 2131165229;
    public static final int bottom = 2131165233;
    public static final int buttonPanel = 2131165243;
    public static final int button_bar = 2131165244;
    public static final int chain = 2131165251;
    public static final int checkbox = 2131165253;
    public static final int contentPanel = 2131165260;
    public static final int customPanel = 2131165264;
    public static final int default_activity_button = 2131165268;
    public static final int dragEnd = 2131165278;
    public static final int dragUp = 2131165282;
    /**
     * easeIn, easeInOut and easeOut are 2131165283 to 2131165285, directly after dragUp
     * (2131165282).
     */
    public static final int easeIn = 2131165283;
    public static final int easeInOut = 2131165284;
    public static final int easeOut = 2131165285;
    public static final int expand_activities_button = 2131165290;
    public static final int expanded_menu = 2131165291;
    public static final int group_divider = 2131165308;
    public static final int home = 2131165311;
    public static final int ignore = 2131165317;
    public static final int line1 = 2131165341;
    public static final int linear = 2131165343;
    public static final int list_item = 2131165347;
    public static final int notification_background = 2131165364;
    public static final int notification_main_column = 2131165365;
    public static final int packed = 2131165368;
    public static final int parentPanel = 2131165370;
    public static final int percent = 2131165374;
    public static final int progress_circular = 2131165377;
    public static final int radio = 2131165379;
    public static final int sawtooth = 2131165392;
    public static final int scrollIndicatorUp = 2131165395;
    public static final int search_bar = 2131165398;
    public static final int search_button = 2131165399;
    public static final int search_close_btn = 2131165400;
    public static final int search_go_btn = 2131165402;
    public static final int search_mag_icon = 2131165403;
    public static final int search_src_text = 2131165405;
    public static final int search_voice_btn = 2131165406;
    public static final int select_dialog_listview = 2131165409;
    public static final int split_action_bar = 2131165419;
    public static final int spread = 2131165420;
    public static final int spread_inside = 2131165421;
    public static final int square = 2131165422;
    public static final int src_in = 2131165424;
    public static final int standard = 2131165426;
    /**
     * startHorizontal (2131165428) and startVertical (2131165429) follow start (2131165427).
     * staticPostLayout below is one above staticLayout (2131165430).
     */
    public static final int startHorizontal = 2131165428;
    public static final int staticPostLayout = 2131165431;
    public static final int tag_transition_group = 2131165438;
    public static final int tag_unhandled_key_listeners = 2131165440;
    public static final int text = 2131165441;
    public static final int time = 2131165450;
    public static final int titleDividerNoCustom = 2131165453;
    public static final int top = 2131165456;
    public static final int topPanel = 2131165457;
    /**
     * visible, 2131165466, is the last and largest value of this ordered group, though wrap and
     * wrap_content in the first group are larger.
     */
    public static final int visible = 2131165466;
}
