package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130903111;
        public static final int cardCornerRadius = 2130903112;
        public static final int cardElevation = 2130903113;
        public static final int cardMaxElevation = 2130903114;
        public static final int cardPreventCornerOverlap = 2130903115;
        public static final int cardUseCompatPadding = 2130903116;
        public static final int cardViewStyle = 2130903117;
        public static final int contentPadding = 2130903143;
        public static final int contentPaddingBottom = 2130903144;
        public static final int contentPaddingLeft = 2130903145;
        public static final int contentPaddingRight = 2130903146;
        public static final int contentPaddingTop = 2130903147;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131034153;
        public static final int cardview_light_background = 2131034154;
        public static final int cardview_shadow_end_color = 2131034155;
        public static final int cardview_shadow_start_color = 2131034156;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099729;
        public static final int cardview_default_elevation = 2131099730;
        public static final int cardview_default_radius = 2131099731;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131623948;
        public static final int CardView = 2131624101;
        public static final int CardView_Dark = 2131624102;
        public static final int CardView_Light = 2131624103;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView = new int[]{16843071, 16843072, attr.cardBackgroundColor, attr.cardCornerRadius, attr.cardElevation, attr.cardMaxElevation, attr.cardPreventCornerOverlap, attr.cardUseCompatPadding, attr.contentPadding, attr.contentPaddingBottom, attr.contentPaddingLeft, attr.contentPaddingRight, attr.contentPaddingTop};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }

    private R() {
    }
}
