/*
 * Defines a fixed table of named int identifiers, grouped under the nested Id class and read by
 * other code as ResourceIds.Id.NAME. The values form one unbroken run of consecutive integers,
 * from 2131230720 for ALT up to 2131231465 for zxing_viewfinder_view, so all 746 names map to
 * distinct numbers. Names are listed in case-sensitive character order, and each value equals the
 * first value plus the entry's zero-based position in that order. Nothing here holds state or runs
 * code. Because these are compile-time constants, their values are copied into every class that
 * reads them, so a changed number reaches those classes only after they are rebuilt.
 */
package net.alrozo.spacebox;

/**
 * Serves only as a namespace holding Id. Being final, it cannot be subclassed. It declares no
 * constructor, so Java supplies a public no-argument one, but an instance would carry no data
 * because every member below is static.
 */
public final class ResourceIds {

    /**
     * Being a static nested class, Id is reached without any ResourceIds instance. Every field is
     * public static final int with a literal initializer, which makes each one a constant
     * expression that can serve as a switch case label. Two labels in one switch must differ, and
     * the consecutive values guarantee that for any pair of names here. Inserting a name at its
     * sorted place while keeping the run unbroken would shift every later value by one, so every
     * class that copied the old numbers would need rebuilding at the same time.
     */
    public static final class Id{
        /**
         * ALT holds the base of the run, and every later field is exactly one more than the field
         * before it. For example, SYM, five entries after ALT, is 2131230720 + 5 = 2131230725. The
         * uppercase names come first because uppercase letters sort below lowercase in character
         * order: the 'S' of SYM precedes the 'a' of action0.
         */
        public static final int ALT = 2131230720;
        public static final int CTRL = 2131230721;
        public static final int FUNCTION = 2131230722;
        public static final int META = 2131230723;
        public static final int SHIFT = 2131230724;
        public static final int SYM = 2131230725;
        /**
         * action0 sorts ahead of action_bar because, after the shared "action" prefix, the digit
         * '0' comes before the underscore in character order. Its value, 2131230726, is one past
         * SYM's 2131230725, which continues the run across the change from uppercase to lowercase
         * names.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230743;
        /**
         * actions follows action_text rather than preceding it. The two names first differ at the
         * seventh character, and '_' (code 95) sorts before 's' (code 115). That places actions at
         * 2131230744, one past action_text's 2131230743.
         */
        public static final int actions = 2131230744;
        public static final int activity_chooser_view_content = 2131230745;
        public static final int activity_index_bottom_layout = 2131230746;
        public static final int activity_index_bottom_line = 2131230747;
        public static final int activity_index_layout_fragment = 2131230748;
        /**
         * In these long adapter_item names the order is decided at the first character where two
         * names differ. "chosen" entries precede "recommend" entries because 'c' comes before 'r',
         * so adapter_item_index_chosen_image (2131230749) and adapter_item_index_chosen_text
         * (2131230750) come right before the recommend group, which starts at 2131230751.
         */
        public static final int adapter_item_index_chosen_image = 2131230749;
        public static final int adapter_item_index_chosen_text = 2131230750;
        public static final int adapter_item_index_recommend_address = 2131230751;
        public static final int adapter_item_index_recommend_available = 2131230752;
        public static final int adapter_item_index_recommend_flag_text = 2131230753;
        public static final int adapter_item_index_recommend_image = 2131230754;
        public static final int adapter_item_index_recommend_layout_flags = 2131230755;
        public static final int adapter_item_index_recommend_name = 2131230756;
        public static final int adapter_item_index_recommend_price = 2131230757;
        public static final int adapter_item_index_recommend_promotion_text = 2131230758;
        public static final int adapter_item_index_recommend_score = 2131230759;
        public static final int adapter_item_map_available = 2131230760;
        public static final int adapter_item_map_image = 2131230761;
        public static final int adapter_item_map_price = 2131230762;
        public static final int adapter_item_map_title = 2131230763;
        public static final int adapter_university_list_address = 2131230764;
        public static final int adapter_university_list_name = 2131230765;
        /**
         * add comes after adapter_university_list_name because the names differ at the third
         * character, where 'd' follows 'a'. Its value is 2131230766. Subtracting the base,
         * 2131230766 - 2131230720 = 46, gives its zero-based position, which is the same
         * arithmetic any code would use to map one of these numbers back to a place in the list.
         */
        public static final int add = 2131230766;
        public static final int address = 2131230767;
        public static final int addressImage = 2131230768;
        /**
         * advace_cost is kept exactly as spelled. It sorts ahead of advanceCheckBox because the
         * two names first differ at the fifth character, where 'c' comes before 'n'. Both names
         * are distinct fields with distinct values, 2131230769 and 2131230770.
         */
        public static final int advace_cost = 2131230769;
        public static final int advanceCheckBox = 2131230770;
        public static final int advanceCostContent = 2131230771;
        public static final int advanceCostLayout = 2131230772;
        public static final int advanceCostView = 2131230773;
        public static final int advanceDisableView = 2131230774;
        public static final int advanceLayout = 2131230775;
        /**
         * advanceText (2131230776) comes before advance_cost_num (2131230777) because the
         * uppercase 'T' (code 84) sorts below the underscore (code 95). The same rule explains why
         * camel-case names in this table usually precede snake-case names that share the same
         * prefix.
         */
        public static final int advanceText = 2131230776;
        public static final int advance_cost_num = 2131230777;
        public static final int alertTitle = 2131230778;
        public static final int all = 2131230779;
        public static final int always = 2131230780;
        public static final int amenityImageView = 2131230781;
        public static final int amenityLayout = 2131230782;
        public static final int amenityTextView = 2131230783;
        public static final int async = 2131230784;
        public static final int authStudentImage = 2131230785;
        public static final int auto = 2131230786;
        public static final int backView = 2131230787;
        public static final int bannerContainer = 2131230788;
        public static final int bannerDefaultImage = 2131230789;
        public static final int bannerTitle = 2131230790;
        public static final int bannerViewPager = 2131230791;
        public static final int barrier = 2131230792;
        public static final int base_dialog = 2131230793;
        public static final int beginning = 2131230794;
        public static final int big_image = 2131230795;
        public static final int blocking = 2131230796;
        public static final int bottom = 2131230797;
        public static final int bottomLayout = 2131230798;
        public static final int bottomLine = 2131230799;
        public static final int bottom_button = 2131230800;
        public static final int bottom_layout = 2131230801;
        /**
         * The bt_ names come before btnFilter because, at the third character, '_' (95) sorts
         * below 'n' (110). The bt_ block therefore ends with bt_submit at 2131230805, and
         * btnFilter follows it at 2131230806.
         */
        public static final int bt_login = 2131230802;
        public static final int bt_logout = 2131230803;
        public static final int bt_repay = 2131230804;
        public static final int bt_submit = 2131230805;
        public static final int btnFilter = 2131230806;
        public static final int btnPosition = 2131230807;
        public static final int btnReservation = 2131230808;
        public static final int btnTime = 2131230809;
        /**
         * The btn_ names come after every btnX name because, at the fourth character, '_' sorts
         * above any uppercase letter, so btnTime (2131230809) is directly followed by btn_cancel
         * (2131230810).
         */
        public static final int btn_cancel = 2131230810;
        public static final int btn_connect = 2131230811;
        public static final int btn_day = 2131230812;
        public static final int btn_favor = 2131230813;
        public static final int btn_friends = 2131230814;
        public static final int btn_hour = 2131230815;
        public static final int btn_login = 2131230816;
        public static final int btn_night = 2131230817;
        public static final int btn_pay = 2131230818;
        public static final int btn_repay = 2131230819;
        /**
         * btn_repay_1 follows btn_repay directly because a name that is a strict prefix of another
         * sorts first. The two are separate constants, 2131230819 and 2131230820.
         */
        public static final int btn_repay_1 = 2131230820;
        public static final int btn_service = 2131230821;
        public static final int btn_share = 2131230822;
        public static final int btn_submit = 2131230823;
        public static final int btn_wx = 2131230824;
        public static final int buttonPanel = 2131230825;
        public static final int calendarLayout = 2131230826;
        public static final int calendarOutLayout = 2131230827;
        public static final int cancel_action = 2131230828;
        public static final int cancel_order = 2131230829;
        public static final int cancel_protocol = 2131230830;
        public static final int cancel_submit = 2131230831;
        public static final int cancel_time = 2131230832;
        public static final int cancle_text = 2131230833;
        public static final int card_title = 2131230834;
        public static final int cartClearView = 2131230835;
        public static final int cartLayout = 2131230836;
        public static final int cartList = 2131230837;
        public static final int cartTopView = 2131230838;
        public static final int cb_protocal = 2131230839;
        public static final int cb_reason = 2131230840;
        public static final int cb_wx = 2131230841;
        public static final int center = 2131230842;
        /**
         * centerCrop and center_crop are two separate names with separate values, 2131230843 and
         * 2131230845. center_bt sits between them at 2131230844 because 'b' follows 'C' and
         * precedes 'c'. Code that reads one of these names gets a number different from the
         * others.
         */
        public static final int centerCrop = 2131230843;
        public static final int center_bt = 2131230844;
        public static final int center_crop = 2131230845;
        public static final int center_horizontal = 2131230846;
        public static final int center_inside = 2131230847;
        public static final int center_vertical = 2131230848;
        public static final int chains = 2131230849;
        public static final int checkHomeStay = 2131230850;
        public static final int checkHotel = 2131230851;
        public static final int checkbox = 2131230852;
        public static final int chosenRecyclerView = 2131230853;
        public static final int chronometer = 2131230854;
        public static final int circleIndicator = 2131230855;
        public static final int cleanCostText = 2131230856;
        public static final int clean_cost = 2131230857;
        public static final int clean_cost_num = 2131230858;
        public static final int clean_star = 2131230859;
        public static final int clearCostLayout = 2131230860;
        public static final int clearCostTitle = 2131230861;
        public static final int clearCostView = 2131230862;
        public static final int clip_horizontal = 2131230863;
        public static final int clip_vertical = 2131230864;
        public static final int collapseActionView = 2131230865;
        public static final int commentContent = 2131230866;
        public static final int commentDate = 2131230867;
        public static final int commentHeadLayout = 2131230868;
        /**
         * commentImage1, commentImage2 and commentImage3 hold the consecutive values 2131230869,
         * 2131230870 and 2131230871. The trailing digit orders them, so adding one to the first
         * gives the second, as long as nothing is ever inserted between them.
         */
        public static final int commentImage1 = 2131230869;
        public static final int commentImage2 = 2131230870;
        public static final int commentImage3 = 2131230871;
        public static final int commentLayout = 2131230872;
        public static final int commentLine = 2131230873;
        public static final int commentList = 2131230874;
        public static final int commentReply = 2131230875;
        public static final int commentUserImage = 2131230876;
        public static final int commentUserName = 2131230877;
        public static final int commentVip = 2131230878;
        /**
         * comment_text (2131230879) follows commentVip (2131230878). At the eighth character, '_'
         * sorts above the uppercase 'V', so this snake-case name comes after every camel-case
         * comment name.
         */
        public static final int comment_text = 2131230879;
        public static final int connect_service = 2131230880;
        public static final int container = 2131230881;
        public static final int content = 2131230882;
        public static final int contentPanel = 2131230883;
        public static final int coordinator = 2131230884;
        public static final int couponCostLayout = 2131230885;
        public static final int couponCostView = 2131230886;
        public static final int couponItem = 2131230887;
        public static final int couponView = 2131230888;
        public static final int coupon_cost = 2131230889;
        public static final int coupon_cost_num = 2131230890;
        public static final int coupons_list = 2131230891;
        public static final int create_time = 2131230892;
        public static final int currentAddress = 2131230893;
        public static final int currentPriceText = 2131230894;
        public static final int custom = 2131230895;
        public static final int customPanel = 2131230896;
        public static final int dateLine = 2131230897;
        public static final int dateWheelView = 2131230898;
        public static final int decor_content_parent = 2131230899;
        public static final int defaultOkView = 2131230900;
        public static final int default_activity_button = 2131230901;
        /**
         * deflut is kept exactly as spelled. It sorts after default_activity_button because the
         * names first differ at the fourth character, 'a' versus 'l'. Its value is 2131230902.
         */
        public static final int deflut = 2131230902;
        public static final int delayCheckBox = 2131230903;
        /**
         * delayCheckBox_Uncheckable_View comes directly after delayCheckBox because the shorter
         * name is its prefix. The two constants are 2131230903 and 2131230904 and do not share a
         * value.
         */
        public static final int delayCheckBox_Uncheckable_View = 2131230904;
        public static final int delayCostContent = 2131230905;
        public static final int delayCostLayout = 2131230906;
        public static final int delayCostView = 2131230907;
        public static final int delayDisableView = 2131230908;
        public static final int delayText = 2131230909;
        public static final int delay_cost = 2131230910;
        public static final int delay_cost_num = 2131230911;
        public static final int description = 2131230912;
        public static final int design_bottom_sheet = 2131230913;
        public static final int design_menu_item_action_area = 2131230914;
        public static final int design_menu_item_action_area_stub = 2131230915;
        public static final int design_menu_item_text = 2131230916;
        public static final int design_navigation_view = 2131230917;
        public static final int design_star = 2131230918;
        public static final int dialog_message = 2131230919;
        public static final int dialog_title = 2131230920;
        public static final int dialog_title_layout = 2131230921;
        public static final int dimensions = 2131230922;
        public static final int direct = 2131230923;
        public static final int disableHome = 2131230924;
        /**
         * dot_0 through dot_3 occupy four consecutive values, 2131230925 to 2131230928, in digit
         * order.
         */
        public static final int dot_0 = 2131230925;
        public static final int dot_1 = 2131230926;
        public static final int dot_2 = 2131230927;
        public static final int dot_3 = 2131230928;
        public static final int down_progress = 2131230929;
        public static final int down_tv = 2131230930;
        public static final int durationWheelView = 2131230931;
        public static final int edit_query = 2131230932;
        public static final int emptyView = 2131230933;
        public static final int empty_text = 2131230934;
        public static final int end = 2131230935;
        public static final int endFirstText = 2131230936;
        public static final int endSecondText = 2131230937;
        public static final int end_padder = 2131230938;
        public static final int enterAlways = 2131230939;
        public static final int enterAlwaysCollapsed = 2131230940;
        public static final int et_investCode = 2131230941;
        public static final int et_text = 2131230942;
        public static final int exitUntilCollapsed = 2131230943;
        public static final int expand_activities_button = 2131230944;
        public static final int expanded_menu = 2131230945;
        /**
         * favor_List mixes cases within one name and still sorts by raw character codes. It
         * precedes feature because 'a' comes before 'e' at the second character, and its value is
         * 2131230946.
         */
        public static final int favor_List = 2131230946;
        public static final int feature = 2131230947;
        public static final int features = 2131230948;
        public static final int fill = 2131230949;
        public static final int fill_horizontal = 2131230950;
        public static final int fill_vertical = 2131230951;
        public static final int filterAreaView = 2131230952;
        public static final int filterDayView = 2131230953;
        public static final int filterDefaultView = 2131230954;
        public static final int filterDistanceView = 2131230955;
        public static final int filterFeatureCheckBox = 2131230956;
        public static final int filterFeatureLayout = 2131230957;
        public static final int filterFeatureView = 2131230958;
        public static final int filterHomeStayView = 2131230959;
        public static final int filterHotelView = 2131230960;
        public static final int filterHourView = 2131230961;
        public static final int filterNightView = 2131230962;
        public static final int filterPriceView = 2131230963;
        public static final int filterRoomTypeRadioGroup = 2131230964;
        public static final int filterSchoolLayout = 2131230965;
        public static final int filterTextView = 2131230966;
        public static final int filterTimeRadioGroup = 2131230967;
        public static final int filterTimeView = 2131230968;
        public static final int fitCenter = 2131230969;
        public static final int fitXY = 2131230970;
        public static final int fit_center = 2131230971;
        public static final int fit_end = 2131230972;
        public static final int fit_start = 2131230973;
        public static final int fit_xy = 2131230974;
        public static final int fixed = 2131230975;
        public static final int forever = 2131230976;
        public static final int get_sms_code = 2131230977;
        public static final int ghost_view = 2131230978;
        public static final int gifScrollView = 2131230979;
        public static final int giftBanner = 2131230980;
        public static final int giftClickView = 2131230981;
        public static final int giftContentView = 2131230982;
        public static final int giftDetailLine = 2131230983;
        public static final int giftDetailTitleGuide = 2131230984;
        public static final int giftDetailTitleIntroduce = 2131230985;
        public static final int giftPriceView = 2131230986;
        public static final int giftTitle = 2131230987;
        public static final int giftVIPLayout = 2131230988;
        public static final int giftVIPPriceView = 2131230989;
        /**
         * glide_tag_id takes its place in the same alphabetical run, after giftVIPPriceView and
         * before go_comment, at 2131230990.
         */
        public static final int glide_tag_id = 2131230990;
        public static final int go_comment = 2131230991;
        public static final int go_investCode = 2131230992;
        public static final int gone = 2131230993;
        public static final int goto_home = 2131230994;
        public static final int guideContent = 2131230995;
        /**
         * guideDot0 through guideDot3 (2131230996 to 2131230999) precede guideDotLayout
         * (2131231000) because digits sort below uppercase letters. This is also where the run
         * crosses from 2131230999 to 2131231000 without a gap.
         */
        public static final int guideDot0 = 2131230996;
        public static final int guideDot1 = 2131230997;
        public static final int guideDot2 = 2131230998;
        public static final int guideDot3 = 2131230999;
        public static final int guideDotLayout = 2131231000;
        public static final int guideImage = 2131231001;
        public static final int guideOpenImage = 2131231002;
        public static final int guideTitle = 2131231003;
        public static final int guideViewPager = 2131231004;
        public static final int half = 2131231005;
        public static final int hasPriceLayout = 2131231006;
        public static final int headLayout = 2131231007;
        public static final int headTitleView = 2131231008;
        public static final int head_portrait = 2131231009;
        public static final int headerBanner = 2131231010;
        public static final int home = 2131231011;
        public static final int homeAsUp = 2131231012;
        /**
         * hourView is at position 293, since 2131231013 - 2131230720 = 293. Only the unbroken run
         * makes this subtraction valid for every name.
         */
        public static final int hourView = 2131231013;
        public static final int icon = 2131231014;
        public static final int icon_group = 2131231015;
        public static final int idCardEdit = 2131231016;
        public static final int ifRoom = 2131231017;
        public static final int image = 2131231018;
        public static final int imageNext = 2131231019;
        public static final int image_tag = 2131231020;
        public static final int img = 2131231021;
        public static final int imgBtnPosition = 2131231022;
        public static final int img_back = 2131231023;
        public static final int img_empty = 2131231024;
        public static final int img_head = 2131231025;
        public static final int img_key = 2131231026;
        public static final int img_not_member = 2131231027;
        public static final int img_vip_right = 2131231028;
        public static final int indexBanner = 2131231029;
        public static final int indexHomePromotionClose = 2131231030;
        public static final int indexHomePromotionImage = 2131231031;
        public static final int indexIndicatorDay = 2131231032;
        public static final int indexIndicatorHour = 2131231033;
        public static final int indexIndicatorNight = 2131231034;
        public static final int indexTimeDay = 2131231035;
        public static final int indexTimeHour = 2131231036;
        public static final int indexTimeNight = 2131231037;
        /**
         * The index_Img_ names come after indexTimeNight because '_' (95) sorts above 'T' (84) at
         * the sixth character. index_Img_Box is 2131231038, one past indexTimeNight's 2131231037.
         */
        public static final int index_Img_Box = 2131231038;
        public static final int index_Img_Mine = 2131231039;
        public static final int index_Img_Order = 2131231040;
        public static final int index_Img_Shop = 2131231041;
        public static final int index_home_chosen = 2131231042;
        public static final int index_home_recommend = 2131231043;
        public static final int indicatorInside = 2131231044;
        public static final int indicator_container = 2131231045;
        public static final int info = 2131231046;
        public static final int invisible = 2131231047;
        public static final int invitationImageView = 2131231048;
        public static final int invitationView = 2131231049;
        public static final int italic = 2131231050;
        public static final int item_calendar_bg = 2131231051;
        public static final int item_calendar_bg_left = 2131231052;
        public static final int item_calendar_bg_right = 2131231053;
        public static final int item_calendar_content_day = 2131231054;
        public static final int item_calendar_content_layout = 2131231055;
        public static final int item_calendar_content_price = 2131231056;
        public static final int item_footer_load_more_has = 2131231057;
        public static final int item_footer_load_more_over = 2131231058;
        public static final int item_footer_load_more_progress = 2131231059;
        public static final int item_image = 2131231060;
        public static final int item_map_window_text = 2131231061;
        public static final int item_map_window_triangle = 2131231062;
        public static final int item_price = 2131231063;
        public static final int item_state = 2131231064;
        public static final int item_title = 2131231065;
        public static final int item_touch_helper_previous_elevation = 2131231066;
        public static final int iv_add_image = 2131231067;
        public static final int iv_del = 2131231068;
        public static final int iv_loading = 2131231069;
        public static final int join_member = 2131231070;
        public static final int largeLabel = 2131231071;
        public static final int layout_reservation = 2131231072;
        public static final int left = 2131231073;
        public static final int left_bt = 2131231074;
        public static final int line = 2131231075;
        /**
         * line0 through line4 (2131231076 to 2131231080) follow the bare name line (2131231075)
         * because a prefix sorts first and digits sort before lowercase letters. That is also why
         * line4 comes before linear_images.
         */
        public static final int line0 = 2131231076;
        public static final int line1 = 2131231077;
        public static final int line2 = 2131231078;
        public static final int line3 = 2131231079;
        public static final int line4 = 2131231080;
        public static final int linear_images = 2131231081;
        public static final int listMode = 2131231082;
        public static final int list_head = 2131231083;
        public static final int list_item = 2131231084;
        public static final int ll_advance = 2131231085;
        public static final int ll_big_image = 2131231086;
        public static final int ll_bottom = 2131231087;
        public static final int ll_cancle_reason = 2131231088;
        public static final int ll_card_view = 2131231089;
        public static final int ll_category = 2131231090;
        public static final int ll_comment = 2131231091;
        public static final int ll_coupon = 2131231092;
        public static final int ll_delay = 2131231093;
        public static final int ll_front_door = 2131231094;
        public static final int ll_head = 2131231095;
        public static final int ll_investcode = 2131231096;
        public static final int ll_login = 2131231097;
        public static final int ll_menu = 2131231098;
        public static final int ll_notice = 2131231099;
        public static final int ll_password = 2131231100;
        public static final int ll_protocal = 2131231101;
        public static final int ll_rep_image = 2131231102;
        public static final int ll_rights = 2131231103;
        public static final int ll_room_door = 2131231104;
        public static final int ll_share_img = 2131231105;
        public static final int ll_star = 2131231106;
        public static final int ll_tag = 2131231107;
        public static final int ll_top = 2131231108;
        public static final int ll_top_layout = 2131231109;
        public static final int ll_top_login = 2131231110;
        public static final int ll_up = 2131231111;
        public static final int ll_user_guide = 2131231112;
        public static final int ll_wx = 2131231113;
        public static final int login_text = 2131231114;
        public static final int lookMapView = 2131231115;
        public static final int magic_tab_bar = 2131231116;
        public static final int mallCartLayout = 2131231117;
        public static final int mallCartMinusBtn = 2131231118;
        public static final int mallCartNumView = 2131231119;
        public static final int mallCartOperateLayout = 2131231120;
        public static final int mallCartPlusBtn = 2131231121;
        public static final int mallCartPriceView = 2131231122;
        public static final int mallCartProductNum = 2131231123;
        public static final int mallCartTitleView = 2131231124;
        public static final int mallCartView = 2131231125;
        public static final int mallGiftContentView = 2131231126;
        public static final int mallGiftImageView = 2131231127;
        public static final int mallGiftLine = 2131231128;
        public static final int mallGiftPriceView = 2131231129;
        public static final int mallGiftTitleView = 2131231130;
        public static final int mallGiftVIPLayout = 2131231131;
        public static final int mallGiftVIPPriceView = 2131231132;
        /**
         * mallList (2131231133) sits between mallGiftVIPPriceView and mallMinusBtn because, after
         * "mall", 'G' < 'L' < 'M'. The mallCart, mallGift and mallProduct groups are not kept
         * together apart from this ordering.
         */
        public static final int mallList = 2131231133;
        public static final int mallMinusBtn = 2131231134;
        public static final int mallOperateLayout = 2131231135;
        public static final int mallPlusBtn = 2131231136;
        public static final int mallProductImageView = 2131231137;
        public static final int mallProductLine = 2131231138;
        public static final int mallProductNum = 2131231139;
        public static final int mallProductPriceView = 2131231140;
        public static final int mallProductTitleView = 2131231141;
        public static final int mallProductVIPLayout = 2131231142;
        public static final int mallProductVIPPriceView = 2131231143;
        public static final int mapList = 2131231144;
        public static final int mapView = 2131231145;
        public static final int masked = 2131231146;
        public static final int matrix = 2131231147;
        public static final int media_actions = 2131231148;
        public static final int message = 2131231149;
        public static final int message_dot = 2131231150;
        public static final int middle = 2131231151;
        public static final int mine_CardView = 2131231152;
        public static final int mini = 2131231153;
        public static final int moreCommentView = 2131231154;
        public static final int moreText = 2131231155;
        public static final int multiply = 2131231156;
        public static final int nameCheckBox = 2131231157;
        public static final int navigation_header_container = 2131231158;
        public static final int never = 2131231159;
        public static final int none = 2131231160;
        public static final int normal = 2131231161;
        public static final int notFreeLayout = 2131231162;
        public static final int notFreeOutLayout = 2131231163;
        public static final int note_content = 2131231164;
        public static final int note_image = 2131231165;
        public static final int note_time = 2131231166;
        public static final int note_type = 2131231167;
        public static final int notice = 2131231168;
        public static final int notification_background = 2131231169;
        public static final int notification_main_column = 2131231170;
        public static final int notification_main_column_container = 2131231171;
        public static final int numIndicator = 2131231172;
        public static final int numIndicatorInside = 2131231173;
        public static final int num_text = 2131231174;
        public static final int okBtn = 2131231175;
        public static final int okLayout = 2131231176;
        public static final int order_list = 2131231177;
        public static final int originalPriceText = 2131231178;
        public static final int otherLayout = 2131231179;
        public static final int oval = 2131231180;
        public static final int ovalView = 2131231181;
        /**
         * packed, parallax, parent, parentPanel and parent_matrix run from 2131231182 to
         * 2131231186. The order follows the first differing character, and parentPanel precedes
         * parent_matrix because 'P' sorts below '_'.
         */
        public static final int packed = 2131231182;
        public static final int parallax = 2131231183;
        public static final int parent = 2131231184;
        public static final int parentPanel = 2131231185;
        public static final int parent_matrix = 2131231186;
        public static final int partline1 = 2131231187;
        public static final int partline2 = 2131231188;
        public static final int pb = 2131231189;
        public static final int percent = 2131231190;
        public static final int phoneNum = 2131231191;
        public static final int pickCityLayout = 2131231192;
        public static final int pin = 2131231193;
        public static final int placeOrderFeatureLayout = 2131231194;
        public static final int placeOrderRoomImage = 2131231195;
        public static final int placeOrderRoomName = 2131231196;
        public static final int placeOrderRoomPrice = 2131231197;
        public static final int placeOrderRoomSchool = 2131231198;
        public static final int placeOrderRoomScore = 2131231199;
        public static final int placeOrderRoomStudentPrice = 2131231200;
        public static final int priceLayout = 2131231201;
        public static final int priceOkView = 2131231202;
        public static final int priceText = 2131231203;
        public static final int progress_circular = 2131231204;
        public static final int progress_horizontal = 2131231205;
        public static final int promotionRootView = 2131231206;
        public static final int protocol_CheckBox = 2131231207;
        public static final int radio = 2131231208;
        public static final int read_dot = 2131231209;
        public static final int realNameAuthenticationView = 2131231210;
        public static final int realNameEdit = 2131231211;
        public static final int recentAddressLayout = 2131231212;
        public static final int recommendLayout = 2131231213;
        public static final int recommendRecyclerView = 2131231214;
        public static final int rectangle = 2131231215;
        public static final int recycle_view = 2131231216;
        public static final int rep_content = 2131231217;
        public static final int rep_duration = 2131231218;
        public static final int rep_image = 2131231219;
        public static final int rep_time = 2131231220;
        public static final int rep_title = 2131231221;
        public static final int resetView = 2131231222;
        public static final int resultLayout = 2131231223;
        public static final int right = 2131231224;
        public static final int right_bt = 2131231225;
        public static final int right_icon = 2131231226;
        public static final int right_side = 2131231227;
        public static final int ring = 2131231228;
        public static final int rl_cancel = 2131231229;
        public static final int rl_enough = 2131231230;
        public static final int rl_is_member = 2131231231;
        public static final int rl_not_enough = 2131231232;
        public static final int roomAddress = 2131231233;
        public static final int roomAddressImageView = 2131231234;
        public static final int roomBanner = 2131231235;
        public static final int roomBannerIndicatorLayout = 2131231236;
        public static final int roomCostLayout = 2131231237;
        public static final int roomCostView = 2131231238;
        public static final int roomDetailLabelLayout = 2131231239;
        public static final int roomDetailSchoolLayout = 2131231240;
        public static final int roomDetailScrollView = 2131231241;
        public static final int roomDetailTipText = 2131231242;
        public static final int roomPrice = 2131231243;
        public static final int roomStuPrice = 2131231244;
        public static final int roomTitle = 2131231245;
        /**
         * The save_ names follow roomTitle (2131231245) because 's' follows 'r'.
         * save_image_matrix, save_non_transition_alpha and save_scale_type take 2131231246 to
         * 2131231248.
         */
        public static final int save_image_matrix = 2131231246;
        public static final int save_non_transition_alpha = 2131231247;
        public static final int save_scale_type = 2131231248;
        public static final int schoolEdit = 2131231249;
        public static final int score = 2131231250;
        public static final int scoreTextView = 2131231251;
        public static final int screen = 2131231252;
        public static final int scroll = 2131231253;
        public static final int scrollIndicatorDown = 2131231254;
        public static final int scrollIndicatorUp = 2131231255;
        public static final int scrollView = 2131231256;
        public static final int scroll_def = 2131231257;
        public static final int scroll_view = 2131231258;
        public static final int scrollable = 2131231259;
        public static final int searchEditText = 2131231260;
        public static final int searchList = 2131231261;
        public static final int searchListLayout = 2131231262;
        public static final int search_badge = 2131231263;
        public static final int search_bar = 2131231264;
        public static final int search_button = 2131231265;
        public static final int search_close_btn = 2131231266;
        public static final int search_edit_frame = 2131231267;
        public static final int search_go_btn = 2131231268;
        public static final int search_mag_icon = 2131231269;
        public static final int search_plate = 2131231270;
        public static final int search_src_text = 2131231271;
        public static final int search_voice_btn = 2131231272;
        public static final int selectTimeTextView = 2131231273;
        public static final int select_dialog_listview = 2131231274;
        public static final int service_star = 2131231275;
        public static final int shortcut = 2131231276;
        public static final int showCustom = 2131231277;
        public static final int showHome = 2131231278;
        public static final int showTitle = 2131231279;
        public static final int single = 2131231280;
        public static final int smallLabel = 2131231281;
        public static final int snackbar_action = 2131231282;
        public static final int snackbar_text = 2131231283;
        public static final int snap = 2131231284;
        public static final int spacer = 2131231285;
        public static final int split_action_bar = 2131231286;
        public static final int spread = 2131231287;
        public static final int spread_inside = 2131231288;
        public static final int src_atop = 2131231289;
        public static final int src_in = 2131231290;
        public static final int src_over = 2131231291;
        public static final int standard = 2131231292;
        public static final int start = 2131231293;
        public static final int startFirstText = 2131231294;
        public static final int startSecondText = 2131231295;
        public static final int startWheelView = 2131231296;
        public static final int status_bar_latest_event_content = 2131231297;
        public static final int studentAuthenticationView = 2131231298;
        public static final int submenuarrow = 2131231299;
        public static final int submit_area = 2131231300;
        public static final int surfaceView = 2131231301;
        public static final int tabMode = 2131231302;
        /**
         * tab_0 through tab_4 (2131231303 to 2131231307) come before tab_all (2131231308) because
         * digits sort below lowercase letters. tabMode precedes all of them because 'M' sorts
         * below '_'.
         */
        public static final int tab_0 = 2131231303;
        public static final int tab_1 = 2131231304;
        public static final int tab_2 = 2131231305;
        public static final int tab_3 = 2131231306;
        public static final int tab_4 = 2131231307;
        public static final int tab_all = 2131231308;
        public static final int tab_check_in = 2131231309;
        public static final int tab_pay = 2131231310;
        public static final int tab_reply = 2131231311;
        public static final int tab_running = 2131231312;
        public static final int tagLayout = 2131231313;
        public static final int tagTextView = 2131231314;
        public static final int tagTextViewParent = 2131231315;
        public static final int tag_transition_group = 2131231316;
        /**
         * text (2131231317) precedes text2 (2131231318), which precedes textAddress (2131231319).
         * This shows the three ordering rules together: a prefix sorts first, then a digit, then
         * an uppercase letter.
         */
        public static final int text = 2131231317;
        public static final int text2 = 2131231318;
        public static final int textAddress = 2131231319;
        public static final int textSpacerNoButtons = 2131231320;
        public static final int textSpacerNoTitle = 2131231321;
        public static final int text_input_password_toggle = 2131231322;
        public static final int textinput_counter = 2131231323;
        public static final int textinput_error = 2131231324;
        public static final int time = 2131231325;
        public static final int timeCardView = 2131231326;
        public static final int tipTextView = 2131231327;
        public static final int title = 2131231328;
        public static final int titleBar = 2131231329;
        public static final int titleBarView = 2131231330;
        public static final int titleDividerNoCustom = 2131231331;
        public static final int titleTextView = 2131231332;
        public static final int titleView = 2131231333;
        public static final int title_bar_bg = 2131231334;
        public static final int title_container = 2131231335;
        public static final int title_icon = 2131231336;
        public static final int title_template = 2131231337;
        public static final int toBuyLayout = 2131231338;
        public static final int toBuyView = 2131231339;
        public static final int toVipView = 2131231340;
        public static final int token_image = 2131231341;
        public static final int top = 2131231342;
        public static final int topLine = 2131231343;
        public static final int topPanel = 2131231344;
        public static final int top_image = 2131231345;
        public static final int top_layout = 2131231346;
        public static final int top_title = 2131231347;
        public static final int totalCostLayout = 2131231348;
        public static final int totalCostView = 2131231349;
        public static final int total_cost_num = 2131231350;
        public static final int touch_outside = 2131231351;
        public static final int transition_current_scene = 2131231352;
        public static final int transition_layout_save = 2131231353;
        public static final int transition_position = 2131231354;
        public static final int transition_scene_layoutid_cache = 2131231355;
        public static final int transition_transform = 2131231356;
        /**
         * The tv_ block is the largest stretch of related names here, running from tv_about at
         * 2131231357 to tv_vip_tag at 2131231422. That is 2131231422 - 2131231357 + 1 = 66
         * constants, all in character order.
         */
        public static final int tv_about = 2131231357;
        public static final int tv_address = 2131231358;
        public static final int tv_advanced = 2131231359;
        public static final int tv_cancel = 2131231360;
        public static final int tv_clean = 2131231361;
        public static final int tv_close = 2131231362;
        public static final int tv_condition = 2131231363;
        public static final int tv_contact_service = 2131231364;
        public static final int tv_content = 2131231365;
        public static final int tv_coupon = 2131231366;
        public static final int tv_coupon_num = 2131231367;
        public static final int tv_coupons_center = 2131231368;
        public static final int tv_defult = 2131231369;
        public static final int tv_delayed = 2131231370;
        public static final int tv_deposit = 2131231371;
        public static final int tv_deposit_notice = 2131231372;
        public static final int tv_detail = 2131231373;
        public static final int tv_discount_center = 2131231374;
        public static final int tv_duration = 2131231375;
        public static final int tv_favor = 2131231376;
        public static final int tv_gaode = 2131231377;
        public static final int tv_get_temporary_password = 2131231378;
        public static final int tv_img_bg = 2131231379;
        public static final int tv_invest_code = 2131231380;
        public static final int tv_invite = 2131231381;
        public static final int tv_left = 2131231382;
        public static final int tv_loading = 2131231383;
        public static final int tv_message = 2131231384;
        public static final int tv_mine_coupons = 2131231385;
        public static final int tv_mount = 2131231386;
        public static final int tv_name = 2131231387;
        public static final int tv_not_ave = 2131231388;
        public static final int tv_note = 2131231389;
        public static final int tv_pageTitle = 2131231390;
        public static final int tv_password_up = 2131231391;
        public static final int tv_phone = 2131231392;
        public static final int tv_pick_photo = 2131231393;
        public static final int tv_pledge = 2131231394;
        public static final int tv_price = 2131231395;
        public static final int tv_protocol = 2131231396;
        public static final int tv_questions = 2131231397;
        /**
         * tv_realName and tv_realname differ only in the case of one letter, yet they are separate
         * constants, 2131231398 and 2131231399. Name lookups are case-sensitive, so reading one
         * never yields the other's value.
         */
        public static final int tv_realName = 2131231398;
        public static final int tv_realname = 2131231399;
        public static final int tv_reason = 2131231400;
        public static final int tv_rep = 2131231401;
        public static final int tv_reservation_no = 2131231402;
        public static final int tv_right = 2131231403;
        public static final int tv_room = 2131231404;
        public static final int tv_room_offline = 2131231405;
        public static final int tv_shareKeyImage = 2131231406;
        public static final int tv_share_notice = 2131231407;
        public static final int tv_shouldRefound = 2131231408;
        public static final int tv_student = 2131231409;
        public static final int tv_take_photo = 2131231410;
        public static final int tv_text = 2131231411;
        public static final int tv_text_num = 2131231412;
        public static final int tv_tip_img = 2131231413;
        public static final int tv_title = 2131231414;
        public static final int tv_top = 2131231415;
        public static final int tv_total = 2131231416;
        public static final int tv_type = 2131231417;
        public static final int tv_use_now = 2131231418;
        public static final int tv_vip = 2131231419;
        public static final int tv_vip_free = 2131231420;
        public static final int tv_vip_right = 2131231421;
        public static final int tv_vip_tag = 2131231422;
        /**
         * uniform (2131231423) follows tv_vip_tag because 'u' follows 't'. It shows that the run
         * does not restart between prefix groups.
         */
        public static final int uniform = 2131231423;
        public static final int up = 2131231424;
        public static final int uploadBtn = 2131231425;
        public static final int useLogo = 2131231426;
        public static final int use_cost = 2131231427;
        public static final int use_cost_num = 2131231428;
        /**
         * userName (2131231429) and user_name (2131231430) are separate constants, ordered by 'N'
         * coming before '_'. use_cost and use_cost_num come earlier because "use_" sorts below
         * "user" at the fourth character.
         */
        public static final int userName = 2131231429;
        public static final int user_name = 2131231430;
        public static final int using_detail = 2131231431;
        public static final int using_time = 2131231432;
        public static final int verifyCode = 2131231433;
        public static final int view = 2131231434;
        public static final int view_bottom = 2131231435;
        public static final int view_offset_helper = 2131231436;
        public static final int vipLayout = 2131231437;
        public static final int vipLine = 2131231438;
        public static final int vipTextView = 2131231439;
        public static final int vip_define = 2131231440;
        public static final int vip_duration = 2131231441;
        public static final int vip_price = 2131231442;
        public static final int vip_time = 2131231443;
        public static final int visible = 2131231444;
        public static final int vp_pager = 2131231445;
        public static final int watchViewLayout = 2131231446;
        public static final int watchViewTipLayout = 2131231447;
        public static final int watchViewToday = 2131231448;
        public static final int watchViewTomorrow = 2131231449;
        public static final int web_view = 2131231450;
        public static final int withText = 2131231451;
        /**
         * wrap (2131231452) precedes wrap_content (2131231453) under the prefix rule. The two stay
         * distinct values even though one name contains the other.
         */
        public static final int wrap = 2131231452;
        public static final int wrap_content = 2131231453;
        public static final int zoomView = 2131231454;
        /**
         * The zxing_ names close the table. zxing_back_button is at 2131231455, and the block ends
         * at 2131231465. That final value leaves 2147483647 - 2131231465 = 16252182 before the int
         * maximum, so continuing the run by one per name stays positive for any realistic number
         * of additions.
         */
        public static final int zxing_back_button = 2131231455;
        public static final int zxing_barcode_scanner = 2131231456;
        public static final int zxing_barcode_surface = 2131231457;
        public static final int zxing_camera_error = 2131231458;
        public static final int zxing_decode = 2131231459;
        public static final int zxing_decode_failed = 2131231460;
        public static final int zxing_decode_succeeded = 2131231461;
        public static final int zxing_possible_result_points = 2131231462;
        /**
         * zxing_prewiew_size_ready is kept exactly as spelled. It sorts after
         * zxing_possible_result_points because 'r' follows 'o' at the eighth character, and before
         * zxing_status_view because 'p' precedes 's'. Its value is 2131231463.
         */
        public static final int zxing_prewiew_size_ready = 2131231463;
        public static final int zxing_status_view = 2131231464;
        /**
         * zxing_viewfinder_view holds the highest value, 2131231465, at position 745. Together
         * with position 0 for ALT, that gives 746 constants in one run with no gaps and no
         * repeats.
         */
        public static final int zxing_viewfinder_view = 2131231465;
    }
}
