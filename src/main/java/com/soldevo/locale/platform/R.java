package com.soldevo.locale.platform;

public final class R {
    public static final class id {

        public static final int soldevo_locale_menu_help = 2131165206;

        public static final int soldevo_locale_menu_dontsave = 2131165207;

        public static final int soldevo_locale_menu_save = 2131165208;
    }

    public static final class integer {

        public static final int soldevo_locale_maximum_blurb_length = 2131427329;
    }

    public static final class layout {

        public static final int main = 2130903088;
    }

    public static final class menu {

        public static final int soldevo_locale_help_save_dontsave = 2131623937;
    }

    public static final class string {

        public static final int app_name = 2131230720;

        public static final int hello = 2131230731;

        public static final int soldevo_locale_application_not_available = 2131230732;

        public static final int soldevo_locale_breadcrumb_format = 2131230733;

        public static final int soldevo_locale_breadcrumb_separator = 2131230734;

        public static final int soldevo_locale_marketactivity_dialog_title = 2131230735;

        public static final int soldevo_locale_marketactivity_dialog_message = 2131230736;

        public static final int soldevo_locale_marketactivity_dialog_button_search = 2131230737;

        public static final int soldevo_locale_menu_dontsave = 2131230738;

        public static final int soldevo_locale_menu_help = 2131230739;

        public static final int soldevo_locale_menu_save = 2131230740;
    }

    public static final class drawable {

        public static final int icon = 2130837755;

        public static final int soldevo_locale_border = 2130838102;
    }

    public static final class style {

        public static final int Theme_Locale_Dark = 2131492952;

        public static final int Theme_Locale_Light = 2131492953;

        public static final int Theme_Locale_Dialog = 2131492954;
    }
}
