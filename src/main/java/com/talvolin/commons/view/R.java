package com.talvolin.commons.view;

public final class R {
    public static final class attr {
        public static final int bounded_height=0x7f0100a6;
        public static final int bounded_width=0x7f0100a5;
        public static final int brandingLogo=0x7f010098;
        public static final int defaultBackground=0x7f010094;
        public static final int errorBackground=0x7f010093;
        public static final int errorColor=0x7f010092;
        public static final int foreground=0x7f0100a2;
        public static final int innerShadowColor=0x7f01009a;
        public static final int innerShadowDx=0x7f01009c;
        public static final int innerShadowDy=0x7f01009d;
        public static final int innerShadowRadius=0x7f01009b;
        public static final int magicStrokeColor=0x7f010091;
        public static final int magicStrokeWidth=0x7f010090;
        public static final int message=0x7f010095;
        public static final int messageColor=0x7f010096;
        public static final int messageTypeface=0x7f010097;
        /**
         * Custom typeface
         */
        public static final int nifty_typeface=0x7f01008f;
        public static final int outerShadowColor=0x7f01009e;
        public static final int outerShadowDx=0x7f0100a0;
        public static final int outerShadowDy=0x7f0100a1;
        public static final int outerShadowRadius=0x7f01009f;
        public static final int spinner=0x7f010099;
        public static final int strokeJoinStyle=0x7f0100a4;
        public static final int strokeMiter=0x7f0100a3;
    }
    public static final class drawable {
        public static final int afl_logo=0x7f020071;
        public static final int btn_alert_holo=0x7f020082;
        public static final int ic_launcher=0x7f0200bd;
        public static final int list_pressed_holo_light=0x7f0200fa;
    }
    public static final class id {
        /**
         * Uniform line join at vertex of stroke.
         */
        public static final int bevel=0x7f070022;
        public static final int dialog_body=0x7f0700a1;
        public static final int dialog_btn_container=0x7f0700a3;
        public static final int dialog_btn_neg=0x7f0700a4;
        public static final int dialog_btn_pos=0x7f0700a6;
        public static final int dialog_divider1=0x7f0700a0;
        public static final int dialog_divider2=0x7f0700a2;
        public static final int dialog_title=0x7f07009f;
        public static final int vertical_divider=0x7f0700a5;
        /**
         * The default, sharp join
         */
        public static final int miter=0x7f070023;
        /**
         * Rounded corners at vertex
         */
        public static final int round=0x7f070024;
    }
    public static final class layout {
        public static final int main=0x7f03003b;
        public static final int easteregg_toast=0x7f03002a;
        public static final int fg_custom_alert_dialog=0x7f03002b;
    }
    public static final class raw {
        public static final int afl=0x7f050000;
    }
    public static final class string {
        public static final int app_name_view=0x7f08002a;
        public static final int hello=0x7f080029;
        public static final int btn_ok = 0x7f08002b;
        public static final int btn_cancel=0x7f08002c;
        public static final int btn_yes = 0x7f08002d;
        public static final int btn_no = 0x7f08002e;
    }
    public static final class style {
        public static final int BorderlessDialog = 0x7f09005a;
        public static final int EasterEgg=0x7f09005b;
    }
    public static final class styleable {
        public static final int BoundedView_bounded_height=1;
        public static final int BoundedView_bounded_width=0;
        public static final int[] BoundedView = {
        	0x7f0100a5, 0x7f0100a6
        };
        public static final int ErrorEditText_errorColor=0;
        public static final int ErrorEditText_errorBackground=1;
        public static final int ErrorEditText_defaultBackground=2;
        public static final int[] ErrorEditText = {
        	0x7f010092, 0x7f010093, 0x7f010094
        };
        public static final int MagicTextView_foreground=11;
        public static final int MagicTextView_innerShadowColor=3;
        public static final int MagicTextView_innerShadowDx=5;
        public static final int MagicTextView_innerShadowDy=6;
        public static final int MagicTextView_innerShadowRadius=4;
        public static final int MagicTextView_magicStrokeColor=2;
        public static final int MagicTextView_magicStrokeWidth=1;
        /**
         * Custom typeface
         */
        public static final int MagicTextView_nifty_typeface = 0;
        public static final int MagicTextView_outerShadowColor=7;
        public static final int MagicTextView_outerShadowDx=9;
        public static final int MagicTextView_outerShadowDy=10;
        public static final int MagicTextView_outerShadowRadius=8;
        public static final int MagicTextView_strokeJoinStyle=13;
        public static final int MagicTextView_strokeMiter=12;
        public static final int[] MagicTextView = {
        	0x7f01008f, 0x7f010090, 0x7f010091, 0x7f01009a, 0x7f01009b,
        	0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0,
        	0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4
        };
        public static final int Nifty_brandingLogo=4;
        public static final int Nifty_message=1;
        public static final int Nifty_messageColor=2;
        public static final int Nifty_messageTypeface=3;
        public static final int Nifty_nifty_typeface=0;
        public static final int Nifty_spinner=5;
        public static final int[] Nifty = {
        	0x7f01008f, 0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099
        };
    }
}
