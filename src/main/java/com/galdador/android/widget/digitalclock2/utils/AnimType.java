/*
 * Maps each animation style to a pair of layout resource ids, one for the animated layout and one
 * for the static layout, so a caller can pick either form with a single boolean. Each constant
 * passes both ids to the constructor, which stores them, and getId chooses between them. A static
 * id of 0 marks a style declared without a static layout, and getId(true) then returns 0 for it.
 */
package com.galdador.android.widget.digitalclock2.utils;

import com.galdador.android.widget.digitalclock2.R;

public enum AnimType {
    /**
     * The trailing numbers match each constant's ordinal(), counted from 0 in declaration order,
     * so inserting or moving a constant shifts every number after it.
     */
    RAISE(R.layout.major_anim_a, R.layout.major_static_a),                                              //0
    RAISE_AND_SHINE(R.layout.major_anim_b, R.layout.major_static_b),                                    //1
    FOUR_SEC_FADE_IN(R.layout.major_anim_c, R.layout.major_static_c),                                   //2
    TWO_TWINK_TWICE(R.layout.major_anim_d, R.layout.major_static_d),                                    //3
    FOUR_SEC_FADE_IN_AND_TRANS(R.layout.major_anim_e, R.layout.major_static_e),                         //4
    SCALE_AND_TRANS(R.layout.major_anim_f, R.layout.major_static_f),                                    //5
    /**
     * WIND_BASE passes its static layout for both ids, so getId returns the same layout whichever
     * boolean is given.
     */
    WIND_BASE(R.layout.major_static_g, R.layout.major_static_g),                                        //6
    TWO_SEC_FADE_IN_AFTER_FOUR_SEC(R.layout.attached_anim_a, R.layout.attached_static_a),               //7
    FOUR_SEC_FADE_IN_AFTER_FOUR_SEC(R.layout.attached_anim_b, R.layout.attached_static_b),              //8
    FOG_LAYOUT(R.layout.attached_anim_d, R.layout.attached_static_d),                //9
    TWINK_ONCE_AFTER_TWO_SEC(R.layout.attached_anim_e, R.layout.attached_static_e),                     //10
    ROTATE(R.layout.attached_anim_f, R.layout.attached_static_f),                          //11
    FOUR_SEC_TRANS_AFTER_FOUR_SEC(R.layout.attached_anim_g, R.layout.attached_static_g),                //12
    TWINK_ONCE_AFTER_FOUR_SEC(R.layout.attached1_anim_a, R.layout.attached1_static_a),                  //13
    STATIC_RAIN(R.layout.attached_anim_c, R.layout.attached_static_c),                //14
    DROP_RAIN1(R.layout.attached1_anim_b, R.layout.attached1_static_b),             //15
    /**
     * DROP_RAIN2 has no static layout, so getId(true) returns the 0 stored here.
     */
    DROP_RAIN2(R.layout.attached2_anim_b, 0),                                                           //16
    FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_BOTTOM(R.layout.attached1_anim_e, R.layout.attached1_static_e),     //17
    FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_RAIN(R.layout.attached1_anim_f, R.layout.attached1_static_f),       //18
    ANOTHER_FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_RAIN(R.layout.attached1_anim_g, R.layout.attached1_static_g),   //19
    TWINK_AFTER_TEN_SEC(R.layout.attached2_anim_a, R.layout.attached2_static_a),                      //20
    TWINK_AFTER_ELEVEN_SEC(R.layout.attached3_anim_a, R.layout.attached3_static_a),                      //21
    TWINK_AFTER_2000_MSEC(R.layout.bg1_anim_a, 0),
    TWINK_ONCE_AFTER_4300_MSEC(R.layout.attached2_anim_d, R.layout.attached2_static_d),                 //23
    THUNDERSTORM_COULD_FADE_IN(R.layout.bg1_anim_b, R.layout.bg1_static_b),                                        //24
    TWINK_AFTER_SIX_SEC(R.layout.bg1_anim_c, 0),                                        //25
    DROP_RAIN_FG1(R.layout.bg1_anim_f, 0),                                                            //26
    DROP_RAIN_FG2(R.layout.bg2_anim_d, 0),
    TWINK_TWICE_AFTER_2200_MSEC(R.layout.bg2_anim_a, 0),
    DROP_RAIN1_AFTER_SIX_SEC(R.layout.anim_drop_rain1_after_six_sec, R.layout.static_drop_rain1_after_six_sec),
    DROP_RAIN2_AFTER_SIX_SEC(R.layout.anim_drop_rain2_after_six_sec, 0),
    /**
     * Reuses the static layout of STATIC_RAIN, so both styles look the same when drawn statically
     * and differ only when animated.
     */
    STATIC_RAIN_AFTER_SIX_SEC(R.layout.anim_static_rain_after_six_sec, R.layout.attached_static_c),
    TWINK_STAR1(R.layout.bg1_anim_i, 0),
    TWINK_STAR2(R.layout.bg2_anim_g, 0),
    DROP_SNOW_FG1(R.layout.bg1_anim_e, 0),
    DROP_SNOW_FG2(R.layout.bg2_anim_c, 0),
    DROP_RAIN_DELAY_FG1(R.layout.bg1_anim_h, 0),
    DROP_RAIN_DELAY_FG2(R.layout.bg2_anim_f, 0),
    DROP_SNOW_DELAY_FG1(R.layout.bg1_anim_g, 0),
    DROP_SNOW_DELAY_FG2(R.layout.bg2_anim_e, 0);

    private int animationResId;
    /**
     * Returned by getId(true); 0 for every constant declared without a static layout.
     */
    private int staticResId;
    private AnimType(int animResId, int statResId) {
        animationResId = animResId;
        staticResId = statResId;
    }

    /**
     * Example: RAISE.getId(false) gives R.layout.major_anim_a and RAISE.getId(true) gives
     * R.layout.major_static_a, while DROP_RAIN_FG1.getId(true) gives 0.
     */
    public int getId(boolean isStatic) {
        return isStatic ? staticResId:animationResId;
    }
}
