package com.mikhaellopez.lazydatepicker;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int LazyDatePicker_ldp_date_format = 0;
        public static final int LazyDatePicker_ldp_hint_color = 1;
        public static final int LazyDatePicker_ldp_text_color = 2;
        public static final int[] LazyDatePicker = new int[]{2130968981, 2130968982, 2130968983};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int ldp_date_format = 2130968981;
        public static final int ldp_hint_color = 2130968982;
        public static final int ldp_text_color = 2130968983;

        private attr() {
        }
    }

    public static final class id {
        public static final int btn_lazy_date_picker_on_focus = 2131296314;
        public static final int edit_lazy_date_picker_real = 2131296387;
        public static final int layout_lazy_date_picker = 2131296495;
        public static final int text_lazy_date_1 = 2131296688;
        public static final int text_lazy_date_2 = 2131296689;
        public static final int text_lazy_date_3 = 2131296690;
        public static final int text_lazy_date_4 = 2131296691;
        public static final int text_lazy_date_5 = 2131296692;
        public static final int text_lazy_date_6 = 2131296693;
        public static final int text_lazy_date_7 = 2131296694;
        public static final int text_lazy_date_8 = 2131296695;
        public static final int text_lazy_date_picker_date = 2131296696;
        public static final int view_lazy_date_1 = 2131296741;
        public static final int view_lazy_date_2 = 2131296742;
        public static final int view_lazy_date_3 = 2131296743;
        public static final int view_lazy_date_4 = 2131296744;
        public static final int view_lazy_date_5 = 2131296745;
        public static final int view_lazy_date_6 = 2131296746;
        public static final int view_lazy_date_7 = 2131296747;
        public static final int view_lazy_date_8 = 2131296748;

        private id() {
        }
    }

    public static final class dimen {
        public static final int lazy_date_picker_height_focus = 2131165365;
        public static final int lazy_date_picker_width_case = 2131165366;
        public static final int lazy_date_picker_width_margin = 2131165367;
        public static final int lazy_date_picker_width_space = 2131165368;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int layout_lazy_date_picker = 2131492933;

        private layout() {
        }
    }

    public static final class string {
        public static final int ldp_day = 2131755130;
        public static final int ldp_month = 2131755131;
        public static final int ldp_year = 2131755132;

        private string() {
        }
    }
}
