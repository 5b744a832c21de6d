package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class attr {
        public static final int shouldScaleToFill = 2130903388;
    }

    public static final class color {
        public static final int viewfinder_border = 2131034247;
        public static final int viewfinder_laser = 2131034248;
        public static final int viewfinder_mask = 2131034249;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296271;
        public static final int viewfinder_border_width = 2131296272;
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = {2130903388};
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
    }
}
