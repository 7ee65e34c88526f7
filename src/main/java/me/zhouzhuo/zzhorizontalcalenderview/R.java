package me.zhouzhuo.zzhorizontalcalenderview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int layoutManager = 2130903262;
        public static final int reverseLayout = 2130903405;
        public static final int spanCount = 2130903429;
        public static final int stackFromEnd = 2130903436;
        public static final int zhc_day_selected_text_color = 2130903560;
        public static final int zhc_day_unselected_text_color = 2130903561;
        public static final int zhc_min_year = 2130903562;
        public static final int zhc_month_text_color = 2130903563;
        public static final int zhc_press_shape_selector = 2130903564;
        public static final int zhc_selection_color = 2130903565;
        public static final int zhc_show_pick_dialog = 2130903566;
        public static final int zhc_today_point_color = 2130903567;
        public static final int zhc_unit_color = 2130903568;
        public static final int zhc_week_text_color = 2130903569;
        public static final int zhc_year_text_color = 2130903570;
    }

    public static final class color {
        private color() {}

        public static final int colorGray = 2131034162;
    }

    public static final class dimen {
        private dimen() {}

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099756;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099757;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099758;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg = 2131165292;
        public static final int day_selected_shape = 2131165336;
        public static final int day_selected_shape_normal = 2131165337;
        public static final int month_year_bg_selector = 2131165415;
        public static final int point_selected_shape = 2131165452;
    }

    public static final class id {
        private id() {}

        public static final int item_day = 2131231096;
        public static final int item_point = 2131231099;
        public static final int item_touch_helper_previous_elevation = 2131231102;
        public static final int item_week = 2131231103;
        public static final int list_item_root_layout = 2131231158;
        public static final int ll_month = 2131231162;
        public static final int ll_year = 2131231166;
        public static final int rv = 2131231355;
        public static final int tv_month = 2131231533;
        public static final int tv_month_unit = 2131231534;
        public static final int tv_year = 2131231582;
        public static final int tv_year_unit = 2131231583;
    }

    public static final class layout {
        private layout() {}

        public static final int list_item_day = 2131361971;
        public static final int zz_horizontal_calender_view = 2131362044;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131623981;
        public static final int cancel_text = 2131624016;
        public static final int ok_text = 2131624115;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] RecyclerView = {16842948, 16842993, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903262, 2130903405, 2130903429, 2130903436};

        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        public static final int[] ZzHorizontalCalenderView = {2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570};

        public static final int ZzHorizontalCalenderView_zhc_day_selected_text_color = 0;
        public static final int ZzHorizontalCalenderView_zhc_day_unselected_text_color = 1;
        public static final int ZzHorizontalCalenderView_zhc_min_year = 2;
        public static final int ZzHorizontalCalenderView_zhc_month_text_color = 3;
        public static final int ZzHorizontalCalenderView_zhc_press_shape_selector = 4;
        public static final int ZzHorizontalCalenderView_zhc_selection_color = 5;
        public static final int ZzHorizontalCalenderView_zhc_show_pick_dialog = 6;
        public static final int ZzHorizontalCalenderView_zhc_today_point_color = 7;
        public static final int ZzHorizontalCalenderView_zhc_unit_color = 8;
        public static final int ZzHorizontalCalenderView_zhc_week_text_color = 9;
        public static final int ZzHorizontalCalenderView_zhc_year_text_color = 10;
    }
}
