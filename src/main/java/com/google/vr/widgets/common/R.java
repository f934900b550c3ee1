package com.google.vr.widgets.common;

public final class R
{

    public static final class dimen
    {

        public static final int button_padding = 2131361872;
    }

    public static final class drawable
    {

        public static final int quantum_ic_arrow_back_white_24 = 2130837655;
        public static final int quantum_ic_cardboard_white_24 = 2130837658;
        public static final int quantum_ic_fullscreen_white_24 = 2130837659;
        public static final int quantum_ic_info_white_24 = 2130837660;
    }


    public static final class id
    {

        public static final int control_layout = 2131624358;
        public static final int fullscreen_back_button = 2131624356;
        public static final int fullscreen_button = 2131624360;
        public static final int info_button = 2131624357;
        public static final int vr_mode_button = 2131624359;
        public static final int vrwidget_inner_view = 2131623951;
    }


    public static final class layout
    {

        public static final int ui_view_embed = 2130968725;
    }


    public static final class style
    {

        public static final int ControlButton = 2131427527;
    }

}
