// Stand-in for MPAndroidChart 3.0.x's Easing (a chart renderer): the easing names a chart animation takes.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInSine, EaseOutSine, EaseInOutSine
    }
}
