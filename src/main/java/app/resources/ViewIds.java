/*
 * Holds a table of named int identifiers as static final fields, with no methods and no instance
 * state, so other code reads them as ViewIds.NAME. The values run without gaps: each field, in
 * declaration order, holds one more than the field above it. The run goes from ALT at 2131230720
 * to wrap_content at 2131231148, so all 429 values are distinct. Most fields are set in their
 * declarations and are therefore compile-time constants. The rest are declared blank and get their
 * values in the static initializer at the end, which makes them ordinary runtime reads. Code that
 * tests an int against these names relies on that uniqueness, because equal values could not be
 * told apart.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so the class serves only
 * as a namespace for its constants.
 */
public final class ViewIds {
  /**
   * Java copies initialized static final ints like this one into each class that refers to them at
   * compile time. Changing a value here takes effect elsewhere only after those classes are
   * recompiled too.
   */
  public static final int ALT = 2131230720;
  
  /**
   * This is one step of the sequence: ALT is 2131230720 and CTRL is 2131230721. The pattern
   * continues, so any field's value equals 2131230720 plus its position in declaration order,
   * counted from zero.
   */
  public static final int CTRL = 2131230721;
  
  public static final int ConnectedLayout = 2131230722;
  
  public static final int FUNCTION = 2131230723;
  
  public static final int META = 2131230724;
  
  public static final int NO_DEBUG = 2131230725;
  
  public static final int SHIFT = 2131230726;
  
  public static final int SHOW_ALL = 2131230727;
  
  public static final int SHOW_PATH = 2131230728;
  
  public static final int SHOW_PROGRESS = 2131230729;
  
  public static final int SYM = 2131230730;
  
  public static final int accelerate = 2131230731;
  
  public static final int accessibility_action_clickable_span = 2131230732;
  
  public static final int accessibility_custom_action_0 = 2131230733;
  
  public static final int accessibility_custom_action_1 = 2131230734;
  
  public static final int accessibility_custom_action_10 = 2131230735;
  
  public static final int accessibility_custom_action_11 = 2131230736;
  
  public static final int accessibility_custom_action_12 = 2131230737;
  
  public static final int accessibility_custom_action_13 = 2131230738;
  
  public static final int accessibility_custom_action_14 = 2131230739;
  
  public static final int accessibility_custom_action_15 = 2131230740;
  
  public static final int accessibility_custom_action_16 = 2131230741;
  
  public static final int accessibility_custom_action_17 = 2131230742;
  
  public static final int accessibility_custom_action_18 = 2131230743;
  
  public static final int accessibility_custom_action_19 = 2131230744;
  
  public static final int accessibility_custom_action_2 = 2131230745;
  
  public static final int accessibility_custom_action_20 = 2131230746;
  
  public static final int accessibility_custom_action_21 = 2131230747;
  
  public static final int accessibility_custom_action_22 = 2131230748;
  
  public static final int accessibility_custom_action_23 = 2131230749;
  
  public static final int accessibility_custom_action_24 = 2131230750;
  
  public static final int accessibility_custom_action_25 = 2131230751;
  
  public static final int accessibility_custom_action_26 = 2131230752;
  
  public static final int accessibility_custom_action_27 = 2131230753;
  
  public static final int accessibility_custom_action_28 = 2131230754;
  
  public static final int accessibility_custom_action_29 = 2131230755;
  
  public static final int accessibility_custom_action_3 = 2131230756;
  
  public static final int accessibility_custom_action_30 = 2131230757;
  
  public static final int accessibility_custom_action_31 = 2131230758;
  
  public static final int accessibility_custom_action_4 = 2131230759;
  
  public static final int accessibility_custom_action_5 = 2131230760;
  
  public static final int accessibility_custom_action_6 = 2131230761;
  
  public static final int accessibility_custom_action_7 = 2131230762;
  
  public static final int accessibility_custom_action_8 = 2131230763;
  
  public static final int accessibility_custom_action_9 = 2131230764;
  
  public static final int action_bar = 2131230765;
  
  public static final int action_bar_activity_content = 2131230766;
  
  public static final int action_bar_container = 2131230767;
  
  public static final int action_bar_root = 2131230768;
  
  public static final int action_bar_spinner = 2131230769;
  
  public static final int action_bar_subtitle = 2131230770;
  
  public static final int action_bar_title = 2131230771;
  
  public static final int action_container = 2131230772;
  
  public static final int action_context_bar = 2131230773;
  
  public static final int action_divider = 2131230774;
  
  public static final int action_image = 2131230775;
  
  public static final int action_menu_divider = 2131230776;
  
  public static final int action_menu_presenter = 2131230777;
  
  public static final int action_mode_bar = 2131230778;
  
  public static final int action_mode_bar_stub = 2131230779;
  
  public static final int action_mode_close_button = 2131230780;
  
  public static final int action_text = 2131230781;
  
  public static final int actions = 2131230782;
  
  public static final int activity_chooser_view_content = 2131230783;
  
  public static final int add = 2131230784;
  
  /**
   * Blank final, so it is not a compile-time constant: referring classes read it at run time
   * instead of keeping a copy, and it cannot serve as a switch case label. Its value, 2131230785,
   * is assigned near the end of the static block and fills the slot between add at 2131230784 and
   * alertTitle at 2131230786.
   */
  public static final int agree;
  
  public static final int alertTitle = 2131230786;
  
  public static final int aligned = 2131230787;
  
  public static final int all = 2131230788;
  
  public static final int alpha = 2131230789;
  
  public static final int always = 2131230790;
  
  public static final int animateToEnd = 2131230791;
  
  public static final int animateToStart = 2131230792;
  
  public static final int asConfigured = 2131230793;
  
  public static final int assistant_layout = 2131230794;
  
  public static final int async = 2131230795;
  
  public static final int auto = 2131230796;
  
  public static final int autoComplete = 2131230797;
  
  public static final int autoCompleteToEnd = 2131230798;
  
  public static final int autoCompleteToStart = 2131230799;
  
  /**
   * Assigned 2131230800 in the static block, the slot after autoCompleteToStart at 2131230799.
   * Java initializes the class before the first read of this field, so callers always see the
   * assigned value and never the default zero.
   */
  public static final int back;
  
  /**
   * Takes 2131230801 from the static block, directly after back and before barrier at 2131230802.
   * The two blank finals are consecutive in value just as they are in declaration.
   */
  public static final int banner;
  
  public static final int barrier = 2131230802;
  
  public static final int baseline = 2131230803;
  
  public static final int beforeConnectLayout = 2131230804;
  
  public static final int beginOnFirstDraw = 2131230805;
  
  public static final int beginning = 2131230806;
  
  public static final int bg = 2131230807;
  
  public static final int blocking = 2131230808;
  
  public static final int bottom = 2131230809;
  
  public static final int bottomLayout = 2131230810;
  
  public static final int bottom_first_view = 2131230811;
  
  public static final int bottom_second_view = 2131230812;
  
  public static final int bounce = 2131230813;
  
  public static final int button = 2131230814;
  
  public static final int buttonPanel = 2131230815;
  
  public static final int button_bottom = 2131230816;
  
  public static final int button_top = 2131230817;
  
  public static final int cache_measures = 2131230818;
  
  public static final int cancel = 2131230819;
  
  public static final int center = 2131230820;
  
  public static final int center_horizontal = 2131230821;
  
  public static final int center_vertical = 2131230822;
  
  public static final int chain = 2131230823;
  
  public static final int chains = 2131230824;
  
  public static final int check = 2131230825;
  
  public static final int checkbox = 2131230826;
  
  public static final int checked = 2131230827;
  
  public static final int chronometer = 2131230828;
  
  public static final int clear = 2131230829;
  
  public static final int click_jump = 2131230830;
  
  public static final int clip_horizontal = 2131230831;
  
  public static final int clip_vertical = 2131230832;
  
  /**
   * Set last in the static block to 2131230833, between clip_vertical at 2131230832 and
   * collapseActionView at 2131230834. Where an assignment sits in that block has no effect on the
   * value, because each one is a plain literal.
   */
  public static final int closeAssistant;
  
  public static final int collapseActionView = 2131230834;
  
  /**
   * Gets 2131230835 in the static block, one above collapseActionView. With commonWebView it forms
   * a pair of consecutive blank finals that ends just before conection_toast at 2131230837.
   */
  public static final int commit;
  
  /**
   * Assigned 2131230836. As a blank final it must receive exactly one assignment in the static
   * block; deleting that line or adding a second one is a compile error, not a silent change.
   */
  public static final int commonWebView;
  
  public static final int conection_toast = 2131230837;
  
  public static final int container = 2131230838;
  
  public static final int content = 2131230839;
  
  public static final int contentPanel = 2131230840;
  
  public static final int coordinator = 2131230841;
  
  public static final int cos = 2131230842;
  
  public static final int custom = 2131230843;
  
  public static final int customPanel = 2131230844;
  
  public static final int decelerate = 2131230845;
  
  public static final int decelerateAndComplete = 2131230846;
  
  public static final int decor_content_parent = 2131230847;
  
  public static final int default_activity_button = 2131230848;
  
  public static final int deltaRelative = 2131230849;
  
  public static final int dependency_ordering = 2131230850;
  
  public static final int desc = 2131230851;
  
  public static final int design_bottom_sheet = 2131230852;
  
  public static final int design_menu_item_action_area = 2131230853;
  
  public static final int design_menu_item_action_area_stub = 2131230854;
  
  public static final int design_menu_item_text = 2131230855;
  
  public static final int design_navigation_view = 2131230856;
  
  public static final int dialog_button = 2131230857;
  
  public static final int dimensions = 2131230858;
  
  public static final int direct = 2131230859;
  
  public static final int disableHome = 2131230860;
  
  public static final int disablePostScroll = 2131230861;
  
  public static final int disableScroll = 2131230862;
  
  /**
   * Its value, 2131230863, comes from the static block and falls between disableScroll at
   * 2131230862 and dragDown at 2131230864, which keeps the plus-one run unbroken.
   */
  public static final int disagree;
  
  public static final int dragDown = 2131230864;
  
  public static final int dragEnd = 2131230865;
  
  public static final int dragLeft = 2131230866;
  
  public static final int dragRight = 2131230867;
  
  public static final int dragStart = 2131230868;
  
  public static final int dragUp = 2131230869;
  
  public static final int easeIn = 2131230870;
  
  public static final int easeInOut = 2131230871;
  
  public static final int easeOut = 2131230872;
  
  public static final int edit_query = 2131230873;
  
  /**
   * Assigned 2131230874, one above edit_query at 2131230873. Together with empty_imageview it
   * forms the next pair of blank finals in the sequence.
   */
  public static final int effectTime;
  
  /**
   * Assigned 2131230875, immediately before empty_textview at 2131230876, so the two fields stay
   * adjacent in value as well as in declaration.
   */
  public static final int empty_imageview;
  
  public static final int empty_textview = 2131230876;
  
  public static final int encoder_stat_call = 2131230877;
  
  public static final int end = 2131230878;
  
  public static final int enterAlways = 2131230879;
  
  public static final int enterAlwaysCollapsed = 2131230880;
  
  public static final int exitUntilCollapsed = 2131230881;
  
  public static final int expand_activities_button = 2131230882;
  
  public static final int expanded_menu = 2131230883;
  
  public static final int fill = 2131230884;
  
  public static final int fill_horizontal = 2131230885;
  
  public static final int fill_vertical = 2131230886;
  
  public static final int filled = 2131230887;
  
  public static final int fixed = 2131230888;
  
  public static final int flip = 2131230889;
  
  /**
   * First of six consecutive blank finals, running from here to floatingBarShareText and covering
   * 2131230890 to 2131230895. flip at 2131230889 precedes them and font_scale_level_3 at
   * 2131230896 follows.
   */
  public static final int floatDragView;
  
  /**
   * Assigned 2131230891 in the static block, one above floatDragView, even though its assignment
   * line comes before floatDragView's there.
   */
  public static final int float_container;
  
  /**
   * Third of the six, with 2131230892 set in the static block. Its assignment appears far from
   * those of its neighbours, but the values still step by one.
   */
  public static final int floatingBarFinishImage;
  
  /**
   * Assigned 2131230893, between floatingBarFinishImage and floatingBarShareImage, in the middle
   * of the group of six.
   */
  public static final int floatingBarFinishText;
  
  /**
   * Gets 2131230894 from the static block, one below floatingBarShareText, which closes the group.
   */
  public static final int floatingBarShareImage;
  
  /**
   * Last of the six blank finals at 2131230895. The next field, font_scale_level_3, resumes plain
   * initialized constants at 2131230896.
   */
  public static final int floatingBarShareText;
  
  public static final int font_scale_level_3 = 2131230896;
  
  public static final int font_scale_level_4 = 2131230897;
  
  public static final int font_scale_level_5 = 2131230898;
  
  public static final int font_scale_level_6 = 2131230899;
  
  public static final int font_scale_level_7 = 2131230900;
  
  public static final int forever = 2131230901;
  
  public static final int fragment_container_view_tag = 2131230902;
  
  public static final int fromDefault = 2131230903;
  
  public static final int fromTorviRia = 2131230904;
  
  public static final int ghost_view = 2131230905;
  
  public static final int gone = 2131230906;
  
  public static final int graph = 2131230907;
  
  public static final int graph_wrap = 2131230908;
  
  public static final int group_divider = 2131230909;
  
  public static final int grouping = 2131230910;
  
  public static final int groups = 2131230911;
  
  public static final int home = 2131230912;
  
  public static final int homeAsUp = 2131230913;
  
  public static final int honorRequest = 2131230914;
  
  public static final int hud_stat_bwe = 2131230915;
  
  public static final int hud_stat_connection = 2131230916;
  
  public static final int hud_stat_video_recv = 2131230917;
  
  public static final int hud_stat_video_send = 2131230918;
  
  public static final int hudview_container = 2131230919;
  
  /**
   * Assigned 2131230920, between hudview_container at 2131230919 and iconLayout at 2131230921.
   * Expressions that need a constant, such as switch case labels, can use iconLayout but not icon.
   */
  public static final int icon;
  
  public static final int iconLayout = 2131230921;
  
  public static final int icon_group = 2131230922;
  
  public static final int ifRoom = 2131230923;
  
  public static final int ignore = 2131230924;
  
  public static final int ignoreRequest = 2131230925;
  
  public static final int image = 2131230926;
  
  public static final int info = 2131230927;
  
  public static final int invisible = 2131230928;
  
  public static final int italic = 2131230929;
  
  public static final int item_root = 2131230930;
  
  public static final int item_touch_helper_previous_elevation = 2131230931;
  
  public static final int jumpToEnd = 2131230932;
  
  public static final int jumpToStart = 2131230933;
  
  public static final int keep_background = 2131230934;
  
  public static final int labeled = 2131230935;
  
  public static final int largeLabel = 2131230936;
  
  public static final int layout = 2131230937;
  
  public static final int left = 2131230938;
  
  public static final int line = 2131230939;
  
  public static final int line1 = 2131230940;
  
  public static final int line3 = 2131230941;
  
  public static final int linear = 2131230942;
  
  public static final int listMode = 2131230943;
  
  public static final int list_item = 2131230944;
  
  /**
   * Assigned 2131230945, one above list_item at 2131230944. It pairs with mainTitle as two
   * consecutive blank finals.
   */
  public static final int llNetworkErrorView;
  
  /**
   * Gets 2131230946 in the static block, just before mask at 2131230947.
   */
  public static final int mainTitle;
  
  public static final int mask = 2131230947;
  
  public static final int masked = 2131230948;
  
  public static final int message = 2131230949;
  
  public static final int middle = 2131230950;
  
  public static final int mini = 2131230951;
  
  /**
   * Value 2131230952 is set in the static block, between mini at 2131230951 and more_layout at
   * 2131230953.
   */
  public static final int more;
  
  public static final int more_layout = 2131230953;
  
  public static final int motion_base = 2131230954;
  
  public static final int msg = 2131230955;
  
  public static final int mtrl_child_content_container = 2131230956;
  
  public static final int mtrl_internal_children_alpha_tag = 2131230957;
  
  public static final int multiply = 2131230958;
  
  public static final int navigation_header_container = 2131230959;
  
  /**
   * First of three consecutive blank finals at 2131230960, following navigation_header_container
   * at 2131230959.
   */
  public static final int networkErrorView;
  
  /**
   * Assigned 2131230961, between networkErrorView and network_error_set.
   */
  public static final int network_error_retry;
  
  /**
   * Closes the trio at 2131230962, so never resumes the initialized constants at 2131230963.
   */
  public static final int network_error_set;
  
  public static final int never = 2131230963;
  
  public static final int none = 2131230964;
  
  public static final int normal = 2131230965;
  
  public static final int notification_background = 2131230966;
  
  public static final int notification_main_column = 2131230967;
  
  public static final int notification_main_column_container = 2131230968;
  
  public static final int number = 2131230969;
  
  public static final int numberPassword = 2131230970;
  
  public static final int off = 2131230971;
  
  public static final int on = 2131230972;
  
  /**
   * Value 2131230973 continues straight on from on at 2131230972. This group of thirteen similarly
   * prefixed fields, ending at 2131230985, belongs to the same single run rather than to a
   * separate range.
   */
  public static final int torviria_vcore_animatedvectordrawable_listener_rom14 = 2131230973;
  
  public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131230974;
  
  public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131230975;
  
  public static final int torviria_vcore_targetscrollview_itemdecoration_drawacontent_rom16_0 = 2131230976;
  
  public static final int torviria_vcore_viewtouchlistener_alpha_rom14 = 2131230977;
  
  public static final int torviria_vcore_viewtouchlistener_animType_rom14 = 2131230978;
  
  public static final int torviria_vcore_viewtouchlistener_checkviewenable_animator_rom14 = 2131230979;
  
  public static final int torviria_vcore_viewtouchlistener_customtouchlistener_rom14 = 2131230980;
  
  public static final int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 2131230981;
  
  public static final int torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131230982;
  
  public static final int torviria_vcore_viewtouchlistener_scale_rom14 = 2131230983;
  
  public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131230984;
  
  public static final int torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131230985;
  
  /**
   * outline resumes at 2131230986, one above the last field of the prefixed group, which confirms
   * that the group left no gap.
   */
  public static final int outline = 2131230986;
  
  public static final int packed = 2131230987;
  
  public static final int parallax = 2131230988;
  
  public static final int parent = 2131230989;
  
  public static final int parentPanel = 2131230990;
  
  public static final int parentRelative = 2131230991;
  
  public static final int parent_matrix = 2131230992;
  
  public static final int path = 2131230993;
  
  public static final int pathRelative = 2131230994;
  
  public static final int percent = 2131230995;
  
  public static final int pin = 2131230996;
  
  public static final int popMenuIcon = 2131230997;
  
  public static final int popMenuTitle = 2131230998;
  
  public static final int position = 2131230999;
  
  public static final int postLayout = 2131231000;
  
  /**
   * Assigned 2131231001 in the static block, between postLayout at 2131231000 and
   * progress_circular at 2131231002.
   */
  public static final int progress;
  
  public static final int progress_circular = 2131231002;
  
  public static final int progress_horizontal = 2131231003;
  
  public static final int radio = 2131231004;
  
  public static final int ratio = 2131231005;
  
  public static final int reInstallLayout = 2131231006;
  
  public static final int rectangles = 2131231007;
  
  public static final int reverseSawtooth = 2131231008;
  
  public static final int right = 2131231009;
  
  public static final int right_icon = 2131231010;
  
  public static final int right_side = 2131231011;
  
  public static final int save_image_matrix = 2131231012;
  
  public static final int save_non_transition_alpha = 2131231013;
  
  public static final int save_scale_type = 2131231014;
  
  public static final int sawtooth = 2131231015;
  
  public static final int scale = 2131231016;
  
  public static final int screen = 2131231017;
  
  public static final int scroll = 2131231018;
  
  public static final int scrollIndicatorDown = 2131231019;
  
  public static final int scrollIndicatorUp = 2131231020;
  
  /**
   * Gets 2131231021, one above scrollIndicatorUp at 2131231020 and one below scrollable at
   * 2131231022.
   */
  public static final int scrollView;
  
  public static final int scrollable = 2131231022;
  
  public static final int search_badge = 2131231023;
  
  public static final int search_bar = 2131231024;
  
  public static final int search_button = 2131231025;
  
  public static final int search_close_btn = 2131231026;
  
  public static final int search_edit_frame = 2131231027;
  
  public static final int search_go_btn = 2131231028;
  
  public static final int search_mag_icon = 2131231029;
  
  public static final int search_plate = 2131231030;
  
  public static final int search_src_text = 2131231031;
  
  public static final int search_voice_btn = 2131231032;
  
  public static final int secondTitle = 2131231033;
  
  public static final int secondTitle2 = 2131231034;
  
  public static final int select_dialog_listview = 2131231035;
  
  public static final int selected = 2131231036;
  
  public static final int shadow = 2131231037;
  
  public static final int shortcut = 2131231038;
  
  public static final int showCustom = 2131231039;
  
  public static final int showHome = 2131231040;
  
  public static final int showTitle = 2131231041;
  
  public static final int sin = 2131231042;
  
  public static final int smallLabel = 2131231043;
  
  public static final int snackbar_action = 2131231044;
  
  public static final int snackbar_text = 2131231045;
  
  public static final int snap = 2131231046;
  
  public static final int snapMargins = 2131231047;
  
  public static final int spacer = 2131231048;
  
  public static final int special_effects_controller_view_tag = 2131231049;
  
  public static final int spline = 2131231050;
  
  public static final int split_action_bar = 2131231051;
  
  public static final int spread = 2131231052;
  
  public static final int spread_inside = 2131231053;
  
  public static final int square = 2131231054;
  
  public static final int src_atop = 2131231055;
  
  public static final int src_in = 2131231056;
  
  public static final int src_over = 2131231057;
  
  public static final int standard = 2131231058;
  
  public static final int start = 2131231059;
  
  public static final int startHorizontal = 2131231060;
  
  public static final int startVertical = 2131231061;
  
  /**
   * Value 2131231062 comes from the static block and sits between startVertical at 2131231061 and
   * staticLayout at 2131231063.
   */
  public static final int statement;
  
  public static final int staticLayout = 2131231063;
  
  public static final int staticPostLayout = 2131231064;
  
  public static final int stop = 2131231065;
  
  public static final int stretch = 2131231066;
  
  public static final int stroke = 2131231067;
  
  public static final int sub_title = 2131231068;
  
  public static final int submenuarrow = 2131231069;
  
  public static final int submit_area = 2131231070;
  
  public static final int sure = 2131231071;
  
  public static final int tabMode = 2131231072;
  
  public static final int tag_accessibility_actions = 2131231073;
  
  public static final int tag_accessibility_clickable_spans = 2131231074;
  
  public static final int tag_accessibility_heading = 2131231075;
  
  public static final int tag_accessibility_pane_title = 2131231076;
  
  public static final int tag_child_view_clear_material = 2131231077;
  
  public static final int tag_child_view_material_blur_alpha = 2131231078;
  
  public static final int tag_child_view_show_divider = 2131231079;
  
  public static final int tag_last_set_fontlevel_curfontlimit = 2131231080;
  
  public static final int tag_last_set_fontlevel_curtextsize = 2131231081;
  
  public static final int tag_last_set_fontlevel_curtotextsize = 2131231082;
  
  public static final int tag_on_apply_window_listener = 2131231083;
  
  public static final int tag_on_receive_content_listener = 2131231084;
  
  public static final int tag_on_receive_content_mime_types = 2131231085;
  
  public static final int tag_screen_reader_focusable = 2131231086;
  
  public static final int tag_state_description = 2131231087;
  
  public static final int tag_transition_group = 2131231088;
  
  public static final int tag_unhandled_key_event_manager = 2131231089;
  
  public static final int tag_unhandled_key_listeners = 2131231090;
  
  public static final int tag_window_insets_animation_callback = 2131231091;
  
  public static final int text = 2131231092;
  
  public static final int text2 = 2131231093;
  
  public static final int textPassword = 2131231094;
  
  public static final int textSpacerNoButtons = 2131231095;
  
  public static final int textSpacerNoTitle = 2131231096;
  
  public static final int textStart = 2131231097;
  
  public static final int text_input_password_toggle = 2131231098;
  
  public static final int textinput_counter = 2131231099;
  
  public static final int textinput_error = 2131231100;
  
  public static final int textinput_helper_text = 2131231101;
  
  public static final int time = 2131231102;
  
  /**
   * Assigned 2131231103, between time at 2131231102 and title at 2131231104.
   */
  public static final int tips1;
  
  public static final int title = 2131231104;
  
  public static final int titleDividerNoCustom = 2131231105;
  
  public static final int titleLayout = 2131231106;
  
  public static final int title_content = 2131231107;
  
  public static final int title_template = 2131231108;
  
  public static final int toggle = 2131231109;
  
  /**
   * Gets 2131231110 in the static block, one above toggle at 2131231109 and one below top at
   * 2131231111.
   */
  public static final int toggleVoice;
  
  public static final int top = 2131231111;
  
  public static final int topPanel = 2131231112;
  
  public static final int top_first_view = 2131231113;
  
  public static final int top_second_view = 2131231114;
  
  public static final int touch_outside = 2131231115;
  
  public static final int transitionToEnd = 2131231116;
  
  public static final int transitionToStart = 2131231117;
  
  public static final int transition_current_scene = 2131231118;
  
  public static final int transition_layout_save = 2131231119;
  
  public static final int transition_position = 2131231120;
  
  public static final int transition_scene_layoutid_cache = 2131231121;
  
  public static final int transition_transform = 2131231122;
  
  public static final int triangle = 2131231123;
  
  /**
   * Assigned 2131231124, one above triangle at 2131231123. It pairs with tvTitle, which takes the
   * next value.
   */
  public static final int tvContent;
  
  /**
   * Assigned 2131231125, which is higher than tvContent even though its assignment is the first
   * line of the static block. The order of assignment does not decide the value.
   */
  public static final int tvTitle;
  
  public static final int uncheck = 2131231126;
  
  public static final int unchecked = 2131231127;
  
  public static final int uniform = 2131231128;
  
  public static final int unlabeled = 2131231129;
  
  public static final int up = 2131231130;
  
  public static final int update = 2131231131;
  
  public static final int updateLayout = 2131231132;
  
  /**
   * Value 2131231133 is set in the static block, between updateLayout at 2131231132 and useLogo at
   * 2131231134.
   */
  public static final int updateTime;
  
  public static final int useLogo = 2131231134;
  
  /**
   * Last blank final by value, at 2131231135, directly before version_layout at 2131231136.
   */
  public static final int vciv;
  
  public static final int version_layout = 2131231136;
  
  public static final int version_number = 2131231137;
  
  public static final int view_offset_helper = 2131231138;
  
  public static final int view_tree_lifecycle_owner = 2131231139;
  
  public static final int view_tree_saved_state_registry_owner = 2131231140;
  
  public static final int view_tree_view_model_store_owner = 2131231141;
  
  public static final int visible = 2131231142;
  
  public static final int visible_removing_fragment_view_tag = 2131231143;
  
  public static final int vivo_crash_update_recommend = 2131231144;
  
  public static final int wallpaper_background = 2131231145;
  
  public static final int withText = 2131231146;
  
  public static final int wrap = 2131231147;
  
  /**
   * Last field and highest value, 2131231148, which is 428 steps above ALT. That matches the 429
   * fields declared, so the run has no gaps and no repeats.
   */
  public static final int wrap_content = 2131231148;
  
  static {
    // Runs once, when the class is initialized, and gives each of the 31 blank finals declared
    // above its only value. The assignments follow no order by name or by value. Since each one
    // assigns a literal and none reads another field, reordering them changes nothing.
    tvTitle = 2131231125;
    tvContent = 2131231124;
    scrollView = 2131231021;
    updateTime = 2131231133;
    progress = 2131231001;
    commit = 2131230835;
    empty_imageview = 2131230875;
    back = 2131230800;
    vciv = 2131231135;
    toggleVoice = 2131231110;
    llNetworkErrorView = 2131230945;
    network_error_set = 2131230962;
    disagree = 2131230863;
    floatingBarFinishImage = 2131230892;
    floatingBarShareImage = 2131230894;
    more = 2131230952;
    networkErrorView = 2131230960;
    commonWebView = 2131230836;
    floatingBarFinishText = 2131230893;
    icon = 2131230920;
    tips1 = 2131231103;
    mainTitle = 2131230946;
    network_error_retry = 2131230961;
    effectTime = 2131230874;
    agree = 2131230785;
    banner = 2131230801;
    statement = 2131231062;
    floatingBarShareText = 2131230895;
    float_container = 2131230891;
    floatDragView = 2131230890;
    closeAssistant = 2131230833;
  }
}
